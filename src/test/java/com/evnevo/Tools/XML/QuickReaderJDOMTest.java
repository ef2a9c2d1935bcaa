/*
 * Checks QuickReaderJDOM's dotted-path lookups from the root element and its getItems lists on one
 * shared document, including what missing paths return.
 */
package com.evnevo.Tools.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Dotted paths from the root element and item lists, as the beans read them.
 */
public class QuickReaderJDOMTest {

	private static final String XML = "<root><itemsInfo><status>OK</status><count>2</count></itemsInfo>"
			+ "<items><item><id>1</id><vsrecord><record>a</record><record>b</record></vsrecord></item>"
			+ "<item><id>2</id></item></items></root>";

	@Test
	public void pathsAndLists() throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(XML);
		assertEquals("OK", qr.getTagText("itemsInfo.status"));
		// A path through repeated elements resolves to the first match, the first item's id.
		assertEquals("1", qr.getTagText("items.item.id"));

		List<_AbstractSubData> items = qr.getItems("items", "item");
		assertEquals(2, items.size());
		assertEquals("2", items.get(1).getTagText("id"));
		// An empty parent with a dotted child path collects both record elements under the first
		// item.
		assertEquals(2, items.get(0).getItems("", "vsrecord.record").size());
		assertEquals("b", items.get(0).getItems("vsrecord", "record").get(1).getText());
	}

	@Test
	public void missingPathsGiveNullAndEmptyLists() throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(XML);
		// A missing tag gives null, while every missing parent or child below gives an empty list
		// rather than null.
		assertNull(qr.getTagText("itemsInfo.nothing"));
		assertTrue(qr.getItems("nothing", "item").isEmpty());
		assertTrue(qr.getItems("items", "row").isEmpty());
		assertTrue(new QuickReaderJDOM("<root/>").getItems("items", "item").isEmpty());
	}
}
