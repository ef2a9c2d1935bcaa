package com.evnevo.soccerexpressapps.layout.panel;

import android.content.Context;

import com.evnevo.soccerexpressapps.LeagueInfoActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueBaseViewLayout;

/**
 * Panel of a competition without a table (base_system): its matches by date and the player
 * boards.
 */
public class BasePanel extends _AbstractLeagueBaseViewLayout {

	public BasePanel(Context ctx, LeagueInfoActivity parent, ResourceTaker rat) {
		super(ctx, parent, rat);
	}

	@Override
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		resetPanel(parent.leagueBean);
		addButton(2, R.string.panel_matches);
		addPlayerButtons();
		showView(parent.intViewType);
	}
}
