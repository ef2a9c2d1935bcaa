/*
 * Response holding one team's id and name, three display switches that default to false, and the
 * image and header text values that go with them.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;

public class TeamSettingResponse extends BasicResponse implements Serializable {
	public long teamid = 0L;
	public String team = null;
	public boolean showTeamDetailBG = false;
	public boolean showTeamChatBG = false;
	public boolean showTeamChatHeader = false;
	public String teamDetailBGImage = null;
	public String teamChatBGImage = null;
	public String teamChatHeaderLogoImage = null;
	public String teamChatHeader = null;
}
