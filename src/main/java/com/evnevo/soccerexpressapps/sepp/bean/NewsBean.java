/*
 * Holds one news or column item from the server and turns its publish time text into a Date on
 * request.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NewsBean implements Serializable {

   public final static  String SOURCE_TYPE_ARTICLE = "columns";
   public final static  String SOURCE_TYPE_NEWS    = "news";
	
   // Server Field
   public Long newsId;
   public String newsImage;
   public String newsImagethumbnail;
   public String newsTitle;
   public String newsSource;
   public String newsSourceIcon;
   public String newsDesc;
   public Long newsTeamId;
   public String newsPublishTime;
   public Integer newsComment;
   public Integer newsLike;
   public Boolean unique;
    
   // Server Field end
   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   public Date dtNewsDate;
   public String newsDate;
   public String newsDay;
   
   
    /**
     * Only newsDate, newsDay and newsPublishTime are set explicitly; the other object fields start
     * null.
     */
    public NewsBean(){
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	newsDate = null;
        newsDay = null;
        newsPublishTime = null;
    }
    
    /**
     * Parses newsPublishTime in GMT+8, since the text carries no offset. A mismatch gives null,
     * and newsPublishTime must be set first.
     */
    public Date getDtAddDate()
    {
    	try {
    		dtNewsDate=sdf.parse(newsPublishTime);
		} catch (ParseException e) {
			dtNewsDate=null;
		}   	
    	return dtNewsDate;
    }
    
}
