/*
 * Formats in the default time zone with a new SimpleDateFormat on each call, so calls from several
 * threads share no formatter.
 */
package com.ralmelio.iliad.newstandard.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
	/** For example "2024-05-01 08:30:00". */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}
}
