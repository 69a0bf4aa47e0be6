/*
 * A handler for an answer of one known class: handle still turns an "error" answer into
 * ExceptionDetail, and every other answer, whatever its type, is parsed as clazz.
 */
package com.ralmelio.iliad.newstandard.business;

import com.ralmelio.iliad.newstandard.json.JSONParserFactory;

/** Reads an answer that is not an error as the given class. */
public class PlainHandler extends IliadHandler {
	private final Class<?> clazz;

	public PlainHandler(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	protected Object parse(String type, String response) {
		return JSONParserFactory.getJSONParser().parseFromJSON(response, clazz);
	}
}
