/*
 * Part of the replacement server (see StubServer, PassportApi): the fan pages: favourite teams
 * (data/fanpages.json), a team's highlight (rank and recent results from the match data, top
 * players from data/players.json), players, history, next matches, page settings, the match
 * highlights (data/highlights.json) and the team news (data/news_team.json).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;

final class PassportTeams {

	/** The data's position codes and the names that the team's player list gives them, in list order. */
	private static final String[][] POSITIONS = { { "GK", "GoalKeeper" }, { "DF", "Defender" }, { "MF", "Midfielder" }, { "FW", "Striker" } };
	/** The leagues that the team pick (SelectCustomTeamActivity) shows a tab of their own for. */
	private static final List<Integer> TAB_LEAGUES = java.util.Arrays.asList(100, 650, 635, 625);

	private final PassportApi pp;
	private final Store st;

	PassportTeams(PassportApi pp) {
		this.pp = pp;
		this.st = pp.st;
	}

	private JsonObject fanData() {
		return pp.s.data("fanpages.json").getAsJsonObject();
	}

	private JsonObject fanPage(String teamId) {
		for (JsonElement e : fanData().getAsJsonArray("teams")) {
			if (e.getAsJsonObject().get("teamid").getAsString().equals(teamId)) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	private static JsonObject favTeam(JsonObject t) {
		JsonObject o = new JsonObject();
		o.add("teamid", t.get("teamid"));
		o.add("teamname", t.get("teamname"));
		return o;
	}

	/** The league entry of the team pick with the teams of teams.json that belong to it. */
	private JsonObject withTeams(JsonObject league, java.util.function.Predicate<JsonObject> belongs) {
		JsonArray teams = new JsonArray();
		for (JsonObject t : st.list("teams.json")) {
			if (belongs.test(t)) {
				teams.add(favTeam(t));
			}
		}
		league.add("favteamlist", teams);
		league.addProperty("count", teams.size());
		return league;
	}

	private List<JsonObject> teamMatches(Req req, String teamId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : st.matches(req)) {
			if (m.get("teamaid").getAsString().equals(teamId) || m.get("teambid").getAsString().equals(teamId)) {
				out.add(m);
			}
		}
		return out;
	}

	private static JsonObject matchRow(JsonObject m, String... fields) {
		JsonObject o = new JsonObject();
		o.add("compid", m.get("compid"));
		o.add("matchid", m.get("id"));
		o.add("comptitle", m.get("title"));
		for (String f : fields) {
			if (m.has(f)) {
				o.add(f, m.get(f));
			}
		}
		return o;
	}

	void routes() {
		pp.route("pp/team/mainfavteam\\.json", req -> {
			JsonObject main = fanData().getAsJsonObject("main");
			JsonArray list = new JsonArray();
			JsonObject first = new JsonObject();
			first.addProperty("leagueid", 0);
			first.add("leagueshortname", main.get("leagueshortname"));
			first.add("leaguefullname", main.get("leaguefullname"));
			first.add("bannerurl", main.get("bannerurl"));
			JsonArray teams = new JsonArray();
			for (JsonElement id : main.getAsJsonArray("teams")) {
				teams.add(favTeam(st.team(id.getAsLong())));
			}
			first.add("favteamlist", teams);
			first.addProperty("count", teams.size());
			list.add(first);
			for (JsonObject l : st.list("leagues.json")) {
				if (!"true".equals(l.get("show").getAsString())) {
					continue;
				}
				JsonObject fl = new JsonObject();
				fl.add("leagueid", l.get("leagueid"));
				fl.add("leagueshortname", l.get("leagueshortname"));
				fl.add("leaguefullname", l.get("leaguename"));
				fl.add("bannerurl", l.get("leaguebanner"));
				list.add(withTeams(fl, t -> t.get("leagueid").getAsString().equals(l.get("leagueid").getAsString())));
			}
			// The team pick has a tab for each of TAB_LEAGUES; "Others" (-1) lists the teams of the rest.
			JsonObject others = new JsonObject();
			others.addProperty("leagueid", -1);
			others.addProperty("leagueshortname", "Others");
			others.addProperty("leaguefullname", "Other leagues");
			list.add(withTeams(others, t -> !TAB_LEAGUES.contains(t.get("leagueid").getAsInt())));
			JsonObject o = PassportApi.ok("");
			o.add("favleaguelist", list);
			o.addProperty("count", list.size());
			return PassportApi.send(o);
		});
		pp.route("team/setting/(\\d+)\\.json", req -> {
			JsonObject t = st.team(Long.parseLong(req.group(1)));
			if (t == null) {
				return PassportApi.fail(404, "No such team.");
			}
			JsonObject fp = fanPage(req.group(1));
			JsonObject o = PassportApi.ok("");
			o.add("teamid", t.get("teamid"));
			o.add("team", t.get("teamname"));
			for (String f : new String[] { "showTeamDetailBG", "showTeamChatBG", "showTeamChatHeader" }) {
				o.addProperty(f, fp.has(f) && fp.get(f).getAsBoolean());
			}
			String banner = "http://soccerapi.example/img/banner/team" + req.group(1) + ".png";
			o.addProperty("teamDetailBGImage", banner);
			o.addProperty("teamChatBGImage", banner);
			o.add("teamChatHeaderLogoImage", t.get("teamphoto"));
			o.addProperty("teamChatHeader", fp.has("teamChatHeader") ? fp.get("teamChatHeader").getAsString() : t.get("teamname").getAsString());
			return PassportApi.send(o);
		});
		pp.route("pp/team/highlight/(\\d+)\\.json", req -> {
			String teamId = req.group(1);
			JsonObject t = st.team(Long.parseLong(teamId));
			if (t == null) {
				return PassportApi.fail(404, "No such team.");
			}
			JsonObject h = new JsonObject();
			h.add("bannerurl", st.league(t.get("leagueid").getAsInt()).get("leaguebanner"));
			h.add("badgeurl", t.get("teamphoto"));
			h.addProperty("rank", rank(req, t));
			StringBuilder recent = new StringBuilder();
			for (JsonObject m : teamMatches(req, teamId)) {
				if (m.get("cases").getAsInt() == 3 && m.has("scorea")) {
					int d = m.get("scorea").getAsInt() - m.get("scoreb").getAsInt();
					d = m.get("teamaid").getAsString().equals(teamId) ? d : -d;
					recent.append(d > 0 ? 'W' : d < 0 ? 'L' : 'D');
				}
			}
			h.addProperty("recentresult", recent.length() > 5 ? recent.substring(recent.length() - 5) : recent.toString());
			JsonObject scorer = null, assist = null;
			for (JsonObject p : players(req, teamId)) {
				scorer = scorer == null || p.get("score").getAsInt() > scorer.get("score").getAsInt() ? p : scorer;
				assist = assist == null || p.get("assist").getAsInt() > assist.get("assist").getAsInt() ? p : assist;
			}
			h.addProperty("topscorer", scorer == null ? "" : scorer.get("name").getAsString());
			h.addProperty("topscore", scorer == null ? 0 : scorer.get("score").getAsInt());
			h.addProperty("topassistplayer", assist == null ? "" : assist.get("name").getAsString());
			h.addProperty("topassist", assist == null ? 0 : assist.get("assist").getAsInt());
			h.addProperty("ordering", 0);
			JsonArray promos = new JsonArray();
			JsonObject fp = fanPage(teamId);
			if (fp.has("promotions")) {
				int order = 1;
				for (JsonElement e : fp.getAsJsonArray("promotions")) {
					JsonObject p = e.getAsJsonObject().deepCopy();
					p.addProperty("bannerurl", "http://soccerapi.example/img/banner/promo" + p.get("teamhighlightid").getAsString() + ".png");
					if (!p.has("weburl")) {
						p.addProperty("weburl", "");
					}
					p.addProperty("ordering", order++);
					promos.add(p);
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("teamhighlightbean", h);
			o.add("teamhighlightpromotionlist", promos);
			// The pages of the highlight pager: the team card and each promotion.
			o.addProperty("count", promos.size() + 1);
			return PassportApi.send(o);
		});
		pp.route("pp/team/player/(\\d+)\\.json", req -> {
			// The squad grouped by position, goalkeepers first, under the position names the
			// fan page groups by.
			JsonArray a = new JsonArray();
			for (int g = 0; g < POSITIONS.length; g++) {
				for (JsonObject p : players(req, req.group(1))) {
					if (p.get("position").getAsString().equals(POSITIONS[g][0])) {
						JsonObject c = p.deepCopy();
						c.remove("teamid");
						c.addProperty("position", POSITIONS[g][1]);
						a.add(c);
					}
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("teamplayerlist", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("pp/team/history/(\\d+)\\.json", req -> {
			JsonArray a = new JsonArray();
			List<JsonObject> ms = teamMatches(req, req.group(1));
			Collections.reverse(ms);
			for (JsonObject m : ms) {
				if (m.get("cases").getAsInt() == 3) {
					a.add(matchRow(m, "date", "teama", "teamb", "teamaid", "teambid", "scorea", "scoreb"));
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("matchlist", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("match/nextmatchlist/(\\d+)\\.json", req -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : teamMatches(req, req.group(1))) {
				if (m.get("cases").getAsInt() == 4) {
					JsonObject r = matchRow(m, "date", "shortdate", "timing", "teama", "teamb", "teamaid", "teambid");
					r.addProperty("allowchallenge", m.get("allowchallenge").getAsInt() > 0);
					a.add(r);
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("matchlist", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("match/nextmatch/(\\d+)\\.json", req -> {
			JsonArray a = new JsonArray();
			for (int cases : new int[] { 1, 4 }) {
				for (JsonObject m : teamMatches(req, req.group(1))) {
					if (m.get("cases").getAsInt() == cases) {
						JsonObject r = matchRow(m, "date", "shortdate", "timing", "cases", "matchstatus", "teama", "teamb", "teamaid", "teambid", "scorea", "scoreb");
						r.add("statusword", m.get("status"));
						a.add(r);
					}
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("matchlist", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("match/highlight\\.json", req -> {
			JsonArray a = new JsonArray();
			for (JsonObject h : st.list("highlights.json")) {
				JsonObject m = st.match(req, h.get("matchid").getAsString());
				if (m == null) {
					continue;
				}
				JsonObject r = matchRow(m, "date", "shortdate", "timing", "cases", "teama", "teamb", "teamaid", "teambid", "scorea", "scoreb",
						"matchstatus", "status", "liketeama", "liketeamb", "allowchallenge");
				r.add("highlightid", h.get("highlightid"));
				r.add("highlighttitle", h.get("title"));
				r.addProperty("teamlineup", "true".equals(m.get("teamlineup").getAsString()));
				r.addProperty("showbet", m.get("showbet").getAsInt() > 0);
				r.addProperty("chatroom", st.chatters.applyAsInt("match/" + m.get("id").getAsString()));
				a.add(r);
			}
			JsonObject o = PassportApi.ok("");
			o.add("MatchHighlightlist", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
		pp.route("news/match/(\\d+)\\.json", req -> {
			JsonArray a = new JsonArray();
			SimpleDateFormat f = new SimpleDateFormat(Store.DATETIME);
			f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			for (JsonObject n : st.list("news_team.json")) {
				if (n.get("newsTeamId").getAsString().equals(req.group(1))) {
					JsonObject c = n.deepCopy();
					c.addProperty("newsPublishTime", f.format(System.currentTimeMillis() - c.remove("minutesAgo").getAsLong() * 60000L));
					c.addProperty("newsImage", "http://soccerapi.example/img/banner/news" + n.get("newsId").getAsString() + ".png");
					c.addProperty("newsImagethumbnail", "http://soccerapi.example/img/banner/news" + n.get("newsId").getAsString() + ".png");
					c.addProperty("newsComment", pp.comments("news/" + n.get("newsId").getAsString()).size());
					c.addProperty("newsLike", pp.likers("news/" + n.get("newsId").getAsString()).size());
					a.add(c);
				}
			}
			JsonObject o = PassportApi.ok("");
			o.add("newslist", a);
			o.addProperty("count", a.size());
			return PassportApi.send(o);
		});
	}

	/**
	 * The squad of a team (players.json) with its season totals counted from the match events of
	 * its league, as the leader boards count them.
	 */
	private List<JsonObject> players(Req req, String teamId) {
		JsonObject team = st.team(Long.parseLong(teamId));
		int leagueId = team.get("leagueid").getAsInt();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : MatchApi.players(st, teamId)) {
			long id = Long.parseLong(teamId) * 100 + p.get("no").getAsInt();
			JsonObject c = new JsonObject();
			c.addProperty("playerid", id);
			c.addProperty("teamid", teamId);
			c.addProperty("name", p.get("name").getAsString());
			c.addProperty("position", p.get("pos").getAsString());
			c.addProperty("shirtnumber", p.get("no").getAsString());
			c.addProperty("played", played(req, teamId));
			String[][] tags = { { "score", "score" }, { "assist", "assist" }, { "yellowcard", "yellow" }, { "redcard", "red" } };
			for (String[] tag : tags) {
				int n = 0;
				for (JsonObject row : MatchApi.leaders(st, req, leagueId, tag[0])) {
					if (row.get("playerid").getAsLong() == id) {
						n = row.get(tag[0]).getAsInt();
					}
				}
				c.addProperty(tag[1], n);
			}
			out.add(c);
		}
		return out;
	}

	private int played(Req req, String teamId) {
		int n = 0;
		for (JsonObject m : teamMatches(req, teamId)) {
			n += m.get("cases").getAsInt() == 4 ? 0 : 1;
		}
		return n;
	}

	/** The team's place in its league's standings. */
	private int rank(Req req, JsonObject team) {
		for (JsonObject row : MatchApi.table(st, req, team.get("leagueid").getAsInt(), "")) {
			if (row.get("teamid").getAsString().equals(team.get("teamid").getAsString())) {
				return row.get("rank").getAsInt();
			}
		}
		return 0;
	}
}
