/*
 * Summary of one live match for the chat list: id, status, timing, team names and ids, scores, and
 * a hot flag.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class LiveMatchChatBean implements Serializable {
	public Long matchid;
    public String status;
    public String timing;
    public String teama;
    public String teamb;
    public Long teamaid;
    public Long teambid;
    public Integer scorea;
    public Integer scoreb;
    public Boolean hot;
    /**
     * Ids and scores start at 0, hot starts false, and text fields start null.
     */
    public LiveMatchChatBean(){
    	matchid=0L;
		status=null;
		timing=null;
		teama=null;
		teamb=null;
		teamaid=0L;
		teambid=0L;
		scorea=0;
		scoreb=0;
		hot=false;
    }
}
