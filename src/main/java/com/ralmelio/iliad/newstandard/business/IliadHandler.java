/*
 * Parses in two steps. handle reads the text as a JSON object only to check "type", turning
 * unparseable text or an "error" answer into ExceptionDetail. parse then reads the whole text
 * again into the chosen class with the app's JSON parser. Subclasses replace only parse, so error
 * handling in handle applies to every handler.
 */
package com.ralmelio.iliad.newstandard.business;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmelio.iliad.newstandard.entity.DetailEntity;
import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.entity.ListEntity;
import com.ralmelio.iliad.newstandard.entity.MessageEntity;
import com.ralmelio.iliad.newstandard.entity.TabEntity;
import com.ralmelio.iliad.newstandard.json.JSONParserFactory;

/**
 * Turns the server's JSON answer into an entity. Its "type" tells them apart: "error" (with
 * "message") gives an ExceptionDetail, "message" a MessageEntity, "list", "detail" and "tab" the
 * ListEntity, DetailEntity and TabEntity.
 */
public class IliadHandler {
	public Object handle(String response) {
		JsonObject json;
		try {
			// Text that is not JSON, or JSON that is not an object, throws a RuntimeException here
			// and becomes ServerError.
			json = JsonParser.parseString(response).getAsJsonObject();
		} catch (RuntimeException e) {
			return new ExceptionDetail(ExceptionDetail.CodeError.ServerError, "服务器返回的数据无法解析");
		}
		// A missing "type" gives "", which falls through to MessageEntity.
		String type = json.has("type") ? json.get("type").getAsString() : "";
		if ("error".equals(type)) {
			return new ExceptionDetail(ExceptionDetail.CodeError.ServerError, json.get("message").getAsString());
		}
		return parse(type, response);
	}

	protected Object parse(String type, String response) {
		// MessageEntity is the default for any type not matched below, including "message" and "".
		Class<?> clazz = MessageEntity.class;
		if ("list".equals(type)) {
			clazz = ListEntity.class;
		} else if ("detail".equals(type)) {
			clazz = DetailEntity.class;
		} else if ("tab".equals(type)) {
			clazz = TabEntity.class;
		}
		return JSONParserFactory.getJSONParser().parseFromJSON(response, clazz);
	}
}
