/*
 * Shows one league's matches for a single date inside a sliding activity, with prev/next controls
 * that step between dates. Setting a league id clears the list and starts two asynchronous fetches
 * through the resource taker: the league list, and the match list for that league and date. Each
 * success callback flips a flag and calls checkCompleted, which renders only once both fetches
 * have arrived and a match list exists. Rendering is posted to the activity's handler; it sets the
 * date arrows and either fills the ListView with a MatchItemAdapter or shows the no-data view, and
 * tapping a row opens MatchDetailActivity for that match.
 */
package com.evnevo.soccerexpressapps.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.MatchDetailActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps._AbstractSlideFragmentActivity;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.MatchBean;
import com.evnevo.soccerexpressapps.beans.MatchList;
import com.evnevo.soccerexpressapps.takers.MatchFullListTaker;
import com.evnevo.soccerexpressapps.takers.MatchListKeyBean;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

public class MatchListLayout extends _AbstractLeagueDataLayout {

	private Handler _handler = new Handler();

	/**
	 * Slot 0 tracks the league-list fetch and slot 1 the match-list fetch; each holds getData's
	 * return value until that fetch's callback clears it. Slot 2 has no fetch behind it.
	 */
	private boolean[] isCalling = { false, false, false };
	/**
	 * Slot 2 starts true, so checkCompleted in effect waits only on slots 0 and 1.
	 */
	private boolean[] isCalled = { false, false, true };
	
	LeagueList leagueList = null;

	LayoutInflater layoutInflater;

	TextView txtDate;
	TextView txtPrevDate;
	TextView txtNextDate;

	ListView lvMatch;

	View vwMessage;
	TextView txtNoData;
	
	MatchFullListTaker matchFullListTaker;

	/**
	 * Latest list delivered for the current league and date. Its prev/next dates drive the arrow
	 * buttons, and onMenuNext and onMenuPrev do nothing while it is null.
	 */
	MatchList matchList;

