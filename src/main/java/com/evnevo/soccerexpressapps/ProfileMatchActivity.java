/*
 * Shows the logged-in host user beside another user named in the launching intent, and lists
 * matches the host can pick to challenge that user. onCreate sets up the views, then either loads
 * data or sends the user to login first. initialData starts three async requests: host profile,
 * viewed user's profile and the match list. Each success stores its result, marks its slot in
 * isCalled and calls checkCompleted, which fills the screen only once all three are in.
 * MatchListAdaptor flattens the date-grouped match list into one run of positions. Picking leagues
 * or a successful login re-runs the whole load.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.ProfileMatchBean;
import com.evnevo.soccerexpressapps.beans.ProfileMatchDateBean;
import com.evnevo.soccerexpressapps.beans.ProfileMatchList;
import com.evnevo.soccerexpressapps.sepp.bean.SEProfileResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ProfileMatchActivity extends _AbstractADSlideMenuActivity implements _InterfaceActivity {
	
	/**
	 * Request code for the league picker; onActivityResult matches it and reloads the list with
	 * the returned league ids.
	 */
	public static final int REQUESTCODE_SELECTLEAGES = 2000;
	public static final int RESULTCODE_UPDATELEAGUES = 2001;
	public static final String INTENT_EXTRA_USERID = "USERID";
	public static final int REQUESTCODE_LOGIN = 6000;
	View btnSelectLeagues;
	ImageView imgHost ;
	ImageView imgUser ;
	
	SEProfileResponse mHostProfile;
	SEProfileResponse mUserProfile;
	String strHostId;
	String strUserId;
	
	AQuery mAquery;
	ProfileMatchList profileMatchList;
	
	TextView txtHostName,txtUserName;
	TextView txtNodata;
	ListView lvMatch;
	
	private LayoutInflater inflater;
	/**
	 * Slot 0 tracks the host profile, 1 the viewed user's profile and 2 the match list;
	 * isCalled[i] turns true when that request's data has arrived.
	 */
	private boolean[] isCalling = new boolean[] {false,false,false};
	private boolean[] isCalled = new boolean[] {false,false,false};
	/**
	 * League ids sent with the match list request. It starts from the user's saved selection and
	 * is replaced by whatever the league picker returns.
	 */
	String strCurrentLeagueIds = null;
	String strCurrentTargetDate123 = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The viewed user's id comes from the INTENT_EXTRA_USERID extra; initialData compares it
		// with this host id.
		strHostId = rat.getPassport().getUID();
		strUserId = getIntent().getStringExtra(INTENT_EXTRA_USERID);
		mAquery = new AQuery(this);
		strCurrentLeagueIds = rat.getUserSelectedLeagueIdsInString();
		inflater = getLayoutInflater();
		buildLayout();
		// Data is loaded only for a passport login. Otherwise login opens with REQUESTCODE_LOGIN,
		// and onActivityResult either loads on result 200 or closes the screen.
		if (rat.getPassport().isMPassportLogin()){
			initialData();
			initalADData();
		}else {
			ResourceTaker.gotoFBLoginActivity(this, REQUESTCODE_LOGIN,false);
		}
	}
	
	@Override
	public void buildLayout(){
		super.setContentView(R.layout.activity_profilematch);
		txtHostName = (TextView) findViewById(R.id.txtInviterName);
		txtUserName = (TextView) findViewById(R.id.txtInviteeName);
		txtNodata = (TextView) findViewById(R.id.txtNodata);
		imgHost = (ImageView) findViewById(R.id.imgInviter);
		imgUser = (ImageView) findViewById(R.id.imgInvitee);
		lvMatch = (ListView) findViewById(R.id.listView);
		btnSelectLeagues =  findViewById(R.id.btnSelectLeagues);
		btnSelectLeagues.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self,SelectLeagueActivity.class);
				// The picker opens in single-choice mode, and its result comes back through
				// onActivityResult.
				intent.putExtra("EXTRA_SINGLECHOICEMODE", true);
				startActivityForResult(intent,REQUESTCODE_SELECTLEAGES);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs right after finish so the screen leaves with a slide animation instead of
				// the default one.
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);				
			}
		});
	}
	
	@Override
	public void initialData() {
		strHostId = rat.getPassport().getUID();
		// Viewing your own id skips every request and shows a dialog that closes the screen on
		// confirm.
		if (!strHostId.equals(strUserId)){
			// One loading dialog covers all three requests. checkCompleted dismisses it after the
			// last success, or the first failure does.
			showLoading("", getString(R.string.loading), null);
				
			// The three requests go out back to back without waiting for each other, so they can
			// finish in any order; each callback only records its own result and leaves the
			// rendering to checkCompleted.
			rat.getPassport().getUserProfile(  strHostId , new BasicCallBack<SEProfileResponse>() {
				@Override
				public void recivedData(SEProfileResponse mTop5Response) {
					mHostProfile = mTop5Response;
					isCalling[0] = false;
					isCalled[0] = true;
					checkCompleted();
				}
				@Override
				public void onFail(Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"get Host Profile fail", ex);	
					// Picks an error text by exception type: timeouts and socket errors get the
					// timeout text, an unknown host gets the no-network text, and passport errors
					// carry their own message. Anything unmatched falls back to the unknown-error
					// text.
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
						strMessage = ((MPassportException)ex).getErrorMessage();
					}
					dismissLoading();
					// Cancelling the error dialog closes the activity, so a failure in any one of
					// the three requests ends the screen.
					showError("", strMessage,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});			
				}
			});	
			
			// Same handling as the host request, but for the user whose id came in the intent
			// extra.
			rat.getPassport().getUserProfile(strUserId, new BasicCallBack<SEProfileResponse>() {
					@Override
					public void recivedData( SEProfileResponse mTop5Response) {
						mUserProfile = mTop5Response;	
						isCalling[1] = false;
						isCalled[1] = true;
						checkCompleted();
					}
					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"get User Profile fail", ex);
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
							strMessage = ((MPassportException)ex).getErrorMessage();
						}
						dismissLoading();
						showError("", strMessage,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});			
					}
			});		
		
			// The match list is filtered by strCurrentLeagueIds, so a new league choice changes
			// only this request's input.
			rat.getProfileMatchListTaker().getData(strCurrentLeagueIds, new BasicCallBack<ProfileMatchList>() {
				@Override
				public void recivedData( ProfileMatchList mTop5Response) {
					profileMatchList = mTop5Response;	
					isCalling[2] = false;
					isCalled[2] = true;
					checkCompleted();
				}
				@Override
				public void onFail(Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"get Match List fail", ex);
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
						strMessage = ((MPassportException)ex).getErrorMessage();
					}
					dismissLoading();
					showError("", strMessage,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});			
				}
		});
		}else{
			new AlertDialog.Builder(_self)
			.setMessage(R.string.challenge_yourself)
			.setPositiveButton(R.string.btnConfirm, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
		}
	}
	
	@Override
	public void checkCompleted() {
		// Earlier callbacks pass through here without effect; only the call that completes the
		// third flag renders. The view work is posted through _Handler instead of running inside
		// the callback.
		if (isCalled[0] && isCalled[1] &&isCalled[2]){
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					txtHostName.setText(mHostProfile.userInfo.strName);
					txtUserName.setText(mUserProfile.userInfo.strName);
					mAquery.id(imgHost).image(  mHostProfile.userInfo.strUserImage, true, true,0, 0, null, 0,Float.MAX_VALUE);
					mAquery.id(imgUser).image( mUserProfile.userInfo.strUserImage, true, true,0, 0, null, 0,Float.MAX_VALUE);
					// Totals matches across all date groups; for example, groups of 2 and 3 give
					// 5. A total of 0 shows the no-data text, but the empty adapter is still set.
					int count = 0;
					for (int i =0 ;i < profileMatchList.size() ; i++){
						count += profileMatchList.get(i).list.size();
					}
					if (count == 0){
						txtNodata.setVisibility(View.VISIBLE);
					}else{
						txtNodata.setVisibility(View.INVISIBLE);
					}
					MatchListAdaptor mla = new MatchListAdaptor(profileMatchList);
					lvMatch.setAdapter(mla);
					dismissLoading();
				}
			});
		}
	}
	
	/**
	 * Presents ProfileMatchList, a list of date groups each holding a list of matches, as one flat
	 * list. A row shows a date header when its group differs from the row above.
	 */
	private class MatchListAdaptor extends BaseAdapter {
		/**
		 * sdf gives the full weekday name for date headers. sdfDate gives yyyy-MM-dd text to
		 * compare with strTargetDate. The constructor puts both in GMT+08:00.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		
		ProfileMatchList profileMatchList;
		private MatchListAdaptor(ProfileMatchList profileMatchList){
			super();
			this.profileMatchList = profileMatchList;
			
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		}
		@Override
		public int getCount() {
			// Row count is the sum of all group sizes, the same total checkCompleted uses for the
			// no-data check.
			int count = 0;
			for (int i =0 ;i < profileMatchList.size() ; i++){
				count += profileMatchList.get(i).list.size();
			}
			return count;
		}

		// Maps a flat list position onto the match inside its date group.
		@Override
		public ProfileMatchBean getItem(int position) {
			// Returns null when the position runs past the end.
			ProfileMatchBean bean = null;
			// Trace with groups of sizes 2 and 3 and position 3. Group 0 gives temp = 3 - 2 = 1,
			// which is not negative, so count drops to 1. Group 1 gives temp = 1 - 3 = -2, so the
			// result is item 1 of group 1.
			int count = position;
			for (int i =0 ;i < profileMatchList.size() ; i++){
				int temp = count -  profileMatchList.get(i).list.size() ;
				if (temp < 0){
					bean  = profileMatchList.get(i).list.get(count);
					break;
				}
				count -=  profileMatchList.get(i).list.size() ;
			}
			return bean;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the flat position.
			return position;
		}
		
		/**
		 * English ordinal suffix for a day number. 11 to 13 take "th"; otherwise the last digit 1,
		 * 2 or 3 gives "st", "nd" or "rd", so 22 gives "nd", 12 gives "th" and 25 gives "th".
		 */
		private String getNumberSuffix(int n){
			String s;
			if(n>=11 && n<=13){
				s = "th";
			}else{
			switch(n % 10){
				case 1: s = "st";break;
				case 2: s = "nd";break;
				case 3: s = "rd";break;
				default: s = "th"; break;
			}
			}
			return s;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProfileMatchBean bean = getItem(position);
			
			// Rows are recycled, so every visibility and text below is set on each bind rather
			// than left from a previous row.
			if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_profilematch, parent, false);
				}
			TextView txtTeamA = (TextView) convertView.findViewById(R.id.txtTeamA);
			TextView txtTeamB = (TextView) convertView.findViewById(R.id.txtTeamB);
			TextView txtSelect = (TextView) convertView.findViewById(R.id.txtSelect);
			TextView txtWeekday = (TextView) convertView.findViewById(R.id.txtWeekday);
			TextView txtMatchLeagueTime = (TextView) convertView.findViewById(R.id.txtMatchLeagueDate);
			TextView txtMonth = (TextView) convertView.findViewById(R.id.txtMonth);
			View txtChiMonth = convertView.findViewById(R.id.txtChiMonth);
			TextView txtEngMonth = (TextView)convertView.findViewById(R.id.txtEngMonth);
			TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
			View txtChiDay = convertView.findViewById(R.id.txtChiDay);
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			boolean isTomorrow;
			// isTomorrow is true when the match's own date string does not begin with its group's
			// target date. That means the match falls on a different day from the group it is
			// listed under.
			if (!bean.strDate.startsWith(bean.strTargetDate)){
				isTomorrow = true;
			}else{
				isTomorrow = false;
			}
			final String strLeagueAndTime = bean.strTitle  + " | " + bean.strTiming;
			String strTiming = bean.strTiming;
			String time ;
			// For en_US the next-day note is the day of the month with its suffix, such as "
			// (3rd)". Other languages use the localized next-day string. Both end with the
			// match-start text.
			if (rat.getCurrentLang().equals("en_US")) 
			{
				Calendar clMatchDate = Calendar.getInstance();
				clMatchDate.setTime(bean.dtDate);
				int date = clMatchDate.get(Calendar.DATE);

				String strTomorrowInfo = (isTomorrow) ? "(" + date + getNumberSuffix(date) + ")"  : "";
				time =  bean.strTiming + " " + strTomorrowInfo + getResources().getString(R.string.match_start) ;		
			}else{
				String strTomorrowInfo = (isTomorrow) ?  "(" + getResources().getString(R.string.match_in_nextdate) + ")"  : "";
				time =  bean.strTiming + " " + strTomorrowInfo + getResources().getString(R.string.match_start) ;
			}
			final String strLeagueDateTime = bean.strTitle  + " | " +  time;
			txtMatchLeagueTime.setText(strLeagueDateTime);
			txtTeamA.setText(bean.strTeamA);
			txtTeamB.setText(bean.strTeamB);
			
			// Calendar.MONTH is zero-based, which is why the numeric month below adds 1.
			GregorianCalendar gcRequestDate = new GregorianCalendar();
			gcRequestDate.setTime(bean.dtDate);
			int month = gcRequestDate.get(Calendar.MONTH);
			int day = gcRequestDate.get(Calendar.DATE);
			// English shows a short month name from an en_US formatter and hides the extra month
			// and day labels. Other languages show the numeric month and day with those labels.
			if (rat.getCurrentLang().equals("en_US")) 
			{
				txtChiMonth.setVisibility(View.GONE);
				txtMonth.setVisibility(View.GONE);
				txtEngMonth.setVisibility(View.VISIBLE);
				SimpleDateFormat shortMonth = rat.getSimpleDateFormatLocale("en_US","MMM");
				txtEngMonth.setText(shortMonth.format(bean.dtDate));
				txtChiDay.setVisibility(View.GONE);
			}else{
				txtChiMonth.setVisibility(View.VISIBLE);
				txtMonth.setVisibility(View.VISIBLE);
				txtEngMonth.setVisibility(View.GONE);
				txtMonth.setText((month+1) +"");
				txtChiDay.setVisibility(View.VISIBLE);
				txtDay.setText(day+"");
			}
			// When the group's target date is today in GMT+08:00 (a string match on yyyy-MM-dd),
			// the txtDate view replaces the day number.
			Date d = new Date();
			if ( bean.strTargetDate.equals(sdfDate.format(d)  )   )
			{ 
				txtDate.setVisibility(View.VISIBLE); 
				txtDay.setVisibility(View.GONE);
				txtChiDay.setVisibility(View.GONE);
			}else {
				txtDate.setVisibility(View.GONE);
				txtDay.setVisibility(View.VISIBLE);
				txtChiDay.setVisibility(rat.getCurrentLang().equals("en_US") ? View.GONE : View.VISIBLE);
			}
			// The day number is set for every language here, including English, whose branch above
			// did not set it.
			txtDay.setText(day +"");
			
			// The header shows on the first row and wherever the target date changes from the row
			// above. Both branches set visibility because the view may be recycled.
			// getItem(position-1) rescans the groups from the start.
			if (position>0){
				if (bean.strTargetDate.equals(getItem(position-1).strTargetDate) ){
					convertView.findViewById(R.id.dateHeader).setVisibility(View.GONE);
					txtWeekday.setText("");
				}
				else
				{
					convertView.findViewById(R.id.dateHeader).setVisibility(View.VISIBLE);
					txtWeekday.setText(sdf.format(bean.dtDate));
				}
			}else{
				convertView.findViewById(R.id.dateHeader).setVisibility(View.VISIBLE);
				txtWeekday.setText(sdf.format(bean.dtDate));
			}
			// The listener is rebuilt on every bind so it captures this row's bean rather than one
			// from an earlier use of the view.
			txtSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i  = new Intent(_self,ChallengeSelectActivity.class);
					// The match id string is parsed with Integer.parseInt, so it must be a decimal
					// integer. The host goes in the U extras and the viewed user in the C extras.
					i.putExtra("MATCHID", Integer.parseInt(bean.strMatchId ));
					i.putExtra("UID", mHostProfile.userInfo.strUserId);
					i.putExtra("UNAME", mHostProfile.userInfo.strName);
					i.putExtra("UIMG", mHostProfile.userInfo.strUserImage);
					i.putExtra("CID", mUserProfile.userInfo.strUserId);
					i.putExtra("CNAME", mUserProfile.userInfo.strName);
					i.putExtra("CIMG", mUserProfile.userInfo.strUserImage);
					i.putExtra("CHALLENGERTYPE", 65537);
					startActivity(i);	
				}
			});
			return convertView;

		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The picker's result counts only with result code 2101. Its RETURNEXTRA_LEAGUEID extra
		// replaces the league ids, and then the data is reloaded.
		if ((requestCode == REQUESTCODE_SELECTLEAGES) && resultCode == 2101) {
			if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"updated selected leagues");
			strCurrentLeagueIds = data.getStringExtra("RETURNEXTRA_LEAGUEID");
			updateMatchListData(null);
		}
		// After login, result 200 starts the same loading onCreate would have done; any other
		// result closes the screen.
		if ((requestCode == REQUESTCODE_LOGIN) ) {
			if (resultCode == 200 ){
				initialData();
				initalADData();
			}else{
				finish();
			}
		}
	}
	
	
	/**
	 * The flags must be reset before reloading. Otherwise all three would still read true, and the
	 * first callback would render with the other two results left over from the earlier load.
	 */
	public void updateMatchListData(Bundle bundle){
		// All three flags are cleared here; initialData then issues all three requests
		// again.
		isCalling[0] = false;
		isCalling[1] = false;
		isCalling[2] = false;
		isCalled[0] = false;
		isCalled[1] = false;
		isCalled[2] = false;
		initialData();
	}
	
}
