/*
 * Parses a head-to-head node into one Head2HeadTeamDetailBean per side, plus the matches the two
 * teams played against each other and the league name.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.List;

public class Head2HeadDetailBean extends _AbstractBean {
	public Head2HeadTeamDetailBean head2headTeamADetail;
	public Head2HeadTeamDetailBean head2headTeamBDetail;
	public List <Head2HeadMatchBean> head2headVsMatch = new ArrayList<Head2HeadMatchBean>();
	public String strLeagueName;
	
	
	
	public Head2HeadDetailBean(_AbstractSubData qr) {
		super(qr);
		
		strLeagueName=qr.getTagText("league");
		
		List<_AbstractSubData> teamA = qr.getItems("items", "teama");
		// If several "teama" items exist, each overwrites the last, so only the final one is kept;
		// with none the field stays null.
		for (_AbstractSubData sd : teamA) {
			head2headTeamADetail = new Head2HeadTeamDetailBean(sd);
		}
		
		List<_AbstractSubData> teamB=qr.getItems("items", "teamb");
		for (_AbstractSubData sd : teamB) {
			head2headTeamBDetail = new Head2HeadTeamDetailBean(sd);			
		}
		
		List<_AbstractSubData> vsMatch = qr.getItems("items", "vsrecord.record");
		if(vsMatch != null && vsMatch.size() >0) {
			for (_AbstractSubData sd : vsMatch) {
				head2headVsMatch.add(new Head2HeadMatchBean(sd));
			}
		}else {
			// With no records the list is replaced by a fresh empty one, so callers get an empty
			// list rather than null.
			head2headVsMatch = new ArrayList<Head2HeadMatchBean>();
		}
		
	}
	
}
