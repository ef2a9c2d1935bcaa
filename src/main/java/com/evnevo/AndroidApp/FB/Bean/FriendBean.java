package com.evnevo.AndroidApp.FB.Bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend, read from one object of the Graph friends list (id, name, picture.data.url,
 * email, birthday, gender). Fields the reply lacks stay null.
 */
public class FriendBean {
	public String strId;
	public String strName;
	public String strEMail;
	public String strGender;
	public String strBirthday;
	public String strImageURL;

	public FriendBean(JSONObject object) throws JSONException {
		strId = object.getString("id");
		strName = object.optString("name", null);
		strEMail = object.optString("email", null);
		strGender = object.optString("gender", null);
		strBirthday = object.optString("birthday", null);
		JSONObject picture = object.optJSONObject("picture");
		JSONObject data = (picture != null) ? picture.optJSONObject("data") : null;
		if (data != null)
			strImageURL = data.optString("url", null);
	}
}
