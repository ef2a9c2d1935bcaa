/*
 * Carries one match event for a chat room: a flag, short date, timing, status text, player, both
 * team names and scores, and event and match ids.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class ChatEventResponse extends BasicResponse implements Serializable {
	public Boolean event;
	public String shortdate;
	public String timing;
	public String status;
	public String statusword;
	public String playername;
	public String teama_name;
	public String teamb_name;
	public Integer teama_score;
	public Integer teamb_score;
	public Long eventid;
	public Long matchid;
	/**
	 * Numbers start at 0 and text fields start at null.
	 */
	public ChatEventResponse(){
		event=false;
		shortdate=null;
		timing=null;
		status=null;
		statusword=null;
		playername=null;
		teama_name=null;
		teamb_name=null;
		teama_score=0;
		teamb_score=0;
		eventid=0L;
		matchid=0L;
	}
}
