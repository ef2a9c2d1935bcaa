package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;

/**
 * Base of the XML bean lists: a serializable list built from one document.
 */
public abstract class _AbstractBeanList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public _AbstractBeanList(_AbstractSubData qr) {
	}

	/**
	 * Frees the memory of every bean in the list.
	 */
	public void freeMemory() {
		for (T bean : this) {
			if (bean instanceof _AbstractBean) {
				((_AbstractBean) bean).freeMemory();
			}
		}
	}
}
