/*
 * Part of the replacement server (see StubServer): the soccer API's match and league detail paths
 * (match events and statistics, line-ups, head to head, odds, standings, leader boards, knock-out
 * rounds, the challenge match picker), each computed from matches.json, teams.json, players.json,
 * leagues.json and odds.json for the match, team or league the request names.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * Match and league detail handlers that all read through the one Store of the server and answer in
 * XML, built as an info header and a list of item rows; the standings from table feed the
 * head-to-head ranks and the odds as well as the ranking paths.
 */
final class MatchApi {

	/**
	 * A path with no group, such as teamranking.api, captures an empty string as group 1, which
	 * table treats like null and so counts both home and away games; the top path maps soccer to
	 * score, red to redcard, assist to assist and disciplinary to yellowcard.
	 */
	static void register(final StubServer s) {
		final Store st = s.store;
		final String api = SoccerApi.API;
		s.route(null, api + "match\\.api", req -> matchDetail(st, req));
		s.route(null, api + "matchteamlineup\\.api", req -> {
			JsonObject m = st.match(req, req.get("matchid", ""));
			String team = req.get("teamid", "");
			// Short-circuiting keeps m.get off a null match; an unknown match or a team outside it
			// gives a header with no players.
			boolean ours = m != null && (team.equals(m.get("teamaid").getAsString()) || team.equals(m.get("teambid").getAsString()));
			return lineUp(st, team, ours && "true".equals(m.get("teamlineup").getAsString()), m);
		});
		// With no match the line-up is always given, and the header carries no matchid.
		s.route(null, api + "teamlineup\\.api", req -> lineUp(st, req.get("teamid", ""), true, null));
		s.route(null, api + "h2h\\.api", req -> head2head(st, req));
		s.route(null, api + "oddsrate\\.api", req -> odds(st, req));
		s.route(null, api + "team(|home|away)ranking\\.api", req -> {
			Map<String, Object> head = SoccerApi.header("leagueid", req.get("leagueid", ""));
			return Res.xml(new Xml().info(head).items(table(st, req, req.getInt("leagueid", 0), req.group(1))).toString());
		});
		s.route(null, api + "top(soccer|assist|disciplinary|red)\\.api", req -> {
			String kind = req.group(1);
			String tag = kind.equals("soccer") ? "score" : kind.equals("assist") ? "assist" : kind.equals("red") ? "redcard" : "yellowcard";
			Map<String, Object> head = SoccerApi.header("leagueid", req.get("leagueid", ""));
			return Res.xml(new Xml().info(head).items(leaders(st, req, req.getInt("leagueid", 0), tag)).toString());
		});
		s.route(null, api + "roundlist\\.api", req -> rounds(st, req));
		s.route(null, api + "matchchoice\\.api", req -> choice(st, req));
	}

	/** Whether a raw match row belongs to the league or to the group (sub-league) the id names. */
	static boolean inLeague(JsonObject raw, int leagueId) {
		// A league id matches every match whose compid it is, including those of its groups, while
		// a group id matches only that group's matches.
		return raw.get("compid").getAsInt() == leagueId || (raw.has("group") && raw.get("group").getAsInt() == leagueId);
	}

	static String str(JsonObject o, String key, String def) {
		return o.has(key) ? o.get(key).getAsString() : def;
	}

