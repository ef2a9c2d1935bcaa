/*
 * Part of the replacement server (see StubServer): the JSON paths under
 * /java/SoccerExpressAPI/apis/: app settings and version, the passport (login, logout, push,
 * pending status, events, friends, profile), match, news and challenge likes, and comments.
 * The chat rooms are in PassportChat, the fan pages in PassportTeams, challenges and KO games
 * in PassportGames. Every answer carries the envelope returnStatus/returnCode/returnMessage; a
 * call that needs a login and carries no valid token answers FAIL with code 401.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class PassportApi {

	static final String API = "/java/SoccerExpressAPI/apis/";
	static final String PP_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	static final int NOT_LOGGED_IN = 401;
	static final int PAGE = 20;
	/** Events of the user's event list per page. */
	static final int EVENT_PAGE = 5;

	final StubServer s;
	final Store st;
	/** "news/<id>" or "challenge/<id>" -> user ids that like it */
	final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();
	/** match id -> (user id -> team id the user likes) */
	final Map<String, Map<String, String>> matchLikes = new ConcurrentHashMap<String, Map<String, String>>();
	/** "news/<id>", "challenge/<id>", "ko/<id>" -> comments, oldest first */
	final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<String, List<JsonObject>>();
	/** uploaded images by name, served back under pp/image/ */
	final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	PassportChat chat;
	PassportGames games;

	private PassportApi(StubServer s) {
		this.s = s;
		this.st = s.store;
	}

	static void register(final StubServer s) {
		PassportApi pp = new PassportApi(s);
		pp.chat = new PassportChat(pp);
		pp.games = new PassportGames(pp);
		pp.routes();
		pp.chat.routes();
		pp.games.routes();
	}

	/** Adds a route under the API's base path (any host). */
	void route(String path, StubServer.Handler h) {
		s.route(null, "/+java/SoccerExpressAPI/apis/+" + path, h);
	}

	// ---- envelope and shared helpers

	static JsonObject ok(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("returnStatus", "OK");
		o.addProperty("returnCode", 0);
		o.addProperty("returnMessage", message);
		return o;
	}

	static Res send(JsonObject o) {
		return Res.json(o.toString());
	}

	static Res fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("returnStatus", "FAIL");
		o.addProperty("returnCode", code);
		o.addProperty("returnMessage", message);
		return send(o);
	}

	static Res notLoggedIn() {
		return fail(NOT_LOGGED_IN, "Please log in first.");
	}

	/** The logged-in user of the request, or null. */
	JsonObject me(Req req) {
		return st.passportUser(req);
	}

	static String id(JsonObject user) {
		return user == null ? null : user.get("userId").getAsString();
	}

	static String ppDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat(PP_DATE);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(millis);
	}

	/** A time the app sends back: yyMMddHHmm (GMT+8) or the passport's date text; 0 if none. */
	static long since(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		for (String p : new String[] { "yyMMddHHmm", PP_DATE }) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p);
				f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				if (text.length() == p.length() || p.equals(PP_DATE)) {
					return f.parse(text).getTime();
				}
			} catch (Exception e) {
				// next pattern
			}
		}
		return 0;
	}

	static int intOf(String page, int def) {
		try {
			int p = Integer.parseInt(page);
			return p <= 0 ? def : p;
		} catch (Exception e) {
			return def;
		}
	}

	/** A user as GuestUserBean reads one. */
	static JsonObject guest(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("strUserId", u.get("userId").getAsString());
		o.addProperty("strName", u.get("name").getAsString());
		o.addProperty("strUserImage", u.get("picture").getAsString());
		return o;
	}

	boolean friends(JsonObject me, String other) {
		if (me == null) {
			return false;
		}
		for (JsonElement f : me.getAsJsonArray("friends")) {
			if (f.getAsString().equals(other)) {
				return true;
			}
		}
		return false;
	}

	/** The asking user's friends among the ids given ("isFriendList"), or all of them when none is a friend. */
	JsonObject users(JsonObject me, java.util.Collection<String> ids) {
		JsonArray friendsFirst = new JsonArray();
		JsonArray others = new JsonArray();
		for (String uid : ids) {
			JsonObject u = st.user(uid);
			if (u != null) {
				(friends(me, uid) ? friendsFirst : others).add(guest(u));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("isFriendList", friendsFirst.size() > 0);
		o.add("users", friendsFirst.size() > 0 ? friendsFirst : others);
		return o;
	}

	/** TRUE/FALSE store 1/0, NULL or nothing leaves the stored value. */
	static void put(Map<String, String> map, String key, String value) {
		if ("TRUE".equalsIgnoreCase(value)) {
			map.put(key, "1");
		} else if ("FALSE".equalsIgnoreCase(value)) {
			map.put(key, "0");
		}
	}

	static int flag(Map<String, String> map, String key) {
		return Integer.parseInt(map.containsKey(key) ? map.get(key) : "1");
	}

	JsonObject setting() {
		return s.data("app.json").getAsJsonObject().getAsJsonObject("setting");
	}

	/** The user's points: the start amount less KO stakes plus KO winnings. */
	int points(String userId) {
		return setting().get("point").getAsInt() + games.koBalance(userId);
	}

	/** Stores an uploaded image and gives the URL it is served at. */
	String keepImage(byte[] data) {
		String name = java.util.UUID.randomUUID().toString().replace("-", "");
		images.put(name, data);
		return "http://soccerapi.example" + API + "pp/image/" + name + ".png";
	}

	static JsonArray page(List<JsonObject> all, int page, int size) {
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			a.add(all.get(i));
		}
		return a;
	}

	// ---- routes

	private void routes() {
		route("app/setting\\.json", this::appSetting);
		route("app/version\\.json", req -> {
			JsonObject o = ok("");
			o.addProperty("code", setting().get("code").getAsInt());
			o.addProperty("minworkedversioncode", setting().get("minworkedversioncode").getAsInt());
			o.addProperty("url", setting().get("url").getAsString());
			return send(o);
		});
		route("pp/image/(\\w+)\\.png", req -> {
			byte[] b = images.get(req.group(1));
			if (b == null) {
				return Res.status(404, "no image");
			}
			Res r = new Res();
			r.type = "image/png";
			r.body = b;
			return r;
		});
		route("pp/user/push\\.json", req -> {
			String token = Crypto.decrypt(Crypto.PUSH_PREFIX, req.get("tm"), req.get("token"));
			String userId = token == null ? null : st.passportTokens.get(token);
			Map<String, String> reg = new HashMap<String, String>();
			reg.put("pushtoken", req.get("pushtoken", ""));
			reg.put("lang", req.get("lang", ""));
			st.pushIds.put(userId != null ? userId : "device:" + req.get("UDID", ""), reg);
			return send(ok("Push registered."));
		});
		route("pp/user/login/fb\\.json", req -> {
			String fbid = Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("fbid"));
			String fbtkn = Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("fbtkn"));
			String userId = fbtkn == null ? null : st.graphTokens.get(fbtkn);
			JsonObject u = userId == null ? null : st.user(userId);
			if (u == null || !u.get("fbid").getAsString().equals(fbid)) {
				return fail(NOT_LOGGED_IN, "Facebook sign-in could not be checked.");
			}
			return login(u);
		});
		route("pp/user/login/weibo\\.json", req -> {
			String weiboid = Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("weiboid"));
			String tkn = Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("weibotkn"));
			JsonObject u = weiboid == null ? null : st.find("users.json", "weiboid", weiboid);
			if (u == null || tkn == null || tkn.isEmpty()) {
				return fail(NOT_LOGGED_IN, "Weibo sign-in could not be checked.");
			}
			return login(u);
		});
		route("pp/user/login/again\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			JsonObject o = ok("");
			o.addProperty("token", Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("token")));
			o.addProperty("userId", id(u));
			return send(o);
		});
		route("pp/user/logout\\.json", req -> {
			String token = Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("token"));
			if (token == null || st.passportTokens.remove(token) == null) {
				return notLoggedIn();
			}
			return send(ok("Logged out."));
		});
		route("pp/user/pendingstatus\\.json", this::pendingStatus);
		route("pp/user/eventlist/(-?\\d+)\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			List<JsonObject> events = games.events(req, id(u));
			int p = intOf(req.group(1), 1);
			JsonObject o = ok("");
			JsonArray a = new JsonArray();
			for (JsonElement e : page(events, p, EVENT_PAGE)) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("addDate", ppDate(c.remove("time").getAsLong()));
				a.add(c);
			}
			o.add("events", a);
			o.addProperty("count", a.size());
			o.addProperty("nextPage", events.size() > p * EVENT_PAGE ? p + 1 : -1);
			// The time of the reply in the form the app hands back as lastmsgdated (yyMMddHHmm,
			// GMT+8), which goes into a query string as it is.
			SimpleDateFormat tm = new SimpleDateFormat("yyMMddHHmm");
			tm.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			o.addProperty("currentTime", tm.format(System.currentTimeMillis()));
			return send(o);
		});
		route("pp/user/sync/friend_facebook\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			JsonObject o = ok("");
			o.addProperty("intFriendFound", u.getAsJsonArray("friends").size());
			return send(o);
		});
		route("pp/user/sync/friend_weibo2\\.json", req -> {
			if (me(req) == null) {
				return notLoggedIn();
			}
			int found = 0;
			for (String w : req.getAll("weiboid")) {
				found += st.find("users.json", "weiboid", w) != null ? 1 : 0;
			}
			JsonObject o = ok("");
			o.addProperty("intFriendFound", found);
			return send(o);
		});
		route("pp/friend/list\\.json", req -> {
			JsonObject u = me(req);
			return u == null ? notLoggedIn() : friendList(u, null, req.get("oby"));
		});
		route("pp/chatroom/global/friendsearch\\.json", req -> {
			JsonObject u = me(req);
			return u == null ? notLoggedIn() : friendList(u, req.get("keyword", "").toLowerCase(), null);
		});
		route("pp/se/profile/user/(\\w+)\\.json", req -> {
			JsonObject u = st.user(req.group(1));
			if (me(req) == null) {
				return notLoggedIn();
			}
			if (u == null) {
				return fail(404, "No such user.");
			}
			JsonObject o = ok("");
			o.add("userInfo", guest(u));
			return send(o);
		});
		route("pp/se/profile/throphy/(\\w+)/(-?\\d+)\\.json", req -> {
			if (me(req) == null) {
				return notLoggedIn();
			}
			List<JsonObject> trophies = games.trophies(req, req.group(1));
			JsonObject o = ok("");
			o.add("trophies", page(trophies, intOf(req.group(2), 1), PAGE));
			o.addProperty("count", trophies.size());
			return send(o);
		});
		new PassportTeams(this).routes();
		likesAndComments();
	}

	private Res login(JsonObject u) {
		JsonObject o = ok("Logged in.");
		o.addProperty("token", st.newPassportToken(id(u)));
		o.addProperty("userId", id(u));
		return send(o);
	}

	private Res appSetting(Req req) {
		Map<String, String> m = st.settingsOf("app:" + req.get("UDID", ""));
		if ("POST".equals(req.method)) {
			put(m, "push_FriendActivity", req.get("pushfdact"));
			put(m, "push_Challenge", req.get("pushcallenge"));
			put(m, "push_LiveScore_Team", req.get("pushlsteam"));
			put(m, "push_LiveScore_Match", req.get("pushlsmatch"));
			return send(ok("Settings saved."));
		}
		JsonObject o = ok("");
		for (Map.Entry<String, JsonElement> e : setting().entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		for (String k : new String[] { "push_FriendActivity", "push_Challenge", "push_LiveScore_Team", "push_LiveScore_Match" }) {
			o.addProperty(k, flag(m, k));
		}
		JsonObject u = me(req);
		if (u != null) {
			o.addProperty("point", points(id(u)));
		}
		return send(o);
	}

	private Res pendingStatus(Req req) {
		JsonObject u = me(req);
		long from = since(req.get("lastmsgdated"));
		JsonObject o = ok("");
		o.addProperty("pmStartFrom", ppDate(from > 0 ? from : System.currentTimeMillis()));
		int invited = 0, hosted = 0, messages = 0, tags = 0;
		if (u != null) {
			for (JsonObject c : games.challenges()) {
				if (PassportGames.open(c) && id(u).equals(PassportGames.str(c, "user2"))) {
					invited++;
				}
				if (PassportGames.open(c) && id(u).equals(PassportGames.str(c, "user1"))) {
					hosted++;
				}
			}
			for (JsonObject e : games.events(req, id(u))) {
				messages += e.get("time").getAsLong() > from ? 1 : 0;
			}
			tags = chat.repliesTo(id(u), from);
		}
		o.addProperty("pendingInvitedChallenge", invited);
		o.addProperty("pendingHostedChallenge", hosted);
		o.addProperty("pendingMessage", messages);
		o.addProperty("pendingChatroomMessage", tags);
		return send(o);
	}

	/** The user's friends (optionally those whose name holds the keyword) with their challenge record. */
	private Res friendList(JsonObject u, String keyword, String orderBy) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement f : u.getAsJsonArray("friends")) {
			JsonObject fu = st.user(f.getAsString());
			if (fu == null || keyword != null && !fu.get("name").getAsString().toLowerCase().contains(keyword)) {
				continue;
			}
			JsonObject o = guest(fu);
			o.addProperty("userId", id(fu));
			o.addProperty("userNickName", fu.get("name").getAsString());
			o.addProperty("userImage", fu.get("picture").getAsString());
			int[] rec = games.record(id(fu));
			o.addProperty("challengeWin", rec[0]);
			o.addProperty("challengePlayed", rec[1]);
			o.addProperty("lastLogin", st.lastLogin(fu));
			list.add(o);
		}
		if (orderBy != null) {
			Collections.sort(list, (a, b) -> {
				if ("played".equals(orderBy)) {
					return b.get("challengePlayed").getAsInt() - a.get("challengePlayed").getAsInt();
				} else if ("win".equals(orderBy)) {
					return b.get("challengeWin").getAsInt() - a.get("challengeWin").getAsInt();
				} else if ("winrate".equals(orderBy)) {
					return Double.compare(rate(b), rate(a));
				} else if ("lastuserlogin".equals(orderBy)) {
					return Long.compare(b.get("lastLogin").getAsLong(), a.get("lastLogin").getAsLong());
				}
				return 0;
			});
		}
		JsonObject o = ok("");
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		o.add("friends", a);
		return send(o);
	}

	private static double rate(JsonObject f) {
		int played = f.get("challengePlayed").getAsInt();
		return played == 0 ? 0 : f.get("challengeWin").getAsDouble() / played;
	}

	// ---- likes and comments

	Set<String> likers(String key) {
		Set<String> set = likes.get(key);
		if (set == null) {
			set = Collections.synchronizedSet(new LinkedHashSet<String>());
			likes.put(key, set);
		}
		return set;
	}

	List<JsonObject> comments(String key) {
		List<JsonObject> list = comments.get(key);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<JsonObject>());
			comments.put(key, list);
		}
		return list;
	}

	Map<String, String> matchLikes(String matchId) {
		Map<String, String> m = matchLikes.get(matchId);
		if (m == null) {
			m = new ConcurrentHashMap<String, String>();
			matchLikes.put(matchId, m);
		}
		return m;
	}

	/** Repeated values (ids=1&ids=2), or one comma-separated value. */
	static List<String> ids(Req req, String name) {
		List<String> out = new ArrayList<String>();
		List<String> all = new ArrayList<String>(req.getAll(name));
		all.addAll(req.getAll(name + "[]"));
		for (String v : all) {
			for (String x : v.replaceAll("[\\[\\]\\s]", "").split(",")) {
				if (!x.isEmpty()) {
					out.add(x);
				}
			}
		}
		return out;
	}

	private void likesAndComments() {
		route("pp/match/like/(\\d+)/(\\d+)\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			JsonObject m = st.match(req, req.group(1));
			if (m == null || !req.group(2).equals(m.get("teamaid").getAsString()) && !req.group(2).equals(m.get("teambid").getAsString())) {
				return fail(404, "No such match or team.");
			}
			matchLikes(req.group(1)).put(id(u), req.group(2));
			return send(ok("Liked."));
		});
		route("pp/match/like/byid\\.json", req -> {
			JsonArray a = new JsonArray();
			for (String mid : ids(req, "matchids")) {
				JsonObject m = st.match(req, mid);
				if (m == null) {
					continue;
				}
				JsonObject r = new JsonObject();
				r.addProperty("matchId", Integer.parseInt(mid));
				int[] n = likeCounts(m);
				r.addProperty("liketeama", n[0]);
				r.addProperty("liketeamb", n[1]);
				a.add(r);
			}
			JsonObject o = ok("");
			o.add("matches", a);
			return send(o);
		});
		route("pp/match/like/you/byid\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			JsonArray a = new JsonArray();
			for (String mid : ids(req, "matchids")) {
				String team = matchLikes(mid).get(id(u));
				JsonObject r = new JsonObject();
				r.addProperty("matchId", Integer.parseInt(mid));
				if (team != null) {
					r.addProperty("teamId", Integer.parseInt(team));
				}
				r.addProperty("isLiked", team != null);
				a.add(r);
			}
			JsonObject o = ok("");
			o.add("matches", a);
			return send(o);
		});
		route("pp/match/userlist/byid\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			JsonArray a = new JsonArray();
			for (String mid : ids(req, "matchids")) {
				JsonObject r = users(u, matchLikes(mid).keySet());
				r.addProperty("matchId", Integer.parseInt(mid));
				a.add(r);
			}
			JsonObject o = ok("");
			o.add("matches", a);
			return send(o);
		});
		route("pp/match/userlist/(\\d+)\\.json", req -> {
			JsonObject u = me(req);
			if (u == null) {
				return notLoggedIn();
			}
			JsonObject m = st.match(req, req.group(1));
			if (m == null) {
				return fail(404, "No such match.");
			}
			JsonArray teams = new JsonArray();
			for (String side : new String[] { "teamaid", "teambid" }) {
				List<String> fans = new ArrayList<String>();
				for (Map.Entry<String, String> e : matchLikes(req.group(1)).entrySet()) {
					if (e.getValue().equals(m.get(side).getAsString())) {
						fans.add(e.getKey());
					}
				}
				JsonObject t = new JsonObject();
				t.add("teamId", m.get(side));
				t.add("users", users(u, fans).get("users"));
				teams.add(t);
			}
			JsonObject o = ok("");
			o.add("teams", teams);
			return send(o);
		});
		for (final String kind : new String[] { "news", "challenge" }) {
			route("pp/like/" + kind + "/(\\w+)/doLike\\.json", req -> {
				JsonObject u = me(req);
				if (u == null) {
					return notLoggedIn();
				}
				likers(kind + "/" + req.group(1)).add(id(u));
				return send(ok("Liked."));
			});
			route("pp/like/" + kind + "/you/byids\\.json", req -> {
				JsonObject u = me(req);
				JsonArray a = new JsonArray();
				for (String nid : ids(req, "newsids")) {
					Set<String> who = likers(kind + "/" + nid);
					JsonObject r = users(u, new ArrayList<String>(who));
					if ("news".equals(kind)) {
						r.addProperty("newsId", Integer.parseInt(nid));
					} else {
						r.addProperty("challengeId", nid);
					}
					r.addProperty("totalLikes", who.size());
					r.addProperty("totalUsers", who.size());
					r.addProperty("isLiked", u != null && who.contains(id(u)));
					a.add(r);
				}
				JsonObject o = ok("");
				o.add("likeitems", a);
				o.addProperty("count", a.size());
				return send(o);
			});
		}
		for (final String kind : new String[] { "news", "challenge", "ko" }) {
			route("pp/comment/" + kind + "/(\\w+)/post\\.json", req -> {
				JsonObject u = me(req);
				if (u == null) {
					return notLoggedIn();
				}
				String text = req.get("comment", "").trim();
				if (text.isEmpty()) {
					return fail(400, "Please write a comment.");
				}
				List<JsonObject> list = comments(kind + "/" + req.group(1));
				JsonObject c = new JsonObject();
				c.addProperty("commentId", list.size() + 1);
				c.addProperty("userId", id(u));
				c.addProperty("userNickName", u.get("name").getAsString());
				c.addProperty("userImage", u.get("picture").getAsString());
				c.addProperty("comment", text);
				c.addProperty("addDate", ppDate(System.currentTimeMillis()));
				list.add(c);
				JsonObject o = ok("Comment posted.");
				o.addProperty("count", list.size());
				return send(o);
			});
			route("pp/comment/" + kind + "/list/(\\w+)(?:/(-?\\d+))?\\.json", req -> {
				if (me(req) == null) {
					return notLoggedIn();
				}
				List<JsonObject> list = new ArrayList<JsonObject>(comments(kind + "/" + req.group(1)));
				Collections.reverse(list);
				int p = intOf(req.group(2), 1);
				JsonObject o = ok("");
				o.add("news", page(list, p, PAGE));
				o.addProperty("count", list.size());
				o.addProperty("nextPage", list.size() > p * PAGE ? p + 1 : -1);
				return send(o);
			});
			final String param = "news".equals(kind) ? "newsid" : "challenge".equals(kind) ? "challengeid" : "koid";
			route("pp/comment/" + kind + "/summary\\.json", req -> {
				if (me(req) == null) {
					return notLoggedIn();
				}
				String key = kind + "/" + req.get(param, "");
				JsonObject o = ok("");
				o.addProperty(param, req.get(param, ""));
				o.addProperty("count", comments(key).size());
				return send(o);
			});
		}
	}

	/** Likes of each side of a match: the data's counts plus the users' likes. */
	int[] likeCounts(JsonObject m) {
		int[] n = { m.get("liketeama").getAsInt(), m.get("liketeamb").getAsInt() };
		for (String team : matchLikes(m.get("id").getAsString()).values()) {
			n[team.equals(m.get("teamaid").getAsString()) ? 0 : 1]++;
		}
		return n;
	}
}
