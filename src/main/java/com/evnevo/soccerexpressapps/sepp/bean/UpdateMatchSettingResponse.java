/*
 * Result of a match setting update: a message plus match and chat push values as primitive ints, 0
 * by default.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class UpdateMatchSettingResponse extends BasicResponse implements Serializable {
	public String message;
	public int push_Match;
	public int push_Chat;
	public UpdateMatchSettingResponse(){
		message = null;
		push_Match = 0;
		push_Chat = 0;
	}
}