	/** The players of a team (players.json), in squad order: the first eleven start. */
	static List<JsonObject> players(Store st, String teamId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject t = st.find("players.json", "teamid", teamId);
		if (t != null) {
			for (JsonElement e : t.getAsJsonArray("players")) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/**
	 * Linear search of the team's squad; a shirt number that no player wears, or a team missing
	 * from players.json, comes back as "#" and the number, e.g. "#14".
	 */
	static String playerName(Store st, String teamId, int no) {
		for (JsonObject p : players(st, teamId)) {
			if (p.get("no").getAsInt() == no) {
				return p.get("name").getAsString();
			}
		}
		return "#" + no;
	}

	/** Minutes played so far: 0 before kick-off, 90 once ended, else the timing's number. */
	static int elapsed(JsonObject m) {
		int cases = m.get("cases").getAsInt();
		if (cases == 4) {
			return 0;
		}
		if (cases == 3) {
			return 90;
		}
		// The timing is stripped to its digits, so "67'" gives 67; a timing with no digit at all
		// makes parseInt throw NumberFormatException.
		return Integer.parseInt(m.get("timing").getAsString().replaceAll("\\D", ""));
	}

	/** match.api?matchid=: the match header with its statistics, and its events in time order. */
	static Res matchDetail(Store st, Req req) throws Exception {
		// A match the store does not find for this request gives a 404 rather than an empty
		// document.
		JsonObject m = st.match(req, req.get("matchid", ""));
		if (m == null) {
			return Res.status(404, "no such match");
		}
		JsonObject raw = st.rawMatches().get(m.get("id").getAsString());
		int cases = m.get("cases").getAsInt();
		int played = elapsed(m);
		// A date that does not fit Store.DATETIME throws ParseException, which is why the method
		// declares Exception.
		SimpleDateFormat in = new SimpleDateFormat(Store.DATETIME);
		java.util.Date kick = in.parse(m.get("date").getAsString());
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("compid", m.get("compid").getAsInt());
		h.put("matchid", m.get("id").getAsInt());
		h.put("round", str(raw, "leg", "0"));
		h.put("stage", stageIndex(st, raw));
		h.put("matchdate", new SimpleDateFormat(Store.DATE).format(kick));
		h.put("matchtime", new SimpleDateFormat("HH:mm").format(kick));
		h.put("matchweekday", new SimpleDateFormat("EEE", Locale.ENGLISH).format(kick));
		for (String k : new String[] { "teamaid", "teambid", "teama", "teamb", "matchstatus" }) {
			h.put(k, m.get(k).getAsString());
		}
		h.put("strstatus", m.get("status").getAsString());
		h.put("timing", m.get("timing").getAsString());
		List<JsonObject> events = new ArrayList<JsonObject>();
		// a and b are the running score carried in each event row; halfA and halfB count only
		// goals in minute 45 or earlier, for the half-time score.
		int a = 0, b = 0, halfA = 0, halfB = 0;
		if (cases != 4 && raw.has("events")) {
			for (JsonElement e : raw.getAsJsonArray("events")) {
				JsonObject ev = e.getAsJsonObject();
				int minute = ev.get("minute").getAsInt();
				// Events later than the minutes played are left out, so a live match at 30 minutes
				// shows nothing from the 31st on; events are kept in the raw file's order, not
				// sorted.
				if (minute > played) {
					continue;
				}
				String side = ev.get("team").getAsString();
				// Side "A" maps to team A, and any other side value maps to team B.
				String teamId = m.get("A".equals(side) ? "teamaid" : "teambid").getAsString();
				String type = ev.get("type").getAsString();
				if (type.equals("Goal") || type.equals("Scored Penalty")) {
					if ("A".equals(side)) {
						a++;
						halfA += minute <= 45 ? 1 : 0;
					} else {
						b++;
						halfB += minute <= 45 ? 1 : 0;
					}
				}
				JsonObject row = new JsonObject();
				// sort is the 1-based position among the kept events, not among all raw events.
				row.addProperty("sort", events.size() + 1);
				row.addProperty("minute", minute);
				row.addProperty("type", type);
				row.addProperty("team", side);
				row.addProperty("teamid", teamId);
				row.addProperty("player", playerName(st, teamId, ev.get("no").getAsInt()));
				row.addProperty("detail", ev.has("assist") ? playerName(st, teamId, ev.get("assist").getAsInt()) : "");
				row.addProperty("scorea", a);
				row.addProperty("scoreb", b);
				events.add(row);
			}
		}
		// The header score comes from the match row, not from the goals counted above.
		if (cases != 4) {
			h.put("scorea", m.get("scorea").getAsString());
			h.put("scoreb", m.get("scoreb").getAsString());
		}
		// The half-time score appears only past 45 played minutes, e.g. not at 30, and always once
		// the match has ended (90).
		if (played > 45) {
			h.put("halfscorea", halfA);
			h.put("halfscoreb", halfB);
		}
		if (cases == 3) {
			h.put("fullscorea", m.get("scorea").getAsString());
			h.put("fullscoreb", m.get("scoreb").getAsString());
		}
		h.put("statusword", cases == 4 ? "" : cases == 3 ? "Full Time" : played <= 45 ? "1st Half" : "2nd Half");
		for (String k : new String[] { "liketeama", "liketeamb", "allowchallenge", "ishighlight" }) {
			h.put(k, m.get(k).getAsString());
		}
		// The chat room figure is whatever st.chatters gives for the key "match/" plus the match
		// id.
		h.put("chatroom", st.chatters.applyAsInt("match/" + m.get("id").getAsString()));
		h.put("title", m.get("title").getAsString());
		h.put("cases", cases);
		// the statistics element is always there; its counts only once the match has started
		JsonObject stats = new JsonObject();
		if (cases != 4 && raw.has("stats")) {
			for (Map.Entry<String, JsonElement> e : raw.getAsJsonObject("stats").entrySet()) {
				JsonArray ab = e.getValue().getAsJsonArray();
				// Each statistic holds a two-element array split into an a and a b field, e.g.
				// "shots": [5, 3] gives shotsa 5 and shotsb 3.
				stats.addProperty(e.getKey() + "a", ab.get(0).getAsInt());
				stats.addProperty(e.getKey() + "b", ab.get(1).getAsInt());
			}
		}
		h.put("matchstatistics", stats);
		return Res.xml(new Xml().info(h).items(events).toString());
	}

	/** 1-based place of a knock-out match's stage in its league's stages; 0 for other matches. */
	static int stageIndex(Store st, JsonObject raw) {
		if (!raw.has("stage")) {
			return 0;
		}
		// Stages are matched by id string against the league of the match's compid.
		JsonArray stages = st.league(raw.get("compid").getAsInt()).getAsJsonArray("stages");
		for (int i = 0; i < stages.size(); i++) {
			if (stages.get(i).getAsJsonObject().get("id").getAsString().equals(raw.get("stage").getAsString())) {
				return i + 1;
			}
		}
		return 0;
	}

	/** A team's players with shirt number and position; the first eleven start. */
	static Res lineUp(Store st, String teamId, boolean known, JsonObject m) {
		Map<String, Object> head = SoccerApi.header("teamid", teamId);
		if (m != null) {
			head.put("matchid", m.get("id").getAsString());
		}
		JsonObject team = st.find("teams.json", "teamid", teamId);
		head.put("teamname", team == null ? "" : team.get("teamname").getAsString());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (known) {
			for (JsonObject p : players(st, teamId)) {
				JsonObject row = new JsonObject();
				// The player id is the team id times 100 plus the shirt number, e.g. team 12 and
				// shirt 7 give 1207, the same formula leaders uses; a non-numeric team id makes
				// parseLong throw.
				row.addProperty("playerid", Long.parseLong(teamId) * 100 + p.get("no").getAsInt());
				row.addProperty("name", p.get("name").getAsString());
				row.addProperty("shirtnumber", p.get("no").getAsInt());
				row.addProperty("position", p.get("pos").getAsString());
				// The first eleven rows in squad order are marked as starting and the rest as not.
				row.addProperty("starting", rows.size() < 11 ? "true" : "false");
				rows.add(row);
			}
		}
		return Res.xml(new Xml().info(head).items(rows).toString());
	}

	/**
	 * The standings of a league or group from its ended matches (knock-out ties left out): all
	 * matches, or only the home ("home") or away ("away") ones of each team.
	 */
	static List<JsonObject> table(Store st, Req req, int leagueId, String side) {
		Map<String, JsonObject> raws = st.rawMatches();
		Map<String, int[]> rec = new LinkedHashMap<String, int[]>();
		// Teams of the league are entered first with zeroed counters, so a team without an ended
		// match still gets a row; the LinkedHashMap keeps this entry order for the sort's ties.
		for (JsonObject t : st.list("teams.json")) {
			if (t.get("leagueid").getAsInt() == leagueId) {
				rec.put(t.get("teamid").getAsString(), new int[6]);
			}
		}
		for (JsonObject m : st.matches(req)) {
			JsonObject raw = raws.get(m.get("id").getAsString());
			if (!inLeague(raw, leagueId) || raw.has("stage")) {
				continue;
			}
			String a = m.get("teamaid").getAsString(), b = m.get("teambid").getAsString();
			// Teams met in the league's matches are added even when teams.json gives them another
			// leagueid, as for a group whose teams are filed under the parent league.
			for (String t : new String[] { a, b }) {
				if (!rec.containsKey(t)) {
					rec.put(t, new int[6]);
				}
			}
			// Only ended matches (cases 3) add to the counters; other matches only make sure both
			// teams have a row.
			if (m.get("cases").getAsInt() != 3) {
				continue;
			}
			int sa = m.get("scorea").getAsInt(), sb = m.get("scoreb").getAsInt();
			// "away" counts only team B's side and "home" only team A's; null or "" counts both,
			// e.g. an ended 2-1 with "home" gives team A played 1, win 1, goals 2 for and 1
			// against, and team B nothing.
			if (!"away".equals(side)) {
				add(rec.get(a), sa, sb);
			}
			if (!"home".equals(side)) {
				add(rec.get(b), sb, sa);
			}
		}
		List<Map.Entry<String, int[]>> order = new ArrayList<Map.Entry<String, int[]>>(rec.entrySet());
		// Highest points first, then goal difference, then goals for; Collections.sort is stable,
		// so teams still level keep their entry order.
		Collections.sort(order, new Comparator<Map.Entry<String, int[]>>() {
			public int compare(Map.Entry<String, int[]> x, Map.Entry<String, int[]> y) {
				int[] p = x.getValue(), q = y.getValue();
				int c = points(q) - points(p);
				c = c != 0 ? c : (q[4] - q[5]) - (p[4] - p[5]);
				return c != 0 ? c : q[4] - p[4];
			}
		});
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, int[]> e : order) {
			int[] r = e.getValue();
			JsonObject row = new JsonObject();
			// Rank is the plain position, so level teams get different ranks, unlike the leader
			// boards.
			row.addProperty("rank", rows.size() + 1);
			row.addProperty("teamid", e.getKey());
			row.addProperty("team", st.team(Long.parseLong(e.getKey())).get("teamname").getAsString());
			String[] tags = { "played", "win", "draw", "lose", "goalfor", "goalagainst" };
			for (int i = 0; i < tags.length; i++) {
				row.addProperty(tags[i], r[i]);
			}
			row.addProperty("points", points(r));
			rows.add(row);
		}
		return rows;
	}

	/** played, win, draw, lose, goals for, goals against */
	static void add(int[] r, int mine, int theirs) {
		r[0]++;
		// The outcome picks the counter: a win adds to index 1, a draw to 2 and a loss to 3, e.g.
		// 2-2 adds to r[2].
		r[mine > theirs ? 1 : mine == theirs ? 2 : 3]++;
		r[4] += mine;
		r[5] += theirs;
	}

	static int points(int[] r) {
		// Three points a win and one a draw, e.g. 4 wins and 2 draws give 14.
		return r[1] * 3 + r[2];
	}

	/**
	 * A leader board of a league or group from the events of its started matches: goals (score),
	 * assists, yellow cards or red cards per player, highest first; equal counts share a rank.
	 */
	static List<JsonObject> leaders(Store st, Req req, int leagueId, String tag) {
		Map<String, JsonObject> raws = st.rawMatches();
		// Counts are keyed "teamid:shirt"; the TreeMap iterates keys in string order, which the
		// stable sort below keeps as the order among equal counts.
		Map<String, Integer> count = new TreeMap<String, Integer>();
		for (JsonObject m : st.matches(req)) {
			JsonObject raw = raws.get(m.get("id").getAsString());
			// Matches outside the league, not yet started or without events add nothing.
			if (!inLeague(raw, leagueId) || m.get("cases").getAsInt() == 4 || !raw.has("events")) {
				continue;
			}
			for (JsonElement e : raw.getAsJsonArray("events")) {
				JsonObject ev = e.getAsJsonObject();
				if (ev.get("minute").getAsInt() > elapsed(m)) {
					continue;
				}
				String team = m.get("A".equals(ev.get("team").getAsString()) ? "teamaid" : "teambid").getAsString();
				String type = ev.get("type").getAsString();
				String who = null;
				// A goal or scored penalty counts for its scorer; for assists any event carrying
				// an assist counts for that player; cards count for the player named in the event.
				if (tag.equals("score") && (type.equals("Goal") || type.equals("Scored Penalty"))) {
					who = team + ":" + ev.get("no").getAsInt();
				} else if (tag.equals("assist") && ev.has("assist")) {
					who = team + ":" + ev.get("assist").getAsInt();
				} else if ((tag.equals("yellowcard") && type.equals("Yellow Card")) || (tag.equals("redcard") && type.equals("Red Card"))) {
					who = team + ":" + ev.get("no").getAsInt();
				}
				if (who != null) {
					count.put(who, count.containsKey(who) ? count.get(who) + 1 : 1);
				}
			}
		}
		List<Map.Entry<String, Integer>> order = new ArrayList<Map.Entry<String, Integer>>(count.entrySet());
		Collections.sort(order, (x, y) -> y.getValue() - x.getValue());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		int rank = 0;
		for (Map.Entry<String, Integer> e : order) {
			// order and rows advance together, so this compares with the previous entry: counts 5,
			// 3, 3, 1 give ranks 1, 2, 2, 4.
			if (rows.isEmpty() || order.get(rows.size() - 1).getValue() > e.getValue()) {
				rank = rows.size() + 1;
			}
			String[] tn = e.getKey().split(":");
			JsonObject row = new JsonObject();
			row.addProperty("rank", rank);
			row.addProperty("playerid", Long.parseLong(tn[0]) * 100 + Integer.parseInt(tn[1]));
			row.addProperty("player", playerName(st, tn[0], Integer.parseInt(tn[1])));
			row.addProperty("teamid", tn[0]);
			row.addProperty("team", st.team(Long.parseLong(tn[0])).get("teamname").getAsString());
			row.addProperty(tag, e.getValue());
			rows.add(row);
		}
		return rows;
	}

	/** h2h.api?matchid=: each side's name, rank, last ended matches and their record, and the meetings of the two. */
	static Res head2head(Store st, Req req) {
		JsonObject m = st.match(req, req.get("matchid", ""));
		if (m == null) {
			return Res.status(404, "no such match");
		}
		JsonObject raw = st.rawMatches().get(m.get("id").getAsString());
		// The ranks come from the group's table when the match has a group, else from the whole
		// league.
		int league = raw.has("group") ? raw.get("group").getAsInt() : m.get("compid").getAsInt();
		List<JsonObject> table = table(st, req, league, null);
		List<JsonObject> before = new ArrayList<JsonObject>();
		for (JsonObject x : st.matches(req)) {
			// Ended matches dated before this one, with dates compared as strings; each is put at
			// the front, so before is in the reverse of st.matches order.
			if (x.get("cases").getAsInt() == 3 && x.get("date").getAsString().compareTo(m.get("date").getAsString()) < 0) {
				before.add(0, x);
			}
		}
		String a = m.get("teamaid").getAsString(), b = m.get("teambid").getAsString();
		JsonObject items = new JsonObject();
		items.add("teama", side(st, "teama", a, m.get("teama").getAsString(), table, before));
		items.add("teamb", side(st, "teamb", b, m.get("teamb").getAsString(), table, before));
		JsonArray vs = new JsonArray();
		for (JsonObject x : before) {
			String xa = x.get("teamaid").getAsString(), xb = x.get("teambid").getAsString();
			// A meeting counts whichever of the two teams was team A in it.
			if ((xa.equals(a) && xb.equals(b)) || (xa.equals(b) && xb.equals(a))) {
				vs.add(pastMatch(x));
			}
		}
		JsonObject record = new JsonObject();
		record.add("record", vs);
		items.add("vsrecord", record);
		JsonObject root = new JsonObject();
		// The league name is taken from compid even when the ranks came from a group.
		root.addProperty("league", st.league(m.get("compid").getAsInt()).get("leaguename").getAsString());
		root.add("items", items);
		return Res.xml(new Xml().fields(root).toString());
	}

	static JsonObject side(Store st, String prefix, String teamId, String name, List<JsonObject> table, List<JsonObject> before) {
		JsonObject o = new JsonObject();
		o.addProperty(prefix + "name", name);
		// A team missing from the table keeps rank 0.
		int rank = 0;
		for (JsonObject row : table) {
			if (row.get("teamid").getAsString().equals(teamId)) {
				rank = row.get("rank").getAsInt();
			}
		}
		o.addProperty(prefix + "rank", rank);
		JsonArray last = new JsonArray();
		int[] r = new int[6];
		for (JsonObject x : before) {
			boolean home = x.get("teamaid").getAsString().equals(teamId);
			// Only the first five of the team's matches in before are listed, and the win, draw
			// and loss record counts just those five.
			if ((home || x.get("teambid").getAsString().equals(teamId)) && last.size() < 5) {
				last.add(pastMatch(x));
				int sa = x.get("scorea").getAsInt(), sb = x.get("scoreb").getAsInt();
				// Scores are turned to the team's side, so a 1-3 loss as team B counts as 3 for
				// and 1 against.
				add(r, home ? sa : sb, home ? sb : sa);
			}
		}
		o.add("match", last);
		JsonObject stat = new JsonObject();
		String[] tags = { "win", "draw", "lose", "goalfor", "goalagainst" };
		for (int i = 0; i < tags.length; i++) {
			// Index 0 (played) is skipped; the tags map onto indexes 1 to 5.
			stat.addProperty(tags[i], r[i + 1]);
		}
		o.add("stat", stat);
		return o;
	}

	static JsonObject pastMatch(JsonObject x) {
		JsonObject o = new JsonObject();
		o.addProperty("date", x.get("day").getAsString());
		for (String k : new String[] { "title", "teamaid", "teambid", "teama", "teamb", "scorea", "scoreb" }) {
			o.add(k, x.get(k));
		}
		return o;
	}

	/**
	 * oddsrate.api?matchid=: each bookmaker's home/draw/away and handicap prices, from the two
	 * teams' points a game in their league table and the bookmaker's margin.
	 */
	static Res odds(Store st, Req req) {
		JsonObject m = st.match(req, req.get("matchid", ""));
		if (m == null) {
			return Res.status(404, "no such match");
		}
		JsonObject raw = st.rawMatches().get(m.get("id").getAsString());
		int league = raw.has("group") ? raw.get("group").getAsInt() : m.get("compid").getAsInt();
		double diff = 0.25;
		for (JsonObject row : table(st, req, league, null)) {
			// A team with no games played is taken as 1.3 points a game.
			double ppg = row.get("played").getAsInt() == 0 ? 1.3 : row.get("points").getAsDouble() / row.get("played").getAsInt();
			String t = row.get("teamid").getAsString();
			// diff starts at 0.25, gains team A's points a game and loses team B's; other teams
			// add nothing.
			diff += t.equals(m.get("teamaid").getAsString()) ? ppg : t.equals(m.get("teambid").getAsString()) ? -ppg : 0;
		}
		// pa is 0.45 + 0.2 * diff held between 0.1 and 0.7, and the draw is fixed, so pb lies
		// between 0.03 and 0.63; e.g. ppg 2.0 against 1.0 gives diff 1.25, pa 0.7 and pb 0.03,
		// while equal teams give pa 0.5 and pb 0.23.
		double pa = Math.max(0.1, Math.min(0.7, 0.45 + 0.2 * diff));
		double pd = 0.27;
		double pb = 1 - pa - pd;
		// Quarter-goal line from twice diff rounded: diff 1.25 gives round(2.5) = 3 and line
		// -0.75, diff 0.25 gives -0.25; a line of zero prints as "0.0".
		double line = -Math.round(diff * 2) / 4.0;
		String now = Store.format(Store.DATETIME, java.util.Calendar.getInstance(Store.zone(req)));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : st.list("odds.json")) {
			// Each probability is raised by the margin before inverting, e.g. margin 0.05 and pa
			// 0.5 give 1 / 0.525, printed 1.90.
			double k = 1 + c.get("margin").getAsDouble();
			JsonObject x = new JsonObject();
			x.addProperty("company", c.get("company").getAsString());
			x.addProperty("type", "1x2");
			x.addProperty("home", price(pa * k));
			x.addProperty("draw", price(pd * k));
			x.addProperty("away", price(pb * k));
			x.addProperty("handicap", "");
			x.addProperty("updatetime", now);
			rows.add(x);
			JsonObject hc = new JsonObject();
			hc.addProperty("company", c.get("company").getAsString());
			hc.addProperty("type", "handicap");
			hc.addProperty("home", price(0.5 * k));
			hc.addProperty("draw", "");
			hc.addProperty("away", price(0.5 * k));
			// Only a positive line gets a "+"; a negative one already carries its minus sign.
			hc.addProperty("handicap", (line > 0 ? "+" : "") + line);
			hc.addProperty("updatetime", now);
			rows.add(hc);
		}
		Map<String, Object> head = SoccerApi.header("matchid", m.get("id").getAsString());
		return Res.xml(new Xml().info(head).items(rows).toString());
	}

