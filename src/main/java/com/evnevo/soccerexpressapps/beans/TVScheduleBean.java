/*
 * Builds one TV schedule entry from an XML element by reading match tags by name in the
 * constructor. The league id falls back to -1 through parseInt. The element's channellist children
 * are each wrapped in a TVSchChannelBeanList, and the result is kept in a single field.
 */
package com.evnevo.soccerexpressapps.beans;

import android.util.Log;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.List;

public class TVScheduleBean extends _AbstractBean{
			
	public int intLeagueId = -1;
	public String strLeagueShortName;
	public String strMatchDate;
	public String strShortDate;
	public String strTiming;
	public String strTeamA ;
	public String strTeamB;
	
	public TVSchChannelBeanList tvSchChannelBeanList;
	
	public TVScheduleBean(_AbstractSubData sdTVSchedule) 
	{
		super(sdTVSchedule);
		this.intLeagueId 			= parseInt (sdTVSchedule.getTagText("compid") , -1);
		this.strLeagueShortName 	= sdTVSchedule.getTagText("title");
		this.strMatchDate 			= sdTVSchedule.getTagText("date");
		this.strShortDate 			= sdTVSchedule.getTagText("shortdate");
		this.strTiming 				= sdTVSchedule.getTagText("timing");
		this.strTeamA 			= sdTVSchedule.getTagText("teama");
		this.strTeamB 			= sdTVSchedule.getTagText("teamb");
 				
		// only the last channel list is kept
		List<_AbstractSubData> sdItemList  = sdTVSchedule.getItems("", "channellist");
		// Logs both team names and the number of channellist elements at debug level, which helps
		// check how many lists were overwritten.
		Log.d(this.getClass().getName(), strTeamA+ " VS " + strTeamB + " list:"  +sdItemList.size());
		for(_AbstractSubData sd : sdItemList) {
			// With no channellist children this field stays null, so readers of
			// tvSchChannelBeanList must handle null.
			tvSchChannelBeanList = (new TVSchChannelBeanList(sd));
		}
	}

}
