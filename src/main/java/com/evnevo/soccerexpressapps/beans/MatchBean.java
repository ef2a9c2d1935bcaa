/*
 * Parses a match node into display fields: league and match ids, kickoff date, team names and ids,
 * full, half-time and penalty scores, bet total, like counts and several yes/no flags. String
 * scores default to "-", while numeric ids and counts default to -1 or 0 when their tags are
 * absent. The date text is also parsed into dtDate, which can throw ParseException out of the
 * constructor.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MatchBean extends _AbstractBean {
	private static final long serialVersionUID = -8069955222482200881L;
	
    /**
     * Shared by every instance and parsed in the device's default time zone; date text that does
     * not fit "yyyy-MM-dd HH:mm:ss" makes parse throw ParseException.
     */
    public static final SimpleDateFormat MATCHDATESDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public int intLeagueId=-1;
	
	public int intMatchId=-1;
	
	public String strLeagueShortName=null;
	
	public Date dtDate=null;
	
	public String strDate=null;
	
	public String strShortDate=null;
	
	public String strTiming=null;

	public String strTeamA=null;

	public String strTeamB=null;
	
	public String strTeamLineUp=null;
	
	public String strScoreA="-";

	public String strScoreB="-";
	
	public String strHalfScoreA="-";

	public String strHalfScoreB="-";
	
	public String strFbTotalBet="-";
	
	public long lngTeamAId=0;

	public long lngTeamBId=0;

	public int intLikeTeamA=0;

	public int intLikeTeamB=0;
	
	public boolean bnAllowChallenge=false;
	
	public boolean ishighlight = false;
	
	public boolean ishighlightshow = false;
	
	public boolean bnshowbet = false;
		
	public String strStatus=null;
	
	public String strMatchStatus=null;
	
	public int intCases = -1;
	
	public String strPenaltiesScoreA="-";
	
	public String strPenaltiesScoreB="-";
	
	public MatchBean(_AbstractSubData qr) throws ParseException {
		super(qr);
		
		intLeagueId=parseInt(qr.getTagText("compid"),-1);
			
		intMatchId=parseInt(qr.getTagText("id"),-1);
		
		strLeagueShortName=qr.getTagText("title");
		
		strDate=qr.getTagText("date");
		
		// A missing date leaves dtDate null; text that does not fit MATCHDATESDF aborts the whole
		// bean with ParseException.
		if (strDate!=null) {
			dtDate=MATCHDATESDF.parse(strDate);
		}
		
		strShortDate=qr.getTagText("shortdate");
		
		strTiming=qr.getTagText("timing");
	
		strTeamA=qr.getTagText("teama");
		
		strTeamB=qr.getTagText("teamb");
		
		lngTeamAId=parseLong(qr.getTagText("teamaid"),0);

		lngTeamBId=parseLong(qr.getTagText("teambid"),0);

		// Defaults to the text "false" rather than null when no lineup tag is present.
		strTeamLineUp=checkStringNull(qr.getTagText("teamlineup"),"false");

		strScoreA=checkStringNull(qr.getTagText("scorea"),"-");
		
		strScoreB=checkStringNull(qr.getTagText("scoreb"),"-");

		strHalfScoreA=checkStringNull(qr.getTagText("halfscorea"),"-");

		strHalfScoreB=checkStringNull(qr.getTagText("halfscoreb"),"-");

		// fall back to the alternative half-time score tags
		if (strHalfScoreA.equals("-")){
			strHalfScoreA=checkStringNull(qr.getTagText("teamahalfscore"),"-");
		}
		if (strHalfScoreB.equals("-")){
			strHalfScoreB=checkStringNull(qr.getTagText("teambhalfscore"),"-");
		}

		strStatus=qr.getTagText("status");
		
		strMatchStatus=checkStringNull(qr.getTagText("matchstatus"),"");
		
		intCases=parseInt(qr.getTagText("cases"),-1);
		
		// Penalty scores are read only when cases is 3; otherwise they keep "-".
		if(intCases==3) {
			strPenaltiesScoreA=checkStringNull(qr.getTagText("penaltya"),"-");
		
			strPenaltiesScoreB=checkStringNull(qr.getTagText("penaltyb"),"-");
		}
		
		strFbTotalBet=checkStringNull(qr.getTagText("fbtotalbet"),"-");

		intLikeTeamA=parseInt(qr.getTagText("liketeama"),0);

		intLikeTeamB=parseInt(qr.getTagText("liketeamb"),0);
		
		// These flags are true only for a positive integer: "1" gives true, while "0", negative
		// values or non-numeric text give false.
		bnAllowChallenge=parseInt(qr.getTagText("allowchallenge"),0)>0?true:false;
		
		ishighlight = parseInt(qr.getTagText("ishighlight"),0)>0?true:false;
		
		ishighlightshow = parseInt(qr.getTagText("ishighlightshow"),0)>0?true:false;
		
		bnshowbet = parseInt(qr.getTagText("showbet"),0)>0?true:false;
	}
}
