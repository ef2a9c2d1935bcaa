package com.evnevo.soccerexpressapps.layout.panel;

import android.content.Context;

import com.evnevo.soccerexpressapps.LeagueInfoActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueBaseViewLayout;

/**
 * Panel of a knock-out cup (out_system): the stages with their legs, and the player boards.
 */
public class KnockoutPanel extends _AbstractLeagueBaseViewLayout {

	public KnockoutPanel(Context ctx, LeagueInfoActivity parent, ResourceTaker rat) {
		super(ctx, parent, rat);
	}

	@Override
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		resetPanel(parent.leagueBean);
		addButton(9, R.string.panel_knockout);
		addPlayerButtons();
		showView(parent.intViewType);
	}
}
