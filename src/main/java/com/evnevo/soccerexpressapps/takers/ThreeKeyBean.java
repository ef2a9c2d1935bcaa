package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * Key of the operator's SMS team operations (ThreeGoalSMSOperationTaker,
 * ThreeOddsSMSOperationTaker): operation, league, team and league ids, token and time.
 */
public class ThreeKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String strEncryptToken = null;
	public String strTM = null;
	public String strOperation = null;
	public Vector<String> vtTeamId = null;
	public Vector<String> vtLeagueId = null;
	public int intLeagueId = 0;

	@Override
	public boolean equals(Object o) {
		return o instanceof ThreeKeyBean && Arrays.equals(fields(), ((ThreeKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	private Object[] fields() {
		return new Object[] { strEncryptToken, strTM, strOperation, vtTeamId, vtLeagueId, intLeagueId };
	}
}
