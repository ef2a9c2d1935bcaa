/*
 * Shows one league's matches for one stage in a list, with previous and next controls that move
 * between stages and between the two legs of a stage. Every request goes through
 * getTargetStageMatchList, which asks the round match list taker for data through callbacks; for
 * league id 0 it also asks the league list taker. Each request takes a new sequence number, so
 * late answers to older requests are dropped. A successful answer is stored in matchList, and a
 * posted runnable then sets the arrow visibility, the title from stageTitle and a fresh
 * MatchItemAdapter, or shows the no-data message, before dismissing the loading dialog. The
 * navigation handlers read stage ids and intRound from the last matchList to build the next
 * request key.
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
import com.evnevo.soccerexpressapps.beans.RoundMatchList;
import com.evnevo.soccerexpressapps.takers.RoundMatchListTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.http.conn.HttpHostConnectException;

public class RoundMatchListLayout extends _AbstractLeagueDataLayout {
	/**
	 * 值
	 */

	private Handler _handler = new Handler();
	/**
	 * Flags for each data source, set back to these same starting values at the start of every
	 * request.
	 */
	private boolean [] isCalling = { false, false, false };
	private boolean [] isCalled = { false, false, true };
	/**
	 * Incremented for each request; each callback compares the number it captured with this field,
	 * so only the newest request's answers are used. Volatile, so a write made on one thread is
	 * seen by a callback that reads it on another.
	 */
	private volatile int intRequestSeq = 0;
	/**
	 * Last list received; the navigation handlers and stageTitle read stage ids, intRound and the
	 * stage name from it. A new request does not clear it, so it keeps the previous stage until
	 * the new answer arrives.
	 */
	RoundMatchList matchList = null;
	LeagueList leagueList = null;
	RoundMatchListTaker matchResultListTaker = null;
	/**
	 * Leg of the shown stage, copied from matchList: 1 or 2 selects the first or second leg, and
	 * it is -1 until data arrives. It decides both which arrows are visible and whether navigation
	 * stays inside the current stage.
	 */
	int intRound = -1;

	/**
	 * view
	 */
	LayoutInflater layoutInflater;
	TextView txtDate;
	TextView txtPrevDate;
	TextView txtNextDate;

	ListView lvMatch;
	View vwMessage;
	TextView txtNoData;

	/**
	 * 建構子
	 * @param context Activity
	 * @param rat ResourceTaker
	 * @param attrs 
	 */
	public RoundMatchListLayout(
			_AbstractSlideFragmentActivity context,
			ResourceTaker rat,
			AttributeSet attrs) {
		super(context, rat, attrs);

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addView(layoutInflater.inflate(R.layout.layout_oldmatchlist, null));
		txtDate = (TextView) main.findViewById(R.id.dateTextView);
		txtPrevDate = (TextView) main.findViewById(R.id.prevDateTextView);
		txtNextDate = (TextView) main.findViewById(R.id.nextDateTextView);

		// The arrows only start requests; onMenuPrev and onMenuNext do nothing until a first list
		// has arrived.
		txtPrevDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuPrev();
			}
		});

		txtNextDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuNext();
			}
		});

		lvMatch = (ListView) main.findViewById(R.id.scrollContentListView);
		vwMessage = main.findViewById(R.id.noDataView);
		// The no-data panel stays hidden until an answer with zero matches arrives.
		vwMessage.setVisibility(View.GONE);
		txtNoData = (TextView) main.findViewById(R.id.noDataMessage);
		
	}

	/**
	 * 建構子
	 * @param context Activity
	 * @param rat ResourceTaker
	 */
	public RoundMatchListLayout(
			_AbstractSlideFragmentActivity context,
			ResourceTaker rat) {
		this(context, rat, null);
	}
	
	/**
	 * Called when this layout leaves the screen. Detaching the adapter and click listener on the
	 * activity handler stops the list from showing or reacting to the old rows.
	 */
	public void onChangeViewOut() {
		ctx._Handler.post(new Runnable() {
			@Override
			public void run() {
				lvMatch.setAdapter(null);
				lvMatch.setOnItemClickListener(null);
			}
		});		
	}
	
	public void setLeagueId(int intLeagueId) {
		super.setLeagueId(intLeagueId);
		// Kept in matchResultListTaker; getTargetStageMatchList asks rat again for the taker of
		// the current intLeagueId rather than reading this field.
		matchResultListTaker = rat.getRoundMatchListTaker(intLeagueId);
		// The loading dialog stays up until a callback dismisses it, either after rendering or
		// when the error dialog is cancelled.
		ctx.showLoading(
				getResources().getString(R.string.loading_win_title), 
				getResources().getString(R.string.loading_msg_downloadserver), null);
		// Old rows are cleared on the activity handler before the new request starts, so the
		// previous league's matches are not shown while loading.
		ctx._Handler.post(new Runnable() {
			@Override
			public void run() {
				lvMatch.setAdapter(null);
				lvMatch.setOnItemClickListener(null);
			}
		});
		// initData asks for the default stage by passing a null key.
		initData();
	}
	
	/**
	 * 初始化
	 */
	protected boolean initData() {
		getTargetStageMatchList(null);
		return true;
	}
	
	/**
	 * 取得指定階段的比賽資料
	 * @param mpTargetDate 階段鍵值 (ORDER, KEG), null 為預設階段
	 * @return
	 */
	protected boolean getTargetStageMatchList(final HashMap<String,String> mpTargetDate) {
		// Flags are rebuilt on every request, and a late callback from an earlier request is
		// ignored by its sequence number. Slot 0 is the league list and slot 1 the round match
		// list. Slot 2 starts true and is never changed here, so only slots 0 and 1 have to
		// arrive.
		final int intSeq = ++intRequestSeq;
		isCalling = new boolean [] {false, false, false};
		isCalled = new boolean [] { false, false, true };
		// League id 0 also needs the league list, so slot 0 waits for that request. For any other
		// league, slot 0 is marked done at once and only the match list is awaited.
		if (intLeagueId == 0) {
			isCalling[0] = rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList>() {
				@Override
				public void recivedData(LeagueList leagueList) {
					// An answer to an older request is dropped so it cannot overwrite the data of
					// the request now in progress.
					if (intSeq != intRequestSeq) {
						return;
					}

					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "LeagueList got");
					}

					RoundMatchListLayout.this.leagueList = leagueList;
					isCalling[0] = false;
					isCalled[0] = true;
					// The league list renders only after the match list has also arrived. If the
					// match list came first, its own callback already drew it, and this draws the
					// same data again.
					if (isCalled[0] && isCalled[1] && isCalled[2] && matchList != null) {
						ctx._Handler.post(new Runnable() {
							@Override
							public void run() {
								if (matchList.size() > 0) {
									intRound = matchList.intRound;
									vwMessage.setVisibility(View.GONE);
									lvMatch.setVisibility(View.VISIBLE);
									// Prev is shown when there is a previous stage id or when leg
									// 2 is shown, because pressing it then returns to leg 1 of
									// this stage. Next mirrors this for leg 1.
									if (((matchList.strPrevStageId != null) && !matchList.strPrevStageId.equals("")) || (intRound == 2)) {
										txtPrevDate.setVisibility(View.VISIBLE);
									} else {
										txtPrevDate.setVisibility(View.GONE);
									}
									if (((matchList.strNextStageId != null) && !matchList.strNextStageId.equals("")) || (intRound == 1)) {
										txtNextDate.setVisibility(View.VISIBLE);
									} else {
										txtNextDate.setVisibility(View.GONE);
									}
									txtDate.setText(stageTitle());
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

				@Override
				public void onFail(Exception ex) {

					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "LeagueList fail", ex);
					}

					// Starts from the generic message and narrows it by exception type.
					// HttpHostConnectException is tested before SocketException because it is a
					// subclass of it through ConnectException; with the order swapped, a server
					// outage would be reported as a timeout.
					String strMessage = ctx.getResources().getString(R.string.error_unknown);
					if (ex instanceof SocketTimeoutException) {
						strMessage = ctx.getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof UnknownHostException) {
						strMessage = ctx.getResources().getString(R.string.error_no_network);
					} else if (ex instanceof HttpHostConnectException) {
						strMessage = ctx.getResources().getString(R.string.error_server_maintain);
					} else if (ex instanceof SocketException) {
						strMessage = ctx.getResources().getString(R.string.error_network_timeout);
					}

					// The loading dialog is dismissed only when the error dialog is cancelled.
					ctx.showError("", strMessage, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							ctx.dismissLoading();
						}
					});					
				}
			});
		} else {
			isCalled[0] = true;
			isCalling[0] = true;
		}

		// The match list request runs for every league. A null key asks for the default stage;
		// otherwise ORDER names the stage and KEG, when present, the leg.
		isCalling[1] = 
				rat.getRoundMatchListTaker(intLeagueId).getData(
						mpTargetDate,
						new BasicCallBack<RoundMatchList>() {
							@Override
							public void recivedData(RoundMatchList roundMatchList) {
								if (intSeq != intRequestSeq) {
									return;
								}

								// Stored before the null check below, so a null answer replaces
								// the previous list and makes the arrow handlers ignore presses.
								matchList = roundMatchList;

								if (_AbstractResourceTaker.ISDEBUG) {
									Log.d(getClass().getName(), "leagueid: " + intLeagueId + " targetDate order: "  + ((mpTargetDate != null) && (mpTargetDate.get("ORDER") != null) ? mpTargetDate.get("ORDER") : "null") + " leg: " + ( (mpTargetDate != null) && (mpTargetDate.get("KEG") != null) ? mpTargetDate.get("KEG") : "null") + " matchList size: " + roundMatchList.size() + "");
								}
								isCalling[1] = false;
								isCalled[1] = true;
								if (matchList != null) {
									// Drawn through _handler rather than ctx._Handler, and posted
									// as soon as the match list arrives without waiting for slot
									// 0.
									_handler.post(new Runnable() {
										@Override
										public void run() {
											// Zero matches shows the no-data panel instead of the
											// list; both branches dismiss the loading dialog.
											if (matchList.size() > 0) {
												intRound = matchList.intRound;
												vwMessage.setVisibility(View.GONE);
												lvMatch.setVisibility(View.VISIBLE);
												if (((matchList.strPrevStageId != null) && !matchList.strPrevStageId.equals("")) || (intRound == 2)) {
													txtPrevDate.setVisibility(View.VISIBLE);
												} else {
													txtPrevDate.setVisibility(View.GONE);
												}
												if (((matchList.strNextStageId != null) && !matchList.strNextStageId.equals("")) || (intRound == 1)) {
													txtNextDate.setVisibility(View.VISIBLE);
												} else {
													txtNextDate.setVisibility(View.GONE);
												}
												// A new adapter is made on every answer, and it is
												// also registered as the list's item click listener.
												txtDate.setText(stageTitle());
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

							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) {
									Log.d(getClass().getName(), "matchList fail", ex);
								}

								// Same exception-to-message mapping as the league list failure
								// above.
								String strMessage = ctx.getResources().getString(R.string.error_unknown);
								if (ex instanceof SocketTimeoutException) {
									strMessage = ctx.getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = ctx.getResources().getString(R.string.error_no_network);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = ctx.getResources().getString(R.string.error_server_maintain);
								} else if (ex instanceof SocketException) {
									strMessage = ctx.getResources().getString(R.string.error_network_timeout);
								}
								ctx.showError("", strMessage, new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										ctx.dismissLoading();
									}
								});					
							}
						});

		// Always returns true; results arrive only through the callbacks.
		return true;
	}

	/**
	 * The stage name, with the leg in brackets while intRound is 1 or 2.
	 */
	private String stageTitle() {
		// Only called from the rendering runnables after matchList has been checked as non-empty.
		// Example: intRound 2 appends the round_two text in brackets to strStage, while any other
		// value, such as -1, leaves strStage as it is.
		String strTitle = matchList.strStage;
		if (intRound == 1) {
			strTitle += "(" + ctx.getResources().getString(R.string.round_one) + ")";
		} else if (intRound == 2) {
			strTitle += "(" + ctx.getResources().getString(R.string.round_two) + ")";
		}
		return strTitle;
	}

	/**
	 * 按下下一階段的事件
	 */
	@Override
	public void onMenuNext() {
		// Without a first list there are no stage ids to navigate from, so the press is ignored.
		if (matchList != null) {
			ctx.showLoading(
					getResources().getString(R.string.loading_win_title),
					getResources().getString(R.string.loading_msg_downloadserver),
					null);
			// On leg 1 the next step is leg 2 of the same stage, so ORDER keeps the current stage
			// id and KEG is set to 2. Otherwise ORDER becomes the next stage id and no KEG is
			// sent.
			if (intRound == 1) {
				HashMap<String,String> mpKey = new HashMap<String,String>();
				mpKey.put("ORDER", matchList.strCurrentStageId);
				mpKey.put("KEG", "2");
				getTargetStageMatchList(mpKey);
			} else {
				HashMap<String,String> mpKey = new HashMap<String,String>();
				mpKey.put("ORDER", matchList.strNextStageId);
				getTargetStageMatchList(mpKey);
			}			
		}
	}
	
	/**
	 * 按下上一階段的事件
	 */
	@Override
	public void onMenuPrev() {
		if (matchList != null) {
			ctx.showLoading(
					getResources().getString(R.string.loading_win_title),
					getResources().getString(R.string.loading_msg_downloadserver),
					null);
			// Mirror of onMenuNext: from leg 2 it goes back to leg 1 of the current stage, and
			// otherwise it requests the previous stage id without a KEG.
			if (intRound == 2) {
				HashMap<String,String> mpKey = new HashMap<String,String>();
				mpKey.put("ORDER", matchList.strCurrentStageId);
				mpKey.put("KEG", "1");
				getTargetStageMatchList(mpKey);
			} else {
				HashMap<String,String> mpKey = new HashMap<String,String>();
				mpKey.put("ORDER", matchList.strPrevStageId);
				getTargetStageMatchList(mpKey);
			}
		}
	}

	/**
	 * 取得比賽結果LIST之後的事件
	 */
	public class MatchCallBack implements BasicCallBack<RoundMatchList> {

		@Override
		public void recivedData(RoundMatchList roundMatchList) {
			// Unlike the request callbacks, this one has no sequence check and never reads
			// intRound, so the title is strStage alone and the arrows follow only the stage ids.
			matchList = roundMatchList;

			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "matchList size: " + matchList.size());

			// It always fills the list, even with zero matches, and never touches the no-data
			// panel.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if ((matchList.strPrevStageId != null) && !matchList.strPrevStageId.equals("")) {
						txtPrevDate.setVisibility(View.VISIBLE);
					} else {
						txtPrevDate.setVisibility(View.GONE);
					}
					if ((matchList.strNextStageId != null) && !matchList.strNextStageId.equals("")) {
						txtNextDate.setVisibility(View.VISIBLE);
					} else {
						txtNextDate.setVisibility(View.GONE);
					}
					txtDate.setText(matchList.strStage);

					MatchItemAdapter ma = new MatchItemAdapter(matchList);
					lvMatch.setAdapter(ma);
					lvMatch.setOnItemClickListener(ma);
					ctx.dismissLoading();
				}
			});

		}

		@Override
		public void onFail(Exception ex) {
			// On failure it empties the list and dismisses loading without showing an error.
			lvMatch.setAdapter(null);
			lvMatch.setOnItemClickListener(null);
			ctx.dismissLoading();
		}
	}
	/**
	 * 比賽列表的Adapter
	 */
	public class MatchItemAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener,
	AdapterView.OnItemLongClickListener,
	AdapterView.OnItemClickListener {
		/**
		 * Kept per adapter, so a later change of the outer matchList does not alter the rows of an
		 * adapter already set on the list.
		 */
		RoundMatchList matchList = null;

		public MatchItemAdapter(RoundMatchList mMatchList) {
			matchList = mMatchList;
		}

		@Override
		public int getCount() {
			return matchList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the MatchBean; rows read their bean from matchList
			// in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Return a match item view to caller so it can be shown, if convertView
			// is available, populate that; if not, inflate a new row item

			View rowSpan = convertView;
			// A recycled row still holds the texts and listener of its previous match. Every field
			// used below is set again, so nothing from that match shows in this row.
			if (rowSpan == null) {
				rowSpan = layoutInflater.inflate(R.layout.listitem_match, null);	
			}

			final MatchBean matchBean = matchList.get(position);

			TextView txtTeamA = (TextView) rowSpan.findViewById(R.id.txtTeamA);
			TextView txtTeamB = (TextView) rowSpan.findViewById(R.id.txtTeamB);

			View txtLikeBar = rowSpan.findViewById(R.id.txtLikeBar);
			TextView txtLeftLikeBar = (TextView) rowSpan.findViewById(R.id.txtLeftLikeBar);
			TextView txtRightLikeBar = (TextView) rowSpan.findViewById(R.id.txtRightLikeBar);

			ImageView btnLeftLike = (ImageView)  rowSpan.findViewById(R.id.btnLeftLike);
			TextView txtLeftLike = (TextView) rowSpan.findViewById(R.id.txtLeftLike);
			ImageView btnRightLike = (ImageView)  rowSpan.findViewById(R.id.btnRightLike);
			TextView txtRightLike = (TextView) rowSpan.findViewById(R.id.txtRightLike);

			TextView txtMatchLeagueTime = (TextView) rowSpan.findViewById(R.id.txtMatchLeagueDate);
			View llChallenge = rowSpan.findViewById(R.id.llChallenge);

			ImageView btnAdd = (ImageView) rowSpan.findViewById(R.id.btnAdd);
			View btnChallenge = rowSpan.findViewById(R.id.btnChallenge);

			View llScore = rowSpan.findViewById(R.id.llScore);
			TextView txtTeamAScore = (TextView) rowSpan.findViewById(R.id.txtTeamAScore);
			TextView txtTeamBScore = (TextView) rowSpan.findViewById(R.id.txtTeamBScore);

			ImageView imgLiveGrow = (ImageView) rowSpan.findViewById(R.id.imgLiveGrow);

			// Challenge and like controls are always hidden and the score block shown. They are
			// reset on every call because the row may be recycled.
			llChallenge.setVisibility(View.GONE);
			btnLeftLike.setVisibility(View.GONE);
			txtLeftLike.setVisibility(View.GONE);
			btnRightLike.setVisibility(View.GONE);
			txtRightLike.setVisibility(View.GONE);
			txtLikeBar.setVisibility(View.GONE);
			llScore.setVisibility(View.VISIBLE);

			txtTeamA.setText(matchBean.strTeamA);
			txtTeamB.setText(matchBean.strTeamB);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = "";
			try {
				strDate =  sdf.format(matchBean.dtDate);
			} catch (Exception ex) {

			}
			if (strDate.equals("")) {
			}

			// Keeps the first ten characters of strDate, the same length as the yyyy-MM-dd pattern
			// above. A shorter or null strDate throws here.
			strDate = matchBean.strDate.substring(0, 10);
			String strLeagueAndTime = strDate + " | " + matchBean.strTiming;

			txtMatchLeagueTime.setText(strLeagueAndTime);
			txtTeamAScore.setText(matchBean.strScoreA);
			txtTeamBScore.setText(matchBean.strScoreB);

			// Taps are handled by this listener on the row, which opens MatchDetailActivity with
			// the match id under EXTRA_MATCHID. It is set again on every call so that a recycled
			// row opens its current match.
			rowSpan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx._self, MatchDetailActivity.class);
					intent.putExtra("EXTRA_MATCHID", matchBean.intMatchId);
					ctx.startActivity(intent);
				}
			});
			return rowSpan;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

		}


		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
				long id) {
			return false;
		}      

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		/**
		 * Left empty; the row's own click listener takes the tap.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
}
