/*
 * Describes one chat icon by message id, icon id, name, and image and thumbnail URLs.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ChatIconBean implements Serializable
{	
	public Long   intmessageid;
	public Integer   chaticonid;
    public String name;
    public String thumbnailurl;
    public String url;
    /**
     * Formatter for timestamps with millis and a numeric offset, set to GMT+8 by the constructor.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    
    public ChatIconBean(){
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	intmessageid = 0L;
		chaticonid = 0;
		name =null;
        thumbnailurl =null;
        url =null;
    }
}
