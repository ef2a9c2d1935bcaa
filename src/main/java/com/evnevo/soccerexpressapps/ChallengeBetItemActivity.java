/*
 * Drives the item-choice screen of a challenge. onCreate reads the match, opponent, sides and
 * handicap from the intent, fills the header and asks the passport service for the match's items,
 * which a posted Runnable puts into ltItems and the adapter. The list shows one row more than the
 * items, the last row standing for the user's photo, and intSelected is shared by the click
 * listener, the row highlight and send. onActivityResult turns a camera or gallery picture into
 * PNG bytes kept in userImage. send picks one of four passport calls, by photo row or listed item
 * and by whether strCID is empty, and SendCallBack reports the answer.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.BasicResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeItemListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PreChallengeResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Last step of a challenge (after ChallengeSelectActivity, whose extras it receives): the user picks
 * what the loser gives, a listed item of the match (FIXED or PROMOTION) or the users' own photo
 * (USER, from the camera or the gallery), adds a message and sends the challenge to the chosen
 * user (CID). Without an opponent the challenge is pre-created instead. A sent challenge ends on
 * the Matches home.
 */
public class ChallengeBetItemActivity extends _AbstractActivity implements View.OnClickListener {

	/** The bet of this flow: the sides with the handicap picked on the wheel. */
	public static final String BETTYPE_HANDICAP = "HANDICAP";
	/** Wheel index of no handicap (ChallengeSelectActivity.vectorHandicap). */
	public static final int HANDICAP_ZERO_INDEX = 3;
	/**
	 * Tell the camera answer from the gallery answer in onActivityResult.
	 */
	public static final int REQUESTCODE_CAMERA = 4096, REQUESTCODE_GALLERY = 4097;
	/**
	 * Longest side, in pixels, of the photo that is sent; a larger picture is scaled down keeping
	 * its proportions.
	 */
	public static final int USER_IMAGE_SIZE = 480;

	private int intMatchId;
	private String strCID, strSide1, strSide2, strHandicap;
	/**
	 * Refilled when the item list arrives; its size is also the position of the photo row.
	 */
	private List<ChallengeBean.ChallengeItemBean> ltItems = new ArrayList<ChallengeBean.ChallengeItemBean>();
	/** -1 none, ltItems.size() the users' own photo (USER), else an index of ltItems. */
	private int intSelected = -1;
	/**
	 * PNG bytes of the last picked photo, null until one is chosen; send requires them for the
	 * photo row.
	 */
	private byte[] userImage = null;

	private BetItemAdapter adapter;
	private View llUserItem;
	private ImageView imgUserItem;
	private EditText edtItemName, edtMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra gives match id 0.
		intMatchId = intent.getIntExtra(ChallengeMainActivity.MATCH_ID, 0);
		strCID = intent.getStringExtra(ChallengeMainActivity.CHALLENGE_ID);
		strSide1 = intent.getStringExtra(ChallengeMainActivity.SIDE_1);
		strSide2 = intent.getStringExtra(ChallengeMainActivity.SIDE_2);
		// The wheel runs from home +3 (index 0) to home -3 (index 6); the challenge holds the home
		// side's handicap.
		strHandicap = String.valueOf(HANDICAP_ZERO_INDEX - intent.getIntExtra(ChallengeMainActivity.HANDICAP, HANDICAP_ZERO_INDEX));

