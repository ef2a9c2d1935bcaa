/*
 * Result of a team setting update: a message plus match, chat and news push values, which start at
 * 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class UpdateTeamSettingResponse extends BasicResponse implements Serializable {
	public String message;
	public Integer push_Match;
	public Integer push_Chat;
	public Integer push_News;
	
	public UpdateTeamSettingResponse(){
		message = null;
		push_Match = 0;
		push_Chat = 0;
		push_News = 0;
	}
}
