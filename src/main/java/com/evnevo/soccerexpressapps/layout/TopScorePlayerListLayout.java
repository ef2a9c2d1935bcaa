/*
 * Shows one player board of a league. strType is fixed at construction and picks both the header's
 * value title and the taker that serves the board. Setting a league opens the loading dialog and
 * asks that taker; its callback stores the list and posts showList, or the error dialog, through
 * the activity's handler. showList binds PlayerAdapter or shows the no-data view, and closes the
 * loading dialog either way.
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
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps._AbstractSlideFragmentActivity;
import com.evnevo.soccerexpressapps.beans.PlayerRankingBean;
import com.evnevo.soccerexpressapps.beans.PlayerRankingList;
import com.evnevo.soccerexpressapps.takers.PlayerRankingListTaker;

/**
 * A player board of the league page: top scorers ("score", view type 5), assists ("assist", 8),
 * yellow cards ("yellowcard", 7) or red cards ("redcard", 6), each from its own taker.
 */
public class TopScorePlayerListLayout extends _AbstractLeagueDataLayout {

	LayoutInflater layoutInflater;
	ListView lvRanking;
	View vwMessage;

	/**
	 * Compared only with equals, so a null or unknown type behaves as "score".
	 */
	String strType;
	PlayerRankingList rankingList;

	public TopScorePlayerListLayout(_AbstractSlideFragmentActivity context, ResourceTaker rat, String strType, AttributeSet attrs) {
		super(context, rat, attrs);
		this.strType = strType;

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.addView(layoutInflater.inflate(R.layout.layout_rankinglist, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The header is inflated on its own so its value column can be titled for this board
		// before it goes into the header slot.
		View header = layoutInflater.inflate(R.layout.header_playerranking, null);
		((TextView) header.findViewById(R.id.txtValueTitle)).setText(getValueTitle(strType));
		((ViewGroup) main.findViewById(R.id.llHeader)).addView(header,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lvRanking = (ListView) main.findViewById(R.id.lvRanking);
		vwMessage = main.findViewById(R.id.noDataView);
	}

	public TopScorePlayerListLayout(_AbstractSlideFragmentActivity context, ResourceTaker rat, String strType) {
		this(context, rat, strType, null);
	}

	/**
	 * Example: "yellowcard" gives the yellow-card column title. Null or any unlisted text falls
	 * through to the scorers' title, matching getRankingTaker's fallback.
	 */
	private static int getValueTitle(String strType) {
		if ("assist".equals(strType)) {
			return R.string.rank_col_assist;
		} else if ("yellowcard".equals(strType)) {
			return R.string.rank_col_yellowcard;
		} else if ("redcard".equals(strType)) {
			return R.string.rank_col_redcard;
		}
		return R.string.rank_col_score;
	}

	/**
	 * The taker of this board's type; any other type gets the top scorers, as the taker does.
	 */
	private PlayerRankingListTaker getRankingTaker() {
		// Runs at each load, so the taker is built for the league id that setLeagueId stored just
		// before.
		if ("assist".equals(strType)) {
			return rat.getTopAssistListTaker(intLeagueId);
		} else if ("yellowcard".equals(strType)) {
			return rat.getTopBookingListTaker(intLeagueId);
		} else if ("redcard".equals(strType)) {
			return rat.getTopRedListTaker(intLeagueId);
		}
		return rat.getTopSoccerListTaker(intLeagueId);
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
		return getRankingTaker().getData(new BasicCallBack<PlayerRankingList>() {
			@Override
			public void recivedData(PlayerRankingList data) {
				// Stored before posting so that showList, which runs later on the handler, reads
				// this result; a null result leads to the no-data view.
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
					Log.d(this.getClass().getName(), "PlayerRankingList fail", ex);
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
	 * An empty or missing board shows the no-data message in place of the list.
	 */
	void showList() {
		// A board with no rows, or no list at all, hides the list view rather than showing an
		// empty adapter.
		if (rankingList != null && rankingList.size() > 0) {
			vwMessage.setVisibility(View.GONE);
			lvRanking.setVisibility(View.VISIBLE);
			lvRanking.setAdapter(new PlayerAdapter(rankingList));
		} else {
			lvRanking.setVisibility(View.GONE);
			vwMessage.setVisibility(View.VISIBLE);
		}
		ctx.dismissLoading();
	}

	@Override
	public void onChangeViewOut() {
		// Detaches the rows when this board leaves the screen, posted through the handler like the
		// other view changes.
		ctx._Handler.post(new Runnable() {
			@Override
			public void run() {
				lvRanking.setAdapter(null);
			}
		});
	}

	/**
	 * A board has no previous or next page.
	 */
	@Override
	public void onMenuNext() {
	}

	@Override
	public void onMenuPrev() {
	}

	class PlayerAdapter extends BaseAdapter {
		PlayerRankingList list;

		PlayerAdapter(PlayerRankingList list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public PlayerRankingBean getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Inflated only when the list has no row to recycle. All four fields are set
				// below, so a reused row shows nothing of the previous player.
				row = layoutInflater.inflate(R.layout.listitem_playerranking, parent, false);
			}
			// The "" + prefix turns rank and value into text, since setText with a bare int would
			// read it as a string resource id. The value column's header was titled by
			// getValueTitle for this board's type.
			PlayerRankingBean bean = getItem(position);
			((TextView) row.findViewById(R.id.txtRank)).setText("" + bean.intRank);
			((TextView) row.findViewById(R.id.txtPlayer)).setText(bean.strPlayer);
			((TextView) row.findViewById(R.id.txtTeam)).setText(bean.strTeam);
			((TextView) row.findViewById(R.id.txtValue)).setText("" + bean.intValue);
			return row;
		}
	}
}