	static String price(double p) {
		// Decimal odds are 1/p to two places; Locale.ROOT keeps the decimal point a dot whatever
		// the default locale.
		return String.format(Locale.ROOT, "%.2f", 1 / p);
	}

	/**
	 * roundlist.api?leagueid=&order=&leg=: the matches of one stage and leg of a knock-out league.
	 * Without order, the stage of the tie nearest to now; without leg, that stage's leg nearest to
	 * now. The header names the stage and the stages before and after it.
	 */
	static Res rounds(Store st, Req req) {
		JsonObject league = st.league(req.getInt("leagueid", 0));
		// An unknown league, or one with no stages, gives an empty stage list, and no match then
		// qualifies below.
		JsonArray stages = league == null || !league.has("stages") ? new JsonArray() : league.getAsJsonArray("stages");
		Map<String, JsonObject> raws = st.rawMatches();
		List<JsonObject> ko = new ArrayList<JsonObject>();
		for (JsonObject m : st.matches(req)) {
			JsonObject raw = raws.get(m.get("id").getAsString());
			if (raw.has("stage") && league != null && inLeague(raw, league.get("leagueid").getAsInt())) {
				// Stage and leg are put on the match object for the selection and taken off again
				// before it is returned as a row; a missing leg becomes "0".
				m.addProperty("stage", raw.get("stage").getAsString());
				m.addProperty("leg", str(raw, "leg", "0"));
				ko.add(m);
			}
		}
		String order = req.get("order", "");
		String leg = req.get("leg", "");
		String now = Store.format(Store.DATETIME, java.util.Calendar.getInstance(Store.zone(req)));
		JsonObject near = null;
		// Picks the knock-out match closest in time to now, either way, within the requested stage
		// or among all stages when none is asked for.
		for (JsonObject m : ko) {
			if ((order.isEmpty() || order.equals(m.get("stage").getAsString()))
					&& (near == null || distance(m, now) < distance(near, now))) {
				near = m;
			}
		}
		// With no such match, order and leg stay as requested and no row matches them.
		if (near != null) {
			order = near.get("stage").getAsString();
			leg = leg.isEmpty() ? near.get("leg").getAsString() : leg;
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : ko) {
			// Legs are compared as strings, so the request must send them as the data holds them,
			// e.g. "1" and not "01".
			if (m.get("stage").getAsString().equals(order) && m.get("leg").getAsString().equals(leg)) {
				m.remove("stage");
				m.remove("leg");
				rows.add(m);
			}
		}
		Map<String, Object> head = SoccerApi.header("round", leg);
		String name = "", prev = "", next = "";
		// Previous and next are the neighbouring stage ids in the league's list, "" at either end
		// or when the current stage is not listed.
		for (int i = 0; i < stages.size(); i++) {
			if (stages.get(i).getAsJsonObject().get("id").getAsString().equals(order)) {
				name = stages.get(i).getAsJsonObject().get("name").getAsString();
				prev = i > 0 ? stages.get(i - 1).getAsJsonObject().get("id").getAsString() : "";
				next = i + 1 < stages.size() ? stages.get(i + 1).getAsJsonObject().get("id").getAsString() : "";
			}
		}
		head.put("stage", name);
		head.put("prevstage", prev);
		head.put("nextstage", next);
		head.put("currentstage", order);
		return Res.xml(new Xml().info(head).items(rows).toString());
	}

