package com.evnevo.soccerexpressapps.layout.panel;

import android.content.Context;

import com.evnevo.soccerexpressapps.LeagueInfoActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueBaseViewLayout;

/**
 * Panel of a league with a group stage and a knock-out stage (mix_system): the group table and
 * the knock-out stages under the league's own names for them, the player boards, and a button
 * for each group's table.
 */
public class MixPanel extends _AbstractLeagueBaseViewLayout {

	public MixPanel(Context ctx, LeagueInfoActivity parent, ResourceTaker rat) {
		super(ctx, parent, rat);
	}

	@Override
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		LeagueBean leagueBean = parent.leagueBean;
		resetPanel(leagueBean);
		addButton(4, leagueBean != null ? leagueBean.strMixSystem_TeamMatchName : null, R.string.panel_table);
		addButton(9, leagueBean != null ? leagueBean.strMixSystem_KnockName : null, R.string.panel_knockout);
		addPlayerButtons();
		if (leagueBean != null) {
			addSubLeagueButtons(leagueBean.subLeagueList, 4);
		}
		showView(parent.intViewType);
	}
}
