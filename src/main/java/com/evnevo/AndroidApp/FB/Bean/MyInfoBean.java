package com.evnevo.AndroidApp.FB.Bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in Facebook user, read from the Graph "me" object (id, name, email, birthday,
 * gender, location.name, picture.data.url). Fields the reply lacks stay null.
 */
public class MyInfoBean {
	public String strId;
	public String strName;
	public String strEMail;
	public String strGender;
	public String strBirthday;
	public String strLocation;
	public String strImageURL;

	public MyInfoBean(JSONObject object) throws JSONException {
		strId = object.getString("id");
		strName = object.optString("name", null);
		strEMail = object.optString("email", null);
		strGender = object.optString("gender", null);
		strBirthday = object.optString("birthday", null);
		JSONObject location = object.optJSONObject("location");
		if (location != null)
			strLocation = location.optString("name", null);
		JSONObject picture = object.optJSONObject("picture");
		JSONObject data = (picture != null) ? picture.optJSONObject("data") : null;
		if (data != null)
			strImageURL = data.optString("url", null);
	}
}
