package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * A match event carried by a chat line (ChatBean.eventDetail). time is minutes * 100.
 */
public class MatchEventBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String eventType;
	public Integer time;
	public String teamName;
	public String eventDetail;
	public String teamAName;
	public String teamBName;
	public Integer scoreA;
	public Integer scoreB;

	public MatchEventBean() {
		time = 0;
		scoreA = 0;
		scoreB = 0;
	}
}
