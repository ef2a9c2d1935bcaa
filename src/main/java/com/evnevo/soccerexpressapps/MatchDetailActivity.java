/*
 * Shows one match in detail. onCreate reads the intent extras and buildLayout wires the header
 * buttons and the five tabs. initialData then starts the match event fetch and, when the intent
 * did not give the bookmark state, the bookmark list fetch. checkCompleted waits for both before
 * drawing the header and the current tab. Every tab renders into the same llContent: selectTab
 * clears it and then either draws from eventList or loads line-ups, head-to-head or odds, whose
 * callbacks redraw only if that tab is still selected. Line-ups and head-to-head are kept after
 * the first load, odds are fetched on each visit, and a like is drawn at once and rolled back if
 * the server refuses it.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.Head2HeadDetailBean;
import com.evnevo.soccerexpressapps.beans.Head2HeadMatchBean;
import com.evnevo.soccerexpressapps.beans.Head2HeadStatBean;
import com.evnevo.soccerexpressapps.beans.Head2HeadTeamDetailBean;
import com.evnevo.soccerexpressapps.beans.MatchEventBean;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.beans.OddsBean;
import com.evnevo.soccerexpressapps.beans.OddsBeanList;
import com.evnevo.soccerexpressapps.beans.SelectedMatchBean;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.beans.TeamLineUpBean;
import com.evnevo.soccerexpressapps.beans.TeamLineUpList;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.takers.SelectedMatchKeyBean;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * The match detail screen (EXTRA_MATCHID int; EXTRA_TEAMAID, EXTRA_TEAMBID long and
 * EXTRA_USERSELECTED boolean when the caller has them): header with teams and score, the like
 * bar with bookmark, challenge and match chat, and five tabs over one list: live events,
 * statistics, line-ups, head-to-head and odds. Team ids and the bookmark state that the intent
 * lacks come from match.api and the bookmark list.
 */
public class MatchDetailActivity extends _AbstractADFragmentActivity implements _InterfaceActivity {

	/**
	 * Tab indices; they follow the order of tabIds in buildLayout and of the tabs array.
	 */
	static final int TAB_LIVE = 0;
	static final int TAB_STAT = 1;
	static final int TAB_LINEUP = 2;
	static final int TAB_H2H = 3;
	static final int TAB_ODDS = 4;

	/**
	 * -1 is the default when the intent carries no match id.
	 */
	int intMatchId = -1;
	/**
	 * 0 means not yet known; loadMatchEvents fills any id still at or below 0 from the reply.
	 */
	long lngTeamAId = 0L;
	long lngTeamBId = 0L;
	boolean bnUserSelected = false;
	/**
	 * True only when the intent carried EXTRA_USERSELECTED, even with a false value, which saves
	 * fetching the bookmark list.
	 */
	boolean bnUserSelectedKnown = false;

	/**
	 * The selected tab; kept across refreshes so the redraw in checkCompleted returns to it.
	 */
	int intTab = TAB_LIVE;

	LayoutInflater inflater;
	TextView txtMatchInfo, txtTeamA, txtTeamB, txtScore, txtHalfScore, txtStatus;
	TextView txtLeftLike, txtRightLike;
	ImageView btnLeftLike, btnRightLike, btnAdd, btnChallenge;
	LinearLayout llContent;
	CheckedTextView[] tabs = new CheckedTextView[5];

	/**
	 * Replies cached for the tabs, null until loaded. The refresh button clears lineUpA and
	 * lineUpB to force a new line-up fetch.
	 */
	MatchEventList eventList;
	TeamLineUpList lineUpA, lineUpB;
	Head2HeadDetailBean head2head;
	OddsBeanList oddsList;

