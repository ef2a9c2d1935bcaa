/*
 * onCreate wires the views and the list, then either sends the user to login or calls initData; a
 * successful login result calls initData later, and any other result closes the screen. initData
 * fires three independent passport requests for the profile, challenges and trophies, and each
 * result is posted to _Handler before it touches views or lists. One adapter serves both lists,
 * and bnShowTrophy, set only by showTab, chooses which one it shows. refresh must follow any
 * change to a list or to the tab, because it re-counts the adapter and toggles the empty-state
 * panel.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchChallengeListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.SEProfileResponse;
import com.evnevo.soccerexpressapps.sepp.bean.SETrophyListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile (extra USERID, else the logged-in user): name and picture, the challenge
 * record (a tap opens the challenge) and the trophies won. Without a user id and without a login
 * it sends the user to the login screen.
 */
public class ProfileActivity extends _AbstractSlideFragmentActivity implements View.OnClickListener {

	public static final String EXTRA_USERID = "USERID";
	/**
	 * Passed as the page argument to both list requests; only this first page is ever requested
	 * here.
	 */
	public static final String FIRST_PAGE = "-1";
	/**
	 * Matched in onActivityResult to recognise the return from the login screen.
	 */
	public static final int REQUESTCODE_LOGIN = 6100;

	private String strUserId;
	/**
	 * Only touched on the UI thread: the callbacks replace their contents inside _Handler
	 * runnables.
	 */
	private List<ChallengeBean> ltChallenge = new ArrayList<ChallengeBean>();
	private List<ChallengeBean.ChallengeItemBean> ltTrophy = new ArrayList<ChallengeBean.ChallengeItemBean>();
	/**
	 * Chooses the list the adapter reads, and whether list taps open a challenge.
	 */
	private boolean bnShowTrophy = false;

