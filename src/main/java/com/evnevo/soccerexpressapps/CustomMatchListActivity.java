/*
 * Shows a custom match list as a strip of dates for one month (a Gallery) kept in step with a
 * ViewPager that holds one match list fragment per date, plus a calendar dialog for jumping to
 * other months. initialData starts two requests through rat's takers, one for the league list and
 * one for the match dates. Each callback marks its slot in isCalled and calls checkCompleted,
 * which builds the screen only once both slots are set. The selected date is held in
 * strCurrentSelectedDate and dtCurrentSelectedDate. These are written by the pager, the gallery
 * and the calendar path, and read when the screen is rebuilt. onResume fetches again once a load
 * has finished, so changes made on the edit screen appear when the user comes back.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.MatchDateBean;
import com.evnevo.soccerexpressapps.beans.MatchDateList;
import com.evnevo.soccerexpressapps.takers.MatchListKeyBean;
import com.roomorama.caldroid.CaldroidListener;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The screen depends on state shared across the async callbacks, the handler-posted runnables and
 * the adapters below, so each of them reads and writes the fields of this activity directly.
 */
public class CustomMatchListActivity extends _AbstractADSlideMenuActivity implements _InterfaceActivity, _InterfaceUpdateMatchListListener {


	ViewPager pager;
	Gallery glDate;
	TextView txtMonth;
	View txtChiMonth;
	View llNoData;
	TextView txtNoData;
	ImageView imgRefresh;

