/*
 * Extends MessagedSCResponse with home, away and diff integers, all starting at 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class ChatSupportResponse extends MessagedSCResponse implements Serializable 
{	      
	public Integer home;
	public Integer away;
	public Integer diff;
	
	public ChatSupportResponse(){
		home=0;
		away=0;
		diff=0;
	}
}
