package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One player of a top player table (items/item); intValue is read from the tag the table's type
 * names (score, assist, yellowcard or redcard). Numbers are 0 when missing.
 */
public class PlayerRankingBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public int intRank = 0;
	public long lngPlayerId = 0L;
	public String strPlayer = null;
	public long lngTeamId = 0L;
	public String strTeam = null;
	public int intValue = 0;

	public PlayerRankingBean(_AbstractSubData qr, String strType) {
		super(qr);
		intRank = parseInt(qr.getTagText("rank"), 0);
		lngPlayerId = parseLong(qr.getTagText("playerid"), 0L);
		strPlayer = qr.getTagText("player");
		lngTeamId = parseLong(qr.getTagText("teamid"), 0L);
		strTeam = qr.getTagText("team");
		intValue = parseInt(qr.getTagText(strType), 0);
	}
}
