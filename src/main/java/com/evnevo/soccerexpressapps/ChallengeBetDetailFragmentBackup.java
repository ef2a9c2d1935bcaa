/*
 * Shows one challenge bet between two users as the first row of a list, and lets the invited user
 * accept it (with a comment and, for user items, a photo), reject it, or share it once confirmed.
 * onCreate reads the bean from the fragment arguments; getView draws everything from that bean
 * into the single shared DetailViewHolder, which onClick, onActivityResult and submitAcceptByUser
 * later read. A user-item accept starts a camera or gallery request, and onActivityResult turns
 * the result into a square bitmap before submitAcceptByUser uploads it. Every server callback
 * posts its result dialog through the Handler and turns a failure into a message chosen by
 * exception type.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.AcceptChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.sepp.bean.RejectChallengeResponse;
import com.evnevo.soccerexpressapps.share.FacebookShare;
import com.evnevo.soccerexpressapps.share.WeChatShare;
import com.evnevo.soccerexpressapps.share.WeiboShare;
import com.evnevo.soccerexpressapps.utils.ShareUtil;
import com.evnevo.soccerexpressapps.widget.FadingRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The class is its own View.OnClickListener, so the accept, reject, comment and share views all
 * route to the one onClick switch, which tells them apart by view id.
 */
@SuppressLint("NewApi")
public class ChallengeBetDetailFragmentBackup extends _AbstractFragment implements View.OnClickListener{
	
	/**
	 * Bundle keys shared by the create factories and onCreate; onCreate needs ARG_BEAN, which only
	 * the two-argument create stores.
	 */
	public static final String ARG_PAGE = "page";
	public static final String ARG_BEAN = "bean";
	
	boolean[] isCalling = { false };
	boolean[] isCalled = { false };
	String[] handicap;
	String[] handicapBall;
	String[] handicapHomeWin;
	String[] handicapAwayWin;
	ListView lvChallenge;
	AQuery mAquery;
	/**
	 * Set once in onCreate from the arguments; getView, onClick and both upload paths read it
	 * directly, so every bound field reflects this one object.
	 */
	private ChallengeBean mChallengeBean;
	/**
	 * When this is null the adapter shows only the detail row; otherwise it adds one row per entry
	 * in its news list.
	 */
	CommentsResponse commentList;
	/**
	 * One holder for the whole fragment, not one per row: getView fills it when it inflates a
	 * detail row, and onClick, onActivityResult and submitAcceptByUser reach the comment and item
	 * views through it, so the detail row must have been inflated before any of them run.
	 */
	DetailViewHolder dHolder = new DetailViewHolder();
	
	/**
	 * Bound to the looper of the thread that builds the fragment; network callbacks post their
	 * dialog code through it so the dialogs are built and shown on that thread.
	 */
	Handler _Handler = new Handler();
	ShareUtil shareUtil;
	/**
	 * The photo picked for accepting: onActivityResult replaces it step by step (decoded, rotated,
	 * cropped), and submitAcceptByUser compresses whatever it holds when called.
	 */
	private Bitmap bitmap;
	/**
	 * Copied from the bean in onCreate and sent with the accept, photo accept and reject calls.
	 */
	String strChallengeId;
	/**
	 * Set by getView from challengeItem.type; onClick compares it with "USER", "PROMOTION" and
	 * "FIXED", so it only has a value once the detail row has been bound.
	 */
	String strType;
	
