/*
 * Holds two strings that are fixed at construction and compares them by value. equals and hashCode
 * both run over the same fields() array, so two keys built from equal strings, nulls included, are
 * equal and hash alike.
 */
package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Key of PendingEventTaker: the time of the last event seen and the user's token parameters.
 */
public class PendingEventKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String lastMsgDated;
	private final String encryptParams;

	public PendingEventKeyBean(String lastMsgDated, String encryptParams) {
		this.lastMsgDated = lastMsgDated;
		this.encryptParams = encryptParams;
	}

	public String getLastMsgDated() {
		return lastMsgDated;
	}

	public String getEncryptParams() {
		return encryptParams;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PendingEventKeyBean && Arrays.equals(fields(), ((PendingEventKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	/**
	 * A new field must go in this array, or keys that differ only in it would compare equal.
	 */
	private Object[] fields() {
		return new Object[] { lastMsgDated, encryptParams };
	}
}
