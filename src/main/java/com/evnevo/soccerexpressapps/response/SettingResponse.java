package com.evnevo.soccerexpressapps.response;

/**
 * The app's settings for this user and device (Gson; app/setting.json): push switches, the
 * newest version, news-list ad positions and the KO token balance.
 */
public class SettingResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public boolean promo_convoy;
	public Integer push_FriendActivity;
	public Integer push_Challenge;
	public Integer push_LiveScore_Team;
	public Integer push_LiveScore_Match;
	public int code;
	public int minworkedversioncode;
	public String url;
	public String updatemsg;
	public String updateorexitmsg;
	public int newslist_FirstPosition;
	public int newslist_SecondPosition;
	public int newslist_ADPerItems;
	public int point;
}
