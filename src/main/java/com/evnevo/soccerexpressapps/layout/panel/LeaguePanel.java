package com.evnevo.soccerexpressapps.layout.panel;

import android.content.Context;

import com.evnevo.soccerexpressapps.LeagueInfoActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueBaseViewLayout;

/**
 * Panel of a round-robin league (loop_system): table, home and away tables when the league
 * shows them, matches by date, and the player boards.
 */
public class LeaguePanel extends _AbstractLeagueBaseViewLayout {

	public LeaguePanel(Context ctx, LeagueInfoActivity parent, ResourceTaker rat) {
		super(ctx, parent, rat);
	}

	@Override
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		LeagueBean leagueBean = parent.leagueBean;
		resetPanel(leagueBean);
		addButton(4, R.string.panel_table);
		if (leagueBean != null && leagueBean.bnShowHomeAwayRank) {
			addButton(11, R.string.panel_home);
			addButton(12, R.string.panel_away);
		}
		addButton(2, R.string.panel_matches);
		addPlayerButtons();
		showView(parent.intViewType);
	}
}