	/**
	 * Index 0 is the match event list, index 1 the bookmark list; isCalled[1] starts true when
	 * the intent gave the bookmark state.
	 */
	boolean[] isCalling = { false, false };
	boolean[] isCalled = { false, false };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intMatchId = extras.getInt("EXTRA_MATCHID", -1);
			lngTeamAId = extras.getLong("EXTRA_TEAMAID", 0L);
			lngTeamBId = extras.getLong("EXTRA_TEAMBID", 0L);
			// containsKey is checked separately because getBoolean returns false both for a
			// missing key and for a stored false.
			bnUserSelectedKnown = extras.containsKey("EXTRA_USERSELECTED");
			bnUserSelected = extras.getBoolean("EXTRA_USERSELECTED", false);
		}

		buildLayout();
		initalADData();
		// initialData comes after buildLayout because its callbacks fill the views found there.
		initialData();
	}

	@Override
	public void buildLayout() {
		super.setContentView(R.layout.activity_matchdetail);
		txtMatchInfo = (TextView) findViewById(R.id.txtMatchInfo);
		txtTeamA = (TextView) findViewById(R.id.txtTeamA);
		txtTeamB = (TextView) findViewById(R.id.txtTeamB);
		txtScore = (TextView) findViewById(R.id.txtScore);
		txtHalfScore = (TextView) findViewById(R.id.txtHalfScore);
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		txtLeftLike = (TextView) findViewById(R.id.txtLeftLike);
		txtRightLike = (TextView) findViewById(R.id.txtRightLike);
		btnLeftLike = (ImageView) findViewById(R.id.btnLeftLike);
		btnRightLike = (ImageView) findViewById(R.id.btnRightLike);
		btnAdd = (ImageView) findViewById(R.id.btnAdd);
		btnChallenge = (ImageView) findViewById(R.id.btnChallenge);
		llContent = (LinearLayout) findViewById(R.id.llContent);

		int[] tabIds = { R.id.tabLive, R.id.tabStat, R.id.tabLineUp, R.id.tabH2H, R.id.tabOdds };
		for (int i = 0; i < tabIds.length; i++) {
			// A final copy of the index for the listener, since the loop variable itself cannot be
			// captured.
			final int intIndex = i;
			tabs[i] = (CheckedTextView) findViewById(tabIds[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(intIndex);
				}
			});
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the line-up tab the cache is dropped so selectTab fetches both line-ups
				// again. On any other tab, match.api is fetched again and checkCompleted redraws
				// the header and the current tab.
				if (intTab == TAB_LINEUP) {
					FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_LINEUP_REFRESH);
					lineUpA = null;
					lineUpB = null;
					selectTab(TAB_LINEUP);
				} else {
					FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_LIVESCORE_REFRESH);
					loadMatchEvents();
				}
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmark();
			}
		});

		btnChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Challenge opens only when match.api has answered and allows it; before that, or
				// when it is not allowed, a dialog explains instead.
				if (eventList != null && eventList.bnAllowChallenge) {
					Map<String, String> mpFlurryParameter = new HashMap<String, String>();
					mpFlurryParameter.put(ResourceTaker.FLURRY_PARAMETER_ACTION_CLICK_CHALLENGEFROM,
							ResourceTaker.FLURRY_PARAMETER_VALUE_ACTION_CLICK_FROM_MATCHDETAIL);
					FlurryAgent.logEvent(ResourceTaker.FLURRY_ACTION_CLICK_CHALLENGE, mpFlurryParameter);
					FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_PK);
					Intent i = new Intent(_self, ChallengeMainActivity.class);
					i.putExtra("MATCHID", intMatchId);
					startActivity(i);
				} else {
					new AlertDialog.Builder(_self).setMessage(R.string.match_no_challenge)
							.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

		findViewById(R.id.btnMatchChat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_ACTION_MATCHCHAT);
				Intent i = new Intent(_self, MatchChatroomActivity.class);
				i.putExtra("EXTRA_MATCHID", intMatchId);
				startActivity(i);
			}
		});

		btnLeftLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				like(lngTeamAId);
			}
		});
		btnRightLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				like(lngTeamBId);
			}
		});

		// Sets the initial checked state before any data arrives.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setChecked(i == intTab);
		}
	}

	@Override
	public void initialData() {
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		// When the intent gave the bookmark state this slot is already true, so checkCompleted
		// only waits for match.api.
		isCalled[1] = bnUserSelectedKnown;
		loadMatchEvents();
		if (!bnUserSelectedKnown) {
			// Called with a null key, where toggleBookmark passes an add or del key; the reply is
			// searched for this match.
			isCalling[1] = rat.getSelectedMatchTaker().getData(null, new BasicCallBack<SelectedMatchList>() {
				@Override
				public void recivedData(SelectedMatchList list) {
					bnUserSelected = containsMatch(list);
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}

				@Override
				public void onFail(Exception ex) {
					// Without the list the bookmark shows as not set.
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "selected match list fail", ex);
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}
			});
		}
	}

	/**
	 * match.api gives the header, the live events and the statistics; it is fetched on every
	 * call.
	 */
	void loadMatchEvents() {
		isCalling[0] = rat.getMatchEventListTaker(intMatchId).getData(new BasicCallBack<MatchEventList>() {
			@Override
			public void recivedData(MatchEventList data) {
				eventList = data;
				if (data != null) {
					// Team ids from the intent win, and the reply only fills ids still at 0 or
					// below. For example, an intent without EXTRA_TEAMAID gets intTeamAId here,
					// which like and the line-up fetch then use.
					if (lngTeamAId <= 0) {
						lngTeamAId = data.intTeamAId;
					}
					if (lngTeamBId <= 0) {
						lngTeamBId = data.intTeamBId;
					}
				}
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "match event list fail", ex);
				// A failure leaves isCalled[0] false, so the header and tabs are not drawn and
				// only the error dialog appears.
				isCalling[0] = false;
				onLoadFail(ex);
			}
		});
	}

	boolean containsMatch(SelectedMatchList list) {
		if (list != null) {
			for (SelectedMatchBean bean : list) {
				// Matches on intMatchId; a null list counts as not bookmarked.
				if (bean.intMatchId == intMatchId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void checkCompleted() {
		if (isCalled[0] && isCalled[1]) {
			// Once both answers are in, the header is drawn first and then the current tab,
			// through _Handler.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					showHeader();
					selectTab(intTab);
					dismissLoading();
				}
			});
		}
	}

	/**
	 * The error dialog; its text is picked by the exception type as the match lists do.
	 */
	void onLoadFail(Exception ex) {
		String strMessage = getResources().getString(R.string.error_unknown);
		if (ex instanceof SocketTimeoutException) {
			strMessage = getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof UnknownHostException) {
			strMessage = getResources().getString(R.string.error_no_network);
		} else if (ex instanceof HttpHostConnectException) {
			strMessage = getResources().getString(R.string.error_server_maintain);
		} else if (ex instanceof SocketException) {
			strMessage = getResources().getString(R.string.error_network_timeout);
		}
		final String strFinalMessage = strMessage;
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				// With no cancel listener the error leaves the screen open, so the refresh button
				// can retry.
				showError("", strFinalMessage, null);
			}
		});
	}

	void showHeader() {
		// Nothing is shown until match.api has answered.
		if (eventList == null) {
			return;
		}
		// textOf turns missing parts into empty strings, so a missing time leaves a trailing space
		// rather than the word null.
		txtMatchInfo.setText(textOf(eventList.strLeagueShortName) + " " + textOf(eventList.strMatchDate) + " "
				+ textOf(eventList.strMatchTime));
		txtTeamA.setText(eventList.strTeamA);
		txtTeamB.setText(eventList.strTeamB);
		// Cases 4 is a match not started: its time stands in place of the score.
		if (eventList.intCases == 4) {
			txtScore.setText(textOf(eventList.strMatchTime));
			txtHalfScore.setText("");
		} else {
			txtScore.setText(textOf(eventList.strScoreA) + " - " + textOf(eventList.strScoreB));
			// detail_halftime gets the two half-time scores as format arguments.
			txtHalfScore.setText(getString(R.string.detail_halftime, textOf(eventList.strHalfScoreA),
					textOf(eventList.strHalfScoreB)));
		}
		txtStatus.setText(eventList.strStatusWords);

		btnChallenge.setImageResource(eventList.bnAllowChallenge ? R.drawable.btn_challenge_normal
				: R.drawable.btn_challenge_disabled);
		btnAdd.setImageResource(bnUserSelected ? R.drawable.btn_alert_pressed : R.drawable.btn_alert_normal);

		// The user's own like counts once more than the server's total, as in the match list.
		int intLeft = eventList.intLikeTeamA;
		int intRight = eventList.intLikeTeamB;
		MatchLikedBean liked = rat.getUserLikedMatchMap().get("" + intMatchId);
		// Both buttons are reset to off first, so a like that was rolled back turns its side off
		// on the redraw.
		btnLeftLike.setImageResource(R.drawable.like_button_off_left);
		btnRightLike.setImageResource(R.drawable.like_button_off_right);
		if (liked != null && liked.isLiked && liked.teamId != null) {
			// Example: server counts of 10 and 7, with the user's like on team B, show 10 and 8
			// and light the right button. A liked team id that matches neither side changes
			// nothing.
			if (liked.teamId.longValue() == lngTeamAId) {
				intLeft++;
				btnLeftLike.setImageResource(R.drawable.like_button_on_left);
			} else if (liked.teamId.longValue() == lngTeamBId) {
				intRight++;
				btnRightLike.setImageResource(R.drawable.like_button_on_right);
			}
		}
		txtLeftLike.setText("" + intLeft);
		txtRightLike.setText("" + intRight);
	}

	/**
	 * Null-safe text for the views: null becomes an empty string.
	 */
	private static String textOf(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Adds the match to the bookmarks or removes it; the answer is the new bookmark list.
	 */
	void toggleBookmark() {
		// The state at click time decides add or del and whether a toast follows, even though
		// bnUserSelected is replaced when the reply arrives.
		final boolean bnWasSelected = bnUserSelected;
		SelectedMatchKeyBean key = new SelectedMatchKeyBean(bnWasSelected ? "del" : "add", "" + intMatchId);
		FlurryAgent.logEvent(bnWasSelected ? "Action-UnBookmark" : "Action-Bookmark");
		rat.getSelectedMatchTaker().getData(key, new BasicCallBack<SelectedMatchList>() {
			@Override
			public void recivedData(final SelectedMatchList list) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// The icon follows the returned list rather than the request, so a request
						// the server did not apply shows no change.
						bnUserSelected = containsMatch(list);
						btnAdd.setImageResource(bnUserSelected ? R.drawable.btn_alert_pressed : R.drawable.btn_alert_normal);
						// The toast appears only for a new bookmark, never for a removal.
						if (!bnWasSelected && bnUserSelected) {
							Toast.makeText(_self, R.string.added_selectmatch, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				// On failure the bookmark icon stays as it was.
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "bookmark fail", ex);
			}
		});
	}

	/**
	 * Supports a team; a second like of the same team is ignored, and without a login the login
	 * screen opens.
	 */
	void like(final long lngTeamId) {
		// 0 or less is a team id that neither the intent nor match.api has supplied yet.
		if (lngTeamId <= 0) {
			return;
		}
		if (!rat.getPassport().isMPassportLogin()) {
			ResourceTaker.gotoFBLoginActivity(this, false);
			return;
		}
		final MatchLikedBean old = rat.getUserLikedMatchMap().get("" + intMatchId);
		// old is kept so that a refused like can restore it.
		if (old != null && old.isLiked && old.teamId != null && old.teamId.longValue() == lngTeamId) {
			return;
		}
		FlurryAgent.logEvent("Action-Support Team");
		final MatchLikedBean likebean = new MatchLikedBean();
		// The like is stored and drawn before the server answers.
		likebean.isLiked = true;
		likebean.matchId = intMatchId;
		// The team id is stored as an int in the bean; showHeader compares it as a long against
		// both team ids.
		likebean.teamId = (int) lngTeamId;
		rat.putUserLikedMatchBean("" + intMatchId, likebean);
		showHeader();
		rat.getPassport().likeMatch("" + intMatchId, "" + lngTeamId, new BasicCallBack<Boolean>() {
			@Override
			public void recivedData(Boolean isLiked) {
				// A null or false reply is handled like a failure.
				if (isLiked == null || !isLiked) {
					unlike();
				}
			}

			@Override
			public void onFail(Exception ex) {
				unlike();
			}

			private void unlike() {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// The refused bean is marked not liked, so showHeader ignores it even if
						// it stays in the map. old is put back only when it existed and no later
						// like has replaced this bean.
						likebean.isLiked = false;
						if (old != null && rat.getUserLikedMatchMap().get("" + intMatchId) == likebean) {
							rat.putUserLikedMatchBean("" + intMatchId, old);
						}
						showHeader();
					}
				});
			}
		});
	}

	void selectTab(int intIndex) {
		intTab = intIndex;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setChecked(i == intIndex);
		}
		// Each tab starts from an empty list; the loading tabs fill it again in their callbacks.
		llContent.removeAllViews();
		if (intIndex == TAB_LIVE) {
			FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_LIVE);
			showEvents();
		} else if (intIndex == TAB_STAT) {
			FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_STAT);
			showStatistics();
		} else if (intIndex == TAB_LINEUP) {
			FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_LINEUP);
			loadLineUps();
		} else if (intIndex == TAB_H2H) {
			FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_H2H);
			loadHead2Head();
		} else if (intIndex == TAB_ODDS) {
			FlurryAgent.logEvent(ResourceTaker.FLURRY_EVENT_MATCHDETAIL_ODDS);
			loadOdds();
		}
	}

	void addSection(String strTitle) {
		// Inflated with attachToRoot false and added by hand, so the inflated view itself is
		// returned for setText.
		TextView section = (TextView) inflater.inflate(R.layout.listitem_detail_section, llContent, false);
		section.setText(strTitle);
		llContent.addView(section);
	}

	void addRow(String strLeft, String strCenter, String strRight) {
		View row = inflater.inflate(R.layout.listitem_detail_row, llContent, false);
		((TextView) row.findViewById(R.id.txtLeft)).setText(textOf(strLeft));
		((TextView) row.findViewById(R.id.txtCenter)).setText(textOf(strCenter));
		((TextView) row.findViewById(R.id.txtRight)).setText(textOf(strRight));
		llContent.addView(row);
	}

	void addNoData() {
		addRow("", getString(R.string.nodata), "");
	}

	/**
	 * The events in intSort order, each on its team's side with the score after it.
	 */
	void showEvents() {
		if (eventList == null || eventList.size() == 0) {
			addNoData();
			return;
		}
		// Sorted on a copy, leaving eventList in reply order.
		List<MatchEventBean> events = new ArrayList<MatchEventBean>(eventList);
		Collections.sort(events, new Comparator<MatchEventBean>() {
			@Override
			public int compare(MatchEventBean first, MatchEventBean second) {
				// Ascending intSort; Collections.sort is stable, so events with equal values keep
				// their reply order.
				return Integer.valueOf(first.intSort).compareTo(Integer.valueOf(second.intSort));
			}
		});
		for (MatchEventBean event : events) {
			String strText = textOf(event.strType) + " " + textOf(event.strPlayer);
			String strCenter = textOf(event.strMinute) + "'";
			// Example: minute "67" with scores "2" and "1" gives "67'  2 - 1"; without both scores
			// only "67'" shows.
			if (event.strScoreA != null && event.strScoreB != null && event.strScoreA.length() > 0) {
				strCenter += "  " + event.strScoreA + " - " + event.strScoreB;
			}
			// Team "B" in any letter case goes on the right; every other value, null included,
			// goes on the left.
			if ("B".equalsIgnoreCase(event.strTeam)) {
				addRow("", strCenter, strText);
			} else {
				addRow(strText, strCenter, "");
			}
		}
	}

	/**
	 * The match statistics of match.api; a value below 0 is one the reply did not hold.
	 */
	void showStatistics() {
		if (eventList == null) {
			addNoData();
			return;
		}
		// The first row names the teams above their columns.
		addRow(eventList.strTeamA, "", eventList.strTeamB);
		addStatRow(eventList.intShotsOnGoalA, R.string.detail_stat_shotsongoal, eventList.intShotsOnGoalB, "");
		addStatRow(eventList.intShotsOffGoalA, R.string.detail_stat_shotsoffgoal, eventList.intShotsOffGoalB, "");
		addStatRow(eventList.intFoulA, R.string.detail_stat_fouls, eventList.intFoulB, "");
		addStatRow(eventList.intCornerKickA, R.string.detail_stat_corners, eventList.intCornerKickB, "");
		addStatRow(eventList.intPossessionA, R.string.detail_stat_possession, eventList.intPossessionB, "%");
	}

	private void addStatRow(int intA, int intLabel, int intB, String strUnit) {
		// Example: possession of 55 and -1 shows "55%" and "-".
		addRow(intA < 0 ? "-" : intA + strUnit, getString(intLabel), intB < 0 ? "-" : intB + strUnit);
	}

	/**
	 * The two teams' line-ups (matchteamlineup.api once a team), starting players first.
	 */
	void loadLineUps() {
		// Cached line-ups are drawn at once; the refresh button clears them so this method fetches
		// again.
		if (lineUpA != null && lineUpB != null) {
			showLineUps();
			return;
		}
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		// These flags are local to this call, so each pair of fetches tracks its own two answers.
		final boolean[] isLineUpCalled = { false, false };
		// One request per team id on this match's taker. If either fails, the error shows and the
		// tab stays without rows.
		rat.getMatchTeamLineUpListTaker(intMatchId).getData(Long.valueOf(lngTeamAId), new BasicCallBack<TeamLineUpList>() {
			@Override
			public void recivedData(TeamLineUpList data) {
				lineUpA = data;
				isLineUpCalled[0] = true;
				checkLineUpCompleted(isLineUpCalled);
			}

			@Override
			public void onFail(Exception ex) {
				onLoadFail(ex);
			}
		});
		rat.getMatchTeamLineUpListTaker(intMatchId).getData(Long.valueOf(lngTeamBId), new BasicCallBack<TeamLineUpList>() {
			@Override
			public void recivedData(TeamLineUpList data) {
				lineUpB = data;
				isLineUpCalled[1] = true;
				checkLineUpCompleted(isLineUpCalled);
			}

			@Override
			public void onFail(Exception ex) {
				onLoadFail(ex);
			}
		});
	}

	void checkLineUpCompleted(boolean[] isLineUpCalled) {
		if (isLineUpCalled[0] && isLineUpCalled[1]) {
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					// The tab is redrawn only if the user is still on it; the data stays cached
					// either way.
					if (intTab == TAB_LINEUP) {
						llContent.removeAllViews();
						showLineUps();
					}
				}
			});
		}
	}

	void showLineUps() {
		// No-data is shown only when both sides are empty or missing; one empty side still shows
		// the other team.
		if ((lineUpA == null || lineUpA.size() == 0) && (lineUpB == null || lineUpB.size() == 0)) {
			addNoData();
			return;
		}
		addRow(eventList != null ? eventList.strTeamA : "", "", eventList != null ? eventList.strTeamB : "");
		addSection(getString(R.string.detail_lineup_starting));
		addLineUpRows(true);
		addSection(getString(R.string.detail_lineup_subs));
		addLineUpRows(false);
	}

	private void addLineUpRows(boolean bnStarting) {
		List<TeamLineUpBean> ltA = filterLineUp(lineUpA, bnStarting);
		List<TeamLineUpBean> ltB = filterLineUp(lineUpB, bnStarting);
		// Rows pair the two teams by index. For example, 11 starters against 10 gives 11 rows, the
		// last with an empty right side.
		for (int i = 0; i < Math.max(ltA.size(), ltB.size()); i++) {
			addRow(i < ltA.size() ? playerText(ltA.get(i)) : "", "", i < ltB.size() ? playerText(ltB.get(i)) : "");
		}
	}

	private static List<TeamLineUpBean> filterLineUp(TeamLineUpList list, boolean bnStarting) {
		List<TeamLineUpBean> result = new ArrayList<TeamLineUpBean>();
		if (list != null) {
			for (TeamLineUpBean bean : list) {
				// Keeps reply order within each group.
				if (bean.bnStarting == bnStarting) {
					result.add(bean);
				}
			}
		}
		return result;
	}

	private static String playerText(TeamLineUpBean bean) {
		return textOf(bean.strShirtNumber) + " " + textOf(bean.strName) + " " + textOf(bean.strPosition);
	}

	/**
	 * h2h.api: the league, each team's rank, last matches and record, and their meetings.
	 */
	void loadHead2Head() {
		// Head-to-head is fetched once per screen and afterwards drawn from head2head.
		if (head2head != null) {
			showHead2Head();
			return;
		}
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		rat.getHead2HeadTaker(intMatchId).getData(new BasicCallBack<Head2HeadDetailBean>() {
			@Override
			public void recivedData(Head2HeadDetailBean data) {
				head2head = data;
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						// As with line-ups, the redraw happens only if this tab is still selected.
						if (intTab == TAB_H2H) {
							llContent.removeAllViews();
							showHead2Head();
						}
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				onLoadFail(ex);
			}
		});
	}

	void showHead2Head() {
		if (head2head == null) {
			addNoData();
			return;
		}
		// Order: the league, team A's block, team B's block, then the meetings, with a no-data row
		// when there were none.
		addSection(textOf(head2head.strLeagueName));
		addH2HTeam(head2head.head2headTeamADetail);
		addH2HTeam(head2head.head2headTeamBDetail);
		addSection(getString(R.string.detail_h2h_vs));
		if (head2head.head2headVsMatch.size() == 0) {
			addNoData();
		}
		for (Head2HeadMatchBean match : head2head.head2headVsMatch) {
			addH2HMatch(match);
		}
	}

	private void addH2HTeam(Head2HeadTeamDetailBean team) {
		if (team == null) {
			return;
		}
		// detail_h2h_rank and detail_h2h_stat take their numbers as format arguments.
		addSection(textOf(team.strTeamName) + "  " + getString(R.string.detail_h2h_rank, team.intTeamRank));
		Head2HeadStatBean stat = team.head2headStatBean;
		if (stat != null) {
			addRow("", getString(R.string.detail_h2h_stat, stat.intWin, stat.intDraw, stat.intLose, stat.intGoalFor,
					stat.intGoalAgainst), "");
		}
		for (Head2HeadMatchBean match : team.head2headMatchList) {
			addH2HMatch(match);
		}
	}

	private void addH2HMatch(Head2HeadMatchBean match) {
		// The centre column puts the date on the first line and the score on the second.
		addRow(match.strTeamA, textOf(match.strDate) + "\n" + textOf(match.strScoreA) + " - "
				+ textOf(match.strScoreB), match.strTeamB);
	}

	/**
	 * oddsrate.api, fetched on every call: one row a company and bet type.
	 */
	void loadOdds() {
		// Odds are not cached; each visit to the tab fetches them again.
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		rat.getOddsTaker(intMatchId).getData(new BasicCallBack<OddsBeanList>() {
			@Override
			public void recivedData(OddsBeanList data) {
				oddsList = data;
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						if (intTab == TAB_ODDS) {
							llContent.removeAllViews();
							showOdds();
						}
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				onLoadFail(ex);
			}
		});
	}

	void showOdds() {
		if (oddsList == null || oddsList.size() == 0) {
			addNoData();
			return;
		}
		for (OddsBean odds : oddsList) {
			// Each entry gets a title of company, bet type and handicap, followed by one row of
			// home, draw and away.
			addSection(textOf(odds.strCompany) + " " + textOf(odds.strType) + " " + textOf(odds.strHandicap));
			addRow(odds.strHome, odds.strDraw, odds.strAway);
		}
	}
}
