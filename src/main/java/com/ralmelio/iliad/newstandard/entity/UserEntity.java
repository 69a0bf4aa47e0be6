/*
 * Parsed by PlainHandler at login, then kept in BaseApplication.
 */
package com.ralmelio.iliad.newstandard.entity;

/** The logged-in user, as the login url answers it. */
public class UserEntity {
	public String id;
	public String name;
}
