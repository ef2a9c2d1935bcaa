package com.evnevo.soccerexpressapps.layout.panel;

import android.content.Context;

import com.evnevo.soccerexpressapps.LeagueInfoActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueBaseViewLayout;

/**
 * Panel of a world-cup style tournament (wc_system): group tables, one button a group, the
 * knock-out stages and the player boards. It is built with the league it first shows; a later
 * league of the same system comes from the page.
 */
public class WCPanel extends _AbstractLeagueBaseViewLayout {

	LeagueBean leagueBean;

	public WCPanel(Context ctx, LeagueInfoActivity parent, ResourceTaker rat, LeagueBean leagueBean) {
		super(ctx, parent, rat);
		this.leagueBean = leagueBean;
	}

	@Override
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		if (parent.leagueBean != null) {
			leagueBean = parent.leagueBean;
		}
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
