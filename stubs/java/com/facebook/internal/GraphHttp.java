// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Facebook stand-in: one GET to the Graph host (the replacement server, reached
 * through the JVM's http.proxyHost setting), answered with a JSON object. The contract is written
 * at the top of com.facebook.GraphRequest.
 */
public final class GraphHttp {
	public static final String GRAPH_BASE_URL = "http://graph.facebook.com";

	/** The answer of one call: the HTTP status and the JSON object of the body. */
	public static final class Reply {
		public final int status;
		public final JSONObject json;

		Reply(int status, JSONObject json) {
			this.status = status;
			this.json = json;
		}

		public boolean isError() {
			return status >= 400 || json.has("error");
		}

		/** The server's error object, or one made from the status when it gave none. */
		public JSONObject getError() {
			JSONObject error = json.optJSONObject("error");
			if (error != null) return error;
			error = new JSONObject();
			try {
				error.put("code", status).put("type", "HttpError").put("message", "HTTP " + status);
			} catch (JSONException e) {
				// the keys are plain strings
			}
			return error;
		}
	}

	public static Reply get(String graphPath, Map<String, String> parameters) throws IOException, JSONException {
		StringBuilder sb = new StringBuilder(GRAPH_BASE_URL).append(graphPath);
		char sep = '?';
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? "" : read(in);
			return new Reply(status, body.trim().length() == 0 ? new JSONObject() : new JSONObject(body));
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
