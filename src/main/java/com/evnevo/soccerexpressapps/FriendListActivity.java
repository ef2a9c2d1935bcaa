/*
 * Loads the logged-in user's friend list from the passport service, sorted by the key of the
 * selected tab, and shows it as a numbered list. onCreate builds the four tabs and the list, then
 * either loads the first tab or sends the user to login. onActivityResult loads the first tab
 * after a successful login and closes the screen otherwise. loadList checks the chosen tab,
 * requests the list and, on _Handler, replaces ltFriend and refreshes the adapter, which reads
 * ltFriend directly. A tab index picks both the checked button in tabs and the sort key in OBY, so
 * the two arrays must stay in the same order.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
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
import com.evnevo.soccerexpressapps.sepp.SEPassportRTPlug;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend ranking (right menu "Friends"): the logged-in user's friends with their challenge
 * wins and games, in the order of the chosen tab (played, win rate, wins, last login). A tap
 * opens the friend's profile. Without a login it sends the user to the login screen.
 */
public class FriendListActivity extends _AbstractSlideFragmentActivity implements View.OnClickListener {

	public static final int REQUESTCODE_LOGIN = 6200;

	/**
	 * Shared by the server callback, the adapter and the item click handler; it is only replaced
	 * inside the posted runnable, so a tapped position matches the row the adapter drew.
	 */
	private List<ExtendedFriendUserBean> ltFriend = new ArrayList<ExtendedFriendUserBean>();
	private FriendListAdapter adapter;
	private View llNoData;
	private CheckedTextView[] tabs;
	/**
	 * Sort keys indexed like tabs; index 0 (played) is the one used by onCreate and after login.
	 */
	private static final String[] OBY = { SEPassportRTPlug.FRIEND_OBY_PLAYED, SEPassportRTPlug.FRIEND_OBY_WINRATE,
			SEPassportRTPlug.FRIEND_OBY_WIN, SEPassportRTPlug.FRIEND_OBY_LASTUSERLOGIN };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendlist);
		findViewById(R.id.btnMenu).setOnClickListener(this);
		tabs = new CheckedTextView[] { (CheckedTextView) findViewById(R.id.btnPlayed), (CheckedTextView) findViewById(R.id.btnWinRate),
				(CheckedTextView) findViewById(R.id.btnWin), (CheckedTextView) findViewById(R.id.btnLastLogin) };
		for (CheckedTextView tab : tabs)
			tab.setOnClickListener(this);
		llNoData = findViewById(R.id.llNoData);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new FriendListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_self, ProfileActivity.class);
				intent.putExtra(ProfileActivity.EXTRA_USERID, ltFriend.get(position).userId);
				startActivity(intent);
			}
		});

		// Without a passport login no list is requested here; the login screen's result comes back
		// in onActivityResult under REQUESTCODE_LOGIN.
		if (!rat.getPassport().isMPassportLogin()) {
			ResourceTaker.gotoFBLoginActivity(_self, REQUESTCODE_LOGIN, false);
			return;
		}
		loadList(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_LOGIN) {
			// Any result other than a successful login closes the screen, since the list cannot be
			// loaded without one.
			if (resultCode == FBUserLoginActivity.RESULTCODE_LOGINSUCCESS)
				loadList(0);
			else
				finish();
		}
	}

	private void loadList(int intTab) {
		// Checks only the tab at intTab; for example, loadList(2) checks btnWin and unchecks the
		// other three.
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setChecked(i == intTab);
		showLoading(getString(R.string.loading_win_title), getString(R.string.loading_msg_downloadserver), null);
		// The server does the sorting; the adapter keeps the order it receives and numbers the
		// rows from 1.
		rat.getPassport().getFriendList(OBY[intTab], new BasicCallBack<FriendListResponse>() {
			@Override
			public void recivedData(final FriendListResponse data) {
				dismissLoading();
				// Clearing and refilling ltFriend and notifying the adapter are posted together,
				// so the adapter is told of each change right after it happens.
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						ltFriend.clear();
						// A null friends array leaves the list empty, which shows llNoData
						// instead.
						if (data.friends != null)
							ltFriend.addAll(data.friends);
						adapter.notifyDataSetChanged();
						llNoData.setVisibility(ltFriend.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				showError("", ErrorMessage.get(_self, ex));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMenu) {
			toggle();
			return;
		}
		// A tab click reloads the list with that tab's sort key, even when that tab is already
		// checked.
		for (int i = 0; i < tabs.length; i++)
			if (v == tabs[i])
				loadList(i);
	}

	class FriendListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ltFriend.size();
		}

		@Override
		public ExtendedFriendUserBean getItem(int position) {
			return ltFriend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(_self).inflate(R.layout.listitem_friend, parent, false);
			ExtendedFriendUserBean bean = getItem(position);
			((TextView) convertView.findViewById(R.id.txtRank)).setText(String.valueOf(position + 1));
			((TextView) convertView.findViewById(R.id.txtName)).setText(bean.userNickName);
			((TextView) convertView.findViewById(R.id.txtRecord)).setText(getString(R.string.friend_record,
					bean.challengeWin == null ? 0L : bean.challengeWin, bean.challengePlayed == null ? 0L : bean.challengePlayed));
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			// The default icon is set first, so a recycled row shows it until the friend's image
			// arrives, and keeps it when the friend has no image.
			imgIcon.setImageResource(R.drawable.icon);
			if (bean.userImage != null)
				imageLoader.loadImage(bean.userImage, imgIcon);
			return convertView;
		}
	}
}
