/*
 * Response wrapping a list of live match summaries. The list starts empty rather than null.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveMatchChatListResponse extends BasicResponse implements Serializable {
	public ArrayList<LiveMatchChatBean> matchlist;
	public LiveMatchChatListResponse(){
		matchlist=new ArrayList<LiveMatchChatBean>();
	}
}
