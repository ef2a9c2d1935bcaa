/*
 * Part of the replacement server (see StubServer, PassportApi): the chat rooms of the passport
 * API. Rooms are "global", "hkpl", "match/<id>" and "team/<id>"; they start with the lines of
 * data/chat.json and keep what the app posts (text, images, icons, news). Chat ids are the event
 * ids the delta calls continue from. Pages count from the newest (1 = newest; -1 and 0 ask for it).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class PassportChat {

	/** The code the chat screens take for a room without messages (they stay open). */
	static final int NO_MESSAGES = 5001;

	private final PassportApi pp;
	private final Store st;
	private final List<JsonObject> chats = new ArrayList<JsonObject>();
	private final List<JsonObject> icons = new ArrayList<JsonObject>();
	/** match id -> supports {home, away} */
	private final Map<String, int[]> support = new ConcurrentHashMap<String, int[]>();
	private long nextId = 1000;
	private boolean seeded;

	PassportChat(PassportApi pp) {
		this.pp = pp;
		this.st = pp.st;
		st.chatters = this::chatters;
	}

	/** The number of people who wrote in a room. */
	private synchronized int chatters(String room) {
		java.util.Set<String> users = new java.util.HashSet<String>();
		for (JsonObject c : room(room, 0)) {
			if (c.has("userId")) {
				users.add(c.get("userId").getAsString());
			}
		}
		return users.size();
	}

	/** All chat lines, oldest first; the data's lines are read on first use. */
	private synchronized List<JsonObject> all() {
		if (!seeded) {
			seeded = true;
			List<JsonObject> seed = st.list("chat.json");
			seed.sort((a, b) -> b.get("minutesAgo").getAsInt() - a.get("minutesAgo").getAsInt());
			for (JsonObject d : seed) {
				JsonObject c = d.deepCopy();
				c.addProperty("time", System.currentTimeMillis() - c.remove("minutesAgo").getAsLong() * 60000L);
				add(c);
			}
		}
		return chats;
	}

	private synchronized JsonObject add(JsonObject c) {
		all();
		c.addProperty("chatId", ++nextId);
		if (!c.has("time")) {
			c.addProperty("time", System.currentTimeMillis());
		}
		chats.add(c);
		return c;
	}

	private synchronized List<JsonObject> room(String room, long afterId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : all()) {
			if (c.get("room").getAsString().equals(room) && c.get("chatId").getAsLong() > afterId) {
				out.add(c);
			}
		}
		return out;
	}

	/** Lines that reply to the user after the given time (the pending chat room messages). */
	synchronized int repliesTo(String userId, long after) {
		int n = 0;
		for (JsonObject c : all()) {
			n += userId.equals(PassportGames.str(c, "replyTo")) && c.get("time").getAsLong() > after ? 1 : 0;
		}
		return n;
	}

	/** A line as ChatBean reads it, seen by the given user. */
	private JsonObject bean(JsonObject c, JsonObject me) {
		JsonObject o = new JsonObject();
		o.add("chatId", c.get("chatId"));
		String type = c.has("type") ? c.get("type").getAsString() : "MESSAGE";
		o.addProperty("chatType", type);
		if (c.has("userId")) {
			JsonObject u = st.user(c.get("userId").getAsString());
			o.add("userId", u.get("userId"));
			o.addProperty("isFriend", pp.friends(me, u.get("userId").getAsString()));
			o.add("userNickName", u.get("name"));
			o.add("userImage", u.get("picture"));
		}
		o.add("chatMessage", c.get("message"));
		o.add("chatImage", c.get("image"));
		if (c.has("replyTo")) {
			JsonObject r = st.user(c.get("replyTo").getAsString());
			if (r != null) {
				o.add("replyuserid", r.get("userId"));
				o.add("replyusername", r.get("name"));
			}
		}
		String room = c.get("room").getAsString();
		if (room.startsWith("match/")) {
			JsonObject m = st.find("matches.json", "id", room.substring(6));
			o.addProperty("refMatchId", Long.parseLong(room.substring(6)));
			if (m != null) {
				o.add("refLeagueId", m.get("compid"));
			}
		}
		o.add("newsId", c.get("newsId"));
		if (c.has("event")) {
			JsonObject e = c.getAsJsonObject("event").deepCopy();
			JsonObject m = st.find("matches.json", "id", room.substring(6));
			if (m != null) {
				e.add("teamAName", st.team(m.get("teamaid").getAsLong()).get("teamname"));
				e.add("teamBName", st.team(m.get("teambid").getAsLong()).get("teamname"));
			}
			o.add("eventDetail", e);
		}
		o.addProperty("addDate", PassportApi.ppDate(c.get("time").getAsLong()));
		return o;
	}

	private JsonArray beans(List<JsonObject> list, JsonObject me) {
		JsonArray a = new JsonArray();
		for (JsonObject c : list) {
			a.add(bean(c, me));
		}
		return a;
	}

	/** One page of a room (1 = the newest PAGE lines), or FAIL 5001 when the room is empty. */
	private Res list(Req req, String room, String page) {
		List<JsonObject> lines = room(room, 0);
		if (lines.isEmpty()) {
			return PassportApi.fail(NO_MESSAGES, "No messages yet: be the first to write.");
		}
		int p = PassportApi.intOf(page, 1);
		int end = Math.max(0, lines.size() - (p - 1) * PassportApi.PAGE);
		int start = Math.max(0, end - PassportApi.PAGE);
		JsonObject o = PassportApi.ok("");
		o.add("chats", beans(lines.subList(start, end), pp.me(req)));
		o.addProperty("count", end - start);
		o.addProperty("currentPage", p);
		o.addProperty("nextPage", start > 0 ? p + 1 : -1);
		return PassportApi.send(o);
	}

	/** The lines after an event id (or the newest page) with the first and last ids. */
	private Res delta(Req req, String room, String afterId) {
		List<JsonObject> lines = room(room, afterId == null ? 0 : Long.parseLong(afterId));
		if (afterId == null && lines.size() > PassportApi.PAGE) {
			lines = lines.subList(lines.size() - PassportApi.PAGE, lines.size());
		}
		JsonObject o = PassportApi.ok("");
		o.add("chats", beans(lines, pp.me(req)));
		o.addProperty("count", lines.size());
		o.addProperty("currentPage", 1);
		o.addProperty("nextPage", afterId == null && room(room, 0).size() > lines.size() ? 2 : -1);
		long last = lines.isEmpty() ? (afterId == null ? 0 : Long.parseLong(afterId)) : lines.get(lines.size() - 1).get("chatId").getAsLong();
		o.addProperty("firsteventid", lines.isEmpty() ? last : lines.get(0).get("chatId").getAsLong());
		o.addProperty("lasteventid", last);
		o.addProperty("needrefresh", false);
		o.addProperty("showchatroom", true);
		return PassportApi.send(o);
	}

	private Res post(Req req, String room, String type) {
		JsonObject u = pp.me(req);
		if (u == null) {
			return PassportApi.notLoggedIn();
		}
		JsonObject c = new JsonObject();
		c.addProperty("room", room);
		c.addProperty("userId", PassportApi.id(u));
		c.addProperty("type", type);
		String done;
		if ("IMAGE".equals(type)) {
			byte[] photo = req.files.get("photofile");
			String url = photo != null ? pp.keepImage(photo) : req.get("imageurl");
			if (url == null || url.isEmpty()) {
				return PassportApi.fail(400, "No photo was sent.");
			}
			c.addProperty("image", url);
			done = "Photo posted.";
		} else if ("NEWS".equals(type)) {
			c.addProperty("newsId", Long.parseLong(req.get("news", "0")));
			// The row shows the shared story's title and first photo when no words come with it.
			JsonObject news = st.find("news.json", "newsid", req.get("news", "0"));
			String words = req.get("message", "");
			c.addProperty("message", words.isEmpty() && news != null ? news.get("title").getAsString() : words);
			if (news != null && news.has("photos") && news.getAsJsonArray("photos").size() > 0) {
				c.add("image", news.getAsJsonArray("photos").get(0));
			}
			done = "News shared.";
		} else {
			String text = req.get("message", "").trim();
			if (text.isEmpty()) {
				return PassportApi.fail(400, "Please write a message.");
			}
			c.addProperty("message", text);
			String reply = req.get("replyid", "");
			if (st.user(reply) != null) {
				c.addProperty("replyTo", reply);
			}
			done = "Message sent.";
		}
		add(c);
		return PassportApi.send(PassportApi.ok(done));
	}

	/** The room's latest match event: a match room's own, the team's live match, or any live match. */
	private Res event(Req req, String room) {
		JsonObject line = null;
		for (JsonObject c : all()) {
			String r = c.get("room").getAsString();
			if (c.has("event") && (r.equals(room) || eventFor(req, room, r))) {
				line = c;
			}
		}
		JsonObject o = PassportApi.ok("");
		o.addProperty("event", line != null);
		if (line == null) {
			o.addProperty("status", "");
			o.addProperty("eventid", -1);
			o.addProperty("matchid", -1);
			return PassportApi.send(o);
		}
		String matchId = line.get("room").getAsString().substring(6);
		JsonObject m = st.match(req, matchId);
		JsonObject e = line.getAsJsonObject("event");
		o.add("shortdate", m.get("shortdate"));
		o.add("timing", m.get("timing"));
		o.add("status", e.get("eventType"));
		// The bar shows a goal as timing, player and this word run together, any other event
		// by this word alone.
		String type = e.get("eventType").getAsString(), player = e.get("eventDetail").getAsString();
		o.addProperty("statusword", "Goal".equals(type) ? " scores" : m.get("timing").getAsString() + " " + type + ": " + player);
		o.add("playername", e.get("eventDetail"));
		o.add("teama_name", m.get("teama"));
		o.add("teamb_name", m.get("teamb"));
		o.addProperty("teama_score", m.has("scorea") ? m.get("scorea").getAsInt() : 0);
		o.addProperty("teamb_score", m.has("scoreb") ? m.get("scoreb").getAsInt() : 0);
		o.add("eventid", line.get("chatId"));
		o.addProperty("matchid", Long.parseLong(matchId));
		return PassportApi.send(o);
	}

	private boolean eventFor(Req req, String room, String eventRoom) {
		JsonObject m = st.match(req, eventRoom.substring(6));
		if (m == null || m.get("cases").getAsInt() != 1) {
			return false;
		}
		if (room.startsWith("team/")) {
			String t = room.substring(5);
			return t.equals(m.get("teamaid").getAsString()) || t.equals(m.get("teambid").getAsString());
		}
		return "global".equals(room);
	}

	private Res settings(Req req, String key, boolean loginNeeded) {
		JsonObject u = pp.me(req);
		if (u == null && loginNeeded) {
			return PassportApi.notLoggedIn();
		}
		Map<String, String> m = st.settingsOf(key + (u != null ? PassportApi.id(u) : req.get("UDID", "")));
		if ("POST".equals(req.method)) {
			PassportApi.put(m, "push_Chat", req.get("pushchat"));
			PassportApi.put(m, "push_Tag", req.get("pushtag"));
			JsonObject o = PassportApi.ok("Settings saved.");
			o.addProperty("point", u == null ? "" : String.valueOf(pp.points(PassportApi.id(u))));
			o.addProperty("push_Chat", String.valueOf(PassportApi.flag(m, "push_Chat")));
			o.addProperty("push_Tag", String.valueOf(PassportApi.flag(m, "push_Tag")));
			return PassportApi.send(o);
		}
		JsonObject o = PassportApi.ok("");
		o.addProperty("push_Chat", PassportApi.flag(m, "push_Chat"));
		o.addProperty("push_Tag", PassportApi.flag(m, "push_Tag"));
		return PassportApi.send(o);
	}

	/** Chat lines newer than lastmsgdated in a room. */
	private Res pending(Req req, String room, boolean loginNeeded) {
		if (loginNeeded && pp.me(req) == null) {
			return PassportApi.notLoggedIn();
		}
		long from = PassportApi.since(req.get("lastmsgdated"));
		int n = 0;
		for (JsonObject c : room(room, 0)) {
			n += c.get("time").getAsLong() > from ? 1 : 0;
		}
		JsonObject o = PassportApi.ok("");
		o.addProperty("pendingChatroomMessage", n);
		return PassportApi.send(o);
	}

	private JsonObject icon(JsonObject i) {
		JsonObject o = new JsonObject();
		o.add("chaticonid", i.get("chaticonid"));
		o.add("name", i.get("name"));
		String url = "http://soccerapi.example/img/icon/" + i.get("chaticonid").getAsString() + ".png";
		o.addProperty("thumbnailurl", url);
		o.addProperty("url", url);
		return o;
	}

	private JsonObject iconById(String id) {
		for (JsonObject cat : st.list("chaticons.json")) {
			for (JsonElement i : cat.getAsJsonArray("icons")) {
				if (i.getAsJsonObject().get("chaticonid").getAsString().equals(id)) {
					return i.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private synchronized Res iconDelta(String matchId, long after) {
		JsonArray a = new JsonArray();
		long first = 0, last = after;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : icons) {
			if (m.get("matchid").getAsString().equals(matchId) && m.get("intmessageid").getAsLong() > after) {
				list.add(m);
			}
		}
		if (after == 0 && list.size() > PassportApi.PAGE) {
			list = list.subList(list.size() - PassportApi.PAGE, list.size());
		}
		for (JsonObject m : list) {
			JsonObject o = icon(iconById(m.get("chaticonid").getAsString()));
			o.add("intmessageid", m.get("intmessageid"));
			a.add(o);
			first = first == 0 ? m.get("intmessageid").getAsLong() : first;
			last = m.get("intmessageid").getAsLong();
		}
		JsonObject o = PassportApi.ok("");
		o.add("iconlist", a);
		o.addProperty("count", a.size());
		o.addProperty("firsteventid", first == 0 ? last : first);
		o.addProperty("lasteventid", last);
		o.addProperty("needrefresh", false);
		o.addProperty("showchatroom", true);
		return PassportApi.send(o);
	}

	void routes() {
		String[] rooms = { "global", "hkpl", "match/(\\d+)", "team/(\\d+)" };
		for (final String r : rooms) {
			final boolean byId = r.contains("(");
			final String base = "pp/chatroom/" + r;
			java.util.function.Function<Req, String> room = req -> byId ? r.substring(0, r.indexOf('/') + 1) + req.group(1) : r;
			int g = byId ? 2 : 1;
			pp.route(base + "/(-?\\d+)\\.json", req -> list(req, room.apply(req), req.group(g)));
			pp.route(base + "/chat\\.json", req -> post(req, room.apply(req), "MESSAGE"));
			pp.route(base + "/imagechat(?:_whatscap)?\\.json", req -> post(req, room.apply(req), "IMAGE"));
			pp.route(base + "/news\\.json", req -> post(req, room.apply(req), "NEWS"));
			pp.route(base + "/event\\.json", req -> r.startsWith("team") && pp.me(req) == null ? PassportApi.notLoggedIn() : event(req, room.apply(req)));
			pp.route(base + "/delta\\.json", req -> "global".equals(r) && pp.me(req) == null ? PassportApi.notLoggedIn() : delta(req, room.apply(req), null));
			pp.route(base + "/delta/(\\d+)\\.json", req -> delta(req, room.apply(req), req.group(g)));
		}
		pp.route("pp/chatroom/match/(\\d+)/icon/delta\\.json", req -> iconDelta(req.group(1), 0));
		pp.route("pp/chatroom/match/(\\d+)/icon/delta/(\\d+)\\.json", req -> iconDelta(req.group(1), Long.parseLong(req.group(2))));
		pp.route("pp/chatroom/match/(\\d+)/iconchat\\.json", req -> {
			if (pp.me(req) == null) {
				return PassportApi.notLoggedIn();
			}
			if (iconById(req.get("iconid", "")) == null) {
				return PassportApi.fail(404, "No such icon.");
			}
			JsonObject m = new JsonObject();
			m.addProperty("matchid", req.group(1));
			m.addProperty("chaticonid", req.get("iconid"));
			m.addProperty("userId", PassportApi.id(pp.me(req)));
			long id;
			synchronized (this) {
				id = ++nextId;
				m.addProperty("intmessageid", id);
				icons.add(m);
			}
			JsonObject o = PassportApi.ok("Icon sent.");
			o.addProperty("lasteventid", id);
			return PassportApi.send(o);
		});
		pp.route("pp/chatroom/chaticon\\.json", req -> {
			JsonArray cats = new JsonArray();
			for (JsonObject cat : st.list("chaticons.json")) {
				if (cat.has("matchonly") && req.get("matchid") == null) {
					continue;
				}
				JsonObject c = new JsonObject();
				c.add("chaticoncatid", cat.get("chaticoncatid"));
				c.add("name", cat.get("name"));
				JsonArray list = new JsonArray();
				for (JsonElement i : cat.getAsJsonArray("icons")) {
					list.add(icon(i.getAsJsonObject()));
				}
				c.add("iconlist", list);
				c.addProperty("count", list.size());
				cats.add(c);
			}
			JsonObject o = PassportApi.ok("");
			o.add("iconcatlist", cats);
			o.addProperty("count", cats.size());
			return PassportApi.send(o);
		});
		pp.route("pp/chatroom/match/support/(\\d+)\\.json", req -> {
			int[] n = support.computeIfAbsent(req.group(1), k -> new int[2]);
			String msg = "";
			if ("POST".equals(req.method)) {
				int amount = Math.max(1, req.getInt("amount", 1));
				synchronized (n) {
					n["away".equals(req.get("side")) ? 1 : 0] += amount;
				}
				msg = "Thanks for your support!";
			}
			JsonObject o = PassportApi.ok(msg);
			o.addProperty("home", n[0]);
			o.addProperty("away", n[1]);
			o.addProperty("diff", n[0] - n[1]);
			return PassportApi.send(o);
		});
		pp.route("pp/chatroom/matchlivelist\\.json", req -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : st.matches(req)) {
				if (m.get("cases").getAsInt() != 1) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("matchid", m.get("id").getAsLong());
				for (String f : new String[] { "status", "timing", "teama", "teamb", "teamaid", "teambid", "scorea", "scoreb" }) {
					o.add(f, m.get(f));
				}
				o.addProperty("hot", room("match/" + m.get("id").getAsString(), 0).size() >= 3);
				a.add(o);
			}
			JsonObject o = PassportApi.ok("");
			o.add("matchlist", a);
			return PassportApi.send(o);
		});
		pp.route("pp/chatroom/setting\\.json", req -> settings(req, "chat:", false));
		pp.route("pp/chatroom/match/setting\\.json", req -> settings(req, "matchchat:", true));
		pp.route("pp/team/setting\\.json", req -> {
			JsonObject u = pp.me(req);
			Map<String, String> m = st.settingsOf("team:" + (u != null ? PassportApi.id(u) : req.get("UDID", "")));
			String msg = "";
			if ("POST".equals(req.method)) {
				PassportApi.put(m, "push_Match", req.get("pushmatch"));
				PassportApi.put(m, "push_News", req.get("pushnews"));
				PassportApi.put(m, "push_Chat", req.get("pushchat"));
				msg = "Settings saved.";
			}
			JsonObject o = PassportApi.ok(msg);
			o.addProperty("message", msg);
			for (String k : new String[] { "push_Match", "push_Chat", "push_News" }) {
				o.addProperty(k, PassportApi.flag(m, k));
			}
			return PassportApi.send(o);
		});
		pp.route("pp/match/(\\d+)/setting\\.json", req -> {
			Map<String, String> m = st.settingsOf("match:" + req.get("UDID", "") + ":" + req.group(1));
			String msg = "";
			if ("POST".equals(req.method)) {
				PassportApi.put(m, "push_Match", req.get("pushdetail"));
				PassportApi.put(m, "push_Chat", req.get("pushchat"));
				msg = "Settings saved.";
			}
			JsonObject o = PassportApi.ok(msg);
			o.addProperty("message", msg);
			o.addProperty("push_Match", PassportApi.flag(m, "push_Match"));
			o.addProperty("push_Chat", PassportApi.flag(m, "push_Chat"));
			return PassportApi.send(o);
		});
		pp.route("pp/team/teampendingstatus\\.json", req -> pending(req, "team/" + req.get("teamid", ""), false));
		pp.route("match/matchpendingstatus\\.json", req -> pending(req, "match/" + req.get("matchid", ""), true));
		pp.route("pp/match/matchpendingstatus", req -> pending(req, "match/" + req.get("matchid", ""), false));
	}
}
