/*
 * Parses one team's side of a head-to-head node, and the same class serves both teams. It reads
 * whichever of the team-A or team-B name and rank tags is present, then builds a
 * Head2HeadMatchBean for each "match" item and a Head2HeadStatBean from the "stat" item.
 */
package com.evnevo.soccerexpressapps.beans;

import android.util.Log;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.List;

public class Head2HeadTeamDetailBean extends _AbstractBean {
	public String strTeamName;
	public int intTeamRank;
	public List<Head2HeadMatchBean> head2headMatchList = new ArrayList<Head2HeadMatchBean>();
	public Head2HeadStatBean head2headStatBean;
	
	public Head2HeadTeamDetailBean(_AbstractSubData qr) {
		super(qr);
		
	    strTeamName = qr.getTagText("teamaname");
	    // Because both sides share this class, a missing team-A name falls back to the team-B tag.
	    if (strTeamName == null){
	    	strTeamName = qr.getTagText("teambname");
	    }
	    
	    // intTeamRank keeps its default 0 when neither rank tag is present; when one is present,
	    // -1 is the fallback handed to parseInt.
	    if (qr.getTagText("teamarank")!=null){
	    	intTeamRank = parseInt(qr.getTagText("teamarank"),-1);
	    }else if (qr.getTagText("teambrank")!=null){
	    	intTeamRank = parseInt(qr.getTagText("teambrank"),-1);
	    }
	    
	    
	    List<_AbstractSubData> ltMatch = qr.getItems("", "match");
		
		if(ltMatch != null && ltMatch.size() >0) {
			Log.d(this.getClass().getName(), "Team(" + strTeamName + ") Last match found.");
			
			for (_AbstractSubData sd : ltMatch) {
				head2headMatchList.add(new Head2HeadMatchBean(sd));
			}
		}else {
			head2headMatchList = new ArrayList<Head2HeadMatchBean>();
		}
		
		List<_AbstractSubData> ltStat = qr.getItems("", "stat");
		if(ltStat != null && ltStat.size() >0) {
			// Only the last "stat" item is kept; with none head2headStatBean stays null.
			for (_AbstractSubData sd : ltStat) {
				head2headStatBean = new Head2HeadStatBean(sd);
			}
		}
	    
	    
	}

}
