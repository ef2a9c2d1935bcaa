/*
 * Part of the replacement server (see StubServer): the soccer API's XML news paths, smaglist3.api
 * (a channel's news by page, or up to a date) and news.api (one item by id), from news.json. Each
 * item's publish time is hoursAgo before now. A page is a span of time (WINDOW, numbered from the
 * epoch), the same for every channel and for the related challenges, so the app's merge of one
 * page number across channels stays in time order; the highest page holds the newest items. Like
 * and comment counts add what the app has posted (Store.likes, Store.comments under "news/" + id)
 * to the data's.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class NewsApi {

	/** the span of time one page covers */
	static final long WINDOW = 2 * 24 * 3600000L;
	/** publish_time is read in GMT+8 */
	static final TimeZone HK = TimeZone.getTimeZone("GMT+08:00");

	static void register(final StubServer s) {
		final Store st = s.store;
		s.route(null, SoccerApi.API + "smaglist3\\.api", req -> {
			String channel = req.get("type", "");
			String date = req.get("date", "");
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject n : news(st)) {
				if ((channel.isEmpty() || channel.equals(n.get("type").getAsString()))
						&& (date.isEmpty() || n.get("publish_time").getAsString().substring(0, 10).compareTo(date) <= 0)) {
					items.add(n);
				}
			}
			List<Integer> pages = new ArrayList<Integer>();
			for (JsonObject n : items) {
				if (!pages.contains(page(n))) {
					pages.add(page(n));
				}
			}
			int page = req.getInt("page", pages.isEmpty() ? page(System.currentTimeMillis()) : pages.get(pages.size() - 1));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : items) {
				if (page(n) == page) {
					rows.add(0, row(st, n));
				}
			}
			return Res.xml(new Xml().info(header(req, channel, page, pages)).items(rows).toString());
		});
		s.route(null, SoccerApi.API + "news\\.api", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String channel = "";
			List<Integer> pages = new ArrayList<Integer>();
			for (JsonObject n : news(st)) {
				if (n.get("newsid").getAsString().equals(req.get("newsid"))) {
					channel = n.get("type").getAsString();
					rows.add(row(st, n));
					pages.add(page(n));
				}
			}
			return Res.xml(new Xml().info(header(req, channel, pages.isEmpty() ? -1 : pages.get(0), pages)).items(rows).toString());
		});
	}

	/** news.json with publish_time set, oldest first. */
	static List<JsonObject> news(Store st) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		SimpleDateFormat f = new SimpleDateFormat(Store.DATETIME);
		f.setTimeZone(HK);
		long now = System.currentTimeMillis();
		for (JsonObject n : st.list("news.json")) {
			n.addProperty("time", now - n.get("hoursAgo").getAsLong() * 3600000L);
			n.addProperty("publish_time", f.format(new java.util.Date(n.get("time").getAsLong())));
			out.add(n);
		}
		Collections.sort(out, (x, y) -> x.get("publish_time").getAsString().compareTo(y.get("publish_time").getAsString()));
		return out;
	}

	/** The page (span of time) that a moment falls in. */
	static int page(long millis) {
		return (int) (millis / WINDOW);
	}

	static int page(JsonObject n) {
		return page(n.get("time").getAsLong());
	}

	/** The data's like count of a news item (0 for an unknown id). */
	static int likes(Store st, String newsId) {
		for (JsonObject n : st.list("news.json")) {
			if (n.get("newsid").getAsString().equals(newsId)) {
				return n.get("likes").getAsInt();
			}
		}
		return 0;
	}

	static JsonObject row(Store st, JsonObject n) {
		JsonObject row = new JsonObject();
		for (String k : new String[] { "newsid", "title", "content", "publish_time" }) {
			row.add(k, n.get(k));
		}
		JsonObject photos = new JsonObject();
		photos.add("photo", n.getAsJsonArray("photos"));
		row.add("photos", photos);
		row.addProperty("source_type", "columns".equals(n.get("type").getAsString()) ? "columns" : "news");
		row.add("source_name", n.get("source_name"));
		row.add("source_icon", n.get("source_icon"));
		String key = "news/" + n.get("newsid").getAsString();
		List<JsonObject> posted = st.comments.get(key);
		row.addProperty("commentarticle", n.get("comments").getAsInt() + (posted == null ? 0 : posted.size()));
		row.addProperty("lickarticle", n.get("likes").getAsInt() + Store.setOf(st.likes, key).size());
		return row;
	}

	/** The channel, today's date (request time zone) with the days around it, and the pages. */
	static Map<String, Object> header(Req req, String channel, int page, List<Integer> pages) {
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		Calendar today = Store.day(req, 0);
		h.put("channel", channel);
		h.put("reqdate", Store.format(Store.DATE, today));
		SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.ENGLISH);
		day.setTimeZone(today.getTimeZone());
		h.put("currentday", day.format(today.getTime()));
		SimpleDateFormat shown = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
		shown.setTimeZone(today.getTimeZone());
		h.put("currentdate", shown.format(today.getTime()));
		h.put("predate", Store.format(Store.DATE, Store.day(req, -1)));
		h.put("nextdate", "");
		h.put("next", "");
		h.put("currentpage", page);
		JsonArray list = new JsonArray();
		for (Integer i : pages) {
			list.add(i);
		}
		JsonObject pagelist = new JsonObject();
		pagelist.add("page", list);
		h.put("pagelist", (JsonElement) pagelist);
		return h;
	}
}