	static long distance(JsonObject m, String now) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(Store.DATETIME);
			// Absolute gap in milliseconds; an unparsable date turns into IllegalStateException,
			// since the handler lambdas take it unchecked.
			return Math.abs(f.parse(m.get("date").getAsString()).getTime() - f.parse(now).getTime());
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * matchchoice.api: the matches still to come from the date on (today by default), by day: those
	 * of the named leagues, the device's starred matches (selectmatch=true) and the matches of its
	 * chosen teams (selectteam=true); all coming matches when the request names none of these.
	 */
	static Res choice(Store st, Req req) {
		List<String> leagues = new ArrayList<String>();
		// League ids are comma separated and trimmed, with blanks dropped, so "1, 2,,3" gives 1, 2
		// and 3.
		for (String id : req.get("league", "").split(",")) {
			if (!id.trim().isEmpty()) {
				leagues.add(id.trim());
			}
		}
		// The starred matches and chosen teams are those stored under the request's UDID.
		Set<String> starred = Store.setOf(st.selectedMatches, req.get("UDID"));
		Set<String> teams = Store.setOf(st.selectedTeams, req.get("UDID"));
		boolean selectMatch = "true".equals(req.get("selectmatch"));
		boolean selectTeam = "true".equals(req.get("selectteam"));
		boolean all = leagues.isEmpty() && !selectMatch && !selectTeam;
		// the app joins the date to the next parameter without "&": its first ten characters are the date
		String from = req.get("date", Store.format(Store.DATE, Store.day(req, 0)));
		from = from.length() > 10 ? from.substring(0, 10) : from;
		// The TreeMap groups rows by day and puts the days in ascending string order.
		Map<String, JsonArray> days = new TreeMap<String, JsonArray>();
		for (JsonObject m : st.matches(req)) {
			String a = m.get("teamaid").getAsString(), b = m.get("teambid").getAsString();
			boolean keep = all || leagues.contains(m.get("compid").getAsString())
					|| (selectMatch && starred.contains(m.get("id").getAsString()))
					|| (selectTeam && (teams.contains(a) || teams.contains(b)));
			// Only matches not yet started (cases 4) on or after the from day count, days compared
			// as strings.
			if (!keep || m.get("cases").getAsInt() != 4 || m.get("day").getAsString().compareTo(from) < 0) {
				continue;
			}
			JsonObject row = new JsonObject();
			for (String k : new String[] { "id", "title", "date", "timing", "teama", "teamb" }) {
				row.add(k, m.get(k));
			}
			String day = m.get("day").getAsString();
			if (!days.containsKey(day)) {
				days.put(day, new JsonArray());
			}
			days.get(day).add(row);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonArray> d : days.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("date", d.getKey());
			JsonObject matches = new JsonObject();
			matches.add("match", d.getValue());
			row.add("matches", matches);
			rows.add(row);
		}
		// The header echoes the from day after its cut to ten characters.
		return Res.xml(new Xml().info(SoccerApi.header("reqdate", from)).items(rows).toString());
	}
}
