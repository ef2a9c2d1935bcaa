/*
 * Part of the replacement server (see StubServer): the soccer API's XML paths under
 * /java/develop/SoccerAPI/ (itemsInfo header and items/item rows, as the app's beans read them):
 * leagues, teams, match days, starred matches and teams, the remove-ads check here; match and
 * league detail in MatchApi, news in NewsApi, the operator (Three) services in ThreeApi.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class SoccerApi {

	static final String API = "/java/develop/SoccerAPI/";

	static void register(final StubServer s) {
		final Store st = s.store;
		MatchApi.register(s);
		NewsApi.register(s);
		ThreeApi.register(s);
		s.route(null, API + "leaguelist\\.api", req -> Res.xml(new Xml().items(leagues(st)).toString()));
		s.route(null, API + "regionleaguelist\\.api", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject region : st.list("regions.json")) {
				String id = region.get("id").getAsString();
				JsonObject row = new JsonObject();
				row.addProperty("regionid", id);
				JsonObject leagues = new JsonObject();
				com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
				for (JsonObject l : st.list("leagues.json")) {
					if (l.getAsJsonArray("regions").contains(region.get("id"))) {
						ids.add(l.get("leagueid"));
					}
				}
				leagues.add("league", ids);
				row.add("leagues", leagues);
				rows.add(row);
			}
			return Res.xml(new Xml().items(rows).toString());
		});
		s.route(null, API + "(teamlist|teamlist2)\\.api", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			// teamlist.api names one league (leagueid), teamlist2.api a comma list (league)
			List<String> ids = java.util.Arrays.asList(req.get("league", req.get("leagueid", "")).split(","));
			for (JsonObject t : st.list("teams.json")) {
				if (ids.get(0).isEmpty() || ids.contains(t.get("leagueid").getAsString())) {
					rows.add(teamRow(t));
				}
			}
			return Res.xml(new Xml().items(rows).toString());
		});
		s.route(null, API + "matchfull\\.api", req -> matchDay(st, req, filter(st, req)));
		s.route(null, API + "matchdate\\.api", req -> {
			Set<String> days = new TreeSet<String>();
			for (JsonObject m : filter(st, req)) {
				days.add(m.get("day").getAsString());
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String d : days) {
				JsonObject row = new JsonObject();
				row.addProperty("date", d);
				rows.add(row);
			}
			return Res.xml(new Xml().info(header("reqdate", Store.format(Store.DATE, Store.day(req, 0)))).items(rows).toString());
		});
		s.route(null, API + "selectmatchlist2\\.api", req -> {
			// the named matches, or with none named the device's starred ones
			java.util.Collection<String> ids = req.getAll("matchid");
			if (ids.isEmpty()) {
				ids = Store.setOf(st.selectedMatches, req.get("UDID"));
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : st.matches(req)) {
				if (ids.contains(m.get("id").getAsString())) {
					rows.add(m);
				}
			}
			return Res.xml(new Xml().info(header("reqdate", Store.format(Store.DATE, Store.day(req, 0)))).items(rows).toString());
		});
		s.route(null, API + "selectmatchoperation2\\.api", req -> {
			Set<String> mine = Store.setOf(st.selectedMatches, req.get("UDID"));
			operate(mine, req.get("op"), req.getAll("matchid"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String id : mine.toArray(new String[0])) {
				JsonObject row = new JsonObject();
				row.addProperty("matchid", id);
				rows.add(row);
			}
			return Res.xml(new Xml().items(rows).toString());
		});
		s.route(null, API + "selectteamoperation2\\.api", req -> {
			Set<String> mine = Store.setOf(st.selectedTeams, req.get("UDID"));
			operate(mine, req.get("op"), req.getAll("teamid"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String id : mine.toArray(new String[0])) {
				JsonObject t = st.team(Long.parseLong(id));
				if (t != null) {
					rows.add(teamRow(t));
				}
			}
			return Res.xml(new Xml().items(rows).toString());
		});
		// The remove-ads purchase check: unpaid unless a test's own call set Store.removeAdsPaid.
		s.route(null, API + "purchasecheck\\.api", req -> {
			JsonObject row = new JsonObject();
			row.addProperty("success", st.removeAdsPaid ? "true" : "false");
			row.addProperty("isexpiried", st.removeAdsPaid ? "false" : "true");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			rows.add(row);
			return Res.xml(new Xml().items(rows).toString());
		});
	}

	/** add, del and set change the stored ids; get (or no op) leaves them. */
	static void operate(Set<String> mine, String op, List<String> ids) {
		if ("set".equals(op)) {
			mine.clear();
			mine.addAll(ids);
		} else if ("add".equals(op)) {
			mine.addAll(ids);
		} else if ("del".equals(op)) {
			mine.removeAll(ids);
		}
	}

	static List<JsonObject> leagues(Store st) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject l : st.list("leagues.json")) {
			JsonObject row = l.deepCopy();
			row.remove("regions");
			row.remove("stages");
			rows.add(row);
		}
		return rows;
	}

	static JsonObject teamRow(JsonObject t) {
		JsonObject row = new JsonObject();
		row.addProperty("teamid", t.get("teamid").getAsLong());
		row.addProperty("teamname", t.get("teamname").getAsString());
		return row;
	}

	/**
	 * The matches the request asks for: league (comma list of ids, ALL for every league, STARRED
	 * for the device's starred matches), team, the device's starred matches (selectmatch=true) or
	 * the matches of its selected teams (selectteam=true).
	 */
	static List<JsonObject> filter(Store st, Req req) {
		List<String> leagues = new ArrayList<String>();
		if (req.get("league") != null) {
			for (String id : req.get("league").split(",")) {
				leagues.add(id.trim());
			}
		}
		Set<String> starred = Store.setOf(st.selectedMatches, req.get("UDID"));
		Set<String> teams = Store.setOf(st.selectedTeams, req.get("UDID"));
		boolean selectMatch = "true".equals(req.get("selectmatch")) || leagues.remove("STARRED");
		leagues.remove("ALL");
		// "-1": every league (My matches asks so, with the select flags)
		leagues.remove("-1");
		boolean selectTeam = "true".equals(req.get("selectteam"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : st.matches(req)) {
			String a = m.get("teamaid").getAsString();
			String b = m.get("teambid").getAsString();
			boolean keep = leagues.isEmpty() || leagues.contains(m.get("compid").getAsString());
			if (req.get("team") != null && !req.get("team").isEmpty()) {
				keep &= req.get("team").equals(a) || req.get("team").equals(b);
			}
			if (selectMatch || selectTeam) {
				keep &= (selectMatch && starred.contains(m.get("id").getAsString()))
						|| (selectTeam && (teams.contains(a) || teams.contains(b)));
			}
			if (keep) {
				out.add(m);
			}
		}
		return out;
	}

	/** One day of matches (date=yyyy-MM-dd, today by default) with the days before and after that have any. */
	static Res matchDay(Store st, Req req, List<JsonObject> matches) {
		String day = req.get("date", Store.format(Store.DATE, Store.day(req, 0)));
		String prev = "", next = "";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : matches) {
			String d = m.get("day").getAsString();
			if (d.equals(day)) {
				rows.add(m);
			} else if (d.compareTo(day) < 0 && d.compareTo(prev) > 0) {
				prev = d;
			} else if (d.compareTo(day) > 0 && (next.isEmpty() || d.compareTo(next) < 0)) {
				next = d;
			}
		}
		Map<String, Object> head = header("reqdate", day);
		head.put("predate", prev);
		head.put("nextdate", next);
		return Res.xml(new Xml().info(head).items(rows).toString());
	}

	static Map<String, Object> header(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}
}
