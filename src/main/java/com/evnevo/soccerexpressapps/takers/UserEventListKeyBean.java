/*
 * Holds a page and the token parameters, both fixed once built, and compares by value. equals and
 * hashCode share one fields() array, so equal strings, nulls included, make equal keys.
 */
package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Key of UserEventListTaker: a page and the user's token parameters.
 */
public class UserEventListKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String page;
	private final String encryptParams;

	public UserEventListKeyBean(String page, String encryptParams) {
		this.page = page;
		this.encryptParams = encryptParams;
	}

	public String getPage() {
		return page;
	}

	public String getEncryptParams() {
		return encryptParams;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UserEventListKeyBean && Arrays.equals(fields(), ((UserEventListKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	/**
	 * Any new field must be added here as well, or keys would ignore it.
	 */
	private Object[] fields() {
		return new Object[] { page, encryptParams };
	}
}
