/*
 * Holds a page and the token parameters, both fixed once built, and compares by value. equals and
 * hashCode share one fields() array, so equal strings, nulls included, give equal keys with equal
 * hashes.
 */
package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Key of RelatedChallengeListTaker: a page and the user's token parameters.
 */
public class RelatedChallengeListKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String page;
	private final String encryptParams;

	public RelatedChallengeListKeyBean(String page, String encryptParams) {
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
		return o instanceof RelatedChallengeListKeyBean && Arrays.equals(fields(), ((RelatedChallengeListKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	/**
	 * Any added field belongs here too, or the keys would ignore it.
	 */
	private Object[] fields() {
		return new Object[] { page, encryptParams };
	}
}
