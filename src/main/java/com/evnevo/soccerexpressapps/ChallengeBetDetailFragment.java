/*
 * Shows one challenge bet between two users as a list: the first row is the bet detail and the
 * rows after it are comments. From that row the invited user can accept or reject the bet, and
 * anyone can share it once it is confirmed. onCreate takes the bean from the arguments,
 * onCreateView starts the comments request, and ChallengeListAdaptor binds the detail row into the
 * single DetailViewHolder that onClick and onActivityResult later read and write. Accepting a
 * USER-type bet goes through a camera or gallery activity; onActivityResult turns its result into
 * a square image in the bitmap field, which submitAcceptByUser uploads, while other types are
 * accepted directly from onClick. Network callbacks post their result dialogs through _Handler and
 * turn failures into localized messages.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.AcceptChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.sepp.bean.RejectChallengeResponse;
import com.evnevo.soccerexpressapps.share.WeChatShare;
import com.evnevo.soccerexpressapps.share.WeiboShare;
import com.evnevo.soccerexpressapps.utils.ShareUtil;
import com.evnevo.soccerexpressapps.widget.FadingRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

@SuppressLint("NewApi") public class ChallengeBetDetailFragment extends _AbstractFragment implements View.OnClickListener{

	/**
	 * Argument keys written by the create factories and read back through getArguments; onCreate
	 * needs the bean stored under ARG_BEAN.
	 */
	public static final String ARG_PAGE = "page";
	public static final String ARG_BEAN = "bean";
	
	/**
	 * The challenge being shown and acted on. It is set once in onCreate from the arguments and
	 * read by the row binding, the profile clicks and every submit request.
	 */
	private ChallengeBean mChallengeBean;
	AQuery mAquery;
	
	ListView lvChallenge;
	/**
	 * A single holder for the one detail row, created with the fragment so that onClick and
	 * onActivityResult can reach its views. getView fills its fields the first time the detail row
	 * is inflated.
	 */
	DetailViewHolder dHolder = new DetailViewHolder();
	/**
	 * Stays null until a comments response is stored here; while it is null the adapter shows only
	 * the detail row.
	 */
	CommentsResponse commentList;
	
	String[] handicap;
	String[] handicapBall;
	String[] handicapHomeWin;
	String[] handicapAwayWin;
	
	/**
	 * these are single-element arrays so their value can be changed through the fragment
	 * reference; ChallengeBetDetailFragmentCommentsCallBack clears isCalling and sets isCalled when comments arrive.
	 */
	boolean isCalling[] = {false};
	boolean isCalled[] = {false};
	/**
	 * Copied from the bean in onCreate and sent as the id in the reject request and in both accept
	 * requests.
	 */
	String strChallengeId;
	ShareDialog shareDialog;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Network callbacks post their
	 * dialogs through it rather than building them on the callback's own thread.
	 */
	Handler _Handler = new Handler();
	/**
	 * The bet item type, copied from the bean each time the detail row is bound and read by the
	 * accept button in onClick. The values compared in this file are USER, PROMOTION and FIXED.
	 * The accept button lives in the detail row, so that row is always bound before this value is
	 * read.
	 */
	String strType;
	/**
	 * The photo for a USER-type acceptance. onActivityResult writes it and crops it in place, then
	 * submitAcceptByUser compresses whatever it holds at that moment and uploads it.
	 */
	private Bitmap bitmap ;
	ShareUtil shareUtil;

	/**
	 * Stores only the page number. onCreate dereferences the bean read from ARG_BEAN, so a
	 * fragment that will be attached must be built with the overload that also stores the bean.
	 */
	public static ChallengeBetDetailFragment create(int pageNumber) {
		ChallengeBetDetailFragment fragment = new ChallengeBetDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
	}
	
	/**
	 * Stores the bean as a Serializable argument, so a fragment rebuilt from its arguments finds
	 * the same challenge again.
	 */
	public static ChallengeBetDetailFragment create(int pageNumber, ChallengeBean challengeBean) {
		ChallengeBetDetailFragment fragment = new ChallengeBetDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putSerializable(ARG_BEAN, challengeBean);
        fragment.setArguments(args);
        return fragment;
	}
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // A missing bean makes the challengeId read on the next line throw, so this is a
         // precondition for the whole fragment.
         mChallengeBean = (ChallengeBean)getArguments().getSerializable(ARG_BEAN);
         strChallengeId = mChallengeBean.challengeId;
         mAquery = new AQuery(getActivity());
         shareUtil = new ShareUtil(getActivity());
         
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
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_challengedetail, container, false);
		
		lvChallenge = (ListView)rootView.findViewById(R.id.lvChallenge);
		// The adapter reads commentList and dHolder straight from the fragment. It is attached
		// before any comment has arrived and starts with a count of one.
		ChallengeListAdaptor cla = new ChallengeListAdaptor();
		lvChallenge.setAdapter(cla);

		if(mChallengeBean != null){
			// the challenge's comments fill the rows below its detail
			isCalling[0] = true;
			// isCalling is raised before the request so that the callback can lower it when the
			// response arrives; the page argument is passed as the string "1".
			rat.getPassport().commentChallengeList(mChallengeBean.challengeId, "1", new ChallengeBetDetailFragmentCommentsCallBack(this));
		}
		return rootView;
	}
	
	/**
	 * Views of the detail row. getView binds user1 to the left-hand views and user2 to the
	 * right-hand views, and the comment, accept and reject controls act for the right side.
	 */
	public class DetailViewHolder{
		TextView txtLeft;
		TextView txtBetName;
		TextView txtTeamLeft;
		TextView txtNameLeft;
		TextView txtRight;
		TextView txtTeamRight;
		TextView txtNameRight;
		TextView txtWinHandicap;

		TextView txtLeftComment;
		TextView txtRightComment;
		TextView txtRejectChallenge;
		TextView txtSubmitChallenge;
		
		ImageView imgLeftBottomItem;
		ImageView imgRightTopItem;
		TextView txtLeftBottomItem;
		TextView txtRightTopItem;
		
		RelativeLayout rlUserItem;
		ImageView imgUserItem1;
		ImageView imgUserItem2;
		ImageView imgBetItem;
		ImageView bgProfile;
		ImageView imgProfileLeft;
		ImageView imgProfileRight;
		RelativeLayout rl;
		
		FadingRelativeLayout rlRightBottom;
		RelativeLayout bgAera2;
	}
	
	
	 /**
	  * Uses two view types: position 0 is always the detail row and every later position is a
	  * comment, so comment i of the response appears at position i + 1.
	  */
	 public class ChallengeListAdaptor extends BaseAdapter{
		 LayoutInflater mInflater;
		 final int ITEM_DETAIL = 0;
		 final int ITEM_COMMENT = 1;
		 
		 public class CommentViewHolder{
			 TextView rank2;
			 TextView time2;
		 }
		 
		 @Override
		public int getItemViewType(int position) {
			if(position == 0){
				return ITEM_DETAIL;
			}else{
				return ITEM_COMMENT;
			}
		}
		 
		 @Override
		 public int getViewTypeCount() {
			 return 2;
		 }
		 

		 @Override
		 public int getCount() {
			 // With three comments loaded the count is 4: the detail row plus one row for each
			 // comment.
			 return commentList != null ? commentList.news.size() + 1 : 1;
		 }

		 @Override
		 public Object getItem(int position) {
			 // Position 0 and a missing response both give null. Position 1 maps to news index 0,
			 // and so on.
			 return commentList != null && position > 0 ? commentList.news.get(position-1) : null;
		 }

		 @Override
		 public long getItemId(int position) {
			 return position;
		 }

		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 final CommentViewHolder cholder;
			 final int type = getItemViewType(position);
			 // comment rows inflate item_newscomment; only the detail branch wires up views, and
			 // only it stores the shared dHolder as its tag.
			 if(convertView == null){
				 mInflater = LayoutInflater.from(_self.getActivity());
				 switch(type){
				 case ITEM_COMMENT:
					 convertView = mInflater.inflate(R.layout.item_newscomment, parent, false);
					 // Comment holders are created and tagged, but the binding below works on
					 // convertView itself through NewsCommentDialog.bindComment.
					 cholder = new CommentViewHolder();
					 convertView.setTag(cholder);
					 break;
				 default:
					 // Built only when no recycled view is supplied. The found views go into the
					 // shared dHolder, so a recycled detail view keeps using the fields assigned
					 // here.
					 convertView = mInflater.inflate(R.layout.item_challenge_detail, parent, false);
					 dHolder.txtLeft = (TextView)convertView.findViewById(R.id.txtLeft);
					 dHolder.txtTeamLeft = (TextView)convertView.findViewById(R.id.txtTeamLeft);
					 dHolder.txtNameLeft = (TextView)convertView.findViewById(R.id.txtNameLeft);
					 dHolder.txtRight = (TextView)convertView.findViewById(R.id.txtRight);
					 dHolder.txtTeamRight = (TextView)convertView.findViewById(R.id.txtTeamRight);
					 dHolder.txtNameRight = (TextView)convertView.findViewById(R.id.txtNameRight);
					 dHolder.txtWinHandicap = (TextView)convertView.findViewById(R.id.txtWinHandicap);
					 dHolder.txtBetName = (TextView)convertView.findViewById(R.id.txtBetName);
					 dHolder.imgProfileLeft = (ImageView)convertView.findViewById(R.id.imgProfileLeft);
					 dHolder.imgProfileRight = (ImageView)convertView.findViewById(R.id.imgProfileRight);
					 dHolder.imgBetItem = (ImageView)convertView.findViewById(R.id.imgBetItem);
					 dHolder.bgProfile = (ImageView)convertView.findViewById(R.id.bgProfile);
					 dHolder.rlUserItem = (RelativeLayout)convertView.findViewById(R.id.rlUserItem);
					 dHolder.imgUserItem1 = (ImageView)convertView.findViewById(R.id.imgUserItem1);
					 dHolder.imgUserItem2 = (ImageView)convertView.findViewById(R.id.imgUserItem2);
					 
					 dHolder.txtLeftComment = (TextView)convertView.findViewById(R.id.txtLeftComment);
					 dHolder.txtRightComment = (TextView)convertView.findViewById(R.id.txtRightComment);
					 dHolder.txtRejectChallenge = (TextView)convertView.findViewById(R.id.txtRejectChallenge);
					 dHolder.txtSubmitChallenge = (TextView)convertView.findViewById(R.id.txtSubmitChallenge);
					 dHolder.rlRightBottom = (FadingRelativeLayout)convertView.findViewById(R.id.rlRightBottom);
					 dHolder.bgAera2 = (RelativeLayout)convertView.findViewById(R.id.bgAera2);
					 dHolder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
					 
					 dHolder.imgLeftBottomItem = (ImageView)convertView.findViewById(R.id.imgLeftBottomItem);
					 dHolder.imgRightTopItem = (ImageView)convertView.findViewById(R.id.imgRightTopItem);
					 dHolder.txtLeftBottomItem = (TextView)convertView.findViewById(R.id.txtLeftBottomItem);
					 dHolder.txtRightTopItem = (TextView)convertView.findViewById(R.id.txtRightTopItem);
					 
					 // The accept and reject buttons send their clicks to the fragment's onClick,
					 // which tells them apart by view id.
					 dHolder.txtSubmitChallenge.setOnClickListener(ChallengeBetDetailFragment.this);
					 dHolder.txtRejectChallenge.setOnClickListener(ChallengeBetDetailFragment.this);
					 
					 
					 // Button labels are set once at inflation; their visibility is decided on
					 // every bind further down.
					 dHolder.txtSubmitChallenge.setText(R.string.challenge_accept);
					 dHolder.txtRejectChallenge.setText(R.string.challenge_reject);
					 
					 // The point labels stay hidden. The whole detail layout rl starts invisible
					 // and is shown only after the posted task below has given it its height.
					 convertView.findViewById(R.id.txtPoint).setVisibility(View.INVISIBLE);
					 convertView.findViewById(R.id.txtPointTitle).setVisibility(View.INVISIBLE);
					 dHolder.rl.setVisibility(View.INVISIBLE);
					 if(lvChallenge != null){
						 // stretch the detail item to the height of the list once it is laid out
						 lvChallenge.post(new Runnable(){
							@Override
							public void run() {
								ViewGroup.LayoutParams lp = dHolder.rl.getLayoutParams();
								lp.height = lvChallenge.getHeight();
								dHolder.rl.setLayoutParams(lp);
								dHolder.rl.setVisibility(View.VISIBLE);
							}
						});
					 }
					 convertView.setTag(dHolder);
					 break;
				 }
			 }else{
				 // A recycled detail view needs no lookup because dHolder already points at its
				 // views.
				 switch(type){
				 case ITEM_DETAIL:
					 break;
				 default:
					 cholder = (CommentViewHolder)convertView.getTag();
				 }
			 }
			 switch(type){
				 case ITEM_COMMENT:
					 // Comment rows are bound by a shared static helper from the raw item object
					 // that getItem returns.
					 NewsCommentDialog.bindComment(convertView, getItem(position));
					 break;
				 default:
					// Detail binding runs on every call for position 0. Each field below is
					// rewritten whenever the list rebinds the row, including after comments
					// arrive.
					dHolder.txtNameLeft.setText(mChallengeBean.user1Info.strName);
					dHolder.txtNameRight.setText(mChallengeBean.user2Info.strName);
					dHolder.txtTeamLeft.setText(mChallengeBean.teamA);
					dHolder.txtTeamRight.setText(mChallengeBean.teamB);
					dHolder.txtBetName.setText(mChallengeBean.challengeItem.name);
					mAquery.id(dHolder.imgProfileLeft).image(mChallengeBean.user1Info.strUserImage, true, true, 0, 0, null,0,Float.MAX_VALUE);
					mAquery.id(dHolder.imgProfileRight).image(mChallengeBean.user2Info.strUserImage, true, true, 0, 0, null,0,Float.MAX_VALUE);
					
					// The profile listeners are recreated on each bind. Each one opens
					// ProfileActivity with that side's user id under the USERID extra and plays a
					// slide animation.
					dHolder.imgProfileLeft.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(_self.getActivity(),ProfileActivity.class);
							intent.putExtra("USERID", mChallengeBean.user1Info.strUserId);
							startActivity(intent);
							_self.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});
					dHolder.imgProfileRight.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(_self.getActivity(),ProfileActivity.class);
							intent.putExtra("USERID", mChallengeBean.user2Info.strUserId);
							startActivity(intent);
							_self.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});
					
					// The left comment is plain read-only text, so the empty hint and the missing
					// background keep it from looking like an input field.
					dHolder.txtLeftComment.setText(mChallengeBean.user1Message);
					dHolder.txtLeftComment.setHint("");
					dHolder.txtLeftComment.setBackgroundDrawable(null);
					
					// A side of "0" means teamA and "2" means teamB, and the handicap is shown
					// from that team's point of view. For a handicap h greater than 0, side "0"
					// shows "+h" and side "2" shows "-h". For h less than 0, side "0" prints h
					// with its own minus sign and side "2" prints "+" followed by -h. A zero
					// handicap shows only the win text. Any other side value leaves txtLeft as it
					// was and txtTeamLeft as teamA.
					if(String.valueOf(mChallengeBean.user1Side).equals("0")){
						dHolder.txtTeamLeft.setText(mChallengeBean.teamA);
						if(mChallengeBean.handicap == 0){
							dHolder.txtLeft.setText(getString(R.string.challenge_home_win));
						}else if(mChallengeBean.handicap > 0){
							dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "+" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
						}else{
							dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
						}
					}else if(String.valueOf(mChallengeBean.user1Side).equals("2")){
						dHolder.txtTeamLeft.setText(mChallengeBean.teamB);
						if(mChallengeBean.handicap == 0){
							dHolder.txtLeft.setText(getString(R.string.challenge_away_win));
						}else if(mChallengeBean.handicap > 0){
							dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "-" + mChallengeBean.handicap, getString(R.string.challenge_away_win)));
						}else{
							dHolder.txtLeft.setText(String.format(getString(R.string.challenge_bet_detail_side1), "+" + mChallengeBean.handicap*-1, getString(R.string.challenge_away_win)));
						}
					}
					
					// The same rules apply to user2 on the right, using the side2 format string.
					// Opposite sides therefore show the handicap with opposite signs.
					if(String.valueOf(mChallengeBean.user2Side).equals("0")){
						dHolder.txtTeamRight.setText(mChallengeBean.teamA);
						if(mChallengeBean.handicap == 0){
							dHolder.txtRight.setText(getString(R.string.challenge_home_win));
						}else if(mChallengeBean.handicap > 0){
							dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "+" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
						}else{
							dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "" + mChallengeBean.handicap, getString(R.string.challenge_home_win)));
						}
					}else if(String.valueOf(mChallengeBean.user2Side).equals("2")){
						dHolder.txtTeamRight.setText(mChallengeBean.teamB);
						if(mChallengeBean.handicap == 0){
							dHolder.txtRight.setText(getString(R.string.challenge_away_win));
						}else if(mChallengeBean.handicap > 0){
							dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "-" + mChallengeBean.handicap, getString(R.string.challenge_away_win)));
						}else{
							dHolder.txtRight.setText(String.format(getString(R.string.challenge_bet_detail_side2), "+" + mChallengeBean.handicap*-1, getString(R.string.challenge_away_win)));
						}
					}
					strType = mChallengeBean.challengeItem.type;
					// A completed bet hides the pending widgets and the comment blocks and shows
					// the two result item areas. winUser 1, 2 and -1 select bgHostWin,
					// bgInvitedUserWin and bgDraw; any other value reveals none of them and leaves
					// the result items unbound.
					if(mChallengeBean.completed){
						convertView.findViewById(R.id.imgRightTop).setVisibility(View.INVISIBLE);
						convertView.findViewById(R.id.rlLeftBottom).setVisibility(View.INVISIBLE);
						convertView.findViewById(R.id.rlLeftComment).setVisibility(View.INVISIBLE);
						convertView.findViewById(R.id.rlRightComment).setVisibility(View.INVISIBLE);
						convertView.findViewById(R.id.llLeftBottomItem).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.llRightTopItem).setVisibility(View.VISIBLE);
						if(mChallengeBean.winUser == 1){
							convertView.findViewById(R.id.bgHostWin).setVisibility(View.VISIBLE);
							// When winUser is 1, bgProfile shows user2's picture and the right top
							// item, on user2's side, shows the bet item with the lose text. The
							// subtitle names user1.
							mAquery.id(dHolder.bgProfile).image(mChallengeBean.user2Info.strUserImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);

							// USER bets show the image each user supplied; other types show the
							// shared list image.
							if(strType.equals("USER")){
								mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.user2Image, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							}else{
								mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							}
							dHolder.txtRightTopItem.setText(String.format(getString(R.string.challenge_item_lose), mChallengeBean.challengeItem.name));
							dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle_complete), mChallengeBean.user1Info.strName));
						}else if(mChallengeBean.winUser == 2){
							convertView.findViewById(R.id.bgInvitedUserWin).setVisibility(View.VISIBLE);
							// The mirror of winUser 1: bgProfile shows user1's picture, the left
							// bottom item carries the lose text, and the subtitle names user2.
							mAquery.id(dHolder.bgProfile).image(mChallengeBean.user1Info.strUserImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);														
							if(strType.equals("USER")){
								mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.user1Image, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							}else{
								mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							}
							dHolder.txtLeftBottomItem.setText(String.format(getString(R.string.challenge_item_lose), mChallengeBean.challengeItem.name));
							dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle_complete), mChallengeBean.user2Info.strName));
						}else if(mChallengeBean.winUser == -1){
							// A draw fills both result items with the draw text and uses the fixed
							// draw subtitle, with no name in it.
							convertView.findViewById(R.id.bgDraw).setVisibility(View.VISIBLE);
							if(strType.equals("USER")){
								mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.user1Image, true, true, 0, 0, null, 0,Float.MAX_VALUE);
								mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.user2Image, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							}else{
								mAquery.id(dHolder.imgLeftBottomItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);
								mAquery.id(dHolder.imgRightTopItem).image(mChallengeBean.challengeItem.listImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							}
							dHolder.txtLeftBottomItem.setText(String.format(getString(R.string.challenge_item_draw), mChallengeBean.challengeItem.name));
							dHolder.txtRightTopItem.setText(String.format(getString(R.string.challenge_item_draw), mChallengeBean.challengeItem.name));
							dHolder.txtWinHandicap.setText(R.string.challenge_item_subtitle_draw);
						}
					}else{
						// For a pending bet, the USER type shows the two users' item images side
						// by side, while other types hide that pair and show one challenge image.
						if(strType.equals("USER")){
							dHolder.rlUserItem.setVisibility(View.VISIBLE);
							dHolder.imgBetItem.setVisibility(View.INVISIBLE);
							mAquery.id(dHolder.imgUserItem1).image(mChallengeBean.challengeItem.user1Image, true, true, 0, 0, null, 0,Float.MAX_VALUE);
							mAquery.id(dHolder.imgUserItem2).image(mChallengeBean.challengeItem.user2Image, true, true, 0, 0, null, 0,Float.MAX_VALUE);
						}else{
							dHolder.rlUserItem.setVisibility(View.INVISIBLE);
							dHolder.imgBetItem.setVisibility(View.VISIBLE);
							mAquery.id(dHolder.imgBetItem).image(mChallengeBean.challengeItem.challengeImage, true, true, 0, 0, null, 0,Float.MAX_VALUE);
						}
						String strTeam = null;
						String strOtherTeam = null;
						String strHandcap = null;
						if(String.valueOf(mChallengeBean.user1Side).equals("0")){
							strTeam = mChallengeBean.teamA;
						}else if(String.valueOf(mChallengeBean.user1Side).equals("2")){
							strTeam = mChallengeBean.teamB;
						}
						
						// A zero handicap leaves strOtherTeam null, which selects the subtitle
						// without a handicap below. Otherwise strHandcap is the absolute value,
						// and strOtherTeam is teamB for a positive handicap and teamA for a
						// negative one. For a handicap of -h, strHandcap holds h and the other
						// team is teamA.
						if(mChallengeBean.handicap == 0){
						}else if(mChallengeBean.handicap > 0){
							strHandcap = ""+ Math.abs(mChallengeBean.handicap);
							strOtherTeam = mChallengeBean.teamB;
						}else{
							strHandcap = ""+ Math.abs(mChallengeBean.handicap);
							strOtherTeam = mChallengeBean.teamA;
						}

						if(strOtherTeam!= null){
							dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle_with_handicap), mChallengeBean.user1Info.strName, strTeam, strOtherTeam, strHandcap));							
						}else{
							dHolder.txtWinHandicap.setText(String.format(getString(R.string.challenge_item_subtitle), mChallengeBean.user1Info.strName, strTeam));
						}
					}
					// Accept and reject are hidden on every bind and shown only by the user2
					// branch below, so a recycled row never keeps stale buttons.
					dHolder.txtRejectChallenge.setVisibility(View.INVISIBLE);
					dHolder.txtSubmitChallenge.setVisibility(View.INVISIBLE);
					// For an unconfirmed bet, the right bottom block is dimmed to Math.round(255 *
					// 0.3f) = 77 unless the viewer's UID is user2's. Sharing is switched off by
					// removing the click listener as well as hiding the button. A confirmed bet
					// shows the block at full alpha 255 with sharing enabled.
					if(!mChallengeBean.confirmed){
						if(!mChallengeBean.user2Info.strUserId.equals(rat.getPassport().getUID())){
							dHolder.rlRightBottom.setAlphaIndex(Math.round(255 * 0.3f));
						}else{
							dHolder.rlRightBottom.setAlphaIndex(255);
						}
						convertView.findViewById(R.id.imgBigShare).setOnClickListener(null);
						convertView.findViewById(R.id.imgBigShare).setVisibility(View.INVISIBLE);
					}else{
						dHolder.rlRightBottom.setAlphaIndex(255);
						convertView.findViewById(R.id.imgBigShare).setOnClickListener(ChallengeBetDetailFragment.this);
						convertView.findViewById(R.id.imgBigShare).setVisibility(View.VISIBLE);
					}

					// Only user2, and only while the bet is unconfirmed, gets the buttons and an
					// editable-looking right comment: white background, light gray text, and a
					// click that opens the comment dialog in onClick. Everyone else sees user2's
					// stored message. The gray-on-white pair here matches the empty state that the
					// comment dialog sets.
					if((mChallengeBean.user2Info.strUserId.equals(rat.getPassport().getUID()) && !(mChallengeBean.confirmed)) ){
						dHolder.txtRejectChallenge.setVisibility(View.VISIBLE);
						dHolder.txtSubmitChallenge.setVisibility(View.VISIBLE);
						dHolder.txtRightComment.setHint(R.string.challenge_bet_detail_commnet_hint);
						dHolder.txtRightComment.setBackgroundColor(Color.WHITE);
						dHolder.txtRightComment.setTextColor(Color.LTGRAY);
						dHolder.txtRightComment.setOnClickListener(ChallengeBetDetailFragment.this);
					}else{
						dHolder.txtRightComment.setText(mChallengeBean.user2Message);
						dHolder.txtRightComment.setHint("");
					}
					break;
			}

			return convertView;
		}
	 }
	
	/**
	 * Handles the two requests started from the USER accept chooser: 4096 for the camera and 4097
	 * for the gallery. Both end by putting a cropped square in bitmap, showing it in imgUserItem2
	 * and uploading it. Any result other than RESULT_OK is ignored.
	 */
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		if (resultCode == activity.RESULT_OK) {
			if (requestCode == 4096) {
				File f = new File(android.os.Environment.getExternalStorageDirectory()
						.toString());
				try {
					// Scans the external storage root for temp.jpg, the EXTRA_OUTPUT name given to
					// the camera in onClick, and replaces f with the match when one is found.
					for (File temp : f.listFiles()) {
						if (temp.getName().equals("temp.jpg")) {
							f = temp;
							break;
						}
					}
					
						BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
						// Decoding starts at full size. Each OutOfMemoryError doubles
						// inSampleSize, so the retries decode at 1/2, 1/4 and so on of the width
						// and height until one succeeds.
						btmapOptions.inSampleSize = 1;
						btmapOptions.inJustDecodeBounds = false;
						/* optional */
						btmapOptions.inPurgeable = true;
						if (Build.VERSION.SDK_INT >= 11) {
							btmapOptions.inMutable = true;
						}
						int rotate = 0;
						while (true) {

							try {
								bitmap = BitmapFactory.decodeFile(
										f.getAbsolutePath(), btmapOptions);
								break;

							} catch (OutOfMemoryError oom) {
								// reduce quality
								oom.printStackTrace();
								btmapOptions.inSampleSize *= 2;
							}
							
						}

						try {
							ExifInterface exif = new ExifInterface(
									f.getAbsolutePath());
							String orientString = exif
									.getAttribute(ExifInterface.TAG_ORIENTATION);

							// A missing orientation tag counts as normal. EXIF values 6, 3 and 8
							// map to rotations of 90, 180 and 270 degrees, and every other value
							// leaves rotate at 0. An IOException from reading the tags is only
							// logged and also leaves rotate at 0.
							int orientation = orientString != null ? Integer
									.parseInt(orientString)
									: ExifInterface.ORIENTATION_NORMAL;

							if (orientation == 6)
								rotate = 90;
							if (orientation == 3)
								rotate = 180;
							if (orientation == 8)
								rotate = 270;
						} catch (IOException e) {
							e.printStackTrace();
						}

						// The rotation turns about the centre and is applied by createBitmap with
						// filtering. With rotate 0 the matrix is the identity and the copy keeps
						// the same size.
						Matrix matrixRotate = new Matrix();
						matrixRotate.setRotate((float) rotate,
								(float) bitmap.getWidth() / 2,
								(float) bitmap.getHeight() / 2);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(),
								matrixRotate, true);
						
						// The rotated photo is written under the app's folder in external storage
						// with a name built from the current time. temp.jpg is deleted first, and
						// a missing folder or file is created before the write.
						String path = Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "Android"
								+ File.separator
								+ "data"
								+ File.separator
								+ getActivity().getPackageName()
								+ File.separator + ".chellenge_user";
						String fileName = System.currentTimeMillis()
								+ ".jpg";
						
						
						 f.delete();
						 

						 
						 File outFile = new File(path);
						 if (!outFile.exists()) {
						 outFile.mkdirs();
						 }
						 File file = new File(path, fileName);
						 if(!file.exists()){
						 file.createNewFile();
						 }
						 try {
						 FileOutputStream fOut = new FileOutputStream(file);
						 bitmap.compress(Bitmap.CompressFormat.PNG, 85,
						 fOut);
						 fOut.flush();
						 fOut.close();

						 // The crop must happen before submitAcceptByUser, which compresses the
						 // bitmap field. The upload is therefore the square, at most 300 pixels a
						 // side, while the file saved above holds the uncropped image.
						 bitmap = cropBitmap(bitmap);
							dHolder.imgUserItem2.setImageBitmap(bitmap);
						 submitAcceptByUser();
						 } catch (FileNotFoundException e) {
						 e.printStackTrace();
						 ((_AbstractFragmentActivity) getActivity()).showError("", getResources().getString(R.string.error_unknown));
						 } catch (IOException e) {
						 e.printStackTrace();
						 ((_AbstractFragmentActivity) getActivity()).showError("", getResources().getString(R.string.error_unknown));
						 } catch (Exception e) {
						 e.printStackTrace();
						 }
						
				} catch (Exception e) {
					// Failures before the save land here and are only logged, for example a
					// storage root that cannot be listed or a decode that returns null.
					e.printStackTrace();
				}

			} else if (requestCode == 4097) {
				// The picked Uri is turned into a file path through getPath and decoded at full
				// size. A decode that returns null leaves the screen unchanged and uploads
				// nothing.
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, getActivity());
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				
				Bitmap picked = BitmapFactory.decodeFile(tempPath, btmapOptions);
				if (picked == null) {
					return;
				}
				bitmap = cropBitmap(picked);
				dHolder.imgUserItem2.setImageBitmap(bitmap);
				submitAcceptByUser();
			}
		}
	}
	
	/**
	 * Queries the single MediaStore DATA column for the Uri and returns its value from the first
	 * row. managedQuery ties the cursor to the activity's lifecycle.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Cuts the largest centred square, then scales it down to 300 by 300 when its side is larger
	 * than 300. An 800x600 image gives an x offset of 400 - 300 = 100 and a 600x600 square, which
	 * scales by 0.5 to 300x300. A 200x100 image gives an offset of 50 and a 100x100 square that is
	 * not scaled.
	 */
	public Bitmap cropBitmap(Bitmap srcBmp) {
		Bitmap dstBmp ;
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {

		dstBmp = Bitmap.createBitmap(
		       srcBmp, 
		       srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 
		       0,
		       srcBmp.getHeight(), 
		       srcBmp.getHeight()
		       );

		} else {

		dstBmp = Bitmap.createBitmap(
		       srcBmp,
		       0, 
		       srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
		       srcBmp.getWidth(),
		       srcBmp.getWidth()
		       );
		}
		
		// dstBmp is square, so both scale factors are equal and the result stays 1:1.
		if(dstBmp.getHeight() > 300){
			int width = dstBmp.getWidth();
			int height = dstBmp.getHeight();
			// calculate the scale
			float scaleWidth = ((float) 300) / width;
			float scaleHeight = ((float) 300) / height;
			// createa matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth,  scaleHeight);
			// recreate the new Bitmap
			dstBmp = Bitmap.createBitmap(dstBmp, 0, 0, width, height,
		                              matrix, false);
		}
		return dstBmp;
	}
	/**
	 * Uploads bitmap as lossless PNG bytes, together with the challenge id, user2's side as a
	 * string and the text of the right comment, while a loading dialog shows. On success it posts
	 * a non-cancelable dialog with the server's message, whose confirm returns to MainActivity
	 * with CLEAR_TOP. On failure it maps the exception to a message and shows it.
	 */
	private void submitAcceptByUser() {
		((_AbstractFragmentActivity) getActivity()).showLoading(
				getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		 byte[] imageData = bos.toByteArray();
		  
		rat.getPassport().submitChallengeAcceptByUser(strChallengeId, ""	+ mChallengeBean.user2Side, dHolder.txtRightComment.getText().toString(), imageData, 	new  BasicCallBack<AcceptChallengeResponse>() {

			@Override
			public void recivedData(final AcceptChallengeResponse response) {

				// The result dialog is built on the handler's thread, while dismissLoading below
				// is called directly from the callback.
				_Handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						builder.setMessage(response.getMessage());
						builder.setCancelable(false);
						builder
								.setPositiveButton(
										R.string.btnConfirm2,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {

												Intent i = new Intent(
														getActivity(),
														MainActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
											}
										});
						builder.show();
					}
				});

				((_AbstractFragmentActivity) getActivity())
						.dismissLoading();
			}

			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get match event list fail", ex);
				// Known network exceptions pick a localized message, a passport error supplies its
				// own text, and anything else keeps the unknown-error text. The checks run in the
				// order written and the first match wins.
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
				((_AbstractFragmentActivity) getActivity()).dismissLoading();
				((_AbstractFragmentActivity) getActivity()).showError(
						"",
						strMessage,
						new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
			}
		});
	}
	
	/**
	 * Replaces the ==APPNAME== placeholder in the not-installed text with the given app name and
	 * shows it with a single dismiss button.
	 */
	private void showNotInstallAlert(String strAppName) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		String strmsg = getResources().getString(R.string.invite_notinstalled)
				.replace("==APPNAME==", strAppName);
		adb.setMessage(strmsg);
		adb.setPositiveButton(R.string.btnConfirm,
				new DialogInterface.OnClickListener() {
			

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		adb.create().show();
	}
	
	/**
	 * Handles every click the fragment registers for itself: cancel, the editable right comment,
	 * reject, accept and the big share button, told apart by view id. Ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.topCancel:
				getActivity().finish();
				break;
			case R.id.txtRightComment:
				// Opens an input dialog for user2's comment, prefilled with the current right
				// comment so that editing continues from the last confirmed text.
				AlertDialog.Builder commentBuilder = new AlertDialog.Builder(getActivity());
				
				LayoutInflater li = LayoutInflater.from(getActivity());
				View promptsView = li.inflate(R.layout.dialog_challenge_comment, null);
				
				commentBuilder.setView(promptsView);
				
				final EditText userInput = (EditText) promptsView.findViewById(R.id.edtChallengeComment);
				userInput.setText(dHolder.txtRightComment.getText().toString());
				userInput.setSelection(userInput.getText().toString().length());

				userInput.addTextChangedListener(new TextWatcher() {
					// Text is limited to 36 units, where a CJK character counts 2 and any other
					// character counts 1. That allows at most 18 CJK characters or 36 others, or a
					// mix such as 10 CJK plus 16 others.
					int LIMIT_LENGTH = 36;

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// While the text is over the limit, the filter caps its length at one less
						// than the current text, which stops further typing. Back within the
						// limit, the cap returns to 100 characters.
						int byteLength = calculateByteLength(s);
						if (byteLength > LIMIT_LENGTH) {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(
									s.length() - 1);
							userInput.setFilters(FilterArray);
						} else {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(100);
							userInput.setFilters(FilterArray);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Trims characters from the end until the count fits. "abc" followed by 17
						// CJK characters counts 3 + 34 = 37, so one CJK character is removed and
						// the count drops to 35. Empty text ends the loop.
						while (calculateByteLength(s) > LIMIT_LENGTH && s.length() > 0) {
							s.delete(s.length() - 1, s.length());
						}
					}

					// CJK characters count as two
					private int calculateByteLength(CharSequence msg) {
						int length = 0;
						for (int i = 0; i < msg.length(); i++) {
							if (isChinese(msg.charAt(i)))
								length += 2;
							else
								length += 1;
						}
						return length;
					}

					public boolean isChinese(char c) {
						// Only the listed CJK blocks count double. Characters from other blocks,
						// such as Hangul or kana, count 1.
						Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
						if (ub == Character.UnicodeBlock.CJK_COMPATIBILITY
								|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
								|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
								|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
								|| ub == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
								|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
								|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
								|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
								|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {
							return true;
						}
						return false;
					}
				});

				commentBuilder.setMessage(R.string.challenge_bet_detail_enter_commnet);
				commentBuilder.setCancelable(false);
				commentBuilder.setPositiveButton(R.string.btnConfirm2,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						// The confirmed text replaces the right comment, which both accept
						// requests later send. Non-empty text is shown white on transparent, and
						// empty text returns to the gray-on-white look of an empty field.
						String inputText = userInput.getText().toString(); 
						dHolder.txtRightComment.setText(inputText);
						if(inputText.length() > 0){
							dHolder.txtRightComment.setTextColor(Color.WHITE);
							dHolder.txtRightComment.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}else{
							dHolder.txtRightComment.setTextColor(Color.LTGRAY);
							dHolder.txtRightComment.setBackgroundColor(Color.WHITE);
						}
						dialog.dismiss();
					}
				});
				commentBuilder.setNegativeButton(R.string.btnCancel, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								
								dialog.dismiss();
							}
						});
				commentBuilder.show();
				break;
			case R.id.txtRejectChallenge:
				// Asks for confirmation before rejecting. Cancel only closes the dialog, and
				// confirm sends the reject request under a loading dialog.
				AlertDialog.Builder rejectBuilder = new AlertDialog.Builder(getActivity());
				rejectBuilder.setMessage(R.string.challenge_confirm_reject);
				rejectBuilder.setPositiveButton(R.string.btnConfirm2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((_AbstractFragmentActivity) getActivity()).showLoading(
										getResources().getString(
												R.string.loading_win_title),
										getResources().getString(
												R.string.loading_msg_downloadserver),
										null);
								// On success the server's message appears in a non-cancelable
								// dialog whose confirm finishes the hosting activity. Failures map
								// exceptions the same way as submitAcceptByUser.
								rat.getPassport().submitChallengeReject (strChallengeId,	new  BasicCallBack<RejectChallengeResponse>() {
									@Override
									public void recivedData(final RejectChallengeResponse response) {
										_Handler.post(new Runnable() {
											public void run() {
												AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
												builder.setMessage(response.getMessage());
												builder.setCancelable(false);
												builder.setPositiveButton(R.string.btnConfirm2,new android.content.DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,	int which) {
																getActivity().finish();
															}
														});
												builder.show();
											}
										});
										((_AbstractFragmentActivity) getActivity()).dismissLoading();
									}

									@Override
									public void onFail(Exception ex) {
										if (_AbstractResourceTaker.ISDEBUG)
											Log.d(getClass().getName(),"get match event list fail", ex);
										String strMessage = getResources()	.getString(R.string.error_unknown);
										if (ex instanceof SocketTimeoutException) {

											strMessage = getResources().getString(R.string.error_network_timeout);
										} else if (ex instanceof UnknownHostException) {
											strMessage = getResources().getString(	R.string.error_no_network);

										} else if (ex instanceof SocketException) {

											strMessage = getResources().getString(R.string.error_network_timeout);
										} else if (ex instanceof ConnectTimeoutException) {

											strMessage = getResources().getString(R.string.error_network_timeout);
										} else if (ex instanceof HttpHostConnectException) {

											strMessage = getResources().getString(	R.string.error_server_maintain);
										} else if (ex instanceof MPassportException) {
											strMessage = ((MPassportException) ex).getErrorMessage();
										}
										((_AbstractFragmentActivity) getActivity()).dismissLoading();
										((_AbstractFragmentActivity) getActivity()).showError(
														"",
														strMessage,
														new DialogInterface.OnCancelListener() {

															@Override
															public void onCancel(DialogInterface dialog) {
															}
														});
									}
								});
							}
						}); 
				rejectBuilder.setNegativeButton(R.string.btnCancel,new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				
				rejectBuilder.show();
				
				break;

			case R.id.txtSubmitChallenge:
				// The analytics parameter depends on strType. Types other than the three listed
				// log no event, but the accept flow still continues below.
				Map<String, String> params = new HashMap<String, String>();
				if("USER".equals(strType)){
					params.put("Bet Item", "Choose Photo");
				}else if("PROMOTION".equals(strType)){
					params.put("Bet Item", "Promotion");
				}else if("FIXED".equals(strType)){
					params.put("Bet Item", "Fix");
				}
				if(params.size() > 0){
					FlurryAgent.logEvent("Action-Submit PK", params );
				}
				
				// USER bets need a photo, so the user first chooses camera or gallery and the
				// upload happens in onActivityResult. Other types are accepted at once, without an
				// image.
				if(strType.equals("USER")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setItems(R.array.challenge_bet_user,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// The camera writes its result to temp.jpg in the external
										// storage root, the file that onActivityResult looks for
										// under request 4096.
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(android.os.Environment
														.getExternalStorageDirectory(),
														"temp.jpg")));
										startActivityForResult(intent, 4096);
										break;
									case 1:
										// The gallery pick returns a content Uri under request
										// 4097, and onActivityResult resolves it through getPath.
										Intent in = new Intent(
												Intent.ACTION_PICK,
												android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										in.setType("image/*");
										startActivityForResult(
												Intent.createChooser(in,
														"Select File"), 4097);
										break;
									default:
										break;
									}
									dialog.dismiss();

								}
							});
					builder.show();
				}else{
					// Sends the same id, side and comment as submitAcceptByUser but no image
					// bytes. Success and failure are handled the same way.
					rat.getPassport().submitChallengeAccept (strChallengeId, ""	+ mChallengeBean.user2Side, dHolder.txtRightComment.getText().toString(),	new  BasicCallBack<AcceptChallengeResponse>() {

						@Override
						public void recivedData(final AcceptChallengeResponse response) {

							_Handler.post(new Runnable() {
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

									builder.setMessage(response.getMessage());
									builder.setCancelable(false);
									builder
											.setPositiveButton(
													R.string.btnConfirm2,
													new android.content.DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,	int which) {

															Intent i = new Intent(
																	getActivity(),
																	MainActivity.class);
															i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(i);
														}
													});
									builder.show();
								}
							});

							((_AbstractFragmentActivity) getActivity())
									.dismissLoading();
						}

						@Override
						public void onFail(Exception ex) {
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(), "get match event list fail", ex);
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
							((_AbstractFragmentActivity) getActivity()).dismissLoading();
							((_AbstractFragmentActivity) getActivity()).showError(
											"",
											strMessage,
											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
												}
											});
						}
					});
				}
				break;
				
				case R.id.imgBigShare:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					// Every target captures bgAera2 through its drawing cache, so the shared image
					// is the detail area exactly as it is currently drawn.
					builder.setItems(R.array.challenge_share,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Map<String, String> params = new HashMap<String, String>();
				
									Toast toast;
									switch (which) {
									case 0:
								
										// ResourceTaker.isHKVersion selects a Facebook photo
										// share; otherwise the share goes to Weibo, which first
										// needs a valid session.
										if (ResourceTaker.isHKVersion) {
											//HK version should call facebook
											params.put("Target", "Facebook");
											dHolder.bgAera2.setDrawingCacheEnabled(true);
											Bitmap b = dHolder.bgAera2.getDrawingCache();
											SharePhoto photo = new SharePhoto.Builder()
													.setBitmap(b).build();
											SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
											shareDialog = new ShareDialog(_self);
											// When the share dialog cannot show photo content, a
											// centred toast reports the failure instead.
											if (shareDialog.canShow(SharePhotoContent.class)) {
												shareDialog.show(_self,content);
											} else {
												toast = Toast.makeText(_activity,getResources().getString(R.string.share_facebook_failure),Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
											}
											
										} else {
											//should call Weibo
											params.put("Target", "Weibo");
											// Without a valid Weibo session the login activity
											// starts and the share stops there. The break only
											// leaves the switch, so the analytics event still logs
											// Weibo as the target.
											if(!rat.getWeiboPlug().isSessionValid()){
												Intent in = new Intent(
														getActivity(),
														FBUserLoginActivity.class);
												getActivity().startActivity(in);
												break;
											}
											WeiboShare weiboShare = new WeiboShare(getActivity(),rat.getWeiboPlug());
											((_AbstractFragmentActivity) getActivity()).showLoading(R.string.loading,R.string.loading_msg_downloadimage, null);
											dHolder.bgAera2.setDrawingCacheEnabled(true);
											Bitmap b = dHolder.bgAera2.getDrawingCache();
											// The loading dialog shown above stays up until this
											// callback dismisses it, on success or on failure.
											weiboShare.shareChallenge("", b ,new BasicCallBack<Boolean>(){
												@Override
												public void recivedData(Boolean result) {
													((_AbstractFragmentActivity) getActivity()).dismissLoading();
												}
												@Override
												public void onFail(Exception ex) {
													String strMessage = getResources().getString(	R.string.error_unknown);
													if (ex instanceof SocketTimeoutException) {
														strMessage = getResources().getString(	R.string.error_network_timeout);

													} else if (ex instanceof UnknownHostException) {
														strMessage = getResources().getString(R.string.error_no_network);
													} else if (ex instanceof SocketException) {
														strMessage = getResources().getString(R.string.error_network_timeout);
													} else if (ex instanceof HttpHostConnectException) {
														strMessage = getResources().getString(R.string.error_server_maintain);
													} else if (ex instanceof MPassportException) {
														strMessage = ((MPassportException) ex).getErrorMessage();
													}
													((_AbstractFragmentActivity) getActivity()).showError("",strMessage);
													((_AbstractFragmentActivity) getActivity()).dismissLoading();
												}
											});
										}
										break;
									case 1:
										params.put("Target", "Whatsapp");
										// WhatsApp is reached through a PNG file. The capture is
										// written to share.png under the app's .share folder,
										// replacing the previous one, and that file is passed to
										// ShareUtil. Write errors are only logged.
										if (ShareUtil.isPackageExist(getActivity(),"com.whatsapp")) {
											ShareUtil shareUtil = new ShareUtil(getActivity());
											dHolder.bgAera2.setDrawingCacheEnabled(true);
											Bitmap b = dHolder.bgAera2.getDrawingCache();
											try {
												String path = android.os.Environment.getExternalStorageDirectory().toString()
														+ File.separator
														+ "Android"
														+ File.separator
														+ "data"
														+ File.separator
														+ getActivity().getPackageName()
														+ File.separator + ".share";
												File fileFolder = new File(path); 
												File file =  new File(path, "share.png");
												if (!fileFolder.exists()) {
													fileFolder.mkdirs();
												}
												if(!file.exists()){
													file.createNewFile();
												}
												FileOutputStream out = new FileOutputStream(file);
												b.compress(Bitmap.CompressFormat.PNG, 90, out);
												out.flush();
												out.close();
												shareUtil.shareImage("com.whatsapp", file,"");
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} 			
										} else {
											// When WhatsApp is missing, the not-installed alert
											// names it using the invite_by_whatsapp string.
											showNotInstallAlert(getResources()
													.getString(
															R.string.invite_by_whatsapp));
										}
										break;
									case 2:
										params.put("Target", "Wechat");
										dHolder.bgAera2
												.setDrawingCacheEnabled(true);
										Bitmap bmp = dHolder.bgAera2.getDrawingCache();
										// WeChat receives the captured bitmap directly under a
										// loading dialog. If WeChat is not installed, a dialog
										// offers to open its store page instead.
										if (rat.getWeChat().isWeChatInstalled()) {
											WeChatShare wechatShare = new WeChatShare(getActivity(), rat.getWeChat());
											((_AbstractFragmentActivity) getActivity())
													.showLoading(R.string.loading,
															R.string.loading_msg_downloadimage, null);
		
											wechatShare.shareChallenge(bmp,new BasicCallBack<Boolean>() {
												@Override
												public void recivedData(
														Boolean result) {
													((_AbstractFragmentActivity)getActivity())
														.dismissLoading();
													_Handler.post(new Runnable() {public void run() {
														
														}});
												}
				
												@Override
												public void onFail(Exception ex) {
													rat.setLastError(ex);
													if (_AbstractResourceTaker.ISDEBUG) {
														Log.d(getClass().getName(),	"Share Challenge to WeChat fail", ex);
													}
													String strMessage = getResources().getString(R.string.error_unknown);
													if (ex instanceof SocketTimeoutException) {
														strMessage = getResources().getString(R.string.error_network_timeout);
													} else if (ex instanceof UnknownHostException) {
														strMessage = getResources().getString(R.string.error_no_network);
													} else if (ex instanceof SocketException) {
														strMessage = getResources().getString(R.string.error_network_timeout);
													} else if (ex instanceof HttpHostConnectException) {
														strMessage = getResources().getString(R.string.error_server_maintain);
													} else if (ex instanceof MPassportException) {
														strMessage = ((MPassportException) ex).getErrorMessage();
													}
													((_AbstractFragmentActivity) getActivity()).showError("",strMessage);
												((_AbstractFragmentActivity) getActivity())
														.dismissLoading();
												}
											});
										} else {
											AlertDialog.Builder adb = new AlertDialog.Builder(
													getActivity());
											adb.setPositiveButton(R.string.btnInstall,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int intSelectionIndex) {
		
															Uri uri = Uri
																	.parse("https://play.google.com/store/apps/details?id=com.tencent.mm");
															Intent in = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															startActivity(in);
														}
													});
		
											adb.setNegativeButton(R.string.btnCancel, null);
											adb.setTitle(R.string.error_no_wechatinstalled);
											adb.show();
										}
										break;
									default:
										break;
								}
								// The share event is logged for whichever of the three targets was
								// picked, whether or not the share itself went through.
								if(params.size() > 0){
									FlurryAgent.logEvent("Action-Share PK", params );
								}
								dialog.dismiss();
							}
						});
					builder.show();
					
					break;
				default:
					break;
		}
	}
}
