/*
 * Lets the user pick teams from one league to register for goal SMS alerts, and submits the picks
 * to the server. On creation it starts two requests: one for the league's full team list and one
 * for the teams already registered. checkCompleted builds the list only once both have succeeded.
 * Ticks on rows collect team ids in vtAddedTeamId, while ids in vtSelectedTeamId show as locked
 * rows. Confirm sends the collected ids, merges the returned teams into the locked set, clears the
 * picks and rebuilds the list.
 */
package com.evnevo.soccerexpressapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.GoalTeamBean;
import com.evnevo.soccerexpressapps.beans.GoalTeamList;
import com.evnevo.soccerexpressapps.beans.TeamBean;
import com.evnevo.soccerexpressapps.beans.TeamList;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class GoalSmsListAddActivity extends _AbstractActivity{
	
	public static final String EXTRA_LEAGUEID = "LEAGUEID";
	
	ListView lvTeam;
	TextView txtNoData;
	CheckedTextView addTeamTextView, selectedTeamTextView;
	
	TeamList leagueTeamList;
	GoalTeamList selectedTeamList;
	
	protected Handler _handler = new Handler();
	
	
	/**
	 * Slot 0 tracks the league team list and slot 1 tracks the already-registered list;
	 * checkCompleted reads only the isCalled flags for those two slots.
	 */
	private boolean[] 	isCalling = new boolean[]{false,false,false};
	private boolean[] 	isCalled  = new boolean[]{false,false,true};
	
	int intLeagueId;
	
	/**
	 * Ids ticked in this session but not yet sent, stored as decimal strings so every lookup
	 * builds the key the same way with ""+intTeamId.
	 */
	Vector<String> vtAddedTeamId = new Vector<String>();
	/**
	 * Ids of teams already registered on the server; rows for these ids are shown checked and
	 * cannot be toggled.
	 */
	Vector<String> vtSelectedTeamId = new Vector<String>();
	
	View vwMessage;

	/**
	 * If the intent has no extras, intLeagueId stays 0 and that value is sent with both requests;
	 * buildLayout must run before initData because the callbacks fill views it looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			this.intLeagueId = extras.getInt(EXTRA_LEAGUEID); 
		}
		
		FlurryAgent.logEvent("Three Livescore Team List");
		
		
		
		buildLayout();
		initData();
	}
	
	/**
	 * Build Layout
	 */
	protected void buildLayout(){
		setContentView(R.layout.goalsmsteamlist);
		lvTeam = (ListView) findViewById(R.id.listView);
		
		findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.confirmButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
					
				// With nothing ticked, confirm sends no request and shows nothing.
				if(vtAddedTeamId.size() > 0){
					FlurryAgent.logEvent("Action-Add Three Livescore Team");
					showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_update), null);
					rat.getGoalSelectedTeamListOperation("add", vtAddedTeamId, null, intLeagueId, new BasicCallBack<GoalTeamList>() {
						
						
						@Override
						public void recivedData(final GoalTeamList teams) {
							// The success path is posted to _Handler rather than run inline in the
							// callback, because it changes the list view.
							_Handler.post(new Runnable() {
								@Override
								public void run() {
									dismissLoading();
									selectedTeamList = teams;
									if(selectedTeamList != null){
										
										if(_AbstractResourceTaker.ISDEBUG){
											Log.d(getClass().getName(), "selectedTeamList size: "+selectedTeamList.size());
										}
										// The returned teams are appended to the locked set, so
										// newly sent teams redraw as locked; a repeated id does no
										// harm because the vector is only ever tested with
										// contains.
										for(GoalTeamBean tb : selectedTeamList){
											vtSelectedTeamId.add(""+tb.intTeamId);
										}
									}
									// Pending picks are cleared before the list is rebuilt, so no
									// row keeps a stale tick from the submitted batch.
									vtAddedTeamId = new Vector<String>();
									lvTeam.setAdapter(null);
									loadTeamList();
									dismissLoading();
									
								}
							});	
						}
						
						@Override
						public void onFail(Exception ex) {
							if(_AbstractResourceTaker.ISDEBUG){
								Log.d(getClass().getName(), "Add Goal SMS Team fail",ex);
							}
							String strMessage = getResources().getString(R.string.error_unknown);
							
							// Maps the failure to a message, and any exception type not matched
							// keeps error_unknown.
							if(ex instanceof SocketTimeoutException){
								strMessage = getResources().getString(R.string.error_network_timeout);
			 	        	}else if(ex instanceof UnknownHostException){
			 	        		strMessage = getResources().getString(R.string.error_no_network);
			 	        	}else if(ex instanceof SocketException && !(ex instanceof HttpHostConnectException)){
			 	        		strMessage = getResources().getString(R.string.error_network_timeout);
			 	        	}else if(ex instanceof HttpHostConnectException){
			 	        		strMessage = getResources().getString(R.string.error_server_maintain);
			 	        	}
			 	        	
	 	        	
	 	        	// Cancelling the error dialog is what closes the loading indicator on this
	 	        	// path.
	 	        	showError("", strMessage, new OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {
							dismissLoading();
						}
					});
						}
					});
					
				}
			}
		});
		
		findViewById(R.id.selectedTeamTextView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the screen for registered teams and closes this one, so back navigation
				// does not return here.
				Intent intent = new Intent(_self,GoalSmsListDelActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		addTeamTextView = (CheckedTextView)findViewById(R.id.addTeamTextView);
		selectedTeamTextView = (CheckedTextView)findViewById(R.id.selectedTeamTextView);
		
		addTeamTextView.setChecked(true);
		
		vwMessage = findViewById(R.id.noDataView);
		vwMessage.setVisibility(View.GONE);
		txtNoData = (TextView)findViewById(R.id.noDataMessage);
		
	}

	/**
	 * Init Data
	 */
	protected void initData(){
		// Both requests start back to back and may finish in either order; each success marks its
		// slot and calls checkCompleted. A failure leaves its flag false, so the list is never
		// built and only the error dialog appears.
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		
		// Slot 0 takes whatever getData returns, while slot 1 is set to true by hand before its
		// request.
		isCalling[0] = rat.getTeamListTaker(intLeagueId).getData(new BasicCallBack<TeamList>() {
			
			@Override
			public void recivedData(TeamList teams) {
				leagueTeamList = teams;
				if(_AbstractResourceTaker.ISDEBUG){
					// Logged only in debug builds; the log dereferences leagueTeamList, so it
					// assumes a non-null list.
					Log.d(getClass().getName(), "got team list in ("+intLeagueId+") : "+leagueTeamList.size());
				}
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(getClass().getName(), "TeamList fail",ex);
				}
				String strMessage = getResources().getString(R.string.error_unknown);
				
				if(ex instanceof SocketTimeoutException){
					strMessage = getResources().getString(R.string.error_network_timeout);
 	        	}else if(ex instanceof UnknownHostException){
 	        		strMessage = getResources().getString(R.string.error_no_network);
 	        	}else if(ex instanceof SocketException && !(ex instanceof HttpHostConnectException)){
 	        		strMessage = getResources().getString(R.string.error_network_timeout);
 	        	}else if(ex instanceof HttpHostConnectException){
 	        		strMessage = getResources().getString(R.string.error_server_maintain);
 	        	}
 	        	
 	        	
 	        	showError("", strMessage, new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						dismissLoading();
					}
				});
			}
		});
		
		isCalling[1] = true;
		// The "get" operation needs no id list, unlike the "add" call on confirm.
		rat.getGoalSelectedTeamListOperation("get", null, null, intLeagueId, new BasicCallBack<GoalTeamList>() {
			
			
			@Override
			public void recivedData(GoalTeamList teams) {
				selectedTeamList = teams;
				
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(getClass().getName(), "TeamList fail",ex);
				}
				String strMessage = getResources().getString(R.string.error_unknown);
				
				if(ex instanceof SocketTimeoutException){
					strMessage = getResources().getString(R.string.error_network_timeout);
 	        	}else if(ex instanceof UnknownHostException){
 	        		strMessage = getResources().getString(R.string.error_no_network);
 	        	}else if(ex instanceof SocketException && !(ex instanceof HttpHostConnectException)){
 	        		strMessage = getResources().getString(R.string.error_network_timeout);
 	        	}else if(ex instanceof HttpHostConnectException){
 	        		strMessage = getResources().getString(R.string.error_server_maintain);
 	        	}
 	        	
 	        	
 	        	showError("", strMessage, new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						dismissLoading();
					}
				});
			}
		});
		
	}
	
	/**
	 * Check if completed
	 */
	private void checkCompleted(){
		// Runs only when both lists have arrived. For example, if the team list comes first,
		// isCalled is {true,false,true} and nothing happens; when the registered list arrives it
		// becomes {true,true,true} and the post goes ahead.
		if(isCalled[0] && isCalled[1]){
			
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					// A null registered list leaves vtSelectedTeamId empty, so every row stays
					// toggleable.
					if(selectedTeamList != null){
						for(GoalTeamBean tb : selectedTeamList){
							vtSelectedTeamId.add(""+tb.intTeamId);
						}
					}
					loadTeamList();
					dismissLoading();
					
				}
			});
		}
	}
	
	/**
	 * Load Team List to UI
	 */
	protected void loadTeamList(){
		// A null or empty team list shows the no-data message in place of the list.
		if(leagueTeamList != null && leagueTeamList.size() > 0){
			vwMessage.setVisibility(View.GONE);
			// The same adapter object serves as the data source and as the item listener.
			TeamItemAdapter tia = new TeamItemAdapter(leagueTeamList, selectedTeamList);
			lvTeam.setAdapter(tia);
			lvTeam.setOnItemSelectedListener(tia);
			lvTeam.setOnItemClickListener(tia);
		}else{
			txtNoData.setText(R.string.nodatacurrently);
			vwMessage.setVisibility(View.VISIBLE);
			lvTeam.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Renders one checkbox row per team in teamlist. Each row's checked and locked state comes
	 * from the activity's two id vectors, which row and checkbox taps keep in step.
	 */
	public class TeamItemAdapter extends BaseAdapter implements OnItemSelectedListener, OnItemLongClickListener, OnItemClickListener{
		TeamList teamlist;
		GoalTeamList selectedteamlist;

		public TeamItemAdapter(TeamList tlist , GoalTeamList sldtlist) {
			this.teamlist = tlist;
			this.selectedteamlist = sldtlist;
		}
		
		@Override
		public int getCount() {
			return teamlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the TeamBean; callers look teams up by
			// position in teamlist.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;			
			TeamBean tb = teamlist.get(position);
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so no earlier
            // row's checkbox state or listener carries over.
            view = vi.inflate(R.layout.goalsmsteamitem, null);
            CheckBox cbox = (CheckBox)view.findViewById(R.id.checkBox);
            TextView txtTeamName = (TextView)view.findViewById(R.id.txtTeamName);
            txtTeamName.setText(tb.strName);
            
            // Ticks the row if the team is pending; the registered check below can still override
            // this.
            if(vtAddedTeamId.contains(""+tb.intTeamId)){
            	cbox.setChecked(true);
            }else{
            	cbox.setChecked(false);
            }
            
            // Registered teams are forced to checked and made unclickable, which also stops the
            // listener below from being attached.
            if(vtSelectedTeamId.contains(""+tb.intTeamId)){
            	cbox.setChecked(true);
            	cbox.setClickable(false);
            }
            
            
            if(cbox.isClickable()){
            	cbox.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The checkbox flips its own checked state on click, so this only syncs
						// the vector: a present id is removed and an absent one is added.
						if(vtAddedTeamId.contains(""+tb.intTeamId)){
			            	vtAddedTeamId.remove(""+tb.intTeamId);
			            	if(_AbstractResourceTaker.ISDEBUG){
			            		Log.d(getClass().getName(), "Remove Team: "+tb.strName);
			            	}
			            }else{
			            	vtAddedTeamId.add(""+tb.intTeamId);
			            	if(_AbstractResourceTaker.ISDEBUG){
			            		Log.d(getClass().getName(), "Add Team: "+tb.strName);
			            	}
			            }
						
					}
				});
            }
            
            return view;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			
			return false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
			
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Handles taps on the row outside the checkbox. Locked ids are ignored; otherwise the
			// checkbox and vector flip together. For example, tapping unchecked team 7 checks it
			// and adds "7", and tapping again unchecks it and removes "7".
			TeamBean tb = teamlist.get(position);
			CheckBox cbox = (CheckBox)view.findViewById(R.id.checkBox);
			if(_AbstractResourceTaker.ISDEBUG){
        		Log.d(getClass().getName(), "Click Team: "+tb.strName);
        	}
			
			if(!vtSelectedTeamId.contains(""+tb.intTeamId)){
				if(cbox.isChecked()){
	            	cbox.setChecked(false);
	            	// Guarded so that removing an id that is not pending is skipped rather than
	            	// attempted.
	            	if(vtAddedTeamId.contains(""+tb.intTeamId)){
		            	vtAddedTeamId.remove(""+tb.intTeamId);
		            	if(_AbstractResourceTaker.ISDEBUG){
		            		Log.d(getClass().getName(), "Remove Team: "+tb.strName);
		            	}
		            }
	            }else{
	            	cbox.setChecked(true);
	            	vtAddedTeamId.add(""+tb.intTeamId);
	            	if(_AbstractResourceTaker.ISDEBUG){
	            		Log.d(getClass().getName(), "Add Team: "+tb.strName);
	            	}
	            }
			}
			
		}

	}

}