	/**
	 * Stores only the page number, so the resulting fragment carries no bean under ARG_BEAN.
	 */
	public static ChallengeBetDetailFragmentBackup create(int pageNumber) {
		ChallengeBetDetailFragmentBackup fragment = new ChallengeBetDetailFragmentBackup();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The bean goes into the arguments as a Serializable, so a fragment rebuilt from its arguments
	 * gets the same challenge back.
	 */
	public static ChallengeBetDetailFragmentBackup create(int pageNumber , ChallengeBean challengeBean) {
		ChallengeBetDetailFragmentBackup fragment = new ChallengeBetDetailFragmentBackup();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putSerializable(ARG_BEAN, challengeBean);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the bean back and takes its id at once, so the arguments must hold ARG_BEAN at
		// this point.
		mChallengeBean = (ChallengeBean) getArguments().getSerializable(ARG_BEAN);
		strChallengeId = mChallengeBean.challengeId;

		mAquery = new AQuery(getActivity());
		shareUtil = new ShareUtil(getActivity());
		// Four string arrays are loaded from resources here, once per fragment instance.
		handicap = getResources().getStringArray(R.array.handicap_detail);
		handicapBall = getResources().getStringArray(R.array.handicap_ball);
		handicapHomeWin = getResources().getStringArray(R.array.handicap_home_win);
		handicapAwayWin = getResources().getStringArray(R.array.handicap_away_win);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter is attached before any comment data exists, so the list starts with just the
		// detail row.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_challengedetail2, container, false);
		
		lvChallenge = (ListView) rootView.findViewById(R.id.lvChallenge);
		ChallengeListAdaptor cla = new ChallengeListAdaptor();
		// The adapter keeps no copies: it reads commentList and mChallengeBean from the fragment
		// each time it is asked.
		lvChallenge.setAdapter(cla);
		
		if (mChallengeBean != null) {
		}
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the two photo requests started from the accept chooser; both paths end by
		// showing the square bitmap in imgUserItem2 and calling submitAcceptByUser.
		super.onActivityResult(requestCode, resultCode, data);
		
		Activity activity = getActivity();
		// A cancelled or failed result falls through and nothing happens.
		if (resultCode == activity.RESULT_OK) {
			// photo taken with the camera
			if (requestCode == 4096) {

				// The camera was told to write temp.jpg in the external storage root; the loop
				// looks for that name there, and if it is missing f still points at the directory
				// itself.
				File f = new File(Environment.getExternalStorageDirectory().toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				try {
					int rotationAngle = 0;
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					// A sample size of 1 keeps every pixel; the retry loop below only raises it
					// when memory runs out.
					btmapOptions.inSampleSize = 1;
					btmapOptions.inJustDecodeBounds = false;
					// inPurgeable lets older platforms reclaim the decoded pixel memory when under
					// pressure.
					btmapOptions.inPurgeable = true;
					// inMutable only exists from API 11, hence the version check.
					if (Build.VERSION.SDK_INT >= 11) {
						btmapOptions.inMutable = true;
					}
					// retry with a bigger sample size until the image fits in memory
					while (true) {
						try {
							bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);
							break;
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							// Each OutOfMemoryError doubles the sample size, and each doubling
							// cuts the pixel count by four: a 4000x3000 photo decoded at 4 comes
							// out as 1000x750.
							btmapOptions.inSampleSize *= 2;
						}
					}
					
					try {
						// A missing orientation tag counts as normal, and an IOException while
						// reading EXIF also leaves the angle at 0.
						ExifInterface exif = new ExifInterface(f.getAbsolutePath());
						String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
						int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
						
						// Only the three pure rotations are handled; mirrored or transposed
						// orientations keep an angle of 0.
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
							rotationAngle = 90;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
							rotationAngle = 180;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
							rotationAngle = 270;
					} catch (IOException e) {
						e.printStackTrace();
					}
					Matrix matrix = new Matrix();
					// The rotation is about the image centre; createBitmap applies the matrix into
					// a new bitmap sized to the rotated bounds, so at 90 or 270 degrees width and
					// height swap.
					matrix.setRotate(rotationAngle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// A folder under the app's own directory on external storage; the current time
					// in milliseconds names the file, so each capture is written to a new file.
					String path = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getPackageName() + File.separator + ".chellenge_user";
					String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
					// The camera's temp file is deleted once decoded, so the next capture starts
					// with no stale file of that name.
					f.delete();
					
					File outFile = new File(path);
					if (!outFile.exists()) {
						// mkdirs also creates any missing parent folders of the path.
						outFile.mkdirs();
					} 
					File file = new File(path, fileName);
					if (!file.exists()) {
						file.createNewFile();
					} 
					try {
						OutputStream fOut = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
						fOut.flush();
						fOut.close();
						
						// The full-size rotated image is saved first; only after that is it cut to
						// a square of at most 300 pixels, which is what is shown and uploaded.
						bitmap = cropBitmap(bitmap);
						dHolder.imgUserItem2.setImageBitmap(bitmap);
						submitAcceptByUser();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						((NewsAllDetailActivity) getActivity()).showError("", getResources().getString(R.string.error_unknown));
					} catch (IOException e) {
						e.printStackTrace();
						((NewsAllDetailActivity) getActivity()).showError("", getResources().getString(R.string.error_unknown));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			// photo picked from the gallery
			} else if (requestCode == 4097) {
				// The gallery Uri becomes a file path through the MediaStore DATA column, and the
				// file is decoded at full size with no EXIF rotation and no saved copy.
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, getActivity());
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(tempPath, btmapOptions);
				bitmap = cropBitmap(bitmap);
				dHolder.imgUserItem2.setImageBitmap(bitmap);
				submitAcceptByUser();
			}
		}
	}
	
	/**
	 * Runs a managed query on the activity for the DATA column of the Uri and returns the value in
	 * its first row, so the query must yield at least one row.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Takes a centred square whose side is the shorter edge: 1200x800 gives offset x = 600 - 400 =
	 * 200 and an 800x800 square, while 600x900 gives offset y = 450 - 300 = 150 and a 600x600
	 * square.
	 */
	public Bitmap cropBitmap(Bitmap srcBmp) {
		Bitmap dstBmp;
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {

			dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0,
					srcBmp.getHeight(), srcBmp.getHeight());

		} else {

			dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, srcBmp.getWidth(),
					srcBmp.getWidth());
		}
		if (dstBmp.getHeight() > 300 ) { // scale the square image down to 300x300
			final int width = dstBmp.getWidth();
			final int height = dstBmp.getHeight();
			// The square is scaled by the same factor on both axes, e.g. 800 becomes 300 with a
			// factor of 0.375; squares of 300 or less are returned unscaled.
			final float scaleWidth = ((float) 300) / width;
			final float scaleHeight = ((float) 300) / height;

			final Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// With filter false the downscale samples pixels without smoothing.
			dstBmp = Bitmap.createBitmap(dstBmp, 0, 0, width, height, matrix, false);
		}
		return dstBmp;
	}
	
	/**
	 * Position 0 is always the challenge detail row; every later position maps to
	 * commentList.news, shifted by one.
	 */
	public class ChallengeListAdaptor extends BaseAdapter {
		LayoutInflater mInflater;

		final int ITEM_DETAIL = 0;
		final int ITEM_COMMENT = 1;

		public ChallengeListAdaptor() {
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types let the ListView recycle detail and comment views separately, so a
			// detail view is never handed back for a comment row.
			return position == 0 ? ITEM_DETAIL : ITEM_COMMENT;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// The count is the number of comments plus the detail row: 5 comments give 6 rows, and
			// a null list gives 1.
			return commentList != null ? commentList.news.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 and a null list both give null; position 3 returns news.get(2).
			return commentList != null && position > 0 ? commentList.news.get(position - 1) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			if (convertView == null) {
				// Views are inflated and wired only when nothing is recycled; a comment row gets a
				// CommentViewHolder as its tag.
				mInflater = LayoutInflater.from(_self.getActivity());
				switch (type) {
				case ITEM_COMMENT:
					convertView = mInflater.inflate(R.layout.item_challenge_detail, parent, false);
					CommentViewHolder cHolder = new CommentViewHolder();
					convertView.setTag(cHolder);
					break;
				default:
					convertView = mInflater.inflate(R.layout.item_challenge_detail, parent, false);
					// These lookups overwrite the fields of the shared dHolder, so the most
					// recently inflated detail row is the one the rest of the fragment works on.
					dHolder.txtLeft = (TextView) convertView.findViewById(R.id.txtLeft);
					dHolder.txtTeamLeft = (TextView) convertView.findViewById(R.id.txtTeamLeft);
					dHolder.txtNameLeft = (TextView) convertView.findViewById(R.id.txtNameLeft);
					dHolder.txtRight = (TextView) convertView.findViewById(R.id.txtRight);
					dHolder.txtTeamRight = (TextView) convertView.findViewById(R.id.txtTeamRight);
					dHolder.txtNameRight = (TextView) convertView.findViewById(R.id.txtNameRight);
					dHolder.txtWinHandicap = (TextView) convertView.findViewById(R.id.txtWinHandicap);
					dHolder.txtBetName = (TextView) convertView.findViewById(R.id.txtBetName);
					dHolder.imgProfileLeft = (ImageView) convertView.findViewById(R.id.imgProfileLeft);
					dHolder.imgProfileRight = (ImageView) convertView.findViewById(R.id.imgProfileRight);
					dHolder.imgBetItem = (ImageView) convertView.findViewById(R.id.imgBetItem);
					dHolder.bgProfile = (ImageView) convertView.findViewById(R.id.bgProfile);
					dHolder.rlUserItem = (RelativeLayout) convertView.findViewById(R.id.rlUserItem);
					dHolder.imgUserItem1 = (ImageView) convertView.findViewById(R.id.imgUserItem1);
					dHolder.imgUserItem2 = (ImageView) convertView.findViewById(R.id.imgUserItem2);
					dHolder.txtLeftComment = (TextView) convertView.findViewById(R.id.txtLeftComment);
					dHolder.txtRightComment = (TextView) convertView.findViewById(R.id.txtRightComment);
					dHolder.txtRejectChallenge = (TextView) convertView.findViewById(R.id.txtRejectChallenge);
					dHolder.txtSubmitChallenge = (TextView) convertView.findViewById(R.id.txtSubmitChallenge);
					dHolder.rlRightBottom = (FadingRelativeLayout) convertView.findViewById(R.id.rlRightBottom);
					dHolder.bgAera2 =(RelativeLayout) convertView.findViewById(R.id.bgAera2);
					dHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
					dHolder.imgLeftBottomItem = (ImageView) convertView.findViewById(R.id.imgLeftBottomItem);
					dHolder.imgRightTopItem = (ImageView) convertView.findViewById(R.id.imgRightTopItem);
					dHolder.txtLeftBottomItem = (TextView) convertView.findViewById(R.id.txtLeftBottomItem);
					dHolder.txtRightTopItem = (TextView) convertView.findViewById(R.id.txtRightTopItem);
					
					// The fragment itself handles both buttons; onClick tells accept from reject
					// by id.
					dHolder.txtSubmitChallenge.setOnClickListener(ChallengeBetDetailFragmentBackup.this);
					dHolder.txtRejectChallenge.setOnClickListener(ChallengeBetDetailFragmentBackup.this);
					dHolder.txtSubmitChallenge.setText(R.string.challenge_accept);
					dHolder.txtRejectChallenge.setText(R.string.challenge_reject);
					// The point fields of the item layout are hidden in this row.
					convertView.findViewById(R.id.txtPoint).setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.txtPointTitle).setVisibility(View.INVISIBLE);
					
					if (lvChallenge != null) {
						// Posted so the list's height is read after layout has run (before that it
						// can still be 0); the row's inner layout is then stretched to the full
						// list height.
						lvChallenge.post(new Runnable() {
							@Override
							public void run() {
								ViewGroup.LayoutParams lp = dHolder.rl.getLayoutParams();
								lp.height = lvChallenge.getHeight();
								dHolder.rl.setLayoutParams(lp);
							}
						});
					}
					
					convertView.setTag(dHolder);
					break;
				}
			} else {
				switch (type) {
				case ITEM_COMMENT:
					CommentViewHolder tag = (CommentViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			
			// The detail row is rebound from the current bean on every getView call, recycled or
			// not.
			switch (type) {
			case ITEM_COMMENT:
				break;
			default:
				dHolder.txtNameLeft.setText(mChallengeBean.user1Info.strName);
				dHolder.txtNameRight.setText(mChallengeBean.user2Info.strName);
				dHolder.txtTeamLeft.setText(mChallengeBean.teamA);
				dHolder.txtTeamRight.setText(mChallengeBean.teamB);
				dHolder.txtBetName.setText(mChallengeBean.challengeItem.name);
				
				// AQuery loads each avatar with memory and file caching on and a target width of
				// 0.
				mAquery.id(dHolder.imgProfileLeft).image(mChallengeBean.user1Info.strUserImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
				mAquery.id(dHolder.imgProfileRight).image(mChallengeBean.user2Info.strUserImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
				
				// Tapping an avatar opens ProfileActivity with that user's id under "USERID" and
				// slides the screens in from the right.
				dHolder.imgProfileLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_self.getActivity(), ProfileActivity.class);
						intent.putExtra("USERID", mChallengeBean.user1Info.strUserId);
						startActivity(intent);
						_self.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				dHolder.imgProfileRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_self.getActivity(), ProfileActivity.class);
						intent.putExtra("USERID", mChallengeBean.user2Info.strUserId);
						startActivity(intent);
						_self.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				
				// The inviter's comment is read-only: the hint is cleared and the background
				// removed.
				dHolder.txtLeftComment.setText(mChallengeBean.user1Message);
				dHolder.txtLeftComment.setHint("");
				dHolder.txtLeftComment.setBackgroundDrawable(null);
				// The side is compared as text, so any field type whose string form is "0" or "2"
				// works; "0" shows teamA with the home-win text, "2" shows teamB with the away-win
				// text, and any other value leaves the text as set above.
				if (String.valueOf(mChallengeBean.user1Side).equals("0")) {
					dHolder.txtTeamLeft.setText(mChallengeBean.teamA);
					// For the home side the handicap keeps its own sign: a positive value gets a
					// "+" prefix and a negative one prints with its minus, while 0 shows the plain
					// home-win text.
					if (mChallengeBean.handicap == 0) {
						dHolder.txtLeft.setText(getString(R.string.challenge_home_win));
					} else if (mChallengeBean.handicap > 0) {
						dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "+" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
					} else {
						dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
					}
				} else if (String.valueOf(mChallengeBean.user1Side).equals("2")) {
					dHolder.txtTeamLeft.setText(mChallengeBean.teamB);
					if (mChallengeBean.handicap == 0) {
						dHolder.txtLeft.setText(getString(R.string.challenge_away_win));
					} else if (mChallengeBean.handicap > 0) {
						// The away side shows the opposite sign: a positive handicap gets a "-"
						// prefix and a negative one is negated and given "+", so a handicap of -1
						// reads +1 here.
						dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "-" + mChallengeBean.handicap, getString(R.string.challenge_away_win)));
					} else {
						dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "+" + ((mChallengeBean.handicap) * -1), getString(R.string.challenge_away_win)));
					}
				}
				
				// The same side and handicap rules are applied to the invited user, using the
				// side2 format string.
				if (String.valueOf(mChallengeBean.user2Side).equals("0")) {
					dHolder.txtTeamRight.setText(mChallengeBean.teamA);
					if (mChallengeBean.handicap == 0) {
						dHolder.txtRight.setText(getString(R.string.challenge_home_win));
					} else if (mChallengeBean.handicap > 0) {
						dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "+" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
					} else {
						dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
					}
				} else if (String.valueOf(mChallengeBean.user2Side).equals("2")) {
					dHolder.txtTeamRight.setText(mChallengeBean.teamB);
					if (mChallengeBean.handicap == 0) {
						dHolder.txtRight.setText(getString(R.string.challenge_away_win));
					} else if (mChallengeBean.handicap > 0) {
						dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "-" + mChallengeBean.handicap, getString(R.string.challenge_away_win)));
					} else {
						dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "+" + ((mChallengeBean.handicap) * -1), getString(R.string.challenge_away_win)));
					}
				}
				
				// Kept in a field because onClick later decides between the photo flow and the
				// direct accept by this type.
				strType = mChallengeBean.challengeItem.type;
				
				// A finished challenge hides the pre-result panels and shows the item panels;
				// winUser 1 or 2 picks the winner background and -1 picks the draw, and any other
				// value leaves those panels empty.
				if (mChallengeBean.completed) {
					convertView.findViewById(R.id.imgRightTop).setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.rlLeftBottom).setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.rlLeftComment).setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.rlRightComment).setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.llLeftBottomItem).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.llRightTopItem).setVisibility(View.VISIBLE);
					
					// When user1 wins, the loser's avatar (user2) fills bgProfile and the item
					// appears at top right with the lose text: the per-user image for USER items,
					// otherwise the shared list image.
					if (mChallengeBean.winUser == 1) {
						convertView.findViewById(R.id.bgHostWin).setVisibility(View.VISIBLE);
						mAquery.id(dHolder.bgProfile).image(mChallengeBean.user2Info.strUserImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						if (strType.equals("USER")) {
							mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.user2Image, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						} else {
							mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						}
						dHolder.txtRightTopItem.setText(String.format(getString(R.string.challenge_item_lose), mChallengeBean.challengeItem.name));
						dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle_complete), mChallengeBean.user1Info.strName));
					} else if (mChallengeBean.winUser == 2) {
						convertView.findViewById(R.id.bgInvitedUserWin).setVisibility(View.VISIBLE);
						mAquery.id(dHolder.bgProfile).image(mChallengeBean.user1Info.strUserImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						if (strType.equals("USER")) {
							mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.user1Image, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						} else {
							mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						}
						dHolder.txtLeftBottomItem.setText(String.format(getString(R.string.challenge_item_lose), mChallengeBean.challengeItem.name));
						dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle_complete), mChallengeBean.user2Info.strName));
					} else if (mChallengeBean.winUser == -1) {
						convertView.findViewById(R.id.bgDraw).setVisibility(View.VISIBLE);
						if (strType.equals("USER")) {
							mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.user1Image, true, true, 0, 0, null, 0, Float.MAX_VALUE);
							mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.user2Image, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						} else {
							mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
							mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						}
						dHolder.txtLeftBottomItem.setText(String.format(getString(R.string.challenge_item_draw), mChallengeBean.challengeItem.name));
						dHolder.txtRightTopItem.setText(String.format(getString(R.string.challenge_item_draw), mChallengeBean.challengeItem.name));
						dHolder.txtWinHandicap.setText(R.string.challenge_item_subtitle_draw);
					}
				} else {
					// Before the result, a USER challenge shows each user's own item image side by
					// side; every other type shows the single challenge image instead.
					if (strType.equals("USER")) {
						dHolder.rlUserItem.setVisibility(View.VISIBLE);
						dHolder.imgBetItem.setVisibility(View.INVISIBLE);
						mAquery.id(dHolder.imgUserItem1).image(mChallengeBean.challengeItem.user1Image, true, true, 0, 0, null, 0, Float.MAX_VALUE);
						mAquery.id(dHolder.imgUserItem2).image(mChallengeBean.challengeItem.user2Image, true, true, 0, 0, null, 0, Float.MAX_VALUE);
					} else {
						dHolder.rlUserItem.setVisibility(View.INVISIBLE);
						dHolder.imgBetItem.setVisibility(View.VISIBLE);
						mAquery.id(dHolder.imgBetItem).image(mChallengeBean.challengeItem.challengeImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
					}
					
					// strTeam follows user1's side; strOtherTeam and the absolute handicap are set
					// only for a non-zero handicap (teamB when positive, teamA when negative), and
					// that choice alone picks which subtitle format is used.
					String strTeam = null;
					String strOtherTeam = null;
					String strHandcap = null;
					if (String.valueOf(mChallengeBean.user1Side).equals("0")) {
						strTeam = mChallengeBean.teamA;
					} else if (String.valueOf(mChallengeBean.user1Side).equals("2")) {
						strTeam = mChallengeBean.teamB;
					}
					if (mChallengeBean.handicap == 0) {
					} else if (mChallengeBean.handicap > 0) {
						strHandcap = "" + Math.abs(mChallengeBean.handicap);
						strOtherTeam = mChallengeBean.teamB;
					} else {
						strHandcap = "" + Math.abs(mChallengeBean.handicap);
						strOtherTeam = mChallengeBean.teamA;
					}
					if (strOtherTeam != null) {
						dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle_with_handicap), mChallengeBean.user1Info.strName, strTeam, strOtherTeam, strHandcap));
					} else {
						dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle), mChallengeBean.user1Info.strName, strTeam));
					}
				}
				
				// Both buttons start hidden, and only the invited user of an unconfirmed challenge
				// gets them back further down.
				dHolder.txtRejectChallenge.setVisibility(View.INVISIBLE);
				dHolder.txtSubmitChallenge.setVisibility(View.INVISIBLE);
				if (!mChallengeBean.confirmed) {
					if (!mChallengeBean.user2Info.strUserId.equals(rat.getPassport().getUID())) {
						// 30% opacity
						float fp = 255 * 0.3f;
						int ip = Math.round(fp);
						dHolder.rlRightBottom.setAlphaIndex(ip);
					} else {
						dHolder.rlRightBottom.setAlphaIndex(255);
					}
					// Sharing is offered only once the challenge is confirmed; until then the
					// listener is cleared and the button is hidden.
					convertView.findViewById(R.id.imgBigShare).setOnClickListener(null);
					convertView.findViewById(R.id.imgBigShare).setVisibility(View.INVISIBLE);
				} else {
					dHolder.rlRightBottom.setAlphaIndex(255);
					convertView.findViewById(R.id.imgBigShare).setOnClickListener(ChallengeBetDetailFragmentBackup.this);
					convertView.findViewById(R.id.imgBigShare).setVisibility(View.VISIBLE);
				}
				// For the invited user of an unconfirmed challenge, the right comment becomes an
				// input prompt (hint, white background, grey text) that opens the comment dialog
				// when tapped; everyone else just reads user2Message.
				if (mChallengeBean.user2Info.strUserId.equals(rat.getPassport().getUID()) && !mChallengeBean.confirmed) {
					dHolder.txtRejectChallenge.setVisibility(View.VISIBLE);
					dHolder.txtSubmitChallenge.setVisibility(View.VISIBLE);
					dHolder.txtRightComment.setHint(R.string.challenge_bet_detail_commnet_hint);
					dHolder.txtRightComment.setBackgroundColor(Color.WHITE);
					dHolder.txtRightComment.setTextColor(Color.LTGRAY);
					dHolder.txtRightComment.setOnClickListener(ChallengeBetDetailFragmentBackup.this);
				} else {
					dHolder.txtRightComment.setText(mChallengeBean.user2Message);
					dHolder.txtRightComment.setHint("");
				}
				
				break;
			}
			
			return convertView;
		}

		public class CommentViewHolder {
			TextView time2;
			TextView rank2;
		}
	}
	
	/**
	 * Views of the detail row, held in the single dHolder and filled by getView when it inflates
	 * that row.
	 */
	public class DetailViewHolder {
		TextView txtLeft;
		TextView txtTeamLeft;
		TextView txtNameLeft;
		TextView txtRight;
		TextView txtTeamRight;
		TextView txtNameRight;
		TextView txtWinHandicap;
		TextView txtBetName;
		ImageView imgProfileLeft;
		ImageView imgProfileRight;
		ImageView imgBetItem;
		ImageView bgProfile;
		ImageView imgUserItem1;
		ImageView imgUserItem2;
		TextView txtLeftComment;
		TextView txtRightComment;
		TextView txtRejectChallenge;
		TextView txtSubmitChallenge;
		RelativeLayout rlUserItem;
		RelativeLayout bgAera2;
		FadingRelativeLayout rlRightBottom;
		RelativeLayout rl;
		ImageView imgLeftBottomItem;
		ImageView imgRightTopItem;
		TextView txtLeftBottomItem;
		TextView txtRightTopItem;
	}
	
	/**
	 * Shows a loading dialog, compresses bitmap to PNG bytes, and sends the challenge id, the
	 * invited user's side as text, the typed comment and the image, so bitmap must be set and the
	 * detail row bound before this is called.
	 */
	private void submitAcceptByUser(){
		// process loading
	((NewsAllDetailActivity) getActivity()).showLoading(
	getResources().getString(R.string.loading_win_title),
	getResources().getString(R.string.loading_msg_downloadserver), null);
		
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	// PNG is lossless, so the quality value has no effect on the bytes.
	bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
	byte[] imageData = bos.toByteArray();
	rat.getPassport().submitChallengeAcceptByUser(strChallengeId, "" + mChallengeBean.user2Side, dHolder.txtRightComment.getText().toString(),imageData,
	new BasicCallBack<AcceptChallengeResponse>() {

		// The result dialog is posted through the Handler; confirming it starts MainActivity with
		// CLEAR_TOP, which clears any activities above an existing MainActivity.
		@Override
		public void recivedData(final AcceptChallengeResponse a) {

			_Handler.post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(a.getMessage());
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.btnConfirm2,
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getActivity(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						}
					});
					builder.show();
					}
			});

		((NewsAllDetailActivity) getActivity()).dismissLoading();
}

		// Network exceptions map to timeout, no-network or maintenance messages; an
		// MPassportException supplies its own text, and any other type keeps the generic message.
		@Override
		public void onFail(Exception ex) {
			// The failure is logged only when ISDEBUG is set.
			if (_AbstractResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(),"get match event list fail", ex);

				String strMessage = getResources().getString(
						R.string.error_unknown);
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
				} else if (ex instanceof MPassportException) {
					strMessage = ((MPassportException) ex).getErrorMessage();
				}

				((NewsAllDetailActivity) getActivity()).dismissLoading();
				((NewsAllDetailActivity) getActivity()).showError("",
						strMessage, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {

							}
						});
			}
		});
	}
	
	/**
	 * Fills the ==APPNAME== placeholder in the not-installed text with the given app name and
	 * shows a dialog whose only button closes it.
	 */
	private void showNotInstallAlert(String strAppName){
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		String strmsg=getResources().getString(R.string.invite_notinstalled).replace("==APPNAME==", strAppName);
		adb.setMessage(strmsg);
		adb.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		adb.create().show();
		
	}

	@Override
	public void onClick(View v) {
		// Every view registered with this fragment lands here, and each case is picked by its view
		// id.
		switch (v.getId()) {
		case R.id.topCancel:
			getActivity().finish();
			break;
			
		case R.id.txtRightComment:
			// The dialog starts with the current comment text and the cursor at its end.
			AlertDialog.Builder commentBuilder = new AlertDialog.Builder(getActivity());
			View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_challenge_comment, null);
			commentBuilder.setView(promptsView);
			final EditText userInput = (EditText) promptsView.findViewById(R.id.edtChallengeComment);
			userInput.setText(dHolder.txtRightComment.getText().toString());
			userInput.setSelection(userInput.getText().toString().length());
			// Keeps the comment within a weighted length of 36, where CJK characters count 2 and
			// all others 1.
			userInput.addTextChangedListener(new TextWatcher() {
				
				int LIMIT_LENGTH = 36;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Over the limit, the filter max becomes one below the current character
					// count, so every further insertion is rejected while deletions still work;
					// back under the limit, the max returns to 100 characters. With 19 CJK
					// characters (weight 38) the max becomes 18, which blocks typing until one is
					// deleted.
					int byteLength = calculateByteLength(s);
					if (byteLength > LIMIT_LENGTH) {
						InputFilter[] fArray = new InputFilter[1];
						fArray[0] = new InputFilter.LengthFilter(s.length() - 1);
						userInput.setFilters(fArray);
					} else {
						InputFilter[] fArray = new InputFilter[1];
						fArray[0] = new InputFilter.LengthFilter(100);
						userInput.setFilters(fArray);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
				
				// Adds the weights character by character: "ab中" is 1 + 1 + 2 = 4.
				private int calculateByteLength(CharSequence msg) {
					int length = 0;
			        for (int i = 0; i < msg.length(); i++) {
			            if (isChinese(msg.charAt(i))) {
			                length += 2;
			            } else {
			                length += 1;
			            }
			        }
			        return length;
				}
				// Counts a character as wide when its Unicode block is one of the listed CJK
				// ideograph, symbol, radical or compatibility blocks.
				public boolean isChinese(char c) {
					Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
					if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
							|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
							|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
							|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
							|| ub == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
							|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
							|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
							|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY
							|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) {
						return true;
					}
					return false;
				}
			});
			commentBuilder.setMessage(R.string.challenge_bet_detail_enter_commnet);
			commentBuilder.setCancelable(false);
			// Copies the text to the right comment, which the accept calls send later; empty text
			// gets the grey-on-white prompt look back, and any text shows white on a transparent
			// background.
			commentBuilder.setPositiveButton(R.string.btnConfirm2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String inputText = userInput.getText().toString();
					dHolder.txtRightComment.setText(inputText);
					if (inputText.length() <= 0) {
						dHolder.txtRightComment.setTextColor(Color.LTGRAY);
						dHolder.txtRightComment.setBackgroundColor(Color.WHITE);
					} else {
						dHolder.txtRightComment.setTextColor(Color.WHITE);
						dHolder.txtRightComment.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					dialog.dismiss();
				}
			});
			commentBuilder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			commentBuilder.show();
			break;
			
		// Asks for confirmation first; only the positive button shows loading and sends the reject
		// for this challenge id.
		case R.id.txtRejectChallenge:
			AlertDialog.Builder rejectBuilder = new AlertDialog.Builder(getActivity());
			rejectBuilder.setMessage(R.string.challenge_confirm_reject);
            rejectBuilder.setPositiveButton(R.string.btnConfirm2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // process loading
                            ((NewsAllDetailActivity) getActivity()).showLoading(
                                    getResources().getString(R.string.loading_win_title),
                                    getResources().getString(R.string.loading_msg_downloadserver), null);

                            rat.getPassport().submitChallengeReject(strChallengeId,
                                    new BasicCallBack<RejectChallengeResponse>() {

                                        @Override
                                        public void recivedData(
                                                final RejectChallengeResponse a) {

                                            // On success the server's message is shown through the
                                            // Handler, and confirming it finishes the activity.
                                            _Handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                    builder.setMessage(a.getMessage());
                                                    builder.setCancelable(false);
                                                    builder.setPositiveButton(R.string.btnConfirm2,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
																	getActivity().finish();
                                                                }
                                                            });
                                                    builder.show();
                                                }
                                            });

                                            ((NewsAllDetailActivity) getActivity()).dismissLoading();
                                        }

                                        // Failures are turned into messages by the same
                                        // exception-type mapping as the accept path.
                                        @Override
                                        public void onFail(Exception ex) {
                                            if (_AbstractResourceTaker.ISDEBUG)
                                                Log.d(this.getClass().getName(),
                                                        "get match event list fail", ex);

                                            String strMessage = getResources()
                                                    .getString(R.string.error_unknown);
                                            if (ex instanceof SocketTimeoutException) {
                                                strMessage = getResources()
                                                        .getString(
                                                                R.string.error_network_timeout);
                                            } else if (ex instanceof UnknownHostException) {
                                                strMessage = getResources()
                                                        .getString(
                                                                R.string.error_no_network);
                                            } else if (ex instanceof SocketException) {
                                                strMessage = getResources()
                                                        .getString(
                                                                R.string.error_network_timeout);
                                            } else if (ex instanceof ConnectTimeoutException) {
                                                strMessage = getResources()
                                                        .getString(
                                                                R.string.error_network_timeout);
                                            } else if (ex instanceof HttpHostConnectException) {
                                                strMessage = getResources()
                                                        .getString(
                                                                R.string.error_server_maintain);
                                            } else if (ex instanceof MPassportException) {
                                                strMessage = ((MPassportException) ex)
                                                        .getErrorMessage();
                                            }

                                            ((NewsAllDetailActivity) getActivity()).dismissLoading();
                                            ((NewsAllDetailActivity) getActivity())
                                                    .showError("", strMessage,
                                                            new DialogInterface.OnCancelListener() {

                                                                @Override
                                                                public void onCancel(
                                                                        DialogInterface arg0) {

                                                                }
                                                            });
                                        }
                                    });
                        }
                    });
            rejectBuilder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            rejectBuilder.show();
			break;
			
		case R.id.txtSubmitChallenge:
			// When the item type matches one of the three known types, it is logged with the
			// submit event.
			Map<String, String> params = new HashMap<String, String>();
			
			if ("USER".equals(strType)) {
				params.put("Bet Item", "Choose Photo");
			} else if ("PROMOTION".equals(strType)) {
				params.put("Bet Item", "Promotion");
			} else if ("FIXED".equals(strType)) {
				params.put("Bet Item", "Fix");
			}
			if(params.size() > 0){
				FlurryAgent.logEvent("Action-Submit PK", params);
			}
			// A USER item needs a photo, so the accept is sent later from onActivityResult; every
			// other type is accepted right here with the side and comment.
			if (strType.equals("USER")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setItems(R.array.challenge_bet_user, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Index 0 starts the camera and index 1 the gallery; the request codes
						// 4096 and 4097 are the ones onActivityResult checks.
						case 0:
							Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full-size image to temp.jpg,
							// which is the name onActivityResult searches for.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
							startActivityForResult(intent, 4096);
							
							break;
						case 1:
							Intent pickPhoto = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							pickPhoto.setType("image/*");
							startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), 4097);
							break;

						default:
							break;
						}
						dialog.dismiss();
					}
				});
				builder.show();
			} else {
				// No photo is sent here: only the challenge id, the invited user's side and the
				// typed comment.
				rat.getPassport().submitChallengeAccept(strChallengeId, "" + mChallengeBean.user2Side, dHolder.txtRightComment.getText().toString(),
						new BasicCallBack<AcceptChallengeResponse>() {
		
							@Override
							public void recivedData(final AcceptChallengeResponse a) {
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setMessage(a.getMessage());
										builder.setCancelable(false);
										builder.setPositiveButton(R.string.btnConfirm2,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent i = new Intent(getActivity(), MainActivity.class);
								                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
											}
										});
										builder.show();
									}
								});
								((NewsAllDetailActivity) getActivity()).dismissLoading();
							}
		
							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(), "get match event list fail", ex);
		
								String strMessage = getResources().getString(R.string.error_unknown);
								if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof ConnectTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(R.string.error_server_maintain);
								} else if (ex instanceof MPassportException) {
									strMessage = ((MPassportException) ex).getErrorMessage();
								}
			
								((NewsAllDetailActivity) getActivity()).dismissLoading();
								((NewsAllDetailActivity) getActivity()).showError("", strMessage, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
									}
								});
							}
					});
			}
			break;
			
			// A chooser offers three targets; each one shares a snapshot of bgAera2 taken from its
			// drawing cache at the moment it is picked.
			case R.id.imgBigShare:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(R.array.challenge_share, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> params = new HashMap<String, String>();
	
					switch (which) {
					case 0:
						// Index 0 goes to Facebook when isHKVersion is set and to Weibo otherwise.
						if (ResourceTaker.isHKVersion) {
							params.put("Target", "Facebook");
							// Without a valid session the login activity is opened instead, and
							// the share has to be picked again afterwards.
							if(!rat.getFacebookPlug().isSessionValid()){
								Intent in = new Intent(getActivity(),FBUserLoginActivity.class);
								getActivity().startActivity(in);
							}else{
								AlertDialog.Builder alertBldr = new AlertDialog.Builder(getActivity());
								alertBldr.setTitle(R.string.share_facebook_dialogtitle);
								// The text typed here becomes the message posted with the
								// snapshot.
								final EditText input = new EditText(getActivity());
								alertBldr.setView(input);
								alertBldr.setPositiveButton(R.string.btnShare, new DialogInterface.OnClickListener(){
	
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										FacebookShare facebookShare = new FacebookShare(getActivity(),rat.getFacebookPlug(),rat.getPassport());
										// process loading
										((NewsAllDetailActivity) getActivity()).showLoading(
												R.string.loading,
												R.string.loading_msg_downloadimage, null);
										
										// Turning on the drawing cache makes getDrawingCache
										// return the view's current rendering as a bitmap.
										dHolder.bgAera2.setDrawingCacheEnabled(true);
										Bitmap b = dHolder.bgAera2.getDrawingCache();
										facebookShare.shareChallenge(input.getText().toString(), b, new BasicCallBack<Boolean>(){
											@Override
			
											public void recivedData(Boolean a) {
		
												((NewsAllDetailActivity) getActivity()).dismissLoading();
												
												// The success dialog is built in the callback and
												// shown through the Handler.
												final AlertDialog.Builder alertBldr = new AlertDialog.Builder(getActivity());
												alertBldr.setTitle(R.string.btnShare);
												alertBldr.setMessage(R.string.share_challenge_facebook_success);
												alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}});
												
												_Handler.post(new Runnable(){
	
													@Override
													public void run() {
													
														alertBldr.show();
													}
												});
											}
			
											@Override
											public void onFail(Exception ex) {
												// The exception is stored with setLastError before
												// its message is chosen.
												rat.setLastError(ex);
												String strMessage = getResources().getString(R.string.error_unknown);
												if (ex instanceof SocketTimeoutException)
													strMessage = getResources().getString(R.string.error_network_timeout);
												else if (ex instanceof UnknownHostException)
													strMessage = getResources().getString(R.string.error_no_network);
												else if (ex instanceof SocketException)
													strMessage = getResources().getString(R.string.error_network_timeout);
												else if (ex instanceof HttpHostConnectException) {
													strMessage = getResources().getString(R.string.error_server_maintain);
												}
												else if (ex instanceof MPassportException)
													strMessage = ((MPassportException) ex).getErrorMessage();
												((NewsAllDetailActivity)getActivity()).showError("", strMessage);
												((NewsAllDetailActivity)getActivity()).dismissLoading();
											}
										});
										dialog.dismiss();
									
									}});
								
								alertBldr.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener(){
	
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}});
								alertBldr.show();
							}
						
						} else{
							params.put("Target", "Weibo");
							// The Weibo path also opens FBUserLoginActivity when its session is
							// not valid.
							if(!rat.getWeiboPlug().isSessionValid()){
								Intent in = new Intent(getActivity(),FBUserLoginActivity.class);
								getActivity().startActivity(in);
							}else{
										
										WeiboShare weiboShare = new WeiboShare(getActivity(),rat.getWeiboPlug());
										// process loading
										((NewsAllDetailActivity) getActivity()).showLoading(
												R.string.loading,
												R.string.loading_msg_downloadimage, null);
										
										dHolder.bgAera2.setDrawingCacheEnabled(true);
										Bitmap b = dHolder.bgAera2.getDrawingCache();
										// Weibo gets an empty message; on success only the loading
										// dialog is dismissed.
										weiboShare.shareChallenge("", b, new BasicCallBack<Boolean>(){
											@Override
			
											public void recivedData(Boolean a) {
		
												((NewsAllDetailActivity) getActivity()).dismissLoading();
												
												
											}
			
											@Override
											public void onFail(Exception ex) {
												String strMessage = getResources().getString(R.string.error_unknown);
												if (ex instanceof SocketTimeoutException)
													strMessage = getResources().getString(R.string.error_network_timeout);
												else if (ex instanceof UnknownHostException)
													strMessage = getResources().getString(R.string.error_no_network);
												else if (ex instanceof SocketException)
													strMessage = getResources().getString(R.string.error_network_timeout);
												else if (ex instanceof HttpHostConnectException) {
													strMessage = getResources().getString(R.string.error_server_maintain);
												}
												else if (ex instanceof MPassportException)
													strMessage = ((MPassportException) ex).getErrorMessage();
												((NewsAllDetailActivity)getActivity()).showError("", strMessage);
												((NewsAllDetailActivity)getActivity()).dismissLoading();
											}
										});
							}
						
							
							
						}
						
						
						
						break;
					case 1:
						params.put("Target", "Whatsapp");
						// When the app is installed, the snapshot is written to .share/share.png
						// under the app folder and handed to that package; otherwise a
						// not-installed alert names the app.
						boolean isWhatsAppInstalled = ShareUtil.isPackageExist(getActivity(), "com.whatsapp");
						
						if (isWhatsAppInstalled == true) {
							ShareUtil shareUtil = new ShareUtil(getActivity());
							dHolder.bgAera2.setDrawingCacheEnabled(true);
							Bitmap b = dHolder.bgAera2.getDrawingCache();
							try {
								String path = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data" + File.separator  + getActivity().getPackageName() + File.separator + ".share";
								
								File fileFolder = new File(path);
								// The file name never changes, so each share overwrites the
								// previous image.
								File file = new File(path, "share.png");
								if (!fileFolder.exists()) {
									fileFolder.mkdirs();
								}
								if (!file.exists()) {
									file.createNewFile();
								}
								FileOutputStream out = new FileOutputStream(file);
								// As with the other PNG writes, the quality value does not change
								// the output.
								b.compress(Bitmap.CompressFormat.PNG, 90, out);
								out.flush();
								out.close();
								shareUtil.shareImage("com.whatsapp", file,"");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} 
						else {
							showNotInstallAlert(getResources().getString(R.string.invite_by_whatsapp));
						}
						break;
					case 2:
						params.put("Target", "Wechat");
						dHolder.bgAera2.setDrawingCacheEnabled(true);
						Bitmap bmp = dHolder.bgAera2.getDrawingCache();
						// When WeChat is installed the snapshot is shared with loading shown;
						// otherwise a dialog offers to open the install page through an
						// ACTION_VIEW intent.
						if(rat.getWeChat().isWeChatInstalled()){
							final WeChatShare wechatShare = new WeChatShare(getActivity(),rat.getWeChat());
							((NewsAllDetailActivity)getActivity()).showLoading(R.string.loading,R.string.loading_msg_downloadimage, null);
							
							wechatShare.shareChallenge(bmp,new BasicCallBack<Boolean>(){
	
	
								@Override
								public void recivedData(Boolean a) {
									((NewsAllDetailActivity)getActivity()).dismissLoading();
									
									_Handler.post(new Runnable(){
	
										@Override
										public void run() {
										}
									});
									
									
								}
	
	
								@Override
								public void onFail(Exception ex) {
									rat.setLastError(ex);
									if(_AbstractResourceTaker.ISDEBUG)
										Log.d(getClass().getName(),"Share Challenge to WeChat fail", ex);
									String strMessage = getResources().getString(R.string.error_unknown);
									if (ex instanceof SocketTimeoutException)
										strMessage = getResources().getString(R.string.error_network_timeout);
									else if (ex instanceof UnknownHostException)
										strMessage = getResources().getString(R.string.error_no_network);
									else if (ex instanceof SocketException)
										strMessage = getResources().getString(R.string.error_network_timeout);
									else if (ex instanceof HttpHostConnectException) {
										strMessage = getResources().getString(R.string.error_server_maintain);
									}
									else if (ex instanceof MPassportException)
										strMessage = ((MPassportException) ex).getErrorMessage();
									((NewsAllDetailActivity)getActivity()).showError("", strMessage);
									((NewsAllDetailActivity)getActivity()).dismissLoading();
									
								}});
							
						}
						else{
							AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
							adb.setPositiveButton(R.string.btnInstall, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int intSelectionIndex){
									Uri uri =  Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm");
							    	Intent in = new Intent(Intent.ACTION_VIEW, uri);
							    	startActivity(in);
								}
							});
							adb.setNegativeButton(R.string.btnCancel,null);
							adb.setTitle(R.string.error_no_wechatinstalled);
							adb.show();
							
						}							
						break;
					default:
						break;
					}
					
					// An index that set no target leaves params empty, and then no share event is
					// logged.
					if(params.size() > 0){
						FlurryAgent.logEvent("Action-Share PK", params);
					}
					
					// The chooser is dismissed once the picked target has been started.
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		}
	}
}
