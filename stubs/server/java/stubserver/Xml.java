/*
 * Part of the replacement server (see StubServer): writes the soccer API's XML form: a root with
 * an itemsInfo header (values, or JSON elements that nest) and items/item rows, each row the fields
 * of one JSON object of the data.
 */
package stubserver;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soccer>");

	Xml info(Map<String, ?> header) {
		sb.append("<itemsInfo>");
		for (Map.Entry<String, ?> e : header.entrySet()) {
			if (e.getValue() instanceof JsonElement) {
				element(e.getKey(), (JsonElement) e.getValue());
			} else {
				tag(e.getKey(), e.getValue());
			}
		}
		sb.append("</itemsInfo>");
		return this;
	}

	Xml items(List<JsonObject> rows) {
		sb.append("<items>");
		for (JsonObject row : rows) {
			sb.append("<item>");
			fields(row);
			sb.append("</item>");
		}
		sb.append("</items>");
		return this;
	}

	/** Writes the fields of an object: arrays repeat their tag, objects nest. */
	Xml fields(JsonObject o) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			element(e.getKey(), e.getValue());
		}
		return this;
	}

	private void element(String name, JsonElement v) {
		if (v.isJsonArray()) {
			for (JsonElement x : (JsonArray) v) {
				element(name, x);
			}
		} else if (v.isJsonObject()) {
			sb.append('<').append(name).append('>');
			fields(v.getAsJsonObject());
			sb.append("</").append(name).append('>');
		} else if (!v.isJsonNull()) {
			tag(name, v.getAsString());
		}
	}

	Xml tag(String name, Object value) {
		sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		return this;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() {
		return sb + "</soccer>";
	}
}
