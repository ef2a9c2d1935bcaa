/*
 * Serializable group of FavTeamBean entries under one league, with the league's id, short and full
 * names and banner URL.
 */
package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class FavTeamListBean implements Serializable {
	public long leagueid = 0L;
	public String leagueshortname = null; 
	public String leaguefullname = null;
	public String bannerurl = null;
	public Integer count;
	public ArrayList<FavTeamBean> favteamlist = new ArrayList<FavTeamBean>();
}
