/*
 * Icon list update with the covered event-id range plus refresh and chat-room flags.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatIconDeltaResponse extends BasicResponse implements Serializable {
	public ArrayList<ChatIconBean> iconlist;
	public Integer count;
	public Long firsteventid;
	public Long lasteventid;
	public Boolean needrefresh;
	public Boolean showchatroom;
	public ChatIconDeltaResponse(){
		// The list starts empty, count and ids start at 0, and both flags start false.
		iconlist= new ArrayList<ChatIconBean>();
		count=0;
		firsteventid=0L;
		lasteventid=0L;
		needrefresh=false;
		showchatroom=false;
	}
}
