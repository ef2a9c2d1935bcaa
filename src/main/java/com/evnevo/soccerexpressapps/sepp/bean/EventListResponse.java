package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of pp/user/eventlist/{page}.json, kept by a file cacher. nextPage is -1 (or absent) on
 * the last page; currentTime is the server's time of the reply.
 */
public class EventListResponse extends BasicResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer count;
	public Integer nextPage;
	public ArrayList<EventBean> events;
	public String currentTime;

	public EventListResponse() {
		count = 0;
		events = new ArrayList<EventBean>();
	}
}
