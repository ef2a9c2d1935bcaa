/*
 * Part of the replacement server (see StubServer): the ad server at ad.example. appsadss.api says
 * which ad network an ad app id shows, showbanner.api lists its banners, log.api counts the
 * impressions that the app reports; a banner's own page is a plain HTML page.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Res;

final class AdApi {

	static final String HOST = "ad.example";
	/** banner id -> impressions reported by the app */
	static final Map<String, AtomicInteger> IMPRESSIONS = new ConcurrentHashMap<String, AtomicInteger>();

	/** The ad app id: the first appid of the query (the common parameters that follow carry the app's own). */
	static String adAppId(StubServer.Req req) {
		List<String> ids = req.getAll("appid");
		return ids.isEmpty() ? "" : ids.get(0);
	}

	static void register(final StubServer s) {
		s.route(HOST, "/java/ads/appsadss\\.api", req -> {
			JsonElement src = s.data("ads.json").getAsJsonObject().getAsJsonObject("sources").get(adAppId(req));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (src != null) {
				rows.add(src.getAsJsonObject());
			}
			return Res.xml(new Xml().items(rows).toString());
		});
		s.route(HOST, "/java/ads/showbanner\\.api", req -> {
			JsonElement list = s.data("ads.json").getAsJsonObject().getAsJsonObject("banners").get(adAppId(req));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (list != null) {
				for (JsonElement e : list.getAsJsonArray()) {
					JsonObject row = e.getAsJsonObject().deepCopy();
					String id = row.get("id").getAsString();
					row.addProperty("banner", "http://ad.example/img/banner/" + id + ".png");
					row.addProperty("logurl", "http://ad.example/java/ads/log.api?id=" + id);
					rows.add(row);
				}
			}
			return Res.xml(new Xml().items(rows).toString());
		});
		s.route(HOST, "/java/ads/log\\.api", req -> {
			AtomicInteger n = IMPRESSIONS.computeIfAbsent(req.get("id", ""), k -> new AtomicInteger());
			return Res.xml(new Xml().tag("count", n.incrementAndGet()).toString());
		});
		s.route("game.example", "/promo/(\\d+)", req -> Res.html("<html><body><h3>Offer " + req.group(1) + "</h3></body></html>"));
	}
}
