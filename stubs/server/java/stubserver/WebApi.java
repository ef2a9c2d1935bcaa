/*
 * Part of the replacement server (see StubServer): the web pages the app opens (terms, on
 * game.example and game.app-portal.example), the images its data names, and the Graph API that
 * the Facebook stand-in asks: GET graph.facebook.com/login?app_id= starts a session for the data's signed-in user,
 * /me and /me/friends answer that user's profile and friends.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Res;

final class WebApi {

	static final String GRAPH = "graph.facebook.com";

	static void register(final StubServer s) {
		final Store st = s.store;
		// the first run's terms, and the same page on the host that the settings screen names
		StubServer.Handler terms = req -> Res.html("<html><head><title>Terms</title></head><body>"
				+ "<h3>Terms of use</h3><p>Language: " + Xml.escape(req.get("lang", "")) + "</p>"
				+ "<p>Match data, chat and challenges are for entertainment only.</p></body></html>");
		s.route("game.example", "/fb/soccerexpress/tnc\\.go", terms);
		s.route("game.app-portal.example", "/fb/soccerexpress/tnc\\.go", terms);
		s.route(null, "/img/(\\w+)/[^/]+\\.png", req -> {
			File f = s.file("img/" + req.group(1) + ".png");
			if (!f.isFile()) {
				return Res.status(404, "no image");
			}
			Res r = new Res();
			r.type = "image/png";
			r.body = Files.readAllBytes(f.toPath());
			return r;
		});

		s.route(GRAPH, "/login", req -> {
			String userId = s.data("app.json").getAsJsonObject().get("signin").getAsString();
			String token = UUID.randomUUID().toString();
			st.graphTokens.put(token, userId);
			JsonObject o = new JsonObject();
			o.addProperty("access_token", token);
			o.addProperty("user_id", st.user(userId).get("fbid").getAsString());
			o.addProperty("expires_in", 3600 * 24 * 60);
			return Res.json(o.toString());
		});
		s.route(GRAPH, "/me", req -> {
			JsonObject u = graphUser(st, req);
			return u == null ? graphError() : Res.json(profile(u).toString());
		});
		s.route(GRAPH, "/me/friends", req -> {
			JsonObject u = graphUser(st, req);
			if (u == null) {
				return graphError();
			}
			JsonArray data = new JsonArray();
			int limit = req.getInt("limit", Integer.MAX_VALUE);
			for (com.google.gson.JsonElement f : u.getAsJsonArray("friends")) {
				if (data.size() < limit) {
					data.add(profile(st.user(f.getAsString())));
				}
			}
			JsonObject o = new JsonObject();
			o.add("data", data);
			return Res.json(o.toString());
		});
	}

	private static JsonObject graphUser(Store st, StubServer.Req req) {
		String userId = req.get("access_token") == null ? null : st.graphTokens.get(req.get("access_token"));
		return userId == null ? null : st.user(userId);
	}

	private static Res graphError() {
		Res r = Res.json("{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
		r.status = 400;
		return r;
	}

	/** A user as the Graph API gives it. */
	static JsonObject profile(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.get("fbid").getAsString());
		o.addProperty("name", u.get("name").getAsString());
		o.addProperty("email", u.get("email").getAsString());
		o.addProperty("birthday", u.get("birthday").getAsString());
		o.addProperty("gender", u.get("gender").getAsString());
		JsonObject loc = new JsonObject();
		loc.addProperty("name", u.get("location").getAsString());
		o.add("location", loc);
		JsonObject pic = new JsonObject();
		JsonObject data = new JsonObject();
		data.addProperty("url", u.get("picture").getAsString());
		pic.add("data", data);
		o.add("picture", pic);
		return o;
	}
}
