/*
 * Gives every caller one shared JSONParser, a thin wrapper over a single Gson that parses JSON
 * into a given class and writes objects as JSON.
 */
package com.ralmelio.iliad.newstandard.json;

import com.google.gson.Gson;

public class JSONParserFactory {
	private static final JSONParser PARSER = new JSONParser();

	public static JSONParser getJSONParser() {
		return PARSER;
	}

	public static class JSONParser {
		private final Gson gson = new Gson();

		public <T> T parseFromJSON(String json, Class<T> clazz) {
			return gson.fromJson(json, clazz);
		}

		public String toJSON(Object object) {
			return gson.toJson(object);
		}
	}
}
