/*
 * Shows a league table as a list. Setting a league opens the loading dialog and asks a taker for
 * the table; its callback stores the result and posts showList, or the error dialog, through the
 * activity's handler. showList then binds the rows through RankingAdapter or shows the no-data
 * view, and closes the loading dialog either way. Subclasses change only getRankingTaker, so the
 * home and away tables share this flow and these views.
 */
package com.evnevo.soccerexpressapps.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps._AbstractSlideFragmentActivity;
import com.evnevo.soccerexpressapps.beans.TeamRankingBean;
import com.evnevo.soccerexpressapps.beans.TeamRankingList;

/**
 * The league table of the league page (view type 4): rank, team, played, won, drawn, lost, goals
 * and points, from teamranking.api. The home and away tables extend it with their own taker.
 */
public class TeamRankingListLayout extends _AbstractLeagueDataLayout {

	LayoutInflater layoutInflater;
	ListView lvRanking;
	View vwMessage;

	/**
	 * Holds whatever the callback last received, so a null result leads to the no-data view.
	 */
	TeamRankingList rankingList;

	public TeamRankingListLayout(_AbstractSlideFragmentActivity context, ResourceTaker rat, AttributeSet attrs) {
		super(context, rat, attrs);

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list layout is added first because main is this view, and the header slot and the
		// list are looked up inside it below.
		this.addView(layoutInflater.inflate(R.layout.layout_rankinglist, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup) main.findViewById(R.id.llHeader)).addView(layoutInflater.inflate(R.layout.header_teamranking, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lvRanking = (ListView) main.findViewById(R.id.lvRanking);
		vwMessage = main.findViewById(R.id.noDataView);
	}

	public TeamRankingListLayout(_AbstractSlideFragmentActivity context, ResourceTaker rat) {
		this(context, rat, null);
	}

	/**
	 * The taker of this table for the league.
	 */
	protected _AbstractHTTPTaker<TeamRankingList> getRankingTaker(int intLeagueId) {
		return rat.getTeamRankingListTaker(intLeagueId);
	}

	@Override
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		// The dialog opened here is closed by showList, or by cancelling the error dialog when the
		// load fails.
		ctx.showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		initData();
	}

	@Override
	protected boolean initData() {
		return getRankingTaker(intLeagueId).getData(new BasicCallBack<TeamRankingList>() {
			@Override
			public void recivedData(TeamRankingList data) {
				// Stored before posting so that showList, which runs later on the handler, reads
				// this result.
				rankingList = data;
				ctx._Handler.post(new Runnable() {
					@Override
					public void run() {
						showList();
					}
				});
			}

			@Override
			public void onFail(final Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "TeamRankingList fail", ex);
				ctx._Handler.post(new Runnable() {
					@Override
					public void run() {
						showLoadError(ex);
					}
				});
			}
		});
	}

	/**
	 * An empty or missing table shows the no-data message in place of the list.
	 */
	void showList() {
		// Example: a reply with no items/item builds an empty TeamRankingList, so a size of 0
		// hides the list and shows the message.
		if (rankingList != null && rankingList.size() > 0) {
			vwMessage.setVisibility(View.GONE);
			lvRanking.setVisibility(View.VISIBLE);
			lvRanking.setAdapter(new RankingAdapter(rankingList));
		} else {
			lvRanking.setVisibility(View.GONE);
			vwMessage.setVisibility(View.VISIBLE);
		}
		ctx.dismissLoading();
	}

	@Override
	public void onChangeViewOut() {
		// Detaches the rows when this view leaves the screen, posted through the handler like the
		// other view changes.
		ctx._Handler.post(new Runnable() {
			@Override
			public void run() {
				lvRanking.setAdapter(null);
			}
		});
	}

	/**
	 * A table has no previous or next page.
	 */
	@Override
	public void onMenuNext() {
	}

	@Override
	public void onMenuPrev() {
	}

	class RankingAdapter extends BaseAdapter {
		TeamRankingList list;

		RankingAdapter(TeamRankingList list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public TeamRankingBean getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// A row is inflated only when the list has none to recycle. Every field is set
				// below, so a reused row keeps none of its old values.
				row = layoutInflater.inflate(R.layout.listitem_teamranking, parent, false);
			}
			// The "" + prefix turns each number into text, since setText with a bare int would
			// read it as a string resource id. Goals read for:against; for example, 12 scored and
			// 5 conceded show as "12:5".
			TeamRankingBean bean = getItem(position);
			((TextView) row.findViewById(R.id.txtRank)).setText("" + bean.intRank);
			((TextView) row.findViewById(R.id.txtTeam)).setText(bean.strTeam);
			((TextView) row.findViewById(R.id.txtPlayed)).setText("" + bean.intPlayed);
			((TextView) row.findViewById(R.id.txtWin)).setText("" + bean.intWin);
			((TextView) row.findViewById(R.id.txtDraw)).setText("" + bean.intDraw);
			((TextView) row.findViewById(R.id.txtLose)).setText("" + bean.intLose);
			((TextView) row.findViewById(R.id.txtGoal)).setText(bean.intGoalFor + ":" + bean.intGoalAgainst);
			((TextView) row.findViewById(R.id.txtPoints)).setText("" + bean.intPoints);
			return row;
		}
	}
}
