/*
 * An unchecked cast to the type the call site infers; a wrong type fails only where the result is
 * used.
 */
package com.ralmelio.iliad.newstandard.util;

public class ObjectUtil {
	@SuppressWarnings("unchecked")
	public static <T> T convertTo(Object object) {
		return (T) object;
	}
}