		setContentView(R.layout.activity_challenge_betitem);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.txtSubmitChallenge).setOnClickListener(this);
		findViewById(R.id.btnPhoto).setOnClickListener(this);
		((TextView) findViewById(R.id.txtUName)).setText(intent.getStringExtra(ChallengeMainActivity.USER_NAME));
		((TextView) findViewById(R.id.txtCName)).setText(intent.getStringExtra(ChallengeMainActivity.CHALLENGE_NAME));
		// A null URL leaves the placeholder icon.
		loadImage(intent.getStringExtra(ChallengeMainActivity.USER_IMG), (ImageView) findViewById(R.id.imgUImg));
		loadImage(intent.getStringExtra(ChallengeMainActivity.CHALLENGE_IMG), (ImageView) findViewById(R.id.imgCImg));
		String[] arrHomeWin = getResources().getStringArray(R.array.handicap_home_win);
		// Example: wheel index 1 makes strHandicap 3 - 1 = "2"; a missing extra gives index 3 and
		// "0".
		int intHandicapIndex = intent.getIntExtra(ChallengeMainActivity.HANDICAP, HANDICAP_ZERO_INDEX);
		((TextView) findViewById(R.id.txtWinHandicap)).setText(getString(R.string.challenge_item_subtitle,
				intent.getStringExtra(ChallengeMainActivity.USER_NAME), intent.getStringExtra(ChallengeMainActivity.HOSTTEAM_NAME))
				+ ("0".equals(strSide1) && intHandicapIndex >= 0 && intHandicapIndex < arrHomeWin.length ? " " + arrHomeWin[intHandicapIndex] : ""));

		llUserItem = findViewById(R.id.llUserItem);
		imgUserItem = (ImageView) findViewById(R.id.imgUserItem1);
		edtItemName = (EditText) findViewById(R.id.edtItemName);
		edtMessage = (EditText) findViewById(R.id.edtChallengeComment);
		ListView listItems = (ListView) findViewById(R.id.listItems);
		adapter = new BetItemAdapter();
		listItems.setAdapter(adapter);
		// Any row, the photo row included, can be selected; the photo fields show only for the
		// last row, and the refresh moves the highlight.
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intSelected = position;
				llUserItem.setVisibility(isUserItem() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
		});

		// Stays up until the item list arrives or the call fails.
		showLoading(getString(R.string.loading_win_title), getString(R.string.loading_msg_downloadserver), null);
		rat.getPassport().challengeItemList(String.valueOf(intMatchId), new BasicCallBack<ChallengeItemListResponse>() {
			@Override
			public void recivedData(final ChallengeItemListResponse data) {
				dismissLoading();
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// ltItems and the adapter refresh change together in the posted Runnable;
						// a null item list leaves only the photo row.
						ltItems.clear();
						if (data.items != null)
							ltItems.addAll(data.items);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				// ErrorMessage turns the exception into the text shown.
				showError("", ErrorMessage.get(_self, ex));
			}
		});
	}

	private void loadImage(String strUrl, ImageView iv) {
		// The icon is set first so the view shows it until, or unless, the loader replaces it.
		iv.setImageResource(R.drawable.icon);
		if (strUrl != null)
			imageLoader.loadImage(strUrl, iv);
	}

	private boolean isUserItem() {
		// Example: with 3 items, position 3 is the photo row; before any item list arrives,
		// position 0 is.
		return intSelected == ltItems.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPhoto:
				new AlertDialog.Builder(_self).setItems(R.array.challenge_bet_user, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Entry 0 of the dialog opens the camera, every other entry the gallery
						// picker.
						if (which == 0) {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUESTCODE_CAMERA);
						} else {
							Intent in = new Intent(Intent.ACTION_GET_CONTENT);
							in.setType("image/*");
							startActivityForResult(in, REQUESTCODE_GALLERY);
						}
						dialog.dismiss();
					}
				}).show();
				break;
			case R.id.txtSubmitChallenge:
				send();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty answer keeps any photo chosen before.
		if (resultCode != RESULT_OK || data == null)
			return;
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUESTCODE_CAMERA && data.getExtras() != null) {
				// The camera answer carries its picture as a Bitmap in the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUESTCODE_GALLERY && data.getData() != null) {
				InputStream is = getContentResolver().openInputStream(data.getData());
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			// A failed read shows the error and keeps the previous photo.
			showError("", ErrorMessage.get(_self, e));
			return;
		}
		// Null when decoding failed or the request code matched neither branch.
		if (bitmap == null)
			return;
		int intMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Example: 960x640 becomes 960*480/960 by 640*480/960, that is 480x320; integer division
		// drops fractions.
		if (intMax > USER_IMAGE_SIZE)
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * USER_IMAGE_SIZE / intMax, bitmap.getHeight() * USER_IMAGE_SIZE / intMax, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the size of the bytes depends on the scaling above, not on the
		// quality value.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		userImage = bos.toByteArray();
		imgUserItem.setImageBitmap(bitmap);
	}

	private void send() {
		// Checks run in order: a row chosen, then for the photo row both a picture and a non-blank
		// name; any miss shows an error and sends nothing.
		if (intSelected < 0) {
			showError("", getString(R.string.challenge_choose_item));
			return;
		}
		String strMsg = edtMessage.getText().toString();
		String strMatchId = String.valueOf(intMatchId);
		// A null or empty strCID chooses the pre-create calls, which still receive strCID.
		boolean bnPre = TextUtils.isEmpty(strCID);
		if (isUserItem()) {
			String strItemName = edtItemName.getText().toString().trim();
			if (userImage == null || TextUtils.isEmpty(strItemName)) {
				showError("", getString(R.string.challenge_user_item_required));
				return;
			}
			showLoading(getString(R.string.loading_win_title), getString(R.string.loading_msg_process), null);
			if (bnPre)
				rat.getPassport().challengePreCreateUsingUser(strMatchId, BETTYPE_HANDICAP, strCID, strSide1, strSide2, strHandicap, strMsg, strItemName, userImage, new SendCallBack<PreChallengeResponse>());
			else
				rat.getPassport().challengeCreateUsingUser(strMatchId, BETTYPE_HANDICAP, strCID, strSide1, strSide2, strHandicap, strMsg, strItemName, userImage, new SendCallBack<ChallengeResponse>());
			return;
		}
		// The photo row returned above, so intSelected here is an index into ltItems.
		ChallengeBean.ChallengeItemBean item = ltItems.get(intSelected);
		// Any type other than PROMOTION is sent as FIXED.
		String strType = ChallengeMainActivity.CHALLENGE_TYPE_PROMOTION.equals(item.type) ? ChallengeMainActivity.CHALLENGE_TYPE_PROMOTION
				: ChallengeMainActivity.CHALLENGE_TYPE_FIXED;
		// Dismissed by SendCallBack on success or failure.
		showLoading(getString(R.string.loading_win_title), getString(R.string.loading_msg_process), null);
		if (bnPre)
			rat.getPassport().challengePreCreate(strType, strMatchId, BETTYPE_HANDICAP, strCID, strSide1, strSide2, strHandicap, item.challengeitemid, strMsg, new SendCallBack<PreChallengeResponse>());
		else
			rat.getPassport().challengeCreate(strType, strMatchId, BETTYPE_HANDICAP, strCID, strSide1, strSide2, strHandicap, item.challengeitemid, strMsg, new SendCallBack<ChallengeResponse>());
	}

	/**
	 * A sent challenge shows the server's message (or the plain one) and goes to the Matches home.
	 */
	class SendCallBack<T extends BasicResponse> implements BasicCallBack<T> {
		/**
		 * The dialog cannot be cancelled, so the user must confirm; confirming starts MainActivity
		 * with CLEAR_TOP, which removes the activities above it, and closes this one.
		 */
		@Override
		public void recivedData(final T result) {
			dismissLoading();
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// A null result or an empty message falls back to challenge_sent.
					String strMessage = result == null || TextUtils.isEmpty(result.getMessage()) ? getString(R.string.challenge_sent) : result.getMessage();
					new AlertDialog.Builder(_self).setMessage(strMessage).setCancelable(false)
							.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(_self, MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}).show();
				}
			});
		}

		@Override
		public void onFail(Exception ex) {
			dismissLoading();
			// On failure the screen stays as it was, so the user can send again.
			showError("", ErrorMessage.get(_self, ex));
		}
	}

	class BetItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// the listed items, then the users' own photo
			return ltItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The photo row has no bean and returns null.
			return position < ltItems.size() ? ltItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on every call, the background
			// included.
			if (convertView == null)
				convertView = LayoutInflater.from(_self).inflate(R.layout.listitem_challenge_betitem, parent, false);
			ImageView imgBetItem = (ImageView) convertView.findViewById(R.id.imgBetItem);
			TextView txtBetName = (TextView) convertView.findViewById(R.id.txtBetName);
			if (position < ltItems.size()) {
				ChallengeBean.ChallengeItemBean item = ltItems.get(position);
				txtBetName.setText(item.name);
				loadImage(item.listImage, imgBetItem);
			} else {
				txtBetName.setText(R.string.challenge_user_item);
				imgBetItem.setImageResource(R.drawable.tag_prize);
			}
			// The selected row gets toolbar_selected and every other row white; with intSelected
			// -1 all rows are white.
			convertView.setBackgroundColor(getResources().getColor(position == intSelected ? R.color.toolbar_selected : R.color.white));
			return convertView;
		}
	}
}
