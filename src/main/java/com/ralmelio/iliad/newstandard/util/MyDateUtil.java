/*
 * Locale.US keeps the digits ASCII whatever the device language; two calls in the same millisecond
 * give the same text.
 */
package com.ralmelio.iliad.newstandard.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDateUtil {
	/** The current time to the millisecond, e.g. 20240131235959123, for file names. */
	public static String generateTimeStr() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}
}
