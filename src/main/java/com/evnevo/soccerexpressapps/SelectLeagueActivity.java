/*
 * Lets the user pick soccer leagues region by region, then saves the choice, hands it back to the
 * caller, or returns a single league id. onCreate reads the launch mode from the intent extras and
 * seeds ltUserSelectedLeagues, then buildLayout wires the buttons and initialData starts two
 * asynchronous downloads. When both success callbacks have set their isCalled flag, checkCompleted
 * indexes the leagues by id and calls filterLeagues, which rebuilds one check box row per league
 * of the chosen region. Box listeners, the select-all box and the confirm button all work on the
 * shared ltUserSelectedLeagues list, which outlives region switches while ltCheckBox is rebuilt on
 * each switch.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.RegionLeagueBean;
import com.evnevo.soccerexpressapps.beans.RegionLeagueList;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Runs in one of three modes set in onCreate: from loading (confirm saves and opens MainActivity),
 * single choice (the first checked box returns its id), or normal multi-select (confirm saves and
 * returns result code 2001).
 */
public class SelectLeagueActivity extends _AbstractADFragmentActivity implements _InterfaceActivity
{
	/**
	 * Result code set when a league is picked in single choice mode; RETURNEXTRA_LEAGUEID then
	 * holds the id as a string.
	 */
	public static final int RESULTCODE_SELECTLEAGUE = 2101;
	public static final String RETURNEXTRA_LEAGUEID = "RETURNEXTRA_LEAGUEID";
	/**
	 * Boolean extra; true turns on single choice mode, and a missing value means false.
	 */
	public static final String EXTRA_SINGLECHOICEMODE = "EXTRA_SINGLECHOICEMODE";
	
	/**
	 * String extra compared with EXTRADATA_FROM_LOADING in onCreate to detect a launch from the
	 * loading screen.
	 */
	public static final String EXTRA_FROM = "EXTRA_FROM";
	public static final String EXTRADATA_FROM_LOADING = "FROM_LOADING";
	
	TextView btnConfirm, btnCancel;
	LinearLayout llLeaguesList;
	CheckBox btnSelectAll;
	/**
	 * btnLastChecked tracks which of the four region filters is checked; it starts as btnFilterHot
	 * because checkCompleted first shows the hot region.
	 */
	CheckedTextView btnFilterHot, btnFilterEurope, btnFilterAsia, btnFilterAmericas,btnLastChecked;
	
	/**
	* 		0:  league list
	* 		1:  region league list
	*/
	boolean[] isCalling = {false, false};
	/**
	 * Set by each download's success callback; checkCompleted goes on only once both are true,
	 * index 0 for the league list and 1 for the region list.
	 */
	boolean[] isCalled = {false, false};
	
	LeagueList  leagueList;
	RegionLeagueList regionLeagueList;
	
	LayoutInflater inflater;
	
	/** mp<Region, List<LeagueBean>> */
	Map<String, List<LeagueBean>> mpGroupedLeagueList = new HashMap<String, List<LeagueBean>>() ;
	
	/** mp<LeagueId, LeagueBean> */
	Map<String, LeagueBean> mpLeague = new HashMap<String, LeagueBean>();
	
	boolean bnListEmtSelectAll = false;
	
	/**
	 * League ids, as strings, that the user has checked, kept free of duplicates by addLeagueId;
	 * confirm saves and reports this list.
	 */
	List<String> ltUserSelectedLeagues = new ArrayList<String>();
	
	/** check boxes of the leagues currently shown */
	List<CheckBox> ltCheckBox = new ArrayList<CheckBox>() ;
	boolean bnSingleChoiceMode = false; 
	boolean bnFromLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.inflater = this.getLayoutInflater();
		
		// Without extras both mode flags stay false, which gives normal multi-select mode.
		if(this.getIntent().getExtras() != null)
			{
				Bundle extras = this.getIntent().getExtras();
				this.bnSingleChoiceMode = extras.getBoolean(EXTRA_SINGLECHOICEMODE,false);
				this.bnFromLoading = CommonUtil.stringRefill(extras.getString(EXTRA_FROM)).equals(EXTRADATA_FROM_LOADING);
			}
		
