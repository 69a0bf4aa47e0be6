/*
 * Collects request parameters for HttpFactory, which joins them into "key=value" pairs unchanged,
 * so any encoding happens here.
 */
package com.ralmelio.iliad.newstandard.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class BusinessLogicUtil {
	/** Request parameters, in the order they were set, with their values ready to send. */
	public static class ParamBuilder {
		/**
		 * Setting a key again replaces its value but keeps the key's first position.
		 */
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		/** encode: the value is URL-encoded; otherwise it is sent as given. */
		public ParamBuilder setParam(String key, Object value, boolean encode) {
			String text = String.valueOf(value);
			if (encode) {
				try {
					// "a b,c" becomes "a+b%2Cc"; a null value has already been turned into "null".
					text = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
			params.put(key, text);
			return this;
		}

		public Map<String, String> build() {
			// The builder's own map is returned, so later setParam calls change it too.
			return params;
		}
	}
}
