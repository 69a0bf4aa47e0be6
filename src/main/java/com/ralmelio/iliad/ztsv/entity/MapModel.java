/*
 * Gson fills value from the answer's JSON; a missing value stays 0.
 */
package com.ralmelio.iliad.ztsv.entity;

/** The server's map mode, {"value":N}: 1 Google, 2 Baidu. */
public class MapModel {
	private int value;

	public int getValue() {
		return value;
	}
}
