/*
 * Builds each request by hand on HttpURLConnection: parameters become a query string or a form
 * body, and the stored session goes out as a cookie. A session cookie in any answer replaces the
 * stored one. One shared instance holds that session for the whole app, so every caller of
 * execute() sends and updates the same session.
 */
package com.ralmelio.iliad.newstandard.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Sends the app's requests and keeps the server's session. */
public class HttpFactory {
	private static final String SESSION_COOKIE = "session_id";
	private static final HttpFactory INSTANCE = new HttpFactory();
	/**
	 * Read and written from whichever thread calls execute(); volatile makes each write visible to
	 * the other threads.
	 */
	private volatile String sessionId;

	public static HttpFactory getInstance() {
		return INSTANCE;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Sends params (already encoded) in the query for GET, else as a form body, and returns the
	 * answer's text. A session cookie in the answer becomes the session.
	 */
	public String execute(String url, String method, Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Values are joined as given, with no encoding here: {a:"1", b:"x%20y"} gives
				// "a=1&b=x%20y".
				query.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		boolean get = "GET".equalsIgnoreCase(method);
		if (get && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Any method other than GET is sent as POST.
			connection.setRequestMethod(get ? "GET" : "POST");
			if (sessionId != null) {
				connection.setRequestProperty("Cookie", SESSION_COOKIE + "=" + sessionId);
			}
			if (!get) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Reading the headers sends the request and waits for the answer, so the body must be
			// written before this loop.
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String cookie : header.getValue()) {
						if (cookie.startsWith(SESSION_COOKIE + "=")) {
							// "session_id=abc; Path=/" leaves "abc".
							sessionId = cookie.substring(SESSION_COOKIE.length() + 1).split(";")[0];
						}
					}
				}
			}
			// Codes 400 and above read the error stream, so the server's error text is still
			// returned; with no stream at all the answer is "".
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
