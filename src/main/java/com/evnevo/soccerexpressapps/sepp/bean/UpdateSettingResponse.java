/*
 * Setting update result with point and push values held as text, all null by default.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class UpdateSettingResponse implements Serializable {
	public String point;
	public String push_Chat;
	public String push_Tag;
	public UpdateSettingResponse(){
		point = null;
		push_Chat = null;
		push_Tag = null;
	}
}
