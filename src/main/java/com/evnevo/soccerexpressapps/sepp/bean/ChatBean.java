/*
 * Holds one chat-room entry as received from the server: sender identity and friend flag, a type
 * matching one of the four CHATTYPE constants, message or image, reply target, links to a match,
 * league, country or news item, and a nested event detail. The send time stays as text in addDate,
 * and getAddDate parses it on each call and caches the result in dtAddDate.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChatBean implements Serializable
{	
    public final static  String CHATTYPE_CHAT        = "MESSAGE";
    public final static  String CHATTYPE_IMAGE       = "IMAGE";
    public final static  String CHATTYPE_MATCHEVENT  = "EVENT";
    public final static  String CHATTYPE_NEWS        = "NEWS";
    
    // Server Field Start
    public Long   chatId;
    public String userId;
    public Boolean   isFriend;
    public String userNickName;
    public String userImage;
    public String chatType;
    public String chatMessage;
    public String chatImage;
    public String replyuserid;
    public String replyusername;
    public Long   refMatchId;
    public Integer   refLeagueId;
    public Integer   refCountryId;
    public Long   newsId;
    public MatchEventBean eventDetail;
    public String addDate;
    
    private java.util.Date dtAddDate;
    // Server Field End
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Returns null when addDate is unset or does not match the pattern. Otherwise it returns the
     * parsed instant, which is fixed by the offset in the text, such as +0800.
     */
    public Date getAddDate(){
    	if (addDate == null) {
    		dtAddDate=null;
    		return dtAddDate;
    	}
    	try {
			dtAddDate=sdf.parse(addDate);
		} catch (ParseException e) {
			dtAddDate=null;
		}
    	return dtAddDate;
    }
    public ChatBean(){
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	eventDetail=new MatchEventBean();
    	// Server Field start
        chatId = 0L;
        userId = null;
        isFriend = false;
        userNickName=null;
        userImage=null;
        chatType=null;
        chatMessage=null;
        chatImage=null;
        replyuserid=null;
        replyusername=null;
        refMatchId = 0L;
        refLeagueId =0;
        refCountryId =0;
        newsId =0L;
        // Server Field end
    }
    
	/**
	 * The text form is only userId, so it is null until an id is set.
	 */
	@Override
	public String toString(){
		return userId;
	}
}
