/*
 * Part of the replacement server (see StubServer): the soccer API's paths for the operator (Three)
 * services: login by number and password or by token (h3glogin.api), the password SMS
 * (h3gfgtpwd.api), the leagues of the SMS alerts, and each subscriber's chosen teams for the goal
 * (h3gliveteamsmsop*.api) and odds (h3goddteamsmsop*.api) SMS, kept per phone number. The accounts
 * are in three.json; the values come AES-encrypted under the keys the app uses with tm.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;

import stubserver.StubServer.Res;

final class ThreeApi {

	/** the login screen's and the settings screen's key prefix */
	static final String LOGIN_PREFIX = "XXXXXX";

	static void register(final StubServer s) {
		final Store st = s.store;
		final String api = SoccerApi.API;
		s.route(null, api + "h3glogin\\.api", req -> {
			String tm = req.get("tm");
			if (req.get("token") != null) {
				String token = Crypto.decrypt(LOGIN_PREFIX, tm, req.get("token"));
				JsonObject account = token == null ? null : account(st, st.threeTokens.get(token));
				return account == null ? fail("1011") : ok(account, token);
			}
			String phone = Crypto.decrypt(LOGIN_PREFIX, tm, req.get("username"));
			String password = Crypto.decrypt(LOGIN_PREFIX, tm, req.get("password"));
			if (phone == null || password == null) {
				return fail("1013");
			}
			JsonObject account = account(st, phone);
			if (account == null) {
				return fail("1001");
			}
			if (account.has("locked") && account.get("locked").getAsBoolean()) {
				return fail("1003");
			}
			if (!account.get("password").getAsString().equals(password)) {
				return fail("1002");
			}
			String token = UUID.randomUUID().toString();
			st.threeTokens.put(token, phone);
			return ok(account, token);
		});
		// the password goes out by SMS to a subscriber's number; the password screens use the "SECRET" prefix
		s.route(null, api + "h3gfgtpwd\\.api", req -> {
			JsonObject account = account(st, Crypto.decrypt(Crypto.PUSH_PREFIX, req.get("tm"), req.get("username")));
			return account == null || !account.get("monthly").getAsBoolean() ? fail("1012")
					: Res.xml(new Xml().tag("status", "ok").toString());
		});
		s.route(null, api + "h3g(odd|live)teamsmsleaguelist\\.api", req -> Res.xml(new Xml().items(SoccerApi.leagues(st)).toString()));
		s.route(null, api + "h3g(odd|live)teamsmsop(2?)\\.api", req -> {
			String token = Crypto.decrypt(Crypto.THREE_PREFIX, req.get("tm"), req.get("token"));
			String phone = token == null ? null : st.threeTokens.get(token);
			if (phone == null) {
				return fail("1011");
			}
			Set<String> mine = Store.setOf(st.smsTeams, req.group(1) + ":" + phone);
			List<String> leagues = req.getAll("leagueid");
			List<String> teams = req.getAll("teamid");
			List<String> pairs = new ArrayList<String>();
			for (int i = 0; i < teams.size(); i++) {
				String league = leagues.size() == teams.size() ? leagues.get(i) : leagues.isEmpty()
						? st.team(Long.parseLong(teams.get(i))).get("leagueid").getAsString() : leagues.get(0);
				pairs.add(league + ":" + teams.get(i));
			}
			SoccerApi.operate(mine, req.get("op"), pairs);
			// the one-league path answers that league's teams, the other every chosen team
			String only = req.group(2).isEmpty() && !leagues.isEmpty() ? leagues.get(0) : null;
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String pair : mine.toArray(new String[0])) {
				String[] lt = pair.split(":");
				JsonObject team = st.team(Long.parseLong(lt[1]));
				JsonObject league = st.league(Integer.parseInt(lt[0]));
				if ((only == null || only.equals(lt[0])) && team != null && league != null) {
					JsonObject row = new JsonObject();
					row.addProperty("teamid", Long.parseLong(lt[1]));
					row.addProperty("leagueid", Integer.parseInt(lt[0]));
					row.addProperty("teamname", team.get("teamname").getAsString());
					row.addProperty("leaguename", league.get("leaguename").getAsString());
					rows.add(row);
				}
			}
			return Res.xml(new Xml().tag("status", "ok").items(rows).toString());
		});
	}

	static JsonObject account(Store st, String phone) {
		return phone == null ? null : st.find("three.json", "phone", phone);
	}

	static Res ok(JsonObject account, String token) {
		return Res.xml(new Xml().tag("status", "ok").tag("monthly", account.get("monthly").getAsBoolean()).tag("token", token).toString());
	}

	static Res fail(String code) {
		return Res.xml(new Xml().tag("status", "fail").tag("ercode", code).toString());
	}
}
