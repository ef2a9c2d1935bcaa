/*
 * Part of the replacement server (see StubServer, PassportApi): challenges between users on a
 * match (data/challenges.json, data/challengeitems.json and what the app creates, accepts or
 * rejects), the KO games (data/ko.json and the bets the app submits), and the user events and
 * trophies that follow from both. A challenge is settled from the match's score: the home side
 * gets the handicap; sides are 0 (home) and 2 (away).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class PassportGames {

	private static final int CHALLENGE_PAGE = 10;

	private final PassportApi pp;
	private final Store st;
	private final List<JsonObject> challenges = new ArrayList<JsonObject>();
	/** KO id -> user id -> bet {side, bet, answers} */
	private final Map<String, Map<String, JsonObject>> koBets = new ConcurrentHashMap<String, Map<String, JsonObject>>();
	private int nextChallenge = 9100;
	private boolean seeded;

	PassportGames(PassportApi pp) {
		this.pp = pp;
		this.st = pp.st;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	static boolean is(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	/** Sent and not yet accepted or rejected. */
	static boolean open(JsonObject c) {
		return !is(c, "confirmed") && !is(c, "rejected") && str(c, "user2") != null;
	}

	// ---- challenges

	synchronized List<JsonObject> challenges() {
		if (!seeded) {
			seeded = true;
			for (JsonObject d : st.list("challenges.json")) {
				JsonObject c = d.deepCopy();
				long t = System.currentTimeMillis() - c.remove("minutesAgo").getAsLong() * 60000L;
				c.addProperty("created", t);
				c.addProperty("updated", t);
				challenges.add(c);
			}
		}
		return new ArrayList<JsonObject>(challenges);
	}

	private JsonObject challenge(String id) {
		for (JsonObject c : challenges()) {
			if (c.get("challengeId").getAsString().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** 1 or 2 for the winning user, -1 for a draw, 0 while the match is not over or not accepted. */
	private int winUser(Req req, JsonObject c) {
		JsonObject m = st.match(req, c.get("matchid").getAsString());
		if (!is(c, "confirmed") || m == null || m.get("cases").getAsInt() != 3 || !m.has("scorea")) {
			return 0;
		}
		int d = m.get("scorea").getAsInt() + c.get("handicap").getAsInt() - m.get("scoreb").getAsInt();
		if (d == 0) {
			return -1;
		}
		return c.get("user1Side").getAsInt() == (d > 0 ? 0 : 2) ? 1 : 2;
	}

	private JsonObject item(JsonObject c) {
		JsonObject o = new JsonObject();
		if (c.has("challengeitemid")) {
			JsonObject i = st.find("challengeitems.json", "challengeitemid", c.get("challengeitemid").getAsString());
			for (String f : new String[] { "name", "type", "listImage", "challengeImage" }) {
				o.add(f, i.get(f));
			}
		} else {
			o.add("name", c.get("itemname"));
			o.addProperty("type", "USER");
		}
		o.add("user1Image", c.get("user1Image"));
		o.add("user2Image", c.get("user2Image"));
		return o;
	}

	private JsonObject bean(Req req, JsonObject c) {
		JsonObject m = st.match(req, c.get("matchid").getAsString());
		JsonObject o = new JsonObject();
		o.add("challengeId", c.get("challengeId"));
		o.add("teamA", m.get("teama"));
		o.add("teamB", m.get("teamb"));
		for (String f : new String[] { "handicap", "user1Side", "user2Side", "user1Message", "user2Message" }) {
			o.add(f, c.get(f));
		}
		o.add("user1Info", PassportApi.guest(st.user(str(c, "user1"))));
		if (str(c, "user2") != null) {
			o.add("user2Info", PassportApi.guest(st.user(str(c, "user2"))));
		}
		int win = winUser(req, c);
		o.addProperty("completed", win != 0);
		o.addProperty("confirmed", is(c, "confirmed"));
		o.addProperty("winUser", win);
		o.add("challengeItem", item(c));
		o.addProperty("endDate", PassportApi.ppDate(kickOff(req, m)));
		o.addProperty("lastUpdateEndDate", PassportApi.ppDate(c.get("updated").getAsLong()));
		return o;
	}

	private static long kickOff(Req req, JsonObject m) {
		SimpleDateFormat f = new SimpleDateFormat(Store.DATETIME);
		f.setTimeZone(Store.zone(req));
		try {
			return f.parse(m.get("date").getAsString()).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	private Res challengeList(Req req, List<JsonObject> list, String page) {
		Collections.sort(list, (a, b) -> Long.compare(b.get("updated").getAsLong(), a.get("updated").getAsLong()));
		int p = PassportApi.intOf(page, 1);
		JsonArray rows = new JsonArray();
		for (JsonElement c : PassportApi.page(list, p, CHALLENGE_PAGE)) {
			rows.add(bean(req, c.getAsJsonObject()));
		}
		JsonArray pages = new JsonArray();
		for (int i = 1; i <= Math.max(1, (list.size() + CHALLENGE_PAGE - 1) / CHALLENGE_PAGE); i++) {
			pages.add(i);
		}
		JsonObject o = PassportApi.ok("");
		o.addProperty("page", p);
		o.add("pages", pages);
		o.add("challenges", rows);
		return PassportApi.send(o);
	}

	/** [challenges won, challenges settled] of a user. */
	int[] record(String userId) {
		int[] r = new int[2];
		Req req = new Req();
		for (JsonObject c : challenges()) {
			int win = winUser(req, c);
			boolean u1 = userId.equals(str(c, "user1"));
			if (win != 0 && (u1 || userId.equals(str(c, "user2")))) {
				r[1]++;
				r[0] += win == (u1 ? 1 : 2) ? 1 : 0;
			}
		}
		return r;
	}

	/** Creates (or pre-creates, without an opponent) a challenge from the posted form. */
	private Res create(Req req, boolean pre) {
		JsonObject u = pp.me(req);
		if (u == null) {
			return PassportApi.notLoggedIn();
		}
		String type = req.group(1), matchId = req.group(2);
		JsonObject m = st.match(req, matchId);
		if (m == null || m.get("allowchallenge").getAsInt() == 0) {
			return PassportApi.fail(400, "This match takes no challenges now.");
		}
		JsonObject c = new JsonObject();
		if (!pre) {
			JsonObject other = st.user(req.get("userid", ""));
			if (other == null || PassportApi.id(other).equals(PassportApi.id(u))) {
				return PassportApi.fail(400, "Choose a friend to challenge.");
			}
			c.add("user2", other.get("userId"));
		}
		c.addProperty("matchid", Integer.parseInt(matchId));
		c.addProperty("type", type);
		c.addProperty("bettype", req.group(3));
		c.addProperty("user1", PassportApi.id(u));
		c.addProperty("user1Side", req.getInt("side1", 0));
		c.addProperty("user2Side", req.getInt("side2", 2 - req.getInt("side1", 0)));
		c.addProperty("handicap", req.getInt("handicap", 0));
		c.addProperty("user1Message", req.get("msg", ""));
		if ("USER".equals(type)) {
			c.addProperty("itemname", req.get("itemname", ""));
			if (req.files.containsKey("photofile")) {
				c.addProperty("user1Image", pp.keepImage(req.files.get("photofile")));
			}
		} else if (st.find("challengeitems.json", "challengeitemid", req.get("challengeitemid", "")) == null) {
			return PassportApi.fail(400, "No such challenge item.");
		} else {
			c.addProperty("challengeitemid", req.getInt("challengeitemid", 0));
		}
		c.addProperty("created", System.currentTimeMillis());
		c.addProperty("updated", System.currentTimeMillis());
		synchronized (this) {
			challenges();
			c.addProperty("challengeId", String.valueOf(++nextChallenge));
			challenges.add(c);
		}
		JsonObject o = PassportApi.ok(pre ? "Challenge ready to share." : "Challenge sent.");
		o.add("challengeId", c.get("challengeId"));
		return PassportApi.send(o);
	}

	/** Accepts a challenge sent to the user, or takes up a pre-created one. */
	private Res accept(Req req, String id, boolean pre) {
		JsonObject u = pp.me(req);
		if (u == null) {
			return PassportApi.notLoggedIn();
		}
		JsonObject c = challenge(id);
		JsonObject m = c == null ? null : st.match(req, c.get("matchid").getAsString());
		synchronized (this) {
			boolean mine = pre ? c != null && str(c, "user2") == null && !PassportApi.id(u).equals(str(c, "user1"))
					: c != null && open(c) && PassportApi.id(u).equals(str(c, "user2"));
			if (!mine) {
				return PassportApi.fail(404, "This challenge is not open to you.");
			}
			if (m.get("cases").getAsInt() != 4) {
				return PassportApi.fail(400, "The match has started.");
			}
			c.add("user2", u.get("userId"));
			c.addProperty("user2Side", req.getInt("side2", 2 - c.get("user1Side").getAsInt()));
			c.addProperty("user2Message", req.get("msg", ""));
			if (req.files.containsKey("photofile")) {
				c.addProperty("user2Image", pp.keepImage(req.files.get("photofile")));
			}
			c.addProperty("confirmed", true);
			c.addProperty("updated", System.currentTimeMillis());
		}
		return PassportApi.send(PassportApi.ok("Challenge accepted."));
	}

	// ---- KO games

	private List<JsonObject> kos() {
		return st.list("ko.json");
	}

	private long koEnd(JsonObject k) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, k.get("endDay").getAsInt());
		String[] hm = k.get("endTime").getAsString().split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		return c.getTimeInMillis();
	}

	/** The bets of a KO game: the data's and the users'. */
	private synchronized Map<String, JsonObject> bets(JsonObject k) {
		String id = k.get("koId").getAsString();
		Map<String, JsonObject> b = koBets.get(id);
		if (b == null) {
			koBets.put(id, b = new ConcurrentHashMap<String, JsonObject>());
			for (Map.Entry<String, JsonElement> e : k.getAsJsonObject("bets").entrySet()) {
				JsonObject bet = new JsonObject();
				bet.addProperty("side", e.getValue().getAsInt());
				bet.addProperty("bet", k.get("pointRequired").getAsInt());
				b.put(e.getKey(), bet);
			}
		}
		return b;
	}

	/** The side that won, once the game has ended and has a result; else 0. */
	private int winSide(JsonObject k) {
		return koEnd(k) < System.currentTimeMillis() && k.has("winSide") ? k.get("winSide").getAsInt() : 0;
	}

	/** [joined option 1, joined option 2, points on 1, points on 2] */
	private int[] koTotals(JsonObject k) {
		int[] t = new int[4];
		for (JsonObject b : bets(k).values()) {
			int side = b.get("side").getAsInt() == 1 ? 0 : 1;
			t[side]++;
			t[2 + side] += b.get("bet").getAsInt();
		}
		return t;
	}

	/** What all bets pay for one point on the option: the pool over the option's points. */
	private float rate(int[] t, int option) {
		int on = t[1 + option];
		return on == 0 ? 0 : Math.round((t[2] + t[3]) * 100f / on) / 100f;
	}

	/** Points the user's KO bets have cost and won so far. */
	synchronized int koBalance(String userId) {
		int sum = 0;
		for (JsonObject k : kos()) {
			JsonObject b = bets(k).get(userId);
			if (b == null) {
				continue;
			}
			sum -= b.get("bet").getAsInt();
			int win = winSide(k);
			if (win != 0 && win == b.get("side").getAsInt() && k.get("koType").getAsInt() == 1) {
				sum += Math.round(b.get("bet").getAsInt() * rate(koTotals(k), win));
			}
		}
		return sum;
	}

	private JsonObject ko(String id) {
		for (JsonObject k : kos()) {
			if (k.get("koId").getAsString().equals(id)) {
				return k;
			}
		}
		return null;
	}

	private JsonObject koDetail(JsonObject k) {
		JsonObject d = new JsonObject();
		String img = "http://soccerapi.example/img/ko/" + k.get("koId").getAsString() + ".png";
		d.addProperty("headerImage", img);
		d.addProperty("profileImage", img);
		d.addProperty("url", k.has("webview") ? k.get("webview").getAsString() : "");
		d.addProperty("bnWebview", k.has("webview"));
		for (String f : new String[] { "title", "description", "option1", "option2", "koType", "pointRequired", "challengeItem" }) {
			d.add(f, k.get(f));
		}
		int[] t = koTotals(k);
		d.addProperty("option1Joined", t[0]);
		d.addProperty("option2Joined", t[1]);
		d.addProperty("option1Rate", rate(t, 1));
		d.addProperty("option2Rate", rate(t, 2));
		d.addProperty("winSide", winSide(k));
		d.addProperty("bnCompleted", koEnd(k) < System.currentTimeMillis());
		SimpleDateFormat f = new SimpleDateFormat(Store.DATETIME);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		d.addProperty("endDate", f.format(koEnd(k)));
		return d;
	}

	/**
	 * A KO bet. A game that asks for more (its data's additionalInfo, the question) takes no bet
	 * through submit: it replies completedBet false with the question, and submitwinfo then takes
	 * the bet with the answers. A bet of -1 (the trophy game's screen) is the points the game needs.
	 */
	private Res submit(Req req, boolean withInfo) {
		JsonObject u = pp.me(req);
		if (u == null) {
			return PassportApi.notLoggedIn();
		}
		JsonObject k = ko(req.group(1));
		if (k == null) {
			return PassportApi.fail(404, "No such game.");
		}
		if (koEnd(k) < System.currentTimeMillis()) {
			return PassportApi.fail(400, "This game has ended.");
		}
		Map<String, JsonObject> bets = bets(k);
		if (bets.containsKey(PassportApi.id(u))) {
			return PassportApi.fail(400, "You have joined this game already.");
		}
		int side = req.getInt("side", 0);
		int bet = k.get("koType").getAsInt() == 1 && req.getInt("bet", 0) != -1 ? req.getInt("bet", 0) : k.get("pointRequired").getAsInt();
		if (side != 1 && side != 2 || bet < k.get("pointRequired").getAsInt()) {
			return PassportApi.fail(400, "Choose an option and at least " + k.get("pointRequired").getAsInt() + " points.");
		}
		String question = str(k, "additionalInfo");
		JsonArray answers = new JsonArray();
		List<String> given = new ArrayList<String>(req.getAll("answers"));
		given.addAll(req.getAll("answers[]"));
		for (String a : given) {
			if (a.trim().length() > 0) {
				answers.add(a.trim());
			}
		}
		if (question != null && !withInfo) {
			JsonObject o = PassportApi.ok(question);
			o.addProperty("completedBet", false);
			o.addProperty("requiredAdditionalInfo", true);
			return PassportApi.send(o);
		}
		if (withInfo && answers.size() == 0) {
			return PassportApi.fail(400, question != null ? question : "Answer the question.");
		}
		synchronized (this) {
			if (bet > pp.points(PassportApi.id(u))) {
				return PassportApi.fail(400, "You do not have enough points.");
			}
			JsonObject b = new JsonObject();
			b.addProperty("side", side);
			b.addProperty("bet", bet);
			if (withInfo) {
				b.add("answers", answers);
			}
			bets.put(PassportApi.id(u), b);
		}
		JsonObject o = PassportApi.ok(withInfo ? "Thank you, your details are saved." : "You are in!");
		o.addProperty("completedBet", true);
		o.addProperty("requiredAdditionalInfo", false);
		return PassportApi.send(o);
	}

	// ---- events and trophies

	private JsonObject event(String type, String action, String id, String header, String message, long time) {
		JsonObject e = new JsonObject();
		e.addProperty("eventType", type);
		e.addProperty("action", action);
		e.addProperty("id", id);
		e.addProperty("header", header);
		e.addProperty("message", message);
		e.addProperty("time", time);
		return e;
	}

	/** The user's events, newest first: challenges sent, answered and settled, KO games won. */
	List<JsonObject> events(Req req, String userId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : challenges()) {
			String id = c.get("challengeId").getAsString();
			String u1 = str(c, "user1"), u2 = str(c, "user2");
			if (u2 == null) {
				continue;
			}
			String n1 = st.user(u1).get("name").getAsString(), n2 = st.user(u2).get("name").getAsString();
			if (userId.equals(u2)) {
				out.add(event("CHALLENGE", "pk", id, n1 + " challenges you", str(c, "user1Message"), c.get("created").getAsLong()));
			}
			if (userId.equals(u1) && (is(c, "confirmed") || is(c, "rejected"))) {
				out.add(event("CHALLENGE", "pk", id, n2 + (is(c, "confirmed") ? " accepted your challenge" : " declined your challenge"),
						str(c, "user2Message"), c.get("updated").getAsLong()));
			}
			int win = winUser(req, c);
			if (win != 0 && (userId.equals(u1) || userId.equals(u2))) {
				String type = win == -1 ? "CHALLENGE_DRAW" : win == (userId.equals(u1) ? 1 : 2) ? "CHALLENGE_WIN" : "CHALLENGE_LOST";
				JsonObject m = st.match(req, c.get("matchid").getAsString());
				out.add(event(type, "pk", id, m.get("teama").getAsString() + " v " + m.get("teamb").getAsString(),
						"Challenge with " + (userId.equals(u1) ? n2 : n1) + " settled.", kickOff(req, m) + 105 * 60000L));
			}
		}
		for (JsonObject k : kos()) {
			JsonObject b = bets(k).get(userId);
			if (b != null && winSide(k) == b.get("side").getAsInt()) {
				out.add(event("COIN", "ko", k.get("koId").getAsString(), k.get("title").getAsString(), "You won this game!", koEnd(k)));
			}
		}
		Collections.sort(out, (a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return out;
	}

	/** Trophy games the user has won. */
	List<JsonObject> trophies(Req req, String userId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject k : kos()) {
			JsonObject b = bets(k).get(userId);
			if (b != null && k.get("koType").getAsInt() != 1 && winSide(k) == b.get("side").getAsInt()) {
				JsonObject t = k.getAsJsonObject("challengeItem").deepCopy();
				t.add("koId", k.get("koId"));
				t.addProperty("addDate", PassportApi.ppDate(koEnd(k)));
				out.add(t);
			}
		}
		return out;
	}

	void routes() {
		pp.route("pp/challenge/challengeitem/(\\d+)/list\\.json", req -> {
			if (st.match(req, req.group(1)) == null) {
				return PassportApi.fail(404, "No such match.");
			}
			JsonArray a = new JsonArray();
			st.list("challengeitems.json").forEach(a::add);
			JsonObject o = PassportApi.ok("");
			o.add("items", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("pp/challenge/create/(\\w+)/(\\d+)/(\\w+)\\.json", req -> create(req, false));
		pp.route("pp/challenge/precreate/(\\w+)/(\\d+)/(\\w+)\\.json", req -> create(req, true));
		pp.route("pp/challenge/list/related/(-?\\d+)\\.json", req -> {
			JsonObject u = pp.me(req);
			if (u == null) {
				return PassportApi.notLoggedIn();
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : challenges()) {
				String u1 = str(c, "user1"), u2 = str(c, "user2");
				boolean related = PassportApi.id(u).equals(u1) || PassportApi.id(u).equals(u2) || pp.friends(u, u1) || u2 != null && pp.friends(u, u2);
				if (related && u2 != null && !is(c, "rejected")) {
					list.add(c);
				}
			}
			return challengeList(req, list, req.group(1));
		});
		pp.route("pp/challenge/list/byuid/(\\w+)/(-?\\d+)\\.json", req -> {
			if (pp.me(req) == null) {
				return PassportApi.notLoggedIn();
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : challenges()) {
				if ((req.group(1).equals(str(c, "user1")) || req.group(1).equals(str(c, "user2"))) && !is(c, "rejected")) {
					list.add(c);
				}
			}
			return challengeList(req, list, req.group(2));
		});
		pp.route("pp/challenge/list/(\\d+)/(-?\\d+)\\.json", req -> {
			if (pp.me(req) == null) {
				return PassportApi.notLoggedIn();
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : challenges()) {
				if (c.get("matchid").getAsString().equals(req.group(1)) && str(c, "user2") != null && !is(c, "rejected")) {
					list.add(c);
				}
			}
			return challengeList(req, list, req.group(2));
		});
		for (String path : new String[] { "pp/challenge/detail/(\\d+)\\.json", "pp/challenge/prechallenge/(\\d+)/detail\\.json" }) {
			pp.route(path, req -> {
				if (pp.me(req) == null) {
					return PassportApi.notLoggedIn();
				}
				JsonObject c = challenge(req.group(1));
				if (c == null) {
					return PassportApi.fail(404, "No such challenge.");
				}
				JsonObject o = PassportApi.ok("");
				o.add("detail", bean(req, c));
				return PassportApi.send(o);
			});
		}
		pp.route("pp/challenge/accept(?:/USER)?/(\\d+)\\.json", req -> accept(req, req.group(1), false));
		pp.route("pp/challenge/prechallenge/(\\d+)/accept(?:/USER)?\\.json", req -> accept(req, req.group(1), true));
		pp.route("pp/challenge/reject/(\\d+)\\.json", req -> {
			JsonObject u = pp.me(req);
			if (u == null) {
				return PassportApi.notLoggedIn();
			}
			JsonObject c = challenge(req.group(1));
			synchronized (this) {
				if (c == null || !open(c) || !PassportApi.id(u).equals(str(c, "user2"))) {
					return PassportApi.fail(404, "This challenge is not open to you.");
				}
				c.addProperty("rejected", true);
				c.addProperty("updated", System.currentTimeMillis());
			}
			return PassportApi.send(PassportApi.ok("Challenge declined."));
		});

		pp.route("pp/ko/list/full\\.json", req -> {
			JsonArray a = new JsonArray();
			for (JsonObject k : kos()) {
				JsonObject d = koDetail(k);
				d.add("koId", k.get("koId"));
				a.add(d);
			}
			JsonObject o = PassportApi.ok("");
			o.add("kos", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("pp/ko/list/highlight\\.json", req -> {
			JsonArray a = new JsonArray();
			for (JsonObject k : kos()) {
				if (is(k, "highlight") && koEnd(k) > System.currentTimeMillis()) {
					JsonObject b = new JsonObject();
					b.add("koId", k.get("koId"));
					b.add("profileImage", koDetail(k).get("profileImage"));
					b.add("description", k.get("description"));
					a.add(b);
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("kos", a);
			o.add("displayDelay", pp.s.data("app.json").getAsJsonObject().get("kodisplaydelay"));
			return PassportApi.send(o);
		});
		pp.route("pp/ko/detail/(\\d+)\\.json", req -> {
			JsonObject k = ko(req.group(1));
			if (k == null) {
				return PassportApi.fail(404, "No such game.");
			}
			JsonObject o = PassportApi.ok("");
			o.add("detail", koDetail(k));
			return PassportApi.send(o);
		});
		pp.route("pp/ko/status/(\\d+)\\.json", req -> {
			JsonObject k = ko(req.group(1));
			if (k == null) {
				return PassportApi.fail(404, "No such game.");
			}
			JsonObject u = pp.me(req);
			Map<String, JsonObject> bets = bets(k);
			JsonObject mine = u == null ? null : bets.get(PassportApi.id(u));
			JsonObject d = pp.users(u, bets.keySet());
			d.addProperty("played", mine != null);
			d.addProperty("bet", mine == null ? 0 : mine.get("bet").getAsInt());
			d.addProperty("yourSelection", mine == null ? 0 : mine.get("side").getAsInt());
			boolean win = mine != null && winSide(k) == mine.get("side").getAsInt();
			d.addProperty("win", win);
			d.addProperty("totalUsers", bets.size());
			d.addProperty("resultMessage1", winSide(k) == 0 ? "" : win ? "You won!" : mine != null ? "Better luck next time." : "");
			JsonObject o = PassportApi.ok("");
			o.add("detail", d);
			return PassportApi.send(o);
		});
		pp.route("pp/ko/submit/(\\d+)\\.json", req -> submit(req, false));
		pp.route("pp/ko/submitwinfo/(\\d+)\\.json", req -> submit(req, true));
	}
}
