/*
 * Response pairing a list of TeamHighlightPromotionBean entries and a separately set count with
 * one TeamHighlightBean, which stays null unless assigned.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamHighlightListResponse extends BasicResponse implements Serializable {
	public Integer count = 0;
	public ArrayList<TeamHighlightPromotionBean> teamhighlightpromotionlist = new ArrayList<TeamHighlightPromotionBean>();
	public TeamHighlightBean teamhighlightbean = null;
}
