/*
 * Lets the user pick one main team from a league's teams and then hands that choice on to
 * SelectCustomTeamActivity. onCreate reads where the screen was opened from, sets up the image
 * loader, then calls buildLayout and initialData. initialData starts two loads, the league list
 * and the saved team selection, and each callback marks its slot in isCalled before calling
 * checkCompleted. Once both slots are set, the team grid is built three boxes per row and the
 * chosen name is shown. One shared check listener keeps a single box checked, and the Next button
 * sends the id and name lists forward.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.imageloader.ImageFetcher;
import com.evnevo.AndroidApp.imageloader.ImageWorker;
import com.evnevo.soccerexpressapps.beans.FavLeagueListResponse;
import com.evnevo.soccerexpressapps.beans.FavTeamBean;
import com.evnevo.soccerexpressapps.beans.FavTeamListBean;
import com.evnevo.soccerexpressapps.beans.SelectedTeamBean;
import com.evnevo.soccerexpressapps.beans.SelectedTeamList;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SelectCustomMainTeamActivity extends _AbstractADFragmentActivity
		implements _InterfaceActivity {

	/**
	 * Intent extra key whose value tells this screen, and the next one, which screen opened it.
	 */
	public static final String EXTRA_FROM = "EXTRA_FROM";
	public static final String EXTRADATA_FROM_LOADING = "EXTRADATA_FROM_LOADING";
	public static final String EXTRADATA_FROM_TEAM = "EXTRADATA_FROM_TEAM";

	/**
	 * Fallback team id, used when no saved selection is available.
	 */
	protected static long intDefaultTeam = 4765;

	/**
	 * Index 0 tracks the league-list load and index 1 the saved-selection load; isCalled must be
	 * true at both indexes before checkCompleted builds anything.
	 */
	boolean[] isCalling = { false, false }, isCalled = { false, false };

	FavLeagueListResponse favLeagueListResponse;

	FavTeamListBean favTeamListBean;

	List<FavTeamBean> favTeamBeanList = new ArrayList<FavTeamBean>();

	/**
	 * One listener instance is shared by every team checkbox so it can clear all of them.
	 */
	TeamOnCheckedChangeListener teamOCCL;

	/**
	 * View
	 */
	View btnBack;

	TextView btnNext, txtTeam;

	CheckedTextView btnLastChecked = null, btnBPL, btnLaLiga, btnSerieA,
			btnBundesliga, btnOthers;

	LinearLayout llTeamList;

	SelectedTeamList selectedTeamList;

	/**
	 * Variables
	 */
	String strFrom = "";

	/**
	 * Team id of the current main choice, also kept as a string at index 0 of selectedTeamIdList.
	 */
	long intCurrentMainMatchId = 0;

	/**
	 * Parallel to selectedTeamNameList: the same index in both lists refers to the same team, and
	 * index 0 is the main team.
	 */
	List<String> selectedTeamIdList = new ArrayList<String>();

	List<String> selectedTeamNameList = new ArrayList<String>();

	List<Integer> otherLeagueId = new ArrayList<Integer>();

	/**
	 * Maps a team id string to its display name for updateSelectedTeam.
	 */
	Map<String, String> mpTeamBean = new HashMap<String, String>();

	/**
	 * Every team checkbox added to the grid, so the listener can uncheck them all.
	 */
	List<CheckBox> ltTeamCheckBox = new ArrayList<CheckBox>();

	LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Custom Team Page");

		inflater = getLayoutInflater();

		// Get input data form extra
		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras.getString(EXTRA_FROM) != null) {
				strFrom = extras.getString(EXTRA_FROM);
			}
		}

		// strFrom is compared with equals later on, so it must be non-null at this point.
		strFrom = CommonUtil.stringRefill(strFrom);

		// Configure the image loader.
		((ImageFetcher) imageLoader).setImageSize(rat.getScreenWidth(),
				(int) (rat.getScreenWidth() / 6.16));
		imageLoader.setLoadingImage(R.drawable.flag_awards);

		buildLayout();
		initialData();
	}

	@Override
	public void buildLayout() {
		setContentView(R.layout.activity_selectcustomteam_main);

		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vwBack) {
				SelectCustomMainTeamActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_from_left,
						R.anim.slide_out_to_right);
			}
		});

		btnNext = (TextView) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSelectedTeam(selectedTeamIdList, selectedTeamNameList);
			}
		});

		txtTeam = (TextView) findViewById(R.id.txtTeam);

		llTeamList = (LinearLayout) findViewById(R.id.llTeamList);

		teamOCCL = new TeamOnCheckedChangeListener();

		// Opened from the loading screen there is no earlier screen to return to, so the back
		// button is hidden.
		if (strFrom.equals(EXTRADATA_FROM_LOADING)) {
			btnBack.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initialData() {
		// The dialog stays up until checkCompleted finishes building the list, or until onFail
		// replaces it with an error.
		showLoading(
				getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);
		// isCalling[0] holds whatever getData returns here, and recivedData resets it to false.
		isCalling[0] = rat.getFavLeagueListTaker().getData(
				new BasicCallBack<FavLeagueListResponse>() {

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"get league list fail", ex);

						String strMessage = getResources().getString(
								R.string.error_unknown);

						// The first matching exception type picks the message, and any other
						// exception keeps the generic unknown error.
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}

						dismissLoading();
						// Cancelling the error dialog closes the activity, because the screen
						// cannot be built without the league list.
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
					}

					@Override
					public void recivedData(FavLeagueListResponse response) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"favLeagueListResponse got");

						favLeagueListResponse = response;

						isCalling[0] = false;
						isCalled[0] = true;

						checkCompleted();

					}
				});

		// A failed load or the loading-screen path both leave selectedTeamList null, and
		// checkCompleted treats that as "no saved selection" and falls back to intDefaultTeam.
		if (!strFrom.equals(EXTRADATA_FROM_LOADING)) {
			Map<String, String> holder = new HashMap<String, String>();
			holder.put("PARAMETER_ACTION", "get");
			isCalling[1] = rat.getSelectedTeamTaker().getData(holder,
					new BasicCallBack<SelectedTeamList>() {

						@Override
						public void recivedData(SelectedTeamList list) {
							if (ResourceTaker.ISDEBUG)
								Log.d(getClass().getName(),
										"SelectedTeamList got");

							selectedTeamList = list;

							isCalling[1] = false;
							isCalled[1] = true;

							checkCompleted();
						}

						@Override
						public void onFail(Exception ex) {
							selectedTeamList = null;
							isCalling[1] = false;
							isCalled[1] = true;
							checkCompleted();
						}
					});
		} else {
			selectedTeamList = null;
			isCalling[1] = false;
			isCalled[1] = true;
			checkCompleted();
		}

	}

	@Override
	public void checkCompleted() {
		// Each callback calls this, so it runs twice; the work happens only on the call that finds
		// both loads done.
		if (isCalled[0] && isCalled[1]) {
			showLoading(
					getResources().getString(R.string.loading_win_title),
					getResources().getString(R.string.loading_msg_process), null);
			_Handler.post(new Runnable() {

				@Override
				public void run() {

					// Take the leading entries whose league id is 0
					int position = 0;
					for (FavTeamListBean favlist : favLeagueListResponse.favleaguelist) {
						// position is never incremented, so only the leagueid check ends the loop,
						// and the fields end up holding the last of the leading entries.
						if (favlist.leagueid != 0 || position != 0) {
							break;
						}

						favTeamListBean = favlist;
						favTeamBeanList = favlist.favteamlist;
					}

					if (selectedTeamList != null && selectedTeamList.size() > 0) {
						int intPosition = 0;
						// Only the first saved team is used, since this screen chooses a single
						// main team.
						for (SelectedTeamBean b : selectedTeamList) {
							if (intPosition == 0) {
								intCurrentMainMatchId = b.intTeamId;
								selectedTeamIdList.add(""
										+ intCurrentMainMatchId);
								selectedTeamNameList.add("" + b.strTeamName);

								mpTeamBean.put("" + b.intTeamId, b.strTeamName);
							}
							intPosition++;
						}
					} else {
						String strDefaultTeam = "";
						intCurrentMainMatchId = intDefaultTeam;
						selectedTeamIdList.add("" + intCurrentMainMatchId);
						// If several teams match, the last one's name is kept; if none match, the
						// name stays empty.
						for (FavTeamBean team : favTeamBeanList) {
							if (team.teamid == intDefaultTeam) {
								strDefaultTeam = team.teamname;
							}
						}
						selectedTeamNameList.add("" + strDefaultTeam);
						mpTeamBean.put("" + intCurrentMainMatchId,
								strDefaultTeam);
					}

					// Both later steps read selectedTeamIdList, which by now always holds exactly
					// one entry.
					bulidLeagueTeamList();
					updateSelectedTeam();

					dismissLoading();

				}
			});
		}
	}

	private void bulidLeagueTeamList() {

		// Removes children from the end so earlier indexes stay valid while removing.
		for (int i = llTeamList.getChildCount() - 1; i >= 0; i--) {
			llTeamList.removeViewAt(i);
		}

		// Cancels pending image loads and drops the drawables on views from the previous build
		// before those views are forgotten.
		if (alImageViewNeedRecycle != null && alImageViewNeedRecycle.size() > 0) {
			for (ImageView vwImage : alImageViewNeedRecycle) {
				ImageWorker.cancelWork(vwImage);
				vwImage.setImageDrawable(null);
			}
		}

		alImageViewNeedRecycle.clear();

		// League title with its banner
		View leagueTitle = inflater.inflate(
				R.layout.layout_leaguetitle,
				null);
		ImageView imgLeagueBanner = (ImageView) leagueTitle
				.findViewById(R.id.imgLeagueBanner);
		if (favTeamListBean.bannerurl != null
				&& favTeamListBean.bannerurl.length() > 0) {
			imageLoader.loadImage(favTeamListBean.bannerurl, imgLeagueBanner);

			// Recorded so the next rebuild can cancel this banner's load.
			if (!alImageViewNeedRecycle.contains(imgLeagueBanner))
				alImageViewNeedRecycle.add(imgLeagueBanner);
		} else {
			imgLeagueBanner.setImageResource(R.drawable.flag_awards);
		}

		TextView txtLeagueName = (TextView) leagueTitle
				.findViewById(R.id.txtLeagueName);
		txtLeagueName.setText(favTeamListBean.leaguefullname);

		llTeamList.addView(leagueTitle);

		View row = inflater.inflate(R.layout.row_select_team,
				null);

		View[] button = getRadioButton(row, 3);
		int index = 0;
		for (FavTeamBean team : favTeamBeanList) {
			// A row holds three boxes; when it is full it is attached and a new one is inflated,
			// e.g. 7 teams give rows of 3, 3 and 1.
			if (index == 3) {
				llTeamList.addView(row);
				row = inflater.inflate(
						R.layout.row_select_team, null);
				button = getRadioButton(row, 3);
				index = 0;
			}

			CheckBox cbTeam = getCheckBox(button[index]);
			cbTeam.setText(team.teamname);
			String strTeamId = "" + team.teamid;

			cbTeam.setTag(team);
			// get(0) needs a non-empty list, which checkCompleted guarantees before calling this
			// method.
			if (selectedTeamIdList.get(0).equals(strTeamId)) {
				cbTeam.setChecked(true);
			} else {
				cbTeam.setChecked(false);
			}
			if (selectedTeamIdList.size() < 1 && team.teamid == intDefaultTeam) {
				cbTeam.setChecked(true);
			}
			// The listener is attached only after the initial check state is set, so setting up
			// the grid does not run the selection logic.
			cbTeam.setOnCheckedChangeListener(teamOCCL);
			ltTeamCheckBox.add(cbTeam);

			index++;
		}

		// Hides the unused slots of the last row, e.g. with 7 teams the last row shows one box and
		// hides two.
		for (; index < 3; index++) {
			CheckBox cbTeam = getCheckBox(button[index]);
			cbTeam.setVisibility(View.INVISIBLE);
		}

		llTeamList.addView(row);

	}

	/**
	 * rid has three ids, so intViewSize must not exceed 3.
	 */
	private View[] getRadioButton(View parent, int intViewSize) {
		View[] view = new View[intViewSize];

		int[] rid = { R.id.item_1, R.id.item_2, R.id.item_3 };

		for (int intIndex = 0; intIndex < intViewSize; intIndex++) {
			view[intIndex] = parent.findViewById(rid[intIndex]);
		}

		return view;
	}

	private CheckBox getCheckBox(View parent) {
		return (CheckBox) parent.findViewById(R.id.btnSelectItem);
	}

	/**
	 * Shows the name of the main team
	 */
	private void updateSelectedTeam() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(),
					"selectedTeamIdList size: "
							+ selectedTeamIdList.size());

		int index = 0;
		String strDefaultTeam = "";

		// With no selection, the label falls back to the default team's name and id.
		if (selectedTeamIdList.size() < 1) {
			for (FavTeamBean team : favTeamBeanList) {
				if (team.teamid == intDefaultTeam) {
					strDefaultTeam = team.teamname;
				}
			}

			txtTeam.setText(strDefaultTeam);
			txtTeam.setTag("" + intDefaultTeam);
		}

		for (String strTeamId : selectedTeamIdList) {
			String strTeamName = mpTeamBean.get(strTeamId);
			switch (index) {
			case 0:
				// Only the first entry, the main team, is shown; a name missing from mpTeamBean
				// gives null text.
				txtTeam.setText(strTeamName);
				txtTeam.setTag(strTeamId);
				break;
			default:
				break;
			}
			index++;
		}
	}

	private void submitSelectedTeam(List<String> selectedId,
			List<String> selectedName) {
		Intent i = new Intent(SelectCustomMainTeamActivity.this,
				SelectCustomTeamActivity.class);
		// The origin is passed on only when it is one of the two known values.
		if (strFrom.equals(EXTRADATA_FROM_TEAM)) {
			i.putExtra(EXTRA_FROM, EXTRADATA_FROM_TEAM);
		}
		if (strFrom.equals(EXTRADATA_FROM_LOADING)) {
			i.putExtra(EXTRA_FROM, EXTRADATA_FROM_LOADING);
		}
		// The casts hold because both fields are created as ArrayList.
		i.putStringArrayListExtra("EXTRA_SELECTED",
				(ArrayList<String>) selectedId);
		i.putStringArrayListExtra("EXTRA_SELECTED_NAME",
				(ArrayList<String>) selectedName);

		startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		// Finishing removes this screen, so going back from the next screen skips it.
		finish();
	}

	private class TeamOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Every box, including the one just tapped, is cleared; the tapped box is checked
			// again below only when a main id is set.
			for (CheckBox checkBox : ltTeamCheckBox) {
				checkBox.setChecked(false);
			}

			FavTeamBean favTeamBean = (FavTeamBean) buttonView.getTag();
			String teamId = "" + favTeamBean.teamid;
			// Unchecking a box leaves all boxes unchecked but keeps the selection lists unchanged.
			if (isChecked) {

				int index = 0;
				List<String> tmpDeletedTeamIdList = new ArrayList<String>();
				List<String> tmpDeletedTeamNameList = new ArrayList<String>();
				// Collects every entry that equals the current main id so all copies can be
				// removed from both lists.
				for (String strTeamId : selectedTeamIdList) {
					if (strTeamId.equals("" + intCurrentMainMatchId)) {
						tmpDeletedTeamIdList.add(selectedTeamIdList.get(index));
						tmpDeletedTeamNameList.add(selectedTeamNameList
								.get(index));
					}
					index++;
				}

				selectedTeamIdList.removeAll(tmpDeletedTeamIdList);
				selectedTeamNameList.removeAll(tmpDeletedTeamNameList);

				if (intCurrentMainMatchId != 0) {
					mpTeamBean.put(teamId, favTeamBean.teamname);
					buttonView.setChecked(true);

					intCurrentMainMatchId = favTeamBean.teamid;

					// With the single entry removed the list is empty and the new team is
					// appended, e.g. ["4765"] becomes [] and then holds the new id.
					if (selectedTeamIdList.size() > 0) {
						selectedTeamIdList.set(0, "" + intCurrentMainMatchId);
						selectedTeamNameList.set(0, "" + favTeamBean.teamname);
					} else {
						selectedTeamIdList.add(""
								+ intCurrentMainMatchId);
						selectedTeamNameList.add("" + favTeamBean.teamname);
					}
				}

			}
			updateSelectedTeam();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide animation as the on-screen back button.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
