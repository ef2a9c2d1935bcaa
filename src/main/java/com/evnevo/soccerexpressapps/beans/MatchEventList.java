/*
 * Builds a list of MatchEventBean objects from a parsed XML subtree and also carries the match
 * header for that list. The constructor first reads the first itemsInfo child for ids, teams,
 * date, scores and status flags. It then reads the first matchstatistics child nested inside that
 * itemsInfo for per-team statistics, which it keeps both as raw text and as ints. Finally it
 * appends one MatchEventBean for each item under items. All fields are public and are filled only
 * here, so nothing needs to be called after construction.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.List;

public class MatchEventList extends _AbstractBeanList<MatchEventBean>{
	public int intLeagueId = 0;
	public long intMatchId = 0L;
	public int intRound = 0;
	public int intStage = 0;
	public String strMatchDate = "";
	public String strMatchTime = "";
	public String strMatchWeekday = "";
	public long intTeamAId = 0L;
	public long intTeamBId = 0L;
	public String strTeamA = ""; 
	public String strTeamB = "";
	public String strMatchStatus = "";  
	public String strStatus = "";    
	public String strTiming = "";    
	public String strScoreA = "";
	public String strScoreB = "";
	public String strHalfScoreA = "";
	public String strHalfScoreB = "";
	public String strFullScoreA ="";
	public String strFullScoreB = "";
	public String strExtraFullScoreA ="";
	public String strExtraFullScoreB = "";
	
	public String strShotsOnGoalA = "";
	public String strShotsOnGoalB = "";
	public String strShotsOffGoalA = "";
	public String strShotsOffGoalB = "";
	public String strFoulA = "";
	public String strFoulB = "";
	public String strCornerKickA = "";
	public String strCornerKickB = "";
	public String strPossessionA = "";
	public String strPossessionB = "";
	
	public String strStatusWords = "";
	
	/**
	 * Int forms of the statistic strings above; -1 is both the initial value and the fallback
	 * passed to parseInt, so a missing statistic reads as -1 rather than 0.
	 */
	public int intShotsOnGoalA = -1;
	public int intShotsOnGoalB = -1;
	public int intShotsOffGoalA = -1;
	public int intShotsOffGoalB = -1;
	public int intFoulA = -1;
	public int intFoulB = -1;
	public int intCornerKickA = -1;
	public int intCornerKickB = -1;
	public int intPossessionA = -1;
	public int intPossessionB = -1;
	
	public int intLikeTeamA = 0;
	public int intLikeTeamB = 0;
	/**
	 * Both flags come from parsing the tag as an int and testing it against 0: "1" gives true,
	 * while "0" or the fallback 0 gives false.
	 */
	public boolean bnAllowChallenge = false;
	public boolean ishighlight = false;
	public int chatroom = 0;
	public String strLeagueShortName = null;
	/**
	 * Unlike the other int header fields, which fall back to 0, cases keeps -1 as both its initial
	 * value and its parse fallback.
	 */
	public int intCases = -1;
	public MatchEventList(_AbstractSubData parentSD) {
		super(parentSD);
		
		 _AbstractSubData sdItemsInfo 		= null;
		
		 // Only the first itemsInfo element is used, and get(0) throws IndexOutOfBoundsException
		 // if the subtree has none.
		 sdItemsInfo =	(_AbstractSubData) parentSD.getItems("", "itemsInfo").get(0);
		
		 this.intLeagueId 					= MatchBean.parseInt(sdItemsInfo.getTagText("compid"), 0);
		 this.intMatchId = MatchBean.parseLong(sdItemsInfo.getTagText("matchid"), 0L);
		 this.intRound					 	= MatchBean.parseInt(sdItemsInfo.getTagText("round"), 0);
		 this.intStage					 	= MatchBean.parseInt(sdItemsInfo.getTagText("stage"), 0);
		 this.strMatchDate					= sdItemsInfo.getTagText("matchdate");
		 this.strMatchTime					= sdItemsInfo.getTagText("matchtime");
		 this.strMatchWeekday				= sdItemsInfo.getTagText("matchweekday");
		 this.intTeamAId 	 				= MatchBean.parseLong(sdItemsInfo.getTagText("teamaid"), 0L);
		 this.intTeamBId = MatchBean.parseLong(sdItemsInfo.getTagText("teambid"), 0L);
		 this.strTeamA					 	= sdItemsInfo.getTagText("teama"); 
		 this.strTeamB						= sdItemsInfo.getTagText("teamb");
		 // matchstatus, strstatus and statusword go through checkStringNull with a "" fallback;
		 // every other text field keeps exactly what getTagText returns.
		 this.strMatchStatus				= (MatchBean.checkStringNull(sdItemsInfo.getTagText("matchstatus"),""));
		 this.strStatus						= (MatchBean.checkStringNull(sdItemsInfo.getTagText("strstatus"),""));
		 this.strTiming						= sdItemsInfo.getTagText("timing");
		 this.strScoreA						= sdItemsInfo.getTagText("scorea");
		 this.strScoreB						= sdItemsInfo.getTagText("scoreb");
		 this.strHalfScoreA					= sdItemsInfo.getTagText("halfscorea");
		 this.strHalfScoreB					= sdItemsInfo.getTagText("halfscoreb");
		 this.strFullScoreA					= sdItemsInfo.getTagText("fullscorea"); 
		 this.strFullScoreB					= sdItemsInfo.getTagText("fullscoreb");  
		 this.strExtraFullScoreA			= sdItemsInfo.getTagText("extrafullscorea"); 
		 this.strExtraFullScoreB			= sdItemsInfo.getTagText("extrafullscoreb");
		 this.strStatusWords				= (MatchBean.checkStringNull(sdItemsInfo.getTagText("statusword"),""));
		 this.intLikeTeamA			 		= MatchBean.parseInt(sdItemsInfo.getTagText("liketeama"), 0);
		 this.intLikeTeamB					= MatchBean.parseInt(sdItemsInfo.getTagText("liketeamb"), 0);
		 this.bnAllowChallenge	 			= MatchBean.parseInt(sdItemsInfo.getTagText("allowchallenge"), 0) > 0 ? true:false;
		 this.ishighlight	  				= MatchBean.parseInt(sdItemsInfo.getTagText("ishighlight"), 0) > 0 ? true:false;
		 this.chatroom						= MatchBean.parseInt( sdItemsInfo.getTagText("chatroom"), 0);
		 this.strLeagueShortName			= sdItemsInfo.getTagText("title");
		 this.intCases						= MatchBean.parseInt( sdItemsInfo.getTagText("cases"), -1);

		 // The statistics block is looked up under itemsInfo, not under parentSD, and get(0)
		 // requires at least one matchstatistics element there.
		 _AbstractSubData sdMathcStat =	(_AbstractSubData) sdItemsInfo.getItems("", "matchstatistics").get(0);
		 
		 this.strShotsOnGoalA				= sdMathcStat.getTagText("shotsongoala");
		 this.strShotsOnGoalB				= sdMathcStat.getTagText("shotsongoalb");
		 this.strShotsOffGoalA				= sdMathcStat.getTagText("shotsoffgoala");
		 this.strShotsOffGoalB				= sdMathcStat.getTagText("shotsoffgoalb");
		 this.strFoulA						= sdMathcStat.getTagText("foulsa");
		 this.strFoulB						= sdMathcStat.getTagText("foulsb");
		 this.strCornerKickA				= sdMathcStat.getTagText("cornerkicksa");
		 this.strCornerKickB				= sdMathcStat.getTagText("cornerkicksb");
		 this.strPossessionA				= sdMathcStat.getTagText("ballpossessiona");
		 this.strPossessionB				= sdMathcStat.getTagText("ballpossessionb");
		 // A null string becomes "" and anything else is trimmed before parsing, so " 7 " parses
		 // as 7, while null or blank text gets the -1 fallback.
		 this.intShotsOnGoalA				= _AbstractBean.parseInt(strShotsOnGoalA!=null ? strShotsOnGoalA.trim():"", -1);
		 this.intShotsOnGoalB				= _AbstractBean.parseInt(strShotsOnGoalB!=null ? strShotsOnGoalB.trim():"", -1);
		 this.intShotsOffGoalA				= _AbstractBean.parseInt(strShotsOffGoalA!=null ? strShotsOffGoalA.trim():"", -1);
		 this.intShotsOffGoalB				= _AbstractBean.parseInt(strShotsOffGoalB!=null ? strShotsOffGoalB.trim():"", -1);
		 this.intFoulA						= _AbstractBean.parseInt(strFoulA!=null ? strFoulA.trim():"", -1);
		 this.intFoulB						= _AbstractBean.parseInt(strFoulB!=null ? strFoulB.trim():"", -1);
		 this.intCornerKickA				= _AbstractBean.parseInt(strCornerKickA!=null ? strCornerKickA.trim():"", -1);
		 this.intCornerKickB				= _AbstractBean.parseInt(strCornerKickB!=null ? strCornerKickB.trim():"", -1);
		 this.intPossessionA				= _AbstractBean.parseInt(strPossessionA!=null ? strPossessionA.trim():"", -1);
		 this.intPossessionB				= _AbstractBean.parseInt(strPossessionB!=null ? strPossessionB.trim():"", -1);
		 
		 // Event items are read from parentSD's items/item path in document order, and an empty
		 // result leaves the list empty.
		 List<_AbstractSubData> sdItemList  = parentSD.getItems("items", "item");
			for(_AbstractSubData sd : sdItemList) 
				this.add(new MatchEventBean(sd));
		}	
}
