package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Key of SelectedMatchTaker: an operation ("add" or "del", none to read the list) and the match
 * ids (comma list).
 */
public class SelectedMatchKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String strAction = null;
	public String strId = null;

	public SelectedMatchKeyBean() {
	}

	public SelectedMatchKeyBean(String strAction, String strId) {
		this.strAction = strAction;
		this.strId = strId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SelectedMatchKeyBean && Arrays.equals(fields(), ((SelectedMatchKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	private Object[] fields() {
		return new Object[] { strAction, strId };
	}
}