	public MatchListLayout(final _AbstractSlideFragmentActivity context,
			ResourceTaker rat, AttributeSet attrs) {
		super(context, rat, attrs);

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.addView(layoutInflater.inflate(R.layout.layout_oldmatchlist, null));

		txtDate = (TextView) main.findViewById(R.id.dateTextView);
		
		txtPrevDate = (TextView) main.findViewById(R.id.prevDateTextView);
		txtNextDate = (TextView) main.findViewById(R.id.nextDateTextView);

		txtPrevDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuPrev();
			}
		});
		txtNextDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuNext();
			}
		});

		lvMatch = (ListView) main.findViewById(R.id.scrollContentListView);
		vwMessage = main.findViewById(R.id.noDataView);
		// The no-data view starts hidden; checkCompleted swaps it with the list when a date has no
		// matches.
		vwMessage.setVisibility(View.GONE);
		txtNoData = (TextView) main.findViewById(R.id.noDataMessage);
	}

	public MatchListLayout(_AbstractSlideFragmentActivity context,
			ResourceTaker rat) {
		this(context, rat, null);
	}
	
	@Override
	public void onChangeViewOut() {
		// Posted to the activity handler so the adapter and click listener are detached on the UI
		// thread when this page leaves view.
		ctx._Handler.post(new Runnable() {
			@Override
			public void run() {
				lvMatch.setAdapter(null);
				lvMatch.setOnItemClickListener(null);
			}
		});
	}
 
	// implements _AbstractLeagueDataLayout
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);

		MatchListKeyBean keyBean = new MatchListKeyBean("" + intLeagueId);

		// Must be set before initData runs, because getTargetDateMatchList calls this taker
		// directly.
		matchFullListTaker = rat.getMatchFullListTaker();
		
		// The loading dialog stays up until checkCompleted renders a list or the user cancels an
		// error dialog.
		ctx.showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);
		// The previous league's rows are cleared at once, so they don't stay visible while the new
		// fetch runs.
		ctx._Handler.post(new Runnable() {
			
			@Override
			public void run() {
				lvMatch.setAdapter(null);
				lvMatch.setOnItemClickListener(null);
			}
		});
		
		initData();
	}

	protected boolean initData() {

		// The first request carries no target date in its key; the header then shows whatever
		// strReqDate the reply carries.
		getTargetDateMatchList(null);
		return true;
	}

	protected boolean getTargetDateMatchList(String strTargetDate) {
		
		// Fresh arrays for each round, so done-flags left from an earlier league or date can't
		// satisfy checkCompleted.
		isCalling = new boolean[] { false, false, false };
		isCalled = new boolean[] { false, false, true };
		
		// getData's boolean return is kept as the in-progress flag; the callback then clears it
		// and marks slot 0 done.
		isCalling[0] = rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList> () {			
			@Override
			public void recivedData(LeagueList data) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "LeagueList got");
				leagueList = data;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "LeagueList fail", ex);

				// Picks the message by exception type and falls back to the unknown-error text.
				// Timeouts and other socket errors share the timeout text, and an unknown host
				// shows the no-network text.
				String strMessage = ctx.getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException){
					strMessage = ctx.getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof UnknownHostException) {
					strMessage = ctx.getResources().getString(R.string.error_no_network);
				}
				else if (ex instanceof SocketException) {
					strMessage = ctx.getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof HttpHostConnectException) {
					strMessage = ctx.getResources().getString(R.string.error_server_maintain);
				}
				// Cancelling the error dialog is what closes the loading dialog after a failed
				// fetch. The done-flag stays false, so nothing renders for this round.
				ctx.showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ctx.dismissLoading();
					}
				});
			}
		});
		
		// The key combines the league id with the requested date; the second argument is left
		// null.
		MatchListKeyBean keyBean = new MatchListKeyBean("" + intLeagueId, null, strTargetDate);
				
		isCalling[1] = matchFullListTaker.getData(keyBean, new BasicCallBack<MatchList>() {			
			@Override
			public void recivedData(MatchList data) {
				matchList = data;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "LeagueList fail", ex);

				String strMessage = ctx.getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException){
					strMessage = ctx.getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof UnknownHostException) {
					strMessage = ctx.getResources().getString(R.string.error_no_network);
				}
				else if (ex instanceof SocketException) {
					strMessage = ctx.getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof HttpHostConnectException) {
					strMessage = ctx.getResources().getString(R.string.error_server_maintain);
				}
				// Same handling as the league-list failure: cancelling the error dismisses the
				// loading dialog.
				ctx.showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ctx.dismissLoading();
					}
				});
			}
		});
		
		return true;
	}

	private void checkCompleted(){

		// Both fetches must have returned. A null match list leaves the screen and the loading
		// dialog as they are.
		if (isCalled[0] && isCalled[1] && isCalled[2]) {
			if (matchList != null) {
				// View changes are posted to the activity handler because the callbacks that reach
				// here are not tied to the UI thread.
				ctx._Handler.post(new Runnable() {
					public void run() {
						// show/hide prev/next buttons.
						if (matchList.strPrevDate != null
								&& !matchList.strPrevDate.equals("")) {
							txtPrevDate.setVisibility(View.VISIBLE);
						} else {
							txtPrevDate.setVisibility(View.GONE);
						}
						if (matchList.strNextDate != null
								&& !matchList.strNextDate.equals("")) {
							txtNextDate.setVisibility(View.VISIBLE);
						} else {
							txtNextDate.setVisibility(View.GONE);
						}

						txtDate.setText(matchList.strReqDate);
						// An empty list shows the no-data message in place of the list, beside its
						// own date. Both branches dismiss the loading dialog.
						if (matchList.size() > 0) {
							vwMessage.setVisibility(View.GONE);
							lvMatch.setVisibility(View.VISIBLE);

							// A new adapter is built for each render and holds this reply's list,
							// so later changes to the matchList field don't alter rows already
							// shown. It is also set as the item-click listener, but its
							// onItemClick body is empty.
							MatchItemAdapter ma = new MatchItemAdapter(matchList);
							lvMatch.setAdapter(ma);
							lvMatch.setOnItemClickListener(ma);
							
							ctx.dismissLoading();
						} else {
							lvMatch.setVisibility(View.GONE);
							txtNoData.setText(R.string.nodata);
							vwMessage.setVisibility(View.VISIBLE);
							ctx.dismissLoading();
						}

					}
				});
			}
		}
	}
	
	/**
	 * Acts only once a list has loaded, and requests the list's next date. A tap reaches it only
	 * while that date is non-empty, because checkCompleted hides the arrow otherwise.
	 */
	public void onMenuNext() {
		if (matchList != null) {
			ctx.showLoading(
					getResources().getString(R.string.loading_win_title),
					getResources().getString(
							R.string.loading_msg_downloadserver),
					null);
			getTargetDateMatchList(matchList.strNextDate);
		}
	}

	/**
	 * Mirror of onMenuNext, using strPrevDate and the prev arrow.
	 */
	public void onMenuPrev() {
		if (matchList != null) {
			ctx.showLoading(
					getResources().getString(R.string.loading_win_title),
					getResources().getString(
							R.string.loading_msg_downloadserver),
					null);
			getTargetDateMatchList(matchList.strPrevDate);
		}
	}

	/**
	 * Binds each MatchBean to a score row. All its listener methods have empty bodies, so taps are
	 * handled by the click listener that getView sets on each row.
	 */
	public class MatchItemAdapter extends BaseAdapter implements
			AdapterView.OnItemSelectedListener,
			AdapterView.OnItemLongClickListener,
			AdapterView.OnItemClickListener {

		/**
		 * Keeps its own reference to the list it was built with, shadowing the outer matchList
		 * field.
		 */
		MatchList matchList = null;

		public MatchItemAdapter(MatchList matchList) {
			this.matchList = matchList;
		}

		public int getCount() {
			return matchList.size();
		}

		/**
		 * Returns the position itself rather than the MatchBean; getView reads the bean from
		 * matchList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			return false;
		}


		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused without re-inflating, so every widget below is set on each
			// bind, not just when the row is first inflated.
			View row = convertView;
			if (row == null) {
				row = layoutInflater.inflate(R.layout.listitem_match_v1, null);
			}

			final MatchBean matchBean = matchList.get(position);

			TextView txtTeamA = (TextView) row.findViewById(R.id.txtTeamA);
			TextView txtTeamB = (TextView) row.findViewById(R.id.txtTeamB);
			
			View txtLikeBar = (View) row.findViewById(R.id.txtLikeBar);
			TextView txtLeftLikeBar = (TextView) row.findViewById(R.id.txtLeftLikeBar);
			TextView txtRightLikeBar = (TextView) row.findViewById(R.id.txtRightLikeBar);
			
			ImageView btnLeftLike = (ImageView) row.findViewById(R.id.btnLeftLike);
			TextView txtLeftLike = (TextView) row.findViewById(R.id.txtLeftLike);

			ImageView btnRightLike = (ImageView) row.findViewById(R.id.btnRightLike);
			TextView txtRightLike = (TextView) row.findViewById(R.id.txtRightLike);

			View llChallenge = (View) row.findViewById(R.id.llChallenge_V3);
			ImageView btnAdd = (ImageView) row.findViewById(R.id.btnAdd);
			View btnChallenge = (View) row.findViewById(R.id.btnChallenge);

			View llScore = (View) row.findViewById(R.id.llScore);
			TextView txtTeamAScore = (TextView) row.findViewById(R.id.txtTeamAScore);
			TextView txtTeamBScore = (TextView) row.findViewById(R.id.txtTeamBScore);

			ImageView imgLiveGrow = (ImageView) row.findViewById(R.id.imgLiveGrow);

			TextView txtMatchLeagueTime = (TextView) row.findViewById(R.id.txtMatchLeagueDate);

			// The row layout also carries like and challenge widgets; these are hidden and the
			// score block is shown, which gives a score-only row.
			llChallenge.setVisibility(View.GONE);
			btnLeftLike.setVisibility(View.GONE);
			txtLeftLike.setVisibility(View.GONE);
			btnRightLike.setVisibility(View.GONE);
			txtRightLike.setVisibility(View.GONE);
			txtLikeBar.setVisibility(View.GONE);
			llScore.setVisibility(View.VISIBLE);

			txtTeamA.setText(matchBean.strTeamA);
			txtTeamB.setText(matchBean.strTeamB);

			// The date and timing are joined with a bar: if strDate is A and strTiming is B, the
			// label reads "A | B".
			String strLeagueAndTime = matchBean.strDate
					+ " | " + matchBean.strTiming;
			txtMatchLeagueTime.setText(strLeagueAndTime);
				
			txtTeamAScore.setText(matchBean.strScoreA);
			txtTeamBScore.setText(matchBean.strScoreB);
				
			// The listener is replaced on every bind, so a recycled row opens the match now at its
			// position. matchBean is final so this listener can capture it.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx._self, MatchDetailActivity.class);
					// The match id travels under the EXTRA_MATCHID key, and the receiving activity
					// must read it with the same key.
					intent.putExtra("EXTRA_MATCHID", matchBean.intMatchId);
					ctx.startActivity(intent);
				}
			});
			
			return row;
		}

	}

}