	LayoutInflater inflater;
	/**
	 * Day-precision format used both to parse the server's date strings and to compare dates by
	 * day, by formatting both sides so that the time of day is ignored.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	View btnSelectLeagues;

	LeagueList leagueList;
	MatchDateList matchDateList;
	// [0]: league list
	// [1]: match date list
	boolean[] isCalling = new boolean[] { false, false, false };
	/**
	 * initialData and updateMatchListData reset both used entries before each fetch;
	 * checkCompleted and onResume act only when entries 0 and 1 are both true.
	 */
	boolean[] isCalled = new boolean[] { false, false, false };
	/**
	 * Days that fall between two match dates, handed to the calendar dialog so those days cannot
	 * be picked.
	 */
	ArrayList<Date> ltDisableMatchDateList = new ArrayList<Date>();
	List<Date> ltMatchDateListFilteredByCurrentMonth = new ArrayList<Date>();
	String strCurrentLeagueIds = "-1";
	/**
	 * Null until the first completed load; after that, checkCompleted tries to keep this day
	 * selected across a reload.
	 */
	String strCurrentSelectedDate = null;
	Date dtCurrentSelectedDate = null;
	/**
	 * Keys of the argument bundle that ViewPagerAdapter.getItem passes to each MatchListFragment.
	 */
	public final static String EXTRA_LEAGUEIDS = "EXTRA_LEAGUEIDS";
	public final static String EXTRA_TARGETDATE = "EXTRA_TARGETDATE";
	public final static String EXTRA_TEAMID = "EXTRA_TEAMID";
	public final static String EXTRA_SHOWSELECTTEAM = "EXTRA_SHOWSELECTTEAM";
	public final static String EXTRA_SHOWSELECTMATCH = "EXTRA_SHOWSELECTMATCH";
	String strCurrentTeamId = null;
	boolean bnShowSelectTeam = false;
	boolean bnShowSelectMatch = false;
	CustomCalroidFragment calFragment;
	/**
	 * Lets onPageSelected skip the analytics event for the first page selection, which happens
	 * when the pager is filled and not through a user swipe.
	 */
	boolean bnFirstTime = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Custom Match List Page");
		this.inflater = this.getLayoutInflater();
		buildLayout();
		initialData();
		initalADData();

	}

	@Override
	public void buildLayout() {
		super.setContentView(R.layout.activity_custommatchlist);
		this.pager = (ViewPager) this.findViewById(R.id.pager);

		this.glDate = (Gallery) this.findViewById(R.id.glDate);
		this.txtMonth = (TextView) this.findViewById(R.id.txtMonth);
		this.txtChiMonth = this.findViewById(R.id.txtChiMonth);

		// The extra month label is shown only when the current language is not en_US.
		if(this.rat.getCurrentLang().equals("en_US")){
			this.txtChiMonth.setVisibility(View.GONE);
		}else{
			this.txtChiMonth.setVisibility(View.VISIBLE);
		}
		this.imgRefresh = (ImageView) this.findViewById(R.id.imgRefresh);
		this.btnSelectLeagues = this.findViewById(R.id.btnSelectLeagues);
		// Refresh reloads the fragments that already exist; it does not fetch the match date list
		// again.
		this.imgRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();

			}
		});
		
		this.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returning from the edit screen triggers onResume, which fetches the list again
				// once a load has finished.
				Intent intent = new Intent(_self, EditCustomMatchListActivity.class);
				startActivity(intent);
				
			}
		});
		
		llNoData = this.findViewById(R.id.llNoData);
		txtNoData = (TextView) this.findViewById(R.id.txtNoData);
		adView = (ADView) findViewById(R.id.adView);

	}

	/**
	 * Sets both show flags to true on the activity and on the returned key, so every fragment
	 * built from this key gets true for both. The key carries strCurrentLeagueIds and
	 * strCurrentTeamId as they stand at call time.
	 */
	public MatchListKeyBean getMatchListKey() {
		this.bnShowSelectTeam = true;
		this.bnShowSelectMatch = true;
		MatchListKeyBean key = new MatchListKeyBean(strCurrentLeagueIds, this.strCurrentTeamId, this.bnShowSelectTeam, this.bnShowSelectMatch, null);
		key.bnShowSelectMatch = true;
		key.bnShowSelectTeam = true;
		return key;
	}

	@Override
	public void initialData() {
		isCalling[0] = false;
		isCalled[0] = false;
		isCalling[1] = false;
		isCalled[1] = false;
		this.showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		// Stores what getData returns in isCalling; the callback clears the flag and marks
		// isCalled once data arrives.
		isCalling[0] = this.rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList>() {
			@Override
			public void recivedData(LeagueList ll) {
				leagueList = ll;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();

			}

			@Override
			public void onFail(Exception e) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "get league list fail", e);

				// Picks the dialog text by testing the exception type in order. Unknown host gives
				// the no-network text, and types not matched by any test keep the unknown-error
				// text.
				String strMessage = getResources().getString(R.string.error_unknown);
				if (e instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				} else if (e instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				CustomMatchListActivity.this.dismissLoading();
				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						CustomMatchListActivity.this.finish();

					}
				});

			}
		});

		// The key from getMatchListKey sets both show flags on the activity as a side effect.
		isCalling[1] = this.rat.getMatchDateListTaker().getData(this.getMatchListKey(), new BasicCallBack<MatchDateList>() {
			@Override
			public void recivedData(MatchDateList md) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "get matchdate list: " + (md != null ? md.size() : "null"));

				CustomMatchListActivity.this.matchDateList = md;

				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();

			}

			@Override
			public void onFail(Exception e) {

				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "get matchdate list fail", e);
				String strMessage = getResources().getString(R.string.error_unknown);
				if (e instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				} else if (e instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (e instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				CustomMatchListActivity.this.dismissLoading();
				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						CustomMatchListActivity.this.finish();

					}
				});

			}
		});
	}

	@Override
	public void checkCompleted() {
		if (ResourceTaker.ISDEBUG)
			Log.d(this.getClass().getName(), "checkCompleted: " + (isCalled[0] && isCalled[1]));
		if (isCalled[0] && isCalled[1]) {
			this._Handler.post(new Runnable() {

				@Override
				public void run() {
					CustomMatchListActivity.this.dismissLoading();

					if (matchDateList != null && matchDateList.size() > 0) {
						// A list after an empty one (all bookmarks removed, then one added)
						// shows the pager again.
						llNoData.setVisibility(View.GONE);
						pager.setVisibility(View.VISIBLE);
						// Detaching the adapter first makes sure the gallery is refilled from the
						// new list and not shown with stale cells.
						glDate.setAdapter(null);
						glDate.invalidate();
						// On a reload, the previously chosen day is kept if it is still in the
						// list. If not, the server's request date takes over, and if that cannot
						// be parsed, getRequestDate picks one.
						if (!TextUtils.isEmpty(strCurrentSelectedDate)) {
							boolean bnFoundDateInList = false;
							for (MatchDateBean md : matchDateList) {
								String strMatchDate = md.strDate;
								if (strMatchDate.equals(strCurrentSelectedDate)) {
									bnFoundDateInList = true;
									break;
								}
							}

							try {
								if (bnFoundDateInList) {
									dtCurrentSelectedDate = sdf.parse(strCurrentSelectedDate);
								} else {
									// find other dates
									strCurrentSelectedDate = matchDateList.strReqDate;
									dtCurrentSelectedDate = sdf.parse(matchDateList.strReqDate);
								}
							} catch (Exception e) {
								dtCurrentSelectedDate = CustomMatchListActivity.this.getRequestDate(matchDateList);
								strCurrentSelectedDate = sdf.format(dtCurrentSelectedDate);

							}
						} else {
							// On the first load the server's request date is selected; if it
							// cannot be parsed, getRequestDate picks one.
							String strRequestDate = matchDateList.strReqDate;
							Date dtRequestDate = new Date();
							try {

								dtRequestDate = sdf.parse(strRequestDate);
							} catch (Exception e) {
								dtRequestDate = CustomMatchListActivity.this.getRequestDate(matchDateList);
								strRequestDate = sdf.format(dtRequestDate);

							}

							dtCurrentSelectedDate = dtRequestDate;
							strCurrentSelectedDate = sdf.format(dtCurrentSelectedDate);

						}
						GregorianCalendar gcRequestDate = new GregorianCalendar();
						gcRequestDate.setTime(dtCurrentSelectedDate);
						// Calendar.MONTH is 0-based, so the numeric label adds 1; month 0 shows
						// "1", while en_US shows the short month name.
						int month = gcRequestDate.get(Calendar.MONTH);
						if (CustomMatchListActivity.this.rat.getCurrentLang().equals("en_US")) {
							SimpleDateFormat shortMonth = new SimpleDateFormat("MMM");
							txtMonth.setText(shortMonth.format(dtCurrentSelectedDate));
						} else {
							txtMonth.setText("" + (month + 1));
						}
						// Computed over the whole list, not just the shown month, because the
						// calendar dialog can move across months.
						ltDisableMatchDateList = getDisableMatchDateList(matchDateList);

						// Dismiss errors are swallowed so that a failed dismiss does not stop
						// selectDate from running.
						final CaldroidListener listener = new CaldroidListener() {

							@Override
							public void onSelectDate(Date date, View view) {
								if (calFragment != null) {
									try {
										calFragment.dismiss();
									} catch (Exception e) {

									}

								}
								selectDate(date);

							}

						};

						findViewById(R.id.vwMonth).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener stays after a reload that clears or empties the list.
								if (matchDateList == null || matchDateList.size() == 0)
									return;

								calFragment = new CustomCalroidFragment();
								// Calendar bounds come from the first and last entries, so
								// matchDateList is expected in ascending date order.
								calFragment.setMinDate(matchDateList.get(0).dtDate);
								calFragment.setMaxDate(matchDateList.get(matchDateList.size() - 1).dtDate);
								Bundle args = new Bundle();
								GregorianCalendar gcCurrentSelectDate = new GregorianCalendar();
								gcCurrentSelectDate.setTime(dtCurrentSelectedDate);
								// The month is put into the dialog arguments as 1-based, next to
								// the year, so the calendar opens on the month of the selected
								// day.
								args.putInt("month", gcCurrentSelectDate.get(Calendar.MONTH) + 1);
								args.putInt("year", gcCurrentSelectDate.get(Calendar.YEAR));
								// Marks the selected day with the blue background inside the
								// dialog.
								calFragment.setBackgroundResourceForDate(R.color.blue, dtCurrentSelectedDate);

								calFragment.setArguments(args);
								calFragment.setDisableDates(ltDisableMatchDateList);
								if (ResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(), "dtCurrentSelectedDate: " + sdf.format(dtCurrentSelectedDate));

								calFragment.setCaldroidListener(listener);
								calFragment.show(fragmentManager, "CALFRAGMENT");

							}
						});

						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "dtCurrentSelectedDate: " + sdf.format(dtCurrentSelectedDate));
						// The gallery and the pager are both built from this same month list, so a
						// position means the same date in both. A position of -1, when the day is
						// missing from the list, leaves the widgets at their default item.
						List<MatchDateBean> ltMatchList = CustomMatchListActivity.this.getFilteredMatchDateListByMonth(gcRequestDate.get(Calendar.YEAR),
								gcRequestDate.get(Calendar.MONTH), matchDateList);

						int currentselectposition = getSelectedDatePosition(ltMatchList, dtCurrentSelectedDate);
						glDate.setSpacing(10);
						glDate.setCallbackDuringFling(false);
						GalleryDateAdapter ap = new GalleryDateAdapter(ltMatchList);
						glDate.setAdapter(ap);
						glDate.setOnItemSelectedListener(ap);
						if (currentselectposition > -1)
							glDate.setSelection(currentselectposition);

						ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager, CustomMatchListActivity.this.getMatchListKey(), ltMatchList);
						// Clearing the adapter first makes the pager drop the pages of the
						// previous adapter before the new list is attached.
						pager.setAdapter(null);
						pager.setAdapter(adapter);
						pager.setOnPageChangeListener(adapter);
						if (currentselectposition > -1)
							pager.setCurrentItem(currentselectposition);
					} else {
						// An empty or null result hides the pager and shows the no-match message.
						pager.setVisibility(View.GONE);
						txtNoData.setText(R.string.nomatch);
						llNoData.setVisibility(View.VISIBLE);
					}
				}
			});

		}
	}

	/**
	 * Starts from today truncated to midnight by a format-and-parse round trip, so 18:30 today
	 * becomes 00:00 today. With a non-empty list it uses the parsed request date. If that cannot
	 * be parsed, it uses the first entry on or after today, and if there is none, it keeps today
	 * at midnight.
	 */
	private Date getRequestDate(MatchDateList matchDateList) {
		Date dtNow = new Date();
		String strNow = this.sdf.format(dtNow);
		try {
			dtNow = this.sdf.parse(strNow);
		} catch (Exception e) {
		}
		if (matchDateList != null && matchDateList.size() > 0) {
			String strRequestDate = matchDateList.strReqDate;
			try {
				dtNow = this.sdf.parse(strRequestDate);
			} catch (Exception e) {
				// find future date
				for (MatchDateBean d : matchDateList) {
					if (d.dtDate.after(dtNow) || d.dtDate.equals(dtNow)) {
						dtNow = d.dtDate;
						break;
					}
				}
			}

		}
		return dtNow;
	}

	/**
	 * month is the 0-based Calendar.MONTH value, so month 0 keeps only that year's January
	 * entries. The list order is kept, and an empty list comes back if no entry matches.
	 */
	private List<MatchDateBean> getFilteredMatchDateListByMonth(int year, int month, MatchDateList matchDateList) {
		List<MatchDateBean> ltMatchList = new ArrayList<MatchDateBean>();
		for (MatchDateBean bean : matchDateList) {
			GregorianCalendar gcDate = new GregorianCalendar();
			gcDate.setTime(bean.dtDate);
			if (gcDate.get(Calendar.MONTH) == month && gcDate.get(Calendar.YEAR) == year) {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "filtered date add: " + sdf.format(bean.dtDate));
				ltMatchList.add(bean);
			}

		}

		return ltMatchList;
	}

	/**
	 * For each pair of neighbouring entries, both are truncated to midnight and the whole days
	 * between them are counted. Every day strictly between the two is added once. Entries on day 3
	 * and day 6 give a difference of 3, which adds days 4 and 5. Neighbours one day apart add
	 * nothing, and fewer than two entries return an empty list.
	 */
	private ArrayList<Date> getDisableMatchDateList(MatchDateList matchDateList) {
		ArrayList<Date> dateList = new ArrayList<Date>();
		if (matchDateList.size() > 1) {

			for (int step = 0; step < matchDateList.size() - 1; step++) {
				Date dtStart = matchDateList.get(step).dtDate;
				Date dtEnd = matchDateList.get(step + 1).dtDate;
				GregorianCalendar gcStartDate = new GregorianCalendar();
				gcStartDate.setTime(dtStart);
				gcStartDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
				gcStartDate.set(GregorianCalendar.MINUTE, 0);
				gcStartDate.set(GregorianCalendar.SECOND, 0);
				gcStartDate.set(GregorianCalendar.MILLISECOND, 0);
				GregorianCalendar gcEndDate = new GregorianCalendar();
				gcEndDate.setTime(dtEnd);
				gcEndDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
				gcEndDate.set(GregorianCalendar.MINUTE, 0);
				gcEndDate.set(GregorianCalendar.SECOND, 0);
				gcEndDate.set(GregorianCalendar.MILLISECOND, 0);

				int datediff = (int) ((gcEndDate.getTime().getTime() - gcStartDate.getTime().getTime()) / (1000 * 60 * 60 * 24));
				if (datediff > 1) {
					for (int i = 1; i < datediff; i++) {
						GregorianCalendar gcCloneDate = (GregorianCalendar) gcStartDate.clone();
						gcCloneDate.add(Calendar.DATE, i);
						Date date = gcCloneDate.getTime();
						if (!dateList.contains(date))
							dateList.add(date);
					}
				}
			}
		}

		return dateList;
	}

	/**
	 * Compares formatted day strings, so the time of day is ignored; returns the first match, or
	 * -1 when the day is not in the list.
	 */
	private int getSelectedDatePosition(List<MatchDateBean> dateList, Date dtTargetDate) {
		int position = -1;
		for (int i = 0; i < dateList.size(); i++) {
			MatchDateBean b = dateList.get(i);
			if (sdf.format(b.dtDate).equals(sdf.format(dtTargetDate))) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Called from the calendar dialog. If the picked day is in the month already shown, only the
	 * gallery and pager positions move. Otherwise both adapters and the month label are rebuilt
	 * for the new month. Only dtCurrentSelectedDate is set here; the string copy is set by the
	 * pager and gallery selection callbacks.
	 */
	private void selectDate(Date dtSelectedDate) {
		GregorianCalendar gcCurrentSelectDate = new GregorianCalendar();
		gcCurrentSelectDate.setTime(this.dtCurrentSelectedDate);
		GregorianCalendar gcSelectedDate = new GregorianCalendar();
		gcSelectedDate.setTime(dtSelectedDate);
		if (ResourceTaker.ISDEBUG)
			Log.d(this.getClass().getName(), "calendar current date: " + sdf.format(dtCurrentSelectedDate) + " /selected: " + sdf.format(dtSelectedDate));
		if (gcCurrentSelectDate.get(Calendar.YEAR) == gcSelectedDate.get(Calendar.YEAR) && gcCurrentSelectDate.get(Calendar.MONTH) == gcSelectedDate.get(Calendar.MONTH)) {
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "selected same month");
			dtCurrentSelectedDate = dtSelectedDate;
			GregorianCalendar gcCurrentSelectDate1 = new GregorianCalendar();
			gcCurrentSelectDate1.setTime(dtCurrentSelectedDate);
			List<MatchDateBean> ltMatchList = getFilteredMatchDateListByMonth(gcCurrentSelectDate1.get(Calendar.YEAR), gcCurrentSelectDate1.get(Calendar.MONTH), matchDateList);
			int currentselectposition = getSelectedDatePosition(ltMatchList, dtCurrentSelectedDate);
			if (currentselectposition > -1) {
				glDate.setSelection(currentselectposition);
			}
			if (currentselectposition > -1)
				pager.setCurrentItem(currentselectposition);
		} else {
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "selected different month");
			dtCurrentSelectedDate = dtSelectedDate;
			GregorianCalendar gcCurrentSelectDate1 = new GregorianCalendar();
			gcCurrentSelectDate1.setTime(dtCurrentSelectedDate);
			List<MatchDateBean> ltMatchList = this.getFilteredMatchDateListByMonth(gcSelectedDate.get(Calendar.YEAR), gcSelectedDate.get(Calendar.MONTH), matchDateList);
			int currentselectposition = getSelectedDatePosition(ltMatchList, dtCurrentSelectedDate);
			glDate.setAdapter(null);
			glDate.invalidate();
			glDate.setSpacing(10);
			glDate.setCallbackDuringFling(false);
			GalleryDateAdapter ap = new GalleryDateAdapter(ltMatchList);
			glDate.setAdapter(ap);
			glDate.setOnItemSelectedListener(ap);
			if (currentselectposition > -1)
				glDate.setSelection(currentselectposition);

			pager.setAdapter(null);
			ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager, CustomMatchListActivity.this.getMatchListKey(), ltMatchList);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(adapter);
			if (currentselectposition > -1)
				pager.setCurrentItem(currentselectposition);
			if (this.rat.getCurrentLang().equals("en_US")) {
				SimpleDateFormat shortMonth = new SimpleDateFormat("MMM");
				txtMonth.setText(shortMonth.format(dtCurrentSelectedDate));
			} else {
				int month = gcCurrentSelectDate1.get(Calendar.MONTH);
				txtMonth.setText("" + (month + 1));
			}

		}
	}

	/**
	 * Supplies one MatchListFragment per date of the shown month and, as the page listener, copies
	 * each page change back into the shared selected date and the gallery.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

		List<MatchDateBean> ltMatchList;
		MatchListKeyBean matchListKey;

		public ViewPagerAdapter(FragmentManager fm, MatchListKeyBean matchListKey, List<MatchDateBean> ltMatchList) {
			super(fm);
			this.ltMatchList = ltMatchList;
			this.matchListKey = matchListKey;
		}

		public void updateData(MatchListKeyBean matchListKey, List<MatchDateBean> ltMatchList) {
			this.ltMatchList = ltMatchList;
			this.matchListKey = matchListKey;

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions index the month list given to the constructor, which is the same list the
			// gallery adapter was built from.
			MatchDateBean bean = ltMatchList.get(position);
			strCurrentSelectedDate = bean.strDate;
			dtCurrentSelectedDate = bean.dtDate;
			glDate.setSelection(position);
			if(bnFirstTime){
				bnFirstTime = false;
			}else{
				// Both days are truncated before subtracting, so a date two days ahead logs a
				// difference of 2; the division truncates toward zero.
				Calendar clNow = Calendar.getInstance();
				clNow.set(Calendar.SECOND, 0);
				clNow.set(Calendar.HOUR_OF_DAY, 0);
				clNow.set(Calendar.MILLISECOND, 0);
				clNow.set(Calendar.MINUTE, 0);
				
				Calendar clMatchDay = Calendar.getInstance();
				clMatchDay.setTime(dtCurrentSelectedDate);
				clMatchDay.set(Calendar.SECOND, 0);
				clMatchDay.set(Calendar.HOUR, 0);
				clMatchDay.set(Calendar.MILLISECOND, 0);
				clMatchDay.set(Calendar.MINUTE, 0);
				long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000; //Milliseconds in a day
				long diff = ((clMatchDay.getTimeInMillis() - clNow.getTimeInMillis()) / MILLISECS_PER_DAY);
				Map<String,String> mpParameter = new HashMap<String, String>();
				mpParameter.put("Day Different", "" +diff);
				FlurryAgent.logEvent("Action-Change Custom Match List Date",mpParameter);
			}

		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its own argument bundle: the league ids and team id from the key, the
			// page's date string and both show flags. The fragment is then created by class name.
			MatchDateBean bean = ltMatchList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_LEAGUEIDS, matchListKey.strLeagueId);
			bundle.putString(EXTRA_TARGETDATE, bean.strDate);
			bundle.putString(EXTRA_TEAMID, matchListKey.strTeamId);
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "getItem bean.strDate: " + bean.strDate);
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "getItem matchListKey.bnShowSelectTeam: " + matchListKey.bnShowSelectTeam);
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "getItem matchListKey.bnShowSelectMatch: " + matchListKey.bnShowSelectMatch);
			bundle.putBoolean(EXTRA_SHOWSELECTTEAM, matchListKey.bnShowSelectTeam);
			bundle.putBoolean(EXTRA_SHOWSELECTMATCH, matchListKey.bnShowSelectMatch);
			return Fragment.instantiate(CustomMatchListActivity.this, MatchListFragment.class.getName(), bundle);
		}

		@Override
		public int getCount() {
			return ltMatchList.size();
		}

	}

	/**
	 * Fills the date strip. Each cell shows the day of the month, or the "today" text, above the
	 * short weekday name, formatted for the current language; the selected cell is highlighted
	 * later in onItemSelected.
	 */
	public class GalleryDateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

		List<MatchDateBean> ltMatchList;
		View lastView;

		public GalleryDateAdapter(List<MatchDateBean> ltMatchList) {
			this.ltMatchList = ltMatchList;
		}

		@Override
		public int getCount() {
			return ltMatchList.size();
		}

		@Override
		public MatchDateBean getItem(int position) {
			return ltMatchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so the size and colour are set again below; this returns a
			// recycled highlighted cell to the plain style.
			if (convertView == null) {
				convertView = CustomMatchListActivity.this.inflater.inflate(R.layout.listitem_date, null);
			}
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
			MatchDateBean matchDate = getItem(position);
			SimpleDateFormat format = CustomMatchListActivity.this.rat.getSimpleDateFormatLocale(CustomMatchListActivity.this.rat.getCurrentLang(), "dd");
			SimpleDateFormat dayformat = CustomMatchListActivity.this.rat.getSimpleDateFormatLocale(CustomMatchListActivity.this.rat.getCurrentLang(), "EEE");
			Date dtNow = new Date();
			String strNow = sdf.format(dtNow);
			String strDate = "";
			String strMatchDate = sdf.format(matchDate.dtDate);
			// Compares by day string, so any time on today's date shows the "today" text.
			if (strNow.equals(strMatchDate)) {
				strDate = getResources().getString(R.string.today);
			} else {
				strDate = format.format(matchDate.dtDate);
			}
			txtDate.setText(strDate);
			txtDay.setText(dayformat.format(matchDate.dtDate));

			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtDate.setTextColor(getResources().getColor(R.color.grey));

			txtDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			txtDay.setTextColor(getResources().getColor(R.color.grey));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int id, long itemId) {

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, final View selectedView, final int position, long itemId) {

			// The selection is recorded at once, so the delayed check below can tell whether a
			// newer selection has replaced this one.
			MatchDateBean bean = getItem(position);
			CustomMatchListActivity.this.strCurrentSelectedDate = bean.strDate;
			CustomMatchListActivity.this.dtCurrentSelectedDate = bean.dtDate;

			// highlight the selection after a short delay, only if it is still the current one
			new Thread() {
				public void run() {
					try {
						Thread.sleep(400);
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								MatchDateBean bean = getItem(position);
								// During a fling, selecting cell 2 and then cell 3 within 400 ms
								// means that when cell 2's runnable runs, the stored date is cell
								// 3's, so cell 2 does nothing. Only the last cell is highlighted
								// and drives the pager.
								if (bean.strDate.equals(CustomMatchListActivity.this.strCurrentSelectedDate)) {

									// lastView is the cell highlighted before, and it is returned
									// to grey here before the new cell turns white.
									if (lastView != null) {
										TextView txtDate = (TextView) lastView.findViewById(R.id.txtDate);
										txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
										txtDate.setTextColor(getResources().getColor(R.color.grey));

										TextView txtDay = (TextView) lastView.findViewById(R.id.txtDay);
										txtDay.setTextColor(getResources().getColor(R.color.grey));
									}

									CustomMatchListActivity.this.strCurrentSelectedDate = bean.strDate;
									CustomMatchListActivity.this.dtCurrentSelectedDate = bean.dtDate;
									if (ResourceTaker.ISDEBUG)
										Log.d(this.getClass().getName(), "strCurrentSelectedDate: gl onItemSelected: " + strCurrentSelectedDate);
									// The gallery reports a selection made while a reload
									// rebuilds it without a view: only the pager moves then.
									if (selectedView != null) {
										TextView txtDate = (TextView) selectedView.findViewById(R.id.txtDate);
										txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
										txtDate.setTextColor(getResources().getColor(R.color.white));
										TextView txtDay = (TextView) selectedView.findViewById(R.id.txtDay);
										txtDay.setTextColor(getResources().getColor(R.color.white));
									}
									lastView = selectedView;
									// Moving the pager fires onPageSelected, which selects the
									// same gallery position again.
									pager.setCurrentItem(position);
								}
							}
						});
					} catch (Exception e) {
					}
				}
			}.start();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	}

	@Override
	public void updateMatchListData(Bundle bundle) {
		isCalling[0] = false;
		isCalling[1] = false;
		isCalled[0] = false;
		isCalled[1] = false;
		initialData();

	}

	@Override
	public void reload() {
		List<Fragment> flist = fragmentManager.getFragments();
		for (Fragment f : flist) {
			if (f instanceof MatchListFragment) {
				MatchListFragment latestNewsFragment = (MatchListFragment) f;
				latestNewsFragment.reload();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (matchDateList != null && isCalled[0] && isCalled[1]) {
			matchDateList = null;
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "onResume: initialData()");
			initialData();
		}
	}

}
