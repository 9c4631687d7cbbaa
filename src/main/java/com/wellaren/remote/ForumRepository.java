/*
 * Sends every request as a form POST to the base URL plus a path and turns the JSON answer into a
 * ServiceResult. The cookie and token are shared instance state: an answer may replace the cookie,
 * and every later request sends both.
 */
package com.wellaren.remote;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The forum server's HTTP client. Each call posts a form to the server and reads its answer,
 * {"success": ..., "message": ..., "data": {...}}, carrying the forum's cookie and session token.
 */
public class ForumRepository {

	public static final class ServiceResult<T> {
		public boolean success;
		public T data;
		/** The forum's own message, on a refusal. */
		public String message;
	}

	private final String url;
	public String cookies;
	public String sessionToken;

	public ForumRepository(String url) {
		this.url = url;
	}

	/** Posts the pairs of names and values, leaving out null values. */
	protected ServiceResult<JSONObject> call(String path, String... form) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		// form holds name-value pairs, so its length must be even; e.g. ("userName", "alice",
		// "password", null) gives the body "userName=alice".
		for (int i = 0; i < form.length; i += 2) {
			if (form[i + 1] != null)
				body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			if (cookies != null)
				connection.setRequestProperty("Cookie", cookies);
			if (sessionToken != null)
				connection.setRequestProperty("X-Session-Token", sessionToken);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// Reading a header sends the request, so the body must be written first. Only the
			// first cookie's name=value part is kept, e.g. "sid=42; Path=/" keeps "sid=42".
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null)
				cookies = cookie.split(";", 2)[0];
			JSONObject answer;
			// getInputStream throws IOException on an HTTP error status, so such answers never
			// become a ServiceResult.
			try (InputStream in = connection.getInputStream()) {
				answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
			ServiceResult<JSONObject> result = new ServiceResult<JSONObject>();
			// A missing success counts as false, and a missing or non-object data gives null.
			result.success = answer.optBoolean("success");
			result.message = answer.optString("message", null);
			result.data = answer.optJSONObject("data");
			return result;
		} finally {
			connection.disconnect();
		}
	}
}
