/*
 * Holds one match highlight as received from the server: competition, match and team ids, team
 * names and titles, half, full and penalty scores, likes, status text and flags. The match time
 * stays as text in date, and getDtAddDate parses it on demand into dtNewsDate. getbnAllowChallenge
 * turns the numeric allowchallenge into a boolean.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MatchHighlightBean implements Serializable {

   // Server Field
    public Integer compid;
    public Long highlightid;
    public Integer matchid;
    public Boolean teamlineup;
    public String date;
    public Long cases;
    public String comptitle;
    public Long teamaid;
    public Long teambid;
    public Long allowchallenge;
    public Integer scorea;
    public Integer scoreb;
    public Integer halfscorea;
    public Integer halfscoreb;
    public Integer fullscorea;
    public Integer fullscoreb;
    public Integer penaltya;
    public Integer penaltyb;
    public Integer liketeama;
    public Integer liketeamb;
    public Boolean showbet;
    public String teama;
    public String timing;
    public String teamb;
    public String matchstatus;
    public String status;
    public String statusword;
    public String shortdate;
    public Integer chatroom;
    public String highlighttitle;
    
    // Server Field end
    public Date dtNewsDate;
    /**
     * The pattern has no offset, so text is read in the GMT+8 zone the constructor sets. For
     * example, 20:00:00 local time is 12:00 UTC.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Numbers start at 0, while Boolean and text fields stay null.
     */
    public MatchHighlightBean(){
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        compid = 0;
        highlightid=0L;
        matchid=0;
        date=null;
        cases=0L;
        teamaid=0L;
        teambid=0L;
        scorea=0;
        scoreb=0;
        halfscorea=0;
        halfscoreb=0;
        fullscorea=0;
        fullscoreb=0;
        penaltya=0;
        penaltyb=0;
        liketeama=0;
        liketeamb=0;
        allowchallenge=0L;
        chatroom=0;
    }
    
    /**
     * Expects date to be set. Only a ParseException turns into a null result.
     */
    public Date getDtAddDate()
    {
    	try {
    		dtNewsDate=sdf.parse(date);
		} catch (ParseException e) {
			dtNewsDate=null;
		}   	
    	return dtNewsDate;
    }
    /**
     * True only when allowchallenge is exactly 1, so the default 0 or any other value gives false.
     */
    public boolean getbnAllowChallenge()
    {
    	return (allowchallenge.longValue()==1);
    }
    
}
