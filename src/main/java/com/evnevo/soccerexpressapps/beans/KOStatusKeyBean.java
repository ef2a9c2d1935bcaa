package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

/**
 * Key of KOStatusTaker: a KO id and the token parameters of the user.
 */
public class KOStatusKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int koId;
	public String encryptParams;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KOStatusKeyBean)) {
			return false;
		}
		KOStatusKeyBean k = (KOStatusKeyBean) o;
		return koId == k.koId
				&& (encryptParams == null ? k.encryptParams == null : encryptParams.equals(k.encryptParams));
	}

	@Override
	public int hashCode() {
		return 31 * koId + (encryptParams == null ? 0 : encryptParams.hashCode());
	}
}
