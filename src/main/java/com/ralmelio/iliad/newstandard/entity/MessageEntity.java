/*
 * IliadHandler's result for any type it does not otherwise match.
 */
package com.ralmelio.iliad.newstandard.entity;

/** A server's plain success answer. */
public class MessageEntity {
	public String message;
}
