package com.evnevo.Tools.XML;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * One element of an XML document, read by dotted paths of child tag names
 * ("items.item.success") starting from this element.
 */
public abstract class _AbstractSubData {

	protected Element element;

	protected _AbstractSubData(Element element) {
		this.element = element;
	}

	/** Text of the first element at the dotted path, or null if there is none. */
	public String getTagText(String path) {
		List<Element> found = find(element, path);
		return found.isEmpty() ? null : found.get(0).getText();
	}

	/**
	 * Every element at the dotted tagPath below the first element at parentPath
	 * ("" is this element); an empty list when nothing matches.
	 */
	public ArrayList<_AbstractSubData> getItems(String parentPath, String tagPath) {
		ArrayList<_AbstractSubData> items = new ArrayList<_AbstractSubData>();
		List<Element> parents = find(element, parentPath);
		if (parents.isEmpty()) {
			return items;
		}
		for (Element e : find(parents.get(0), tagPath)) {
			items.add(new SubData(e));
		}
		return items;
	}

	/** Text of this element. */
	public String getText() {
		return element.getText();
	}

	@SuppressWarnings("unchecked")
	private static List<Element> find(Element from, String path) {
		List<Element> current = new ArrayList<Element>();
		current.add(from);
		if (path == null || path.length() == 0) {
			return current;
		}
		for (String name : path.split("\\.")) {
			List<Element> next = new ArrayList<Element>();
			for (Element e : current) {
				next.addAll(e.getChildren(name));
			}
			current = next;
		}
		return current;
	}

	private static class SubData extends _AbstractSubData {
		SubData(Element element) {
			super(element);
		}
	}
}