	private ImageView imgProfile;
	private TextView txtName, txtNoData;
	private CheckedTextView btnChallenges, btnTrophies;
	private View llNoData;
	private ProfileListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		findViewById(R.id.btnMenu).setOnClickListener(this);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		txtName = (TextView) findViewById(R.id.txtName);
		btnChallenges = (CheckedTextView) findViewById(R.id.btnChallenges);
		btnTrophies = (CheckedTextView) findViewById(R.id.btnTrophies);
		btnChallenges.setOnClickListener(this);
		btnTrophies.setOnClickListener(this);
		llNoData = findViewById(R.id.llNoData);
		txtNoData = (TextView) findViewById(R.id.txtNoData);

		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter is an inner class and reads the lists and the tab flag straight from this
		// activity.
		adapter = new ProfileListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Trophy rows have no detail screen, so taps are ignored on that tab.
				if (bnShowTrophy)
					return;
				Intent intent = new Intent(_self, ChallengeBetDetailActivity2.class);
				// On the challenges tab, adapter positions are indexes into ltChallenge.
				intent.putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, ltChallenge.get(position).challengeId);
				startActivity(intent);
			}
		});

		strUserId = getIntent().getStringExtra(EXTRA_USERID);
		// An empty id means the user's own profile, which needs a login; with an id given, the
		// profile loads without one.
		if (TextUtils.isEmpty(strUserId) && !rat.getPassport().isMPassportLogin()) {
			ResourceTaker.gotoFBLoginActivity(_self, REQUESTCODE_LOGIN, false);
			// initData is skipped here; onActivityResult calls it after a successful login.
			return;
		}
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_LOGIN) {
			// Any other result, including backing out of login, closes the profile.
			if (resultCode == FBUserLoginActivity.RESULTCODE_LOGINSUCCESS)
				initData();
			else
				finish();
		}
	}

	private void initData() {
		// With no id in the extras, the logged-in user's UID is used; after login it is now
		// available.
		if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_USERID)))
			strUserId = rat.getPassport().getUID();
		// Starts on the challenges tab; with both lists still empty, refresh shows the no-data
		// panel until results arrive.
		showTab(false);
		// No cancel listener, so Back cannot close it; only the profile request dismisses it, and
		// the list requests may still be running afterwards.
		showLoading(getString(R.string.loading_win_title), getString(R.string.loading_msg_downloadserver), null);
		rat.getPassport().getUserProfile(strUserId, new BasicCallBack<SEProfileResponse>() {
			@Override
			public void recivedData(final SEProfileResponse data) {
				dismissLoading();
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// Without userInfo the name and picture keep their layout defaults.
						if (data.userInfo == null)
							return;
						txtName.setText(data.userInfo.strName);
						if (data.userInfo.strUserImage != null)
							imageLoader.loadImage(data.userInfo.strUserImage, imgProfile);
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				// Called off the UI thread, which is fine because the dialog helper posts the call
				// itself.
				showError("", ErrorMessage.get(_self, ex));
			}
		});
		rat.getPassport().challengeListByUser(strUserId, FIRST_PAGE, new BasicCallBack<MatchChallengeListResponse>() {
			@Override
			public void recivedData(final MatchChallengeListResponse data) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before adding, so calling initData again does not duplicate
						// rows.
						ltChallenge.clear();
						if (data.challenges != null)
							ltChallenge.addAll(data.challenges);
						// Runs even when the trophy tab is showing, so the empty panel still
						// matches the visible tab.
						refresh();
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				// On failure the list keeps its earlier contents.
				showError("", ErrorMessage.get(_self, ex));
			}
		});
		rat.getPassport().getTrophyList(strUserId, FIRST_PAGE, new BasicCallBack<SETrophyListResponse>() {
			@Override
			public void recivedData(final SETrophyListResponse data) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						ltTrophy.clear();
						if (data.trophies != null)
							ltTrophy.addAll(data.trophies);
						refresh();
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				showError("", ErrorMessage.get(_self, ex));
			}
		});
	}

	private void showTab(boolean bnTrophy) {
		// Set before refresh so the adapter counts the newly selected list.
		bnShowTrophy = bnTrophy;
		btnChallenges.setChecked(!bnTrophy);
		btnTrophies.setChecked(bnTrophy);
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// The no-data panel is shown only when the current tab's list is empty.
		llNoData.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		txtNoData.setText(bnShowTrophy ? R.string.profile_no_trophy : R.string.profile_no_challenge);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMenu:
				toggle();
				break;
			case R.id.btnChallenges:
				showTab(false);
				break;
			case R.id.btnTrophies:
				showTab(true);
				break;
			default:
				break;
		}
	}

	/**
	 * The tag of a challenge as this profile's user sees it: open (vs), won, lost or drawn.
	 */
	int getResultTag(ChallengeBean bean) {
		// An unfinished challenge gets the vs tag whatever winUser holds.
		if (!bean.completed)
			return R.drawable.tag_vs;
		// A winUser of -1 marks a draw.
		if (bean.winUser == -1)
			return R.drawable.tag_d;
		// Any winUser other than 1 (and -1, handled above) is taken to mean user2; missing user
		// info gives a null winner.
		String strWinner = bean.winUser == 1 ? (bean.user1Info == null ? null : bean.user1Info.strUserId)
				: (bean.user2Info == null ? null : bean.user2Info.strUserId);
		// For example, winUser 2 with user2's id "u7" and strUserId "u7" gives tag_win; a null
		// winner never matches, so it gives tag_lose.
		return strUserId != null && strUserId.equals(strWinner) ? R.drawable.tag_win : R.drawable.tag_lose;
	}

	class ProfileListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows the selected tab, so it changes without the lists changing.
			return bnShowTrophy ? ltTrophy.size() : ltChallenge.size();
		}

		@Override
		public Object getItem(int position) {
			return bnShowTrophy ? ltTrophy.get(position) : ltChallenge.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused across both tabs, so every field is set on each call.
			if (convertView == null)
				convertView = LayoutInflater.from(_self).inflate(R.layout.listitem_profile, parent, false);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			TextView txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
			TextView txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);
			if (bnShowTrophy) {
				ChallengeBean.ChallengeItemBean trophy = ltTrophy.get(position);
				txtHeader.setText(trophy.name);
				// Cleared because a reused row may still hold a challenge's team text.
				txtMsg.setText(null);
				// tag_prize is the placeholder until listImage loads, and stays when there is no
				// image.
				imgIcon.setImageResource(R.drawable.tag_prize);
				if (trophy.listImage != null)
					imageLoader.loadImage(trophy.listImage, imgIcon);
			} else {
				ChallengeBean bean = ltChallenge.get(position);
				// A missing user shows as an empty name.
				txtHeader.setText(getString(R.string.challenge_who_to_who,
						bean.user1Info == null ? "" : bean.user1Info.strName, bean.user2Info == null ? "" : bean.user2Info.strName));
				txtMsg.setText(bean.teamA + " - " + bean.teamB);
				imgIcon.setImageResource(getResultTag(bean));
			}
			return convertView;
		}
	}
}
