package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Key of ThreeLoginTaker: a saved token, or a user name and password, with the time.
 */
public class ThreeLoginKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String strToken = null;
	public String strTM = null;
	public String strUsername = null;
	public String strPassword = null;

	@Override
	public boolean equals(Object o) {
		return o instanceof ThreeLoginKeyBean && Arrays.equals(fields(), ((ThreeLoginKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	private Object[] fields() {
		return new Object[] { strToken, strTM, strUsername, strPassword };
	}
}
