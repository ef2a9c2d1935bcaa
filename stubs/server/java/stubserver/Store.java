/*
 * Part of the replacement server (see StubServer): the data folder's documents, the values that
 * depend on today's date, and what the app has posted (sessions, selections, settings...).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Store {

	public static final String DATE = "yyyy-MM-dd";
	public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	private final StubServer server;
	/** passport token -> user id */
	public final Map<String, String> passportTokens = new ConcurrentHashMap<String, String>();
	/** Graph access token -> user id */
	public final Map<String, String> graphTokens = new ConcurrentHashMap<String, String>();
	/** passport user id -> time of the last login on this server */
	public final Map<String, Long> lastLogins = new ConcurrentHashMap<String, Long>();
	/** device (UDID) -> selected team ids / match ids */
	public final Map<String, Set<String>> selectedTeams = new ConcurrentHashMap<String, Set<String>>();
	public final Map<String, Set<String>> selectedMatches = new ConcurrentHashMap<String, Set<String>>();
	/** device or user -> posted settings */
	public final Map<String, Map<String, String>> settings = new ConcurrentHashMap<String, Map<String, String>>();
	/** user id (or "device:" + UDID) -> the push registration it last sent: pushtoken, lang */
	public final Map<String, Map<String, String>> pushIds = new ConcurrentHashMap<String, Map<String, String>>();
	/** the number of people who wrote in a chat room ("match/5005"...), as the chat keeps it */
	java.util.function.ToIntFunction<String> chatters = room -> 0;
	/** set only by a test's own call: the remove-ads purchase answers paid */
	public volatile boolean removeAdsPaid = false;

	Store(StubServer server) {
		this.server = server;
	}

	List<JsonObject> list(String file) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : server.data(file).getAsJsonArray()) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	JsonObject find(String file, String key, String value) {
		for (JsonObject o : list(file)) {
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	JsonObject team(long id) {
		return find("teams.json", "teamid", String.valueOf(id));
	}

	JsonObject league(int id) {
		return find("leagues.json", "leagueid", String.valueOf(id));
	}

	JsonObject user(String userId) {
		return find("users.json", "userId", userId);
	}

	/** The user whose passport token the request carries (token + tm, AES), or null. */
	JsonObject passportUser(StubServer.Req req) {
		String token = Crypto.decrypt(Crypto.PASSPORT_PREFIX, req.get("tm"), req.get("token"));
		String userId = token == null ? null : passportTokens.get(token);
		return userId == null ? null : user(userId);
	}

	public String newPassportToken(String userId) {
		String token = UUID.randomUUID().toString();
		passportTokens.put(token, userId);
		lastLogins.put(userId, System.currentTimeMillis());
		return token;
	}

	/** When the user last logged in: this server's last login, else the data's days ago. */
	long lastLogin(JsonObject user) {
		Long t = lastLogins.get(user.get("userId").getAsString());
		return t != null ? t : System.currentTimeMillis() - user.get("lastLoginDaysAgo").getAsLong() * 86400000L;
	}

	static TimeZone zone(StubServer.Req req) {
		return TimeZone.getTimeZone(req.get("timezone", "GMT+08:00"));
	}

	static String format(String pattern, Calendar c) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(c.getTimeZone());
		return f.format(c.getTime());
	}

	/** Midnight of today plus the given days, in the request's time zone. */
	static Calendar day(StubServer.Req req, int offset) {
		Calendar c = Calendar.getInstance(zone(req));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/**
	 * The matches of the data with their kick-off computed from today (day offset and local time,
	 * or minutesAgo for one under way) and their state: cases 4 not started, 1 under way, 3 ended.
	 */
	List<JsonObject> matches(StubServer.Req req) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		long now = System.currentTimeMillis();
		for (JsonObject d : list("matches.json")) {
			Calendar kick;
			if (d.has("minutesAgo")) {
				kick = Calendar.getInstance(zone(req));
				kick.setTimeInMillis(now - d.get("minutesAgo").getAsLong() * 60000L);
				kick.set(Calendar.SECOND, 0);
			} else {
				kick = day(req, d.get("day").getAsInt());
				String[] hm = d.get("time").getAsString().split(":");
				kick.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				kick.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			}
			long minutes = (now - kick.getTimeInMillis()) / 60000L;
			JsonObject m = new JsonObject();
			int leagueId = d.get("compid").getAsInt();
			JsonObject league = league(leagueId);
			JsonObject a = team(d.get("teamaid").getAsLong());
			JsonObject b = team(d.get("teambid").getAsLong());
			m.addProperty("compid", leagueId);
			m.addProperty("id", d.get("id").getAsInt());
			m.addProperty("title", league.get("leagueshortname").getAsString());
			m.addProperty("date", format(DATETIME, kick));
			m.addProperty("shortdate", format("MM-dd", kick));
			m.addProperty("teama", a.get("teamname").getAsString());
			m.addProperty("teamb", b.get("teamname").getAsString());
			m.addProperty("teamaid", a.get("teamid").getAsLong());
			m.addProperty("teambid", b.get("teamid").getAsLong());
			m.addProperty("teamlineup", minutes >= -60 ? "true" : "false");
			int cases;
			String timing;
			if (minutes < 0) {
				cases = 4;
				timing = format("HH:mm", kick);
			} else if (minutes <= 105) {
				cases = 1;
				timing = (minutes > 45 ? Math.min(90, minutes - 15) : minutes) + "'";
			} else {
				cases = 3;
				timing = "FT";
			}
			m.addProperty("cases", cases);
			m.addProperty("timing", timing);
			m.addProperty("status", cases == 4 ? "notstarted" : cases == 1 ? "live" : "finished");
			m.addProperty("matchstatus", cases == 4 ? "" : cases == 1 ? "live" : "ft");
			if (cases != 4 && d.has("scorea")) {
				m.addProperty("scorea", d.get("scorea").getAsString());
				m.addProperty("scoreb", d.get("scoreb").getAsString());
			}
			m.addProperty("liketeama", d.has("liketeama") ? d.get("liketeama").getAsInt() : 0);
			m.addProperty("liketeamb", d.has("liketeamb") ? d.get("liketeamb").getAsInt() : 0);
			m.addProperty("allowchallenge", cases == 4 && !(d.has("nochallenge") && d.get("nochallenge").getAsBoolean()) ? 1 : 0);
			m.addProperty("ishighlight", d.has("highlight") ? 1 : 0);
			m.addProperty("ishighlightshow", d.has("highlight") ? 1 : 0);
			m.addProperty("showbet", cases == 4 ? 1 : 0);
			m.addProperty("day", format(DATE, kick));
			out.add(m);
		}
		Collections.sort(out, (x, y) -> x.get("date").getAsString().compareTo(y.get("date").getAsString()));
		return out;
	}

	JsonObject match(StubServer.Req req, String id) {
		for (JsonObject m : matches(req)) {
			if (m.get("id").getAsString().equals(id)) {
				return m;
			}
		}
		return null;
	}

	static Set<String> setOf(Map<String, Set<String>> map, String key) {
		Set<String> s = map.get(key == null ? "" : key);
		if (s == null) {
			s = Collections.synchronizedSet(new LinkedHashSet<String>());
			map.put(key == null ? "" : key, s);
		}
		return s;
	}

	Map<String, String> settingsOf(String key) {
		Map<String, String> s = settings.get(key == null ? "" : key);
		if (s == null) {
			s = new ConcurrentHashMap<String, String>();
			settings.put(key == null ? "" : key, s);
		}
		return s;
	}

	// soccer: the operator (Three) sessions and SMS team choices, news likes and comments, and the raw match rows.
	/** Three token -> phone number */
	final Map<String, String> threeTokens = new ConcurrentHashMap<String, String>();
	/** "live:" or "odd:" + phone -> chosen "leagueid:teamid" pairs */
	final Map<String, Set<String>> smsTeams = new ConcurrentHashMap<String, Set<String>>();

	/** "news/" (or "challenge/", "ko/") + id -> the users who like it, and the comments posted on it (the passport API's likes and comments) */
	final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();
	final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<String, List<JsonObject>>();

	/** The raw rows of matches.json by id (events, statistics, group, stage, leg). */
	Map<String, JsonObject> rawMatches() {
		Map<String, JsonObject> out = new java.util.HashMap<String, JsonObject>();
		for (JsonObject d : list("matches.json")) {
			out.put(d.get("id").getAsString(), d);
		}
		return out;
	}
}