		// Starts from the saved selection; the two branches below replace it for the other modes.
		this.ltUserSelectedLeagues = this.rat.getUserSelectedLeagueIdsInList();
		
		if(this.bnFromLoading)
		{
			this.ltUserSelectedLeagues = new ArrayList<String>();
			// A new user coming from loading starts with only id 100 checked, so confirm works
			// without any tap.
			this.ltUserSelectedLeagues.add(100+"");
		}
		else if(this.bnSingleChoiceMode)
		{
			// Single choice starts empty, so no box shows as checked and checking any one returns
			// it.
			this.ltUserSelectedLeagues = new ArrayList<String>();			
		}
		
		FlurryAgent.logEvent("Select League Page");
		 
		// buildLayout must run first, because the download callbacks end in filterLeagues, which
		// needs llLeaguesList and btnSelectAll already found.
		buildLayout();
		initialData();
	}

	/**
	 * return Map including these variables for flurry.
	 * 1. Num Of Selected League
	 * 2. Selected BPL
	 * 3. Selected UEFA CL
	 * 4. Selected Bundesliga
	 * 5. Selected Serie A
	 * 6. Selected La Liga
	 * 7. Selected WorldCup
	 * */
	private Map<String,String> getFlurryMap(List<String> selectedLeagueIds)
	{
		// Builds the event parameters: the selection count plus a True/False flag for each fixed
		// league id, tested with List.contains on the string ids.
		Map<String,String> mpParamenter = new HashMap<String, String>();

		mpParamenter.put("Num Of Selected League", ""+selectedLeagueIds.size());
		mpParamenter.put("Selected BPL", (selectedLeagueIds.contains("100")?"True":"False"));
		mpParamenter.put("Selected UEFA CL", (selectedLeagueIds.contains("500")?"True":"False"));
		mpParamenter.put("Selected Bundesliga",(selectedLeagueIds.contains("625")?"True":"False"));
		mpParamenter.put("Selected Serie A", (selectedLeagueIds.contains("635")?"True":"False"));
		mpParamenter.put("Selected La Liga", (selectedLeagueIds.contains("650")?"True":"False"));
		mpParamenter.put("Selected WorldCup", (selectedLeagueIds.contains("700")?"True":"False"));
		
		return mpParamenter;
	}
	
	@Override
	public void buildLayout()
	{
		super.setContentView(R.layout.activity_selectleagues);
		 
		this.llLeaguesList = (LinearLayout)this.findViewById(R.id.llLeaguesList);
		this.btnConfirm = (TextView)this.findViewById(R.id.btnConfirm);
		this.btnCancel = (TextView)this.findViewById(R.id.btnCancel);
		
		
		this.btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty selection only shows a dialog and keeps the activity open; nothing is
				// saved.
				if(SelectLeagueActivity.this.ltUserSelectedLeagues.size()<1)
				{
					AlertDialog.Builder buidler = new AlertDialog.Builder(SelectLeagueActivity.this._self);
					buidler.setMessage(getResources().getString(R.string.pleaseselect_league));
					buidler.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
					});
					
					buidler.show();
				}
				else
				{
					Map<String,String> parameter = getFlurryMap(ltUserSelectedLeagues);
					FlurryAgent.logEvent("Action-League Change", parameter);
					
					// From loading: save, mark the first-time selection as shown, and replace this
					// screen with MainActivity instead of returning a result.
					if(SelectLeagueActivity.this.bnFromLoading)
					{
						SelectLeagueActivity.this.rat.setUserSelectedLeagueIds(SelectLeagueActivity.this.ltUserSelectedLeagues);
						SelectLeagueActivity.this.rat.setIsShowFirstTimeSelectLeague(true);
						Intent intent = new Intent(_self, MainActivity.class);
						SelectLeagueActivity.this.startActivity(intent);
						SelectLeagueActivity.this.finish();					
					}
					else
					{
						// Confirm is hidden in single choice mode, so only normal mode saves here;
						// the caller receives result code 2001 and the ids as the string rat
						// builds from the saved list.
						if(!SelectLeagueActivity.this.bnSingleChoiceMode)
						{
							SelectLeagueActivity.this.rat.setUserSelectedLeagueIds(SelectLeagueActivity.this.ltUserSelectedLeagues);
							
							Intent data = new Intent();
							data.putExtra("EXTRA_LEAGUEIDS", rat.getUserSelectedLeagueIdsInString());
							SelectLeagueActivity.this.setResult(2001, data);
							
							SelectLeagueActivity.this.finish();
						}
					}
				}
			}
		});
		
		this.btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SelectLeagueActivity.this.finish();
			}
		});
		
		this.btnSelectAll = (CheckBox)this.findViewById(R.id.btnSelectAll);
		
		// Checking or unchecking every visible box fires each box's own listener, which adds or
		// removes its id; leagues of other regions keep their state.
		this.selectAllOCCListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					selectAll();
				else
					unselectAll();
			}
		};
		this.btnSelectAll.setOnCheckedChangeListener(this.selectAllOCCListener);
		
		// From loading, cancel is hidden so the user must confirm; single choice hides confirm and
		// select-all because a tap on a league returns at once.
		if(this.bnFromLoading)
		{
			this.btnCancel.setVisibility(View.GONE);
			this.btnSelectAll.setVisibility(View.VISIBLE);
			this.btnConfirm.setVisibility(View.VISIBLE);			
		}
		else if(this.bnSingleChoiceMode)
		{
			this.btnCancel.setVisibility(View.VISIBLE);
			this.btnSelectAll.setVisibility(View.GONE);
			this.btnConfirm.setVisibility(View.GONE);
		}
		else
		{
			this.btnCancel.setVisibility(View.VISIBLE);
			this.btnSelectAll.setVisibility(View.VISIBLE);
			this.btnConfirm.setVisibility(View.VISIBLE);
		}
		
		
		// Shared by the four region filters. Clicking another filter toggles it on and the
		// previous one off, so exactly one stays checked; clicking the checked one returns without
		// rebuilding the list. The clicked id then picks the region key for filterLeagues.
		final View.OnClickListener ocl = new  View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				SelectLeagueActivity.this._Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CheckedTextView clickView = (CheckedTextView)v;
						
						if(clickView.getId()!=btnLastChecked.getId())
						{
							((CheckedTextView)v).toggle();
							btnLastChecked.toggle();
						}
						else
							return;
						
						btnLastChecked = ((CheckedTextView)v);
						
						int clcikViewId = clickView.getId();
						if(clcikViewId == btnFilterHot.getId() )
						{
							filterLeagues("hot");
						}			
						else if(clcikViewId == btnFilterEurope.getId())
						{
							filterLeagues("europe");
						}		
						else if(clcikViewId == btnFilterAsia.getId())
						{
							filterLeagues("asia");
						}			
						else if(clcikViewId == btnFilterAmericas.getId())
						{
							filterLeagues("americas");
						}			
					}
				});
			}
		};
		
		// ocl reads these fields only when a filter is clicked, so they are set before any click
		// reaches it.
		this.btnFilterHot = (CheckedTextView)this.findViewById(R.id.btnFilterHot);
		this.btnFilterEurope = (CheckedTextView)this.findViewById(R.id.btnFilterEurope);		
		this.btnFilterAsia = (CheckedTextView)this.findViewById(R.id.btnFilterAsia);
		this.btnFilterAmericas = (CheckedTextView)this.findViewById(R.id.btnFilterAmericas);
		this.btnLastChecked = this.btnFilterHot;
		
		this.btnFilterHot.setOnClickListener(ocl);
		this.btnFilterEurope.setOnClickListener(ocl);
		this.btnFilterAsia.setOnClickListener(ocl);
		this.btnFilterAmericas.setOnClickListener(ocl);
		
		
	}

	@Override
	public void initialData()
	{
		// The loading dialog stays up until filterLeagues or a failure callback dismisses it.
		this.showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		
		// Both downloads start together and their callbacks may arrive in either order; whichever
		// completes second makes checkCompleted build the list.
		this.isCalling[0] = this.rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList>()
		{
			@Override
			public void recivedData(LeagueList data)
			{
				SelectLeagueActivity.this.isCalling[0] = false;
				SelectLeagueActivity.this.isCalled[0] = true;
				
				SelectLeagueActivity.this.leagueList = data;
				
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex)
			{
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get league list fail",ex);
				
				// The message defaults to the unknown-error text and is replaced when the
				// exception is one of the listed network types; cancelling the error dialog closes
				// the activity.
				String strMessage = getResources().getString(R.string.error_unknown);
				
				if(ex instanceof SocketTimeoutException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if(ex instanceof UnknownHostException)
					strMessage = getResources().getString(R.string.error_no_network);
				else if(ex instanceof SocketException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if(ex instanceof HttpHostConnectException)
					strMessage = getResources().getString(R.string.error_server_maintain);
				
				SelectLeagueActivity.this.dismissLoading();
				SelectLeagueActivity.this.showError("", strMessage, new DialogInterface.OnCancelListener()
				{	
					@Override
					public void onCancel(DialogInterface dialog)
					{
						SelectLeagueActivity.this.finish();
					}
				});
			}
		});
		
		this.isCalling[1] = this.rat.getRegionLeagueListTaker().getData(new BasicCallBack<RegionLeagueList>()
		{
			@Override
			public void recivedData(RegionLeagueList data)
			{
				SelectLeagueActivity.this.regionLeagueList = data;
				
				SelectLeagueActivity.this.isCalling[1] = false;
				SelectLeagueActivity.this.isCalled[1] = true;
				
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex)
			{
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get region league list fail",ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				
				if(ex instanceof SocketTimeoutException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if(ex instanceof UnknownHostException)
					strMessage = getResources().getString(R.string.error_no_network);
				else if(ex instanceof SocketException)
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if(ex instanceof HttpHostConnectException)
					strMessage = getResources().getString(R.string.error_server_maintain);
				SelectLeagueActivity.this.dismissLoading();
				SelectLeagueActivity.this.showError("", strMessage, new DialogInterface.OnCancelListener()
				{	
					@Override
					public void onCancel(DialogInterface dialog)
					{
						SelectLeagueActivity.this.finish();
					}
				});
			}
		});
	}

	@Override
	public void checkCompleted()
	{
		// Does nothing until both isCalled flags are set, so the call from the first callback to
		// arrive has no effect.
		if(this.isCalled[0] && this.isCalled[1])
		{
			this._Handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// get all <leagueId, beans>
					boolean selectedLeaguesIsEmtpy = false;
					
					// the user has never selected any league before
					if(SelectLeagueActivity.this.ltUserSelectedLeagues.size()==0)
					{
						selectedLeaguesIsEmtpy = true;
					}
						
					// mpLeague keys are the int id turned into a string, the same form used by
					// RegionLeagueBean.ltLeagueList and ltUserSelectedLeagues.
					for(LeagueBean bean:SelectLeagueActivity.this.leagueList)
					{
						SelectLeagueActivity.this.mpLeague.put(bean.intLeagueId+"", bean);
						
						// without a previous selection, select every league
						// (not in single choice mode and not from loading Activity for new user)
						if(selectedLeaguesIsEmtpy && 
								!SelectLeagueActivity.this.bnSingleChoiceMode && 
								!SelectLeagueActivity.this.bnFromLoading)
							SelectLeagueActivity.this.addLeagueId(bean.intLeagueId+"");
					}
					
					// The first view is always the hot region, which matches the starting value of
					// btnLastChecked.
					filterLeagues("hot");					
				}
			});
		}
	}

	private void filterLeagues(String strRegion)
	{		
		this.showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_process), null);
		
		//1. group 
		List<LeagueBean> filteredLeagueList ;
		// A new list on each call, so select-all acts only on the boxes of the region now shown.
		this.ltCheckBox = new ArrayList<CheckBox>();
		
		if(ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "filterLeagues for "+strRegion);
		
		// Uses a list from mpGroupedLeagueList when one is present; otherwise scans
		// regionLeagueList for the first region whose strRegionid equals strRegion. An unknown
		// region gives an empty list.
		if( (filteredLeagueList = this.mpGroupedLeagueList.get(strRegion))==null)
		{
			filteredLeagueList =  new ArrayList<LeagueBean>();
			for(RegionLeagueBean regionLeagueBean: this.regionLeagueList)
			{
				if(regionLeagueBean.strRegionid.equals(strRegion))
				{
					for(String id:regionLeagueBean.ltLeagueList)
					{
						if(this.mpLeague.get(id)!=null)// skip ids without a LeagueBean
						filteredLeagueList.add(this.mpLeague.get(id));
					}
					
					break;
				}
			}
		}
		
		// 2. remove all rows in ll
		for(int i = this.llLeaguesList.getChildCount()-1 ; i>=0 ; i--)
		{
			// Removing from the last index down keeps every index still to be removed valid.
			this.llLeaguesList.removeViewAt(i);
		}
		
		// The first row fetches two item views but only item_1 is ever filled; each later row
		// fetches one.
		View row = this.inflater.inflate(R.layout.row_select_league, null);
		View[] button = this.getRadioButton(row,2);
		int index = 0;
		// Stays true only while every league seen so far is selected; one unselected league turns
		// it false for good, and an empty list leaves it true.
		boolean isSelectAllUnderFilter = true;
		
		// 3. add check boxes to ll 
		for(LeagueBean leagueBean:filteredLeagueList)
		{
			// Each row holds one league: once slot 0 is filled, the row is added and a fresh one
			// inflated. With three leagues, A fills row 1; B adds row 1 and fills row 2; C adds
			// row 2 and fills row 3; row 3 is added after the loop.
			if(index==1)
			{
				this.llLeaguesList.addView(row);
				
				row = this.inflater.inflate(R.layout.row_select_league, null);
				button = this.getRadioButton(row,1);
				index = 0;
			}
			
			CheckBox rbLeague = this.getCheckBox(button[index]);
			rbLeague.setText(leagueBean.strShortName);
			
			String strLeagueId = leagueBean.intLeagueId+""; 
			rbLeague.setTag(strLeagueId);
				
			// if ltUserSelectedLeagues contains this id add check
			// else not
			if(isSelectAllUnderFilter && this.ltUserSelectedLeagues.contains(strLeagueId))
			{
				isSelectAllUnderFilter = true;
			}
			else
				isSelectAllUnderFilter = false;
			
			// setChecked runs before the listener is attached below, so restoring the state never
			// calls removeLeagueId or, in single choice mode, finishes the activity.
			if(this.ltUserSelectedLeagues.contains(strLeagueId))
			{
				if(ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "ltUserSelectedLeagues.contains("+strLeagueId);
				
				this.addLeagueId(strLeagueId);
				rbLeague.setChecked(true);
			}
			else
			{
				rbLeague.setChecked(false);
			}
			
			// in single choice mode a check returns the league id, otherwise it toggles the selection
			rbLeague.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The id comes from the tag set above, not from the loop variable.
					String strLeagueId = (String)buttonView.getTag();
					
					if(ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), isChecked+" user check button for league: "+strLeagueId);
					
					if(SelectLeagueActivity.this.bnSingleChoiceMode==false)
					{
						if(isChecked) 
						{
							SelectLeagueActivity.this.addLeagueId(strLeagueId);
						}
						else
						{
							SelectLeagueActivity.this.removeLeagueId(strLeagueId);
						}
					}
					else
					{
						// Single choice: the first box the user checks ends the activity with that
						// id.
						Intent data = new Intent();
						data.putExtra(RETURNEXTRA_LEAGUEID, strLeagueId);
						SelectLeagueActivity.this.setResult(RESULTCODE_SELECTLEAGUE, data);
						SelectLeagueActivity.this.finish();
					}
				}
			});
			
			this.ltCheckBox.add(rbLeague);
			index++;
		}
		
		// hide unused slots
		for(;index<1;index++)
		{
			// Runs only when the filtered list was empty: index is then 0, and the lone slot's box
			// is hidden, leaving one blank row.
			CheckBox rbLeague = this.getCheckBox(button[index]);
			rbLeague.setVisibility(View.INVISIBLE);
		}
		
		this.llLeaguesList.addView(row);
		
		if(!this.bnSingleChoiceMode)
		{
			// sync btnSelectAll with the shown leagues
			this.btnSelectAll.setOnCheckedChangeListener(null);// bypass listener
			// Detaching first matters: with the listener attached, setChecked(false) would call
			// unselectAll and clear every shown league.
			if(isSelectAllUnderFilter)
				this.btnSelectAll.setChecked(true);
			else
				this.btnSelectAll.setChecked(false);
			
			this.btnSelectAll.setOnCheckedChangeListener(this.selectAllOCCListener);
		}
				
		this.dismissLoading();
	}
	
	/** called from the btnSelectAll listener */
	private void selectAll()
	{
		String strLeagueId;
		// setChecked notifies a box's listener only when its state changes, so already checked
		// boxes are left alone and each changed box updates ltUserSelectedLeagues itself.
		for(CheckBox leagueBox:this.ltCheckBox)
		{
			strLeagueId = (String)leagueBox.getTag();
			if(ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(),"select all add: "+strLeagueId );

			leagueBox.setChecked(true);
		}
	}
	
	private void unselectAll()
	{
		String strLeagueId;
		for(CheckBox leagueBox:this.ltCheckBox)
		{
			strLeagueId = (String)leagueBox.getTag();
			leagueBox.setChecked(false);
		}
	}
	
	private void addLeagueId(String strLeagueId)
	{
		if(ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(),"addLeagueId: "+strLeagueId );
	
		// Duplicate ids are ignored, so adding an id again from filterLeagues or select-all leaves
		// the list unchanged.
		if(!this.ltUserSelectedLeagues.contains(strLeagueId))
			this.ltUserSelectedLeagues.add(strLeagueId);
	}
	
	private void removeLeagueId(String strLeagueId)
	{
		if(ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(),"removeLeagueId: "+strLeagueId );
		
		// Uses List.remove(Object) on the String; an id that is not in the list leaves it
		// unchanged.
		this.ltUserSelectedLeagues.remove(strLeagueId);
	}
	
	/**
	 * get the item layouts of a row
	 * @param parent 
	 * @param intViewSize
	 * */
	private View[] getRadioButton(View parent, int intViewSize)
	{
		// intViewSize may be at most 3, the number of ids in rid; a larger value throws
		// ArrayIndexOutOfBoundsException.
		View view[] = new View[intViewSize];
		int[] rid = {R.id.item_1,R.id.item_2,R.id.item_3};
		
		for(int intIndex=0;intIndex<intViewSize;intIndex++)
		{
			view[intIndex] = parent.findViewById(rid[intIndex]);
		}
		
		return view;
	}
	
	private CheckBox getCheckBox(View parent)
	{
		// Every item view holds its box under the same id, btnSelectItem.
		return (CheckBox)parent.findViewById(R.id.btnSelectItem);
	}
	
	/**
	 * Kept in a field so filterLeagues can detach it and attach the same instance again.
	 */
	CompoundButton.OnCheckedChangeListener selectAllOCCListener;
}
