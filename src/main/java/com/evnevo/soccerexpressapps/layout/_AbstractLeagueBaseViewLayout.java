package com.evnevo.soccerexpressapps.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevo.soccerexpressapps.LeagueInfoActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.beans.SubLeagueBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the league page's panels: the league name and a row of buttons, one for each list the
 * league system offers (view types of LeagueInfoActivity.loadContentList), plus a row of group
 * buttons for leagues with sub leagues. A panel's setLeagueId fills the rows and asks the page
 * for the list in view, so that something loads on every league change.
 */
public abstract class _AbstractLeagueBaseViewLayout extends LinearLayout {

	protected Context ctx;
	protected LeagueInfoActivity parent;
	protected ResourceTaker rat;
	protected int intLeagueId = -1;

	protected LayoutInflater layoutInflater;
	protected TextView txtLeagueName;
	protected LinearLayout llPanelButtons;
	protected View hsvSubLeagues;
	protected LinearLayout llSubLeagues;

	/** The view types of the buttons, in button order. */
	protected List<Integer> ltViewTypes = new ArrayList<Integer>();
	protected List<CheckedTextView> ltButtons = new ArrayList<CheckedTextView>();
	protected List<CheckedTextView> ltSubButtons = new ArrayList<CheckedTextView>();

	public _AbstractLeagueBaseViewLayout(Context ctx, LeagueInfoActivity parent, ResourceTaker rat) {
		super(ctx);
		this.ctx = ctx;
		this.parent = parent;
		this.rat = rat;
		setOrientation(VERTICAL);

		layoutInflater = LayoutInflater.from(ctx);
		View main = layoutInflater.inflate(R.layout.layout_leaguepanel, this, false);
		addView(main);
		txtLeagueName = (TextView) main.findViewById(R.id.txtLeagueName);
		llPanelButtons = (LinearLayout) main.findViewById(R.id.llPanelButtons);
		hsvSubLeagues = main.findViewById(R.id.hsvSubLeagues);
		llSubLeagues = (LinearLayout) main.findViewById(R.id.llSubLeagues);
	}

	public void setLeagueId(int intLeagueId) {
		this.intLeagueId = intLeagueId;
	}

	public int getLeagueId() {
		return intLeagueId;
	}

	/**
	 * Empties both rows and shows the league's name.
	 */
	protected void resetPanel(LeagueBean leagueBean) {
		ltViewTypes.clear();
		ltButtons.clear();
		ltSubButtons.clear();
		llPanelButtons.removeAllViews();
		llSubLeagues.removeAllViews();
		hsvSubLeagues.setVisibility(View.GONE);
		txtLeagueName.setText(leagueBean != null ? leagueBean.strName : "");
	}

	/**
	 * Adds a button that shows the list of intViewType for the league in view.
	 */
	protected void addButton(final int intViewType, String strLabel) {
		CheckedTextView button = (CheckedTextView) layoutInflater.inflate(R.layout.listitem_panelbutton, llPanelButtons, false);
		button.setText(strLabel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(intViewType);
			}
		});
		ltViewTypes.add(intViewType);
		ltButtons.add(button);
		llPanelButtons.addView(button);
	}

	protected void addButton(int intViewType, int intLabelRes) {
		addButton(intViewType, getResources().getString(intLabelRes));
	}

	/**
	 * Adds a label or, when it is null or empty, the text of intLabelRes.
	 */
	protected void addButton(int intViewType, String strLabel, int intLabelRes) {
		if (strLabel == null || strLabel.length() == 0) {
			addButton(intViewType, intLabelRes);
		} else {
			addButton(intViewType, strLabel);
		}
	}

	/**
	 * The four player boards every system offers: scorers, assists, yellow and red cards.
	 */
	protected void addPlayerButtons() {
		addButton(5, R.string.panel_topscorer);
		addButton(8, R.string.panel_topassist);
		addButton(7, R.string.panel_yellowcard);
		addButton(6, R.string.panel_redcard);
	}

	/**
	 * One button a group: it shows the group's list of intViewType.
	 */
	protected void addSubLeagueButtons(List<SubLeagueBean> subLeagueList, final int intViewType) {
		if (subLeagueList == null || subLeagueList.size() == 0) {
			return;
		}
		for (final SubLeagueBean sub : subLeagueList) {
			final CheckedTextView button = (CheckedTextView) layoutInflater.inflate(R.layout.listitem_panelbutton, llSubLeagues, false);
			button.setText(sub.strShortName != null ? sub.strShortName : sub.strName != null ? sub.strName : ("" + sub.intLeagueId));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkButton(intViewType);
					for (CheckedTextView b : ltSubButtons) {
						b.setChecked(b == button);
					}
					parent.pushView(intViewType, sub.intLeagueId);
				}
			});
			ltSubButtons.add(button);
			llSubLeagues.addView(button);
		}
		hsvSubLeagues.setVisibility(View.VISIBLE);
	}

	private void checkButton(int intViewType) {
		for (int i = 0; i < ltButtons.size(); i++) {
			ltButtons.get(i).setChecked(ltViewTypes.get(i) == intViewType);
		}
	}

	/**
	 * Shows the list of intViewType for the whole league; a type this panel has no button for
	 * gives its first button's list.
	 */
	protected void showView(int intViewType) {
		if (ltViewTypes.isEmpty()) {
			return;
		}
		if (!ltViewTypes.contains(intViewType)) {
			intViewType = ltViewTypes.get(0);
		}
		checkButton(intViewType);
		for (CheckedTextView b : ltSubButtons) {
			b.setChecked(false);
		}
		parent.pushView(intViewType);
	}
}
