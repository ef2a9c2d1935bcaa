/*
 * Serializable response payload extending BasicResponse that carries a list of FavTeamListBean
 * entries and a count defaulting to 0.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class FavLeagueListResponse extends BasicResponse implements
		Serializable {
	public ArrayList<FavTeamListBean> favleaguelist = new ArrayList<FavTeamListBean>();
	public Integer count = 0 ;
}
