/*
 * Reports pending counts for invited and hosted challenges, messages and chat-room messages. It
 * also holds a start time as private text, which getDtPmStartFrom parses.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PendingEventResponse extends BasicResponse implements Serializable {
	private static final long serialVersionUID = -6049011621314558340L;
	private String pmStartFrom;
	public Date dtPmStartFrom; 
	public int pendingInvitedChallenge;
	public int pendingHostedChallenge;
	public int pendingMessage;
	public int pendingChatroomMessage;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * All counts start at 0.
	 */
	public PendingEventResponse(){
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		strTM = null;
		pendingInvitedChallenge = 0;
		pendingHostedChallenge = 0;
		pendingMessage = 0;
		pendingChatroomMessage = 0;
	}
	/**
	 * Parses pmStartFrom, which needs millis and a numeric offset. A mismatch caches and returns
	 * null.
	 */
	public Date getDtPmStartFrom()
	{
    	try {
    		dtPmStartFrom=sdf.parse(pmStartFrom);
		} catch (ParseException e) {
			dtPmStartFrom=null;
		}   	
    	return dtPmStartFrom;
	}
	private String strTM;
 
	
	
}
