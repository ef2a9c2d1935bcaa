/*
 * Shows the home-only league table. It uses the same list, header and rows as
 * TeamRankingListLayout; only its data comes from a different taker.
 */
package com.evnevo.soccerexpressapps.layout;

import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps._AbstractSlideFragmentActivity;
import com.evnevo.soccerexpressapps.beans.TeamRankingList;

/**
 * The league table of home matches only (view type 11), from teamhomeranking.api.
 */
public class TeamHomeRankingListLayout extends TeamRankingListLayout {

	public TeamHomeRankingListLayout(_AbstractSlideFragmentActivity context, ResourceTaker rat) {
		super(context, rat, null);
	}

	/**
	 * The inherited initData calls this on each league change, so this override alone switches the
	 * source.
	 */
	@Override
	protected _AbstractHTTPTaker<TeamRankingList> getRankingTaker(int intLeagueId) {
		return rat.getTeamHomeRankingListTaker(intLeagueId);
	}
}
