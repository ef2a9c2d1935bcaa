/*
 * Builds a friend entry from a ChatBean's sender. It adds challenge win and played counts and its
 * own copies of the sender id, nickname and image, and toString returns that id.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class ExtendedFriendUserBean extends FriendUserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long challengeWin;
	public Long challengePlayed;
	public String userId;
    public String userNickName;
    public String userImage;
	
	/**
	 * Writes the sender into the inherited strUserId, strName and strUserImage and again into this
	 * class's own fields, so both sets agree after construction.
	 */
	public ExtendedFriendUserBean(ChatBean chatBean){
		strUserId = chatBean.userId;
		strName = chatBean.userNickName;
		strUserImage = chatBean.userImage;
		
        this.challengeWin = 0L;
        this.challengePlayed = 0L;
        this.userId = null;
        this.userNickName=null;
        this.userImage=null;
        
        this.userId = chatBean.userId;
        this.userNickName = chatBean.userNickName;
        this.userImage = chatBean.userImage;
	}
	
	@Override
	public String toString(){
		return userId;
	}
}
