/*
 * Chat list delta that adds the covered event-id range plus refresh and chat-room flags, all 0 or
 * false when built.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class ChatDeltaResponse extends _AbstractChatListResponse implements Serializable {
	
	public Long firsteventid;
	public Long lasteventid;
	public Boolean needrefresh;
	public Boolean showchatroom;
	public ChatDeltaResponse(){
		firsteventid=0L;
		lasteventid=0L;
		needrefresh=false;
		showchatroom=false;
	}
}
