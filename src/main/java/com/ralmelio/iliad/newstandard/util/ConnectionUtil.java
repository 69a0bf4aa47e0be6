/*
 * Joins the parts as they are, without escaping; a path that starts with "/" gives "//" after the
 * port.
 */
package com.ralmelio.iliad.newstandard.util;

public class ConnectionUtil {
	/** The full url of a server path, e.g. ("127.0.0.1", "8080", "Mobile/Login"). */
	public static String generateUrl(String ip, String port, String path) {
		return "http://" + ip + ":" + port + "/" + path;
	}
}
