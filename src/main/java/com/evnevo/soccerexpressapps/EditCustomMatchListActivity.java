/*
 * Shows the user's custom match list and lets them remove one match or all matches, toggle a
 * match's selection and open a match's details. onCreate builds the views, then initialData
 * requests the list through the custom match list taker. On success, checkCompleted marks every
 * loaded match as selected, installs a MatchListAdaptor over the same matchList and starts
 * initExtraData. initExtraData sends like requests in batches of at most ten new match ids, two
 * requests per batch; checkExtraCompleted merges both answers into maps keyed by match id,
 * refreshes the rows and asks for the next batch. The callbacks share progress through small
 * boolean arrays, and every deletion goes through deleteMatch, which edits matchList and
 * ltSelectMatchIdList locally once the server call succeeds.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.MatchBean;
import com.evnevo.soccerexpressapps.beans.MatchList;
import com.evnevo.soccerexpressapps.beans.SelectedMatchBean;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserListBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserListResponse;
import com.evnevo.soccerexpressapps.takers.SelectedMatchKeyBean;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCustomMatchListActivity extends _AbstractADSlideMenuActivity
		implements _InterfaceActivity {

	/**
	 * Bound in buildLayout; the error view, its texts and the retry button are only changed
	 * through showErrorMessage and hideErrorMessage.
	 */
	ListView lvMatches;
	View llErrorView;
	TextView txtErrorTitle, txtErrorDesc;
	Button btnErrorRetry;

	private LayoutInflater inflater;

	/**
	 * Flags are one-element arrays so the anonymous callbacks can change them; index 0 tracks the
	 * custom match list request.
	 */
	boolean[] isCalling = new boolean[] { false };
	boolean[] isCalled = new boolean[] { false };

	/**
	 * Index 0 tracks getYouLikeByMatchIDs and index 1 tracks getUserLikeByMatchIDs for the current
	 * batch; checkExtraCompleted only proceeds when both isExtraCalled entries are true.
	 */
	boolean[] isExtraCalling = new boolean[] { false, false };
	boolean[] isExtraCalled = new boolean[] { false, false };

	/**
	 * Match ids as decimal strings, the key form used everywhere here. It is filled from matchList
	 * in checkCompleted, replaced by the server's list after an add or del from a row, and shrunk
	 * by deleteMatch; it decides whether Delete all does anything and which add icon a row shows.
	 */
	List<String> ltSelectMatchIdList = new ArrayList<String>();

	/**
	 * The adapter is given this same MatchList object, so removals made here in deleteMatch show
	 * up in the adapter.
	 */
	MatchList matchList;
	SelectedMatchList selectedMatchList;
	MatchLikedListResponse matchLikedListResp;
	MatchRelatedUserListResponse matchRelatedUserListResp;

	/**
	 * Both maps are keyed by match id string; checkExtraCompleted fills them batch by batch, and
	 * getView also copies the app-wide user-liked map into mpMatchLikedBean.
	 */
	Map<String, MatchLikedBean> mpMatchLikedBean = new HashMap<String, MatchLikedBean>();
	Map<String, ArrayList<MatchRelatedUserBean>> mpMatchRelatedUserLikedList = new HashMap<String, ArrayList<MatchRelatedUserBean>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout has to be built before initialData, because its callbacks and the error path
		// reach lvMatches and the error views.
		super.onCreate(savedInstanceState);
		this.inflater = getLayoutInflater();
		buildLayout();
		initialData();
		// is this activity with AD please call initalADData(); when finish
		// adaptor and you want to show AD
		initalADData();
	}

	@Override
	public void buildLayout() {
		super.setContentView(R.layout.activity_editcustommatch);
		lvMatches = (ListView) findViewById(R.id.lvMatches);
		llErrorView = findViewById(R.id.llErrorView);
		txtErrorTitle = (TextView) findViewById(R.id.txtErrorTitle);
		txtErrorDesc = (TextView) findViewById(R.id.txtErrorDesc);
		btnErrorRetry = (Button) findViewById(R.id.btnErrorRetry);

		findViewById(R.id.btnCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.btnDeleteAll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (rat.ISDEBUG)
							Log.d(getClass().getName(),
									"click delete all/selectedMatchList!=null && selectedMatchList.size() > 0: "
											+ (ltSelectMatchIdList != null && ltSelectMatchIdList
													.size() > 0));
						// The confirmation only appears when at least one id is selected; with an
						// empty list the tap does nothing.
						if (ltSelectMatchIdList != null
								&& ltSelectMatchIdList.size() > 0) {
							AlertDialog.Builder ab = new AlertDialog.Builder(
									_self);
							ab.setMessage(getResources().getString(
									R.string.custom_match_confirm_delall));
							ab.setPositiveButton(R.string.btnConfirm2,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A snapshot is passed so deleteMatch works on a list
											// separate from ltSelectMatchIdList, which deleteMatch
											// later edits with removeAll and which a row's add
											// button can replace.
											List<String> matchIdList = new ArrayList<String>();

											for (String matchid : ltSelectMatchIdList) {
												matchIdList.add(matchid);
											}

											deleteMatch(matchIdList);
										}
									});
							ab.setNegativeButton(R.string.btnCancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							ab.show();
						}
					}
				});
	}

	@Override
	public void initialData() {
		// Both flags are reset first because Retry calls initialData again on the same activity.
		isCalled[0] = isCalling[0] = false;
		showLoading(R.string.loading, R.string.loading_msg_downloadserver,
				null);
		// isCalling[0] takes whatever getData returns; the success callback sets it back to false
		// and marks the request as done.
		isCalling[0] = rat.getCustomMatchListTaker().getData(null,
				new BasicCallBack<MatchList>() {

					@Override
					public void recivedData(MatchList result) {
						matchList = result;
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						// The error view with Retry replaces the list, as in the match list.
						String strMessage = getResources().getString(R.string.error_unknown);
						// Socket timeouts and socket errors choose the timeout message, an unknown
						// host chooses the no-network message, and any other exception keeps the
						// unknown-error text.
						if (ex instanceof java.net.SocketTimeoutException || ex instanceof java.net.SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof java.net.UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						}
						dismissLoading();
						// The empty title makes showErrorMessage hide the title view. Retry hides
						// the error view and runs initialData again, which shows the loading
						// dialog anew.
						showErrorMessage("", strMessage, getResources().getString(R.string.btnRetry),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										hideErrorMessage();
										initialData();
									}
								});
					}
				});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.editcustommatch, menu);
	}

	@Override
	public void checkCompleted() {
		// Nothing happens until the list request has answered. With a null or empty list no
		// adapter is set, and initExtraData then returns without sending any request.
		if (isCalled[0]) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					showLoading(getResources().getString(
							R.string.loading_win_title), getResources()
							.getString(R.string.loading_msg_process), null);
					if (matchList != null && matchList.size() > 0) {

						if (matchList != null && matchList.size() > 0) {
							// Each loaded match id is added once, so every row starts with the
							// selected icon and Delete all covers the whole list.
							for (MatchBean bean : matchList) {
								if (!ltSelectMatchIdList.contains(""
										+ bean.intMatchId)) {
									ltSelectMatchIdList.add(""
											+ bean.intMatchId);
								}
							}
						}
						lvMatches.setVisibility(View.VISIBLE);
						// Any earlier adapter is detached before a new one wraps matchList and
						// also handles item clicks.
						lvMatches.setAdapter(null);
						lvMatches.invalidate();
						MatchListAdaptor adaptor = new MatchListAdaptor(
								matchList);
						lvMatches.setAdapter(adaptor);
						lvMatches.setOnItemClickListener(adaptor);
						registerForContextMenu(lvMatches);
					}
					dismissLoading();
					// The extra data starts only after the adapter exists, because
					// checkExtraCompleted calls notifyDataSetChanged on lvMatches.getAdapter().
					initExtraData();
				}
			});
		}
	}

	/**
	 * Splits intTotalWidth between the two bars in proportion to the counts. Example: width 300,
	 * left 3, right 1 gives 0.75 and 0.25, so 225 and 75 pixels. The casts truncate, so width 301
	 * with 1 and 1 gives 150 each. When both counts are 0, the bars keep their previous size.
	 */
	private void updateLikeBar(final int intTotalWidth, final int intHeight,
			final int leftCount, final int rightCount, final TextView left,
			final TextView right) {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				float intBarRightPct = 0.5f, leftPct;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, intHeight);
				int totalCount = leftCount + rightCount;
				if (leftCount > 0 || rightCount > 0) {
					leftPct = totalCount > 0 ? (leftCount * 1f / totalCount * 1f)
							: 0.5f;
					intBarRightPct = totalCount > 0 ? (rightCount * 1f
							/ totalCount * 1f) : 0.5f;

					int intBarLeftWidth = (int) (intTotalWidth * leftPct);
					int intBarRightWidth = (int) (intTotalWidth * intBarRightPct);
					if (rat.ISDEBUG)
						Log.d(getClass().getName(), "intBarLeftWidth: "
								+ intBarLeftWidth + " /intBarRightWidth: "
								+ intBarRightWidth);
					// Both bars share one LayoutParams object with wrap-content width and the
					// measured height; setWidth then fixes each bar's pixel width.
					left.setLayoutParams(lp);
					right.setLayoutParams(lp);
					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				}
			}
		});
	}

	/**
	 * Ids already sent in a like request. Ids are only ever added, so each id is requested at most
	 * once while the activity lives.
	 */
	private List<String> ltCalledMatchId = new ArrayList<String>();

	private void initExtraData() {
		// All four flags are reset so that this batch waits for fresh answers from both requests.
		isExtraCalling[0] = isExtraCalled[0] = isExtraCalling[1] = isExtraCalled[1] = false;
		if (matchList != null && matchList.size() > 0) {
			String[] matchIds = new String[matchList.size()];
			List<String> ltTempMatchId = new ArrayList<String>();
			int i;

			for (i = 0; i < matchList.size(); i++) {
				MatchBean bean = matchList.get(i);
				String strMatchId = "" + bean.intMatchId;
				// Skips ids already requested in an earlier batch and ids repeated inside this
				// batch.
				if (ltCalledMatchId.contains(strMatchId)
						|| ltTempMatchId.contains(strMatchId)) {
					continue;
				} else {
					ltTempMatchId.add(strMatchId);
					ltCalledMatchId.add(strMatchId);
				}

				// The loop stops right after the tenth new id is recorded. Example: 25 distinct
				// matches are sent as batches of 10, 10 and 5.
				if (ltTempMatchId.size() == 10)
					break;
				matchIds[i] = "" + bean.intMatchId;
			}

			// With no new ids, no request is sent and checkExtraCompleted is not called, which
			// ends the chain of batches.
			if (ltTempMatchId.isEmpty())
				return;
			// The array is rebuilt from ltTempMatchId so it holds exactly the batch, in order,
			// without gaps from skipped positions.
			matchIds = new String[ltTempMatchId.size()];
			for (i = 0; i < ltTempMatchId.size(); i++) {
				matchIds[i] = ltTempMatchId.get(i);
			}

			isExtraCalling[0] = true;
			// When not logged in, slot 0 is marked done with a null response, so the batch only
			// waits for the second request.
			if (rat.getPassport().isMPassportLogin()) {
				rat.getPassport().getYouLikeByMatchIDs(matchIds,
						new BasicCallBack<MatchLikedListResponse>() {

							@Override
							public void recivedData(
									MatchLikedListResponse result) {
								matchLikedListResp = result;
								isExtraCalling[0] = false;
								isExtraCalled[0] = true;
								checkExtraCompleted();
							}

							@Override
							public void onFail(Exception ex) {
								if (rat.ISDEBUG)
									Log.d(getClass().getName(),
											"fail to got YouLikeByMatchIDs", ex);
								// A failure counts as finished with no data, so the batch can
								// still complete.
								matchLikedListResp = null;
								isExtraCalling[0] = false;
								isExtraCalled[0] = true;
								checkExtraCompleted();
							}
						});
			} else {
				matchLikedListResp = null;
				isExtraCalling[0] = false;
				isExtraCalled[0] = true;
				checkExtraCompleted();
			}

			// This request is sent whether or not the user is logged in.
			isExtraCalling[1] = true;
			rat.getPassport().getUserLikeByMatchIDs(matchIds,
					new BasicCallBack<MatchRelatedUserListResponse>() {

						@Override
						public void recivedData(
								MatchRelatedUserListResponse result) {
							matchRelatedUserListResp = result;
							isExtraCalling[1] = false;
							isExtraCalled[1] = true;
							checkExtraCompleted();
						}

						@Override
						public void onFail(Exception ex) {
							// As with slot 0, a failure is finished with a null response so
							// checkExtraCompleted can still merge slot 0's answer.
							matchRelatedUserListResp = null;
							isExtraCalling[1] = false;
							isExtraCalled[1] = true;
							checkExtraCompleted();
						}
					});
		}
	}

	private void checkExtraCompleted() {
		// Whichever callback reports second finds both flags set and triggers the merge.
		if (isExtraCalled[1] && isExtraCalled[0]) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					if (rat.ISDEBUG)
						Log.d(getClass().getName(),
								"matchLikedListResp: "
										+ (matchLikedListResp != null ? matchLikedListResp.matches
												.size() : "null"));
					if (matchLikedListResp != null
							&& matchLikedListResp.matches != null
							&& matchLikedListResp.matches.size() > 0) {
						for (MatchLikedBean bean : matchLikedListResp.matches) {
							if (rat.ISDEBUG)
								Log.d(getClass().getName(), "MatchLikedBean: "
										+ bean.matchId + ": " + bean.isLiked
										+ "/" + bean.teamId);
							// put replaces an earlier entry for the same match id, so the latest
							// answer wins.
							mpMatchLikedBean.put("" + bean.matchId, bean);
						}
					}

					if (matchRelatedUserListResp != null
							&& matchRelatedUserListResp.matches != null
							&& matchRelatedUserListResp.matches.size() > 0) {
						if (rat.ISDEBUG)
							Log.d(getClass().getName(),
									"matchRelatedUserListResp: "
											+ matchRelatedUserListResp.matches
													.size());
						for (MatchRelatedUserListBean bean : matchRelatedUserListResp.matches) {
							// Each match id maps to the users list from its bean, replacing any
							// previous list for that id.
							mpMatchRelatedUserLikedList.put("" + bean.matchId,
									bean.users);
						}
					}
					((BaseAdapter) lvMatches.getAdapter())
							.notifyDataSetChanged();
					if (rat.ISDEBUG)
						Log.d(getClass().getName(), "matchList.size(): "
								+ matchList.size() + " / ltCalledMatchId.size(): "
								+ ltCalledMatchId.size());
					// Another batch starts while matchList holds more entries than ids already
					// requested. Example: with 25 matches, 10 requested leads to another batch,
					// and 25 requested stops it.
					if (matchList.size() > ltCalledMatchId.size()) {
						if (rat.ISDEBUG)
							Log.d(getClass().getName(), "got more extra");
						initExtraData();
					}
				}
			});
		}
	}

	/**
	 * Adapter over the MatchList it is given, and also the list's item click handler.
	 */
	private class MatchListAdaptor extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		MatchList matchList;

		private MatchListAdaptor(MatchList matchList) {
			this.matchList = matchList;
		}

		@Override
		public int getCount() {
			return matchList.size();
		}

		@Override
		public MatchBean getItem(int position) {
			return matchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a reused view may still carry the state of another match; the
			// like icons and the add icon are therefore set again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_editmatch,
						parent, false);
			}

			final MatchBean bean = getItem(position);
			final int intMatchId = bean.intMatchId;
			final int intTeamAId = (int) bean.lngTeamAId;
			final int intTeamBId = (int) bean.lngTeamBId;
			final String strTeamAId = "" + bean.lngTeamAId;
			final String strTeamBId = "" + bean.lngTeamBId;

			final TextView txtTeamA = (TextView) convertView
					.findViewById(R.id.txtTeamA);
			final TextView txtTeamB = (TextView) convertView
					.findViewById(R.id.txtTeamB);

			final View txtLikeBar = (View) convertView
					.findViewById(R.id.txtLikeBar);
			final TextView txtLeftLikeBar = (TextView) convertView
					.findViewById(R.id.txtLeftLikeBar);
			final TextView txtRightLikeBar = (TextView) convertView
					.findViewById(R.id.txtRightLikeBar);
			final ImageView btnLeftLike = (ImageView) convertView
					.findViewById(R.id.btnLeftLike);
			final TextView txtLeftLike = (TextView) convertView
					.findViewById(R.id.txtLeftLike);
			final ImageView btnRightLike = (ImageView) convertView
					.findViewById(R.id.btnRightLike);
			final TextView txtRightLike = (TextView) convertView
					.findViewById(R.id.txtRightLike);

			final TextView txtMatchLeagueTime = (TextView) convertView
					.findViewById(R.id.txtMatchLeagueDate);

			final View llChallenge = convertView
					.findViewById(R.id.llChallenge);
			final ImageView btnAdd = (ImageView) convertView
					.findViewById(R.id.btnAdd);
			convertView.findViewById(R.id.btnChallenge);
			final View llScore = convertView.findViewById(R.id.llScore);
			final View llMatchScore = convertView
					.findViewById(R.id.llMatchScore);
			final TextView txtTeamAScore = (TextView) convertView
					.findViewById(R.id.txtTeamAScore), txtTeamBScore = (TextView) convertView
					.findViewById(R.id.txtTeamBScore);
			final ImageView btnStatus = (ImageView) convertView
					.findViewById(R.id.imgLiveGrow);
			// The delete area is shown on every row, and its icon asks to confirm removal of this
			// row's match.
			convertView.findViewById(R.id.llDelete).setVisibility(View.VISIBLE);
			View imgDelete = convertView.findViewById(R.id.imgDelete);

			// set delete button
			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteMatch(bean);
				}
			});

			llChallenge.setVisibility(View.INVISIBLE);
			llScore.setVisibility(View.VISIBLE);

			final View llMatchDate = convertView
					.findViewById(R.id.llMatchDate);
			final TextView txtMatchDate = (TextView) convertView
					.findViewById(R.id.txtMatchDate);
			llMatchDate.setVisibility(View.VISIBLE);
			// The match date is formatted as year-month-day in the device's default time zone.
			SimpleDateFormat ymdSdf = new SimpleDateFormat("yyyy-MM-dd");
			txtMatchDate.setText(ymdSdf.format(bean.dtDate));

			btnLeftLike.setImageResource(R.drawable.like_button_off_left);
			btnRightLike.setImageResource(R.drawable.like_button_off_right);

			// Counts start from the match totals. If the user-liked map has a liked entry for this
			// match, one is added to team A's side when its teamId equals team A's id, and to the
			// right side for any other teamId.
			int leftCount = bean.intLikeTeamA;
			int rightCount = bean.intLikeTeamB;
			final Map<String, MatchLikedBean> mpMatchUserLiked = rat
					.getUserLikedMatchMap();
			MatchLikedBean likebean = null;
			if (mpMatchUserLiked.get("" + intMatchId) != null
					&& mpMatchUserLiked.get("" + intMatchId).isLiked) {
				likebean = mpMatchUserLiked.get("" + intMatchId);
				if (strTeamAId.equals("" + likebean.teamId)) {
					leftCount++;
				} else {
					rightCount++;
				}
			}

			String strLeagueAndTime = bean.strLeagueShortName + " | "
					+ bean.strTiming;
			txtMatchLeagueTime.setText(strLeagueAndTime);

			// intCases 4 hides the score area while keeping its space, because INVISIBLE still
			// takes up room.
			if (bean.intCases == 4) {
			}

			llChallenge.setVisibility(View.INVISIBLE);
			llScore.setVisibility(View.VISIBLE);

			if (bean.intCases == 4) {
				llMatchScore.setVisibility(View.INVISIBLE);
			} else {
				llMatchScore.setVisibility(View.VISIBLE);
			}

			// When strPenaltiesScoreA is exactly "-", the regular scores are shown; any other
			// value shows the penalty scores of both teams.
			if (bean.strPenaltiesScoreA.equals("-")) {
				txtTeamAScore.setText(bean.strScoreA);
				txtTeamBScore.setText(bean.strScoreB);
			} else {
				txtTeamAScore.setText(bean.strPenaltiesScoreA);
				txtTeamBScore.setText(bean.strPenaltiesScoreB);
			}

			// The status image is hidden for a "Result" or empty status and shown for any other
			// status.
			if (bean.strMatchStatus.equals("Result")
					|| bean.strMatchStatus.equals("")) {
				btnStatus.setVisibility(View.INVISIBLE);
			} else {
				btnStatus.setVisibility(View.VISIBLE);
			}

			txtTeamA.setText(bean.strTeamA);
			txtTeamB.setText(bean.strTeamB);

			// The app-wide user-liked entries are copied in on every bind, overriding batch
			// results for the same match id before the lookup below.
			mpMatchLikedBean.putAll(mpMatchUserLiked);
			if (mpMatchLikedBean.get("" + intMatchId) != null) {
				if (rat.ISDEBUG)
					Log.d(getClass().getName(), "found MatchLikedBean for "
							+ intMatchId);
				likebean = mpMatchLikedBean.get("" + intMatchId);
				String likedTeamID = "" + likebean.teamId;
				if (likebean.isLiked) {
					if (likedTeamID.equals(strTeamAId)) {
						// A side is only bumped while its count is still 0, so a liked side shows
						// at least 1. Example: team A count 0 with a like for A from batch data
						// becomes 1; count 5 stays 5. Any liked teamId other than team A's goes to
						// the right side.
						if (leftCount < 1) {
							leftCount++;
						}
						btnLeftLike.setImageResource(R.drawable.like_button_on_left);
					} else {
						if (rightCount < 1) {
							rightCount++;
						}
						btnRightLike.setImageResource(R.drawable.like_button_on_right);
					}
				}
			}
			// Final copies are needed because the layout listener below reads the counts later.
			final int finalLeftCount = leftCount, finalRightCount = rightCount;

			txtLeftLike.setText("" + finalLeftCount);
			txtRightLike.setText("" + finalRightCount);

			// The selection state is captured at bind time: a click sends "del" when the match is
			// selected and "add" otherwise.
			final boolean bnAddedMatch = ltSelectMatchIdList
					.contains("" + intMatchId);
			if (bnAddedMatch) {
				btnAdd.setImageDrawable(getResources().getDrawable(
						R.drawable.selected_icon));
			} else {
				btnAdd.setImageDrawable(getResources().getDrawable(
						R.drawable.add_bookmark_icon));
			}

			btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectedMatchKeyBean key = new SelectedMatchKeyBean("add",
							"" + intMatchId);
					if (bnAddedMatch)
						key.strAction = "del";
					rat.getSelectedMatchTaker().getData(key,
							new BasicCallBack<SelectedMatchList>() {

								@Override
								public void recivedData(
										final SelectedMatchList result) {
									_Handler.post(new Runnable() {

										@Override
										public void run() {
											selectedMatchList = result;
											// The selection is rebuilt from the server's list
											// without duplicates; a null or empty result leaves no
											// match selected.
											ltSelectMatchIdList = new ArrayList<String>();
											if (selectedMatchList != null
													&& selectedMatchList.size() > 0) {
												for (SelectedMatchBean bean : selectedMatchList) {
													if (!ltSelectMatchIdList
															.contains(""
																	+ bean.intMatchId)) {
														ltSelectMatchIdList
																.add(""
																		+ bean.intMatchId);
													}
												}
											}

											String strToast = bnAddedMatch ? getResources()
													.getString(
															R.string.deleted_selectmatch)
													: getResources()
															.getString(
																	R.string.added_selectmatch);
											Toast.makeText(_self, strToast,
													Toast.LENGTH_SHORT).show();

											// Rebinding the rows updates every add icon and the
											// action captured for the next click.
											notifyDataSetChanged();
										}
									});
								}

								@Override
								public void onFail(Exception ex) {
								}
							});
				}
			});

			// Bar sizes are only known after layout. The listener sizes the bars once and then
			// removes itself; the SDK_INT check picks the removal method available on that API
			// level.
			txtLikeBar.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							int likeBarWidth = txtLikeBar.getWidth();
							int likeBarHeight = txtLikeBar.getHeight();
							updateLikeBar(likeBarWidth, likeBarHeight,
									finalLeftCount, finalRightCount,
									txtLeftLikeBar, txtRightLikeBar);
							if (Build.VERSION.SDK_INT < 16) {
								txtLikeBar
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this); // API
																				// <
																				// 16
							} else {
								txtLikeBar
										.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this); // API
																				// >=
																				// 16
							}
						}
					});
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The detail screen receives the match id, both team ids and whether the match is
			// currently selected.
			Intent intent = new Intent(_self, MatchDetailActivity.class);
			MatchBean bean = getItem(position);
			boolean bnAddedMatch = ltSelectMatchIdList.contains(""
					+ bean.intMatchId);
			intent.putExtra("EXTRA_MATCHID", bean.intMatchId);
			intent.putExtra("EXTRA_TEAMAID", bean.lngTeamAId);
			intent.putExtra("EXTRA_TEAMBID", bean.lngTeamBId);
			intent.putExtra("EXTRA_USERSELECTED", bnAddedMatch);
			startActivity(intent);
		}
	}

	/**
	 * Asks to confirm before removing a single match, then sends it to deleteMatch as a
	 * one-element id list.
	 */
	private void showDeleteMatch(final MatchBean match) {
		AlertDialog.Builder ab = new AlertDialog.Builder(_self);
		ab.setMessage(getResources().getString(
				R.string.custom_match_confirm_del));
		ab.setPositiveButton(R.string.btnConfirm2,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> matchIdList = new ArrayList<String>();
						matchIdList.add("" + match.intMatchId);
						deleteMatch(matchIdList);
					}
				});
		ab.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ab.show();
	}

	private void deleteMatch(final List<String> matchId) {

		// The analytics event is only logged for a non-empty id list, but the request below is
		// sent either way.
		if (matchId != null && matchId.size() > 0) {
			FlurryAgent.logEvent("Action-Remove Selected Match");
		}
		showLoading(R.string.loading, R.string.loading_msg_downloadserver,
				null);
		SelectedMatchKeyBean key = new SelectedMatchKeyBean();
		key.strAction = "del";
		// The ids and the "," separator go to CommonUtil.vector2String, and its result is sent as
		// strId with the "del" action.
		String ids = CommonUtil.vector2String(matchId, ",");
		key.strId = ids;
		rat.getSelectedMatchTaker().getData(key,
				new BasicCallBack<SelectedMatchList>() {

					@Override
					public void recivedData(SelectedMatchList result) {
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								// Matches are collected first and removed afterwards, so the
								// for-each loop never runs over a list that is being changed.
								List<MatchBean> ltDeleted = new ArrayList<MatchBean>();
								for (MatchBean bean : matchList) {
									if (matchId.contains(""
											+ bean.intMatchId)) {
										ltDeleted.add(bean);
									}
								}
								for (MatchBean delBean : ltDeleted) {
									matchList.remove(delBean);
								}
								// Deleted ids leave the selection, so a later Delete all no longer
								// includes them.
								ltSelectMatchIdList.removeAll(matchId);
								((BaseAdapter) lvMatches.getAdapter())
										.notifyDataSetChanged();
								AlertDialog.Builder ab = new AlertDialog.Builder(
										_self);
								ab.setMessage(getResources().getString(
										R.string.deleted_selectmatch));
								ab.setPositiveButton(
										R.string.btnConfirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Pressing the confirm button replaces the adapter
												// with a fresh one over the same, already trimmed
												// matchList.
												lvMatches.setAdapter(null);
												lvMatches.invalidate();
												MatchListAdaptor adaptor = new MatchListAdaptor(
														matchList);
												lvMatches
														.setAdapter(adaptor);
												lvMatches
														.setOnItemClickListener(adaptor);
											}
										});
								ab.show();

								dismissLoading();
							}
						});
					}

					@Override
					public void onFail(Exception ex) {
						// On failure the list and the selection stay unchanged, and a dialog
						// reports that the removal failed.
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								dismissLoading();
								AlertDialog.Builder ab = new AlertDialog.Builder(
										_self);
								ab.setMessage(getResources().getString(
										R.string.deleted_selectmatch_fail));
								ab.setPositiveButton(
										R.string.btnConfirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								ab.show();
							}
						});
					}
				});
	}

	/**
	 * Each part is shown only when it has content; the retry button needs both a text and a
	 * listener, otherwise it is hidden.
	 */
	public void showErrorMessage(final String strTitle, final String strDesc,
			final String strButtonText, final View.OnClickListener clickListener) {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(strTitle)) {
					txtErrorTitle.setVisibility(View.VISIBLE);
					txtErrorTitle.setText(strTitle);
				} else {
					txtErrorTitle.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(strDesc)) {
					txtErrorDesc.setVisibility(View.VISIBLE);
					txtErrorDesc.setText(strDesc);
				} else {
					txtErrorDesc.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(strButtonText) && clickListener != null) {
					btnErrorRetry.setVisibility(View.VISIBLE);
					btnErrorRetry.setText(strButtonText);
					btnErrorRetry.setOnClickListener(clickListener);
				} else {
					btnErrorRetry.setVisibility(View.GONE);
				}

				llErrorView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Hiding is posted through _Handler, like showing, rather than run directly.
	 */
	public void hideErrorMessage() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				llErrorView.setVisibility(View.GONE);
			}
		});
	}
}
