// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.GraphHttp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API request. It asks the replacement server, by HTTP
 * (HttpURLConnection; the http.proxyHost setting points the Graph host at this machine), and
 * hands the answer to the callback on the main thread. The contract the server implements:
 * <ul>
 * <li>GET http://graph.facebook.com/login?app_id=&lt;id&gt; -&gt;
 * {"access_token":"...","user_id":"...","expires_in":&lt;seconds&gt;} (LoginManager's sign-in)</li>
 * <li>GET http://graph.facebook.com/me?access_token=&lt;t&gt;[&amp;fields=...] -&gt; the user JSON
 * object (id, name, email, birthday, gender, location{name}, picture{data{url}})</li>
 * <li>GET http://graph.facebook.com/me/friends?access_token=&lt;t&gt;[&amp;limit=n] -&gt;
 * {"data":[user objects]}</li>
 * </ul>
 * Parameters set with setParameters(Bundle) go on the query string. A status of 400 or more, or
 * an "error" member ({"error":{"message":..,"type":..,"code":..}}), is a failure: the callback
 * then gets a null object and a GraphResponse whose getError() is non-null.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		public void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		public void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final GraphJSONObjectCallback objectCallback;
	private final GraphJSONArrayCallback arrayCallback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback objectCallback,
			GraphJSONArrayCallback arrayCallback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.objectCallback = objectCallback;
		this.arrayCallback = arrayCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", null, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	public void executeAsync() {
		new Thread("GraphRequest " + graphPath) {
			@Override
			public void run() {
				final GraphResponse response = executeAndWait();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(response);
					}
				});
			}
		}.start();
	}

	GraphResponse executeAndWait() {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (accessToken != null) query.put("access_token", accessToken.getToken());
		for (String key : parameters.keySet()) {
			query.put(key, String.valueOf(parameters.get(key)));
		}
		try {
			GraphHttp.Reply reply = GraphHttp.get(graphPath, query);
			if (reply.isError()) {
				JSONObject error = reply.getError();
				return new GraphResponse(null, new FacebookRequestError(error.optInt("code", reply.status),
						error.optString("type"), error.optString("message"), null));
			}
			return new GraphResponse(reply.json, null);
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookRequestError(-1, e.getClass().getSimpleName(),
					String.valueOf(e.getMessage()), e));
		}
	}

	private void deliver(GraphResponse response) {
		if (objectCallback != null) {
			objectCallback.onCompleted(response.jsonObject, response);
		}
		if (arrayCallback != null) {
			JSONArray data = response.jsonObject == null ? null : response.jsonObject.optJSONArray("data");
			arrayCallback.onCompleted(data, response);
		}
	}
}
