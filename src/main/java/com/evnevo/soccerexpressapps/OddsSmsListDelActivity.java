/*
 * Shows the user's selected odds SMS teams and lets them remove some in an edit mode. onCreate
 * must call buildLayout before initData, because the server callbacks fill views that buildLayout
 * looks up. initData fetches the list with a "get" operation, and loadTeamList binds it to a new
 * TeamItemAdapter or shows a no-data message. In edit mode the row checkboxes collect team and
 * league ids into three parallel vectors. The confirm button then sends a "del" operation and
 * rebuilds the list from the list the server returns.
 */
package com.evnevo.soccerexpressapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.OddsTeamBean;
import com.evnevo.soccerexpressapps.beans.OddsTeamList;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class OddsSmsListDelActivity extends _AbstractActivity {
	
	// View Mode.
	public final static int MODE_VIEW = 1;
	// Edit Mode
	public final static int MODE_EDIT = 2;
	
	public final static String EXTRA_LEAGUEID = "LEAGUEID";
	
	//Current status.
	int intMode = MODE_VIEW;
	
	protected Handler _handler = new Handler();
	
	private boolean[] isCalling = {false, false, false};
	
	private boolean[] isCalled = {false, false, true};
	
	//Title
	TextView txtTitle;
	
	//Display team list
	ListView lvTeam;
	
	//No Data
	View vwMessage;
	
	TextView txtNoData;
	
	TextView txtConfirmButton;

	//Show Or Hide the check box
	Boolean bnShowCheckBox = false;
	
	//Deleted item which for server.
	Vector<String> vtDeletedTeamId = new Vector<String>();
	
	//Deleted for server
	Vector<String> vtDeletedLeagueId = new Vector<String>();
	
	/**
	 * Gets the team id of each bean, as a string, every time a list arrives from the server.
	 */
	Vector<String> vtSelectedTeamId = new Vector<String>();
	
	//Selected Team list for server
	OddsTeamList selectedTeamList;
	
	//Select item for UI.
	Vector<String> vtSelectedItem = new Vector<String>();
	
	/**
	 * Holds the key teamId_leagueId of each checked row, e.g. team 12 in league 3 gives "12_3". It
	 * is used both to find the index to remove and to restore a checkbox when rows are rebuilt.
	 */
	Vector<String> vtDeletedItem = new Vector<String>();
	
	CheckedTextView addTeamTextView;
	
	CheckedTextView selectedTeamTextView;
	
	int intLeagueId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Records a Flurry analytics event each time the activity is created.
		FlurryAgent.logEvent("Three Odds Selected Team List");
		
		buildLayout();
		
		initData();
	}
	
	protected void buildLayout() {
		
		 setContentView(R.layout.oddssmsteamlist);
		 
		 lvTeam = (ListView)findViewById(R.id.listView);
		 
		 vwMessage = findViewById(R.id.noDataView);
		 
		 vwMessage.setVisibility(View.GONE);
		 
		 txtNoData = (TextView)findViewById(R.id.noDataMessage);
		 
		 txtTitle = (TextView)findViewById(R.id.title);
		 
		 
		 findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 
		 txtConfirmButton = (TextView)findViewById(R.id.confirmButton);
		 txtConfirmButton.setText(getResources().getString(R.string.btnEdit));
		 
		 txtConfirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode is entered only when a list with at least one team is loaded. This
				// also ensures tia was created by loadTeamList before notifyDataSetChanged is
				// called on it.
				if(intMode == MODE_VIEW) {
					if(selectedTeamList != null && selectedTeamList.size() > 0) {					
						intMode = MODE_EDIT;
						bnShowCheckBox = true;
						tia.notifyDataSetChanged();
						txtConfirmButton.setText(getResources().getString(R.string.btnConfirm));
					}
				} else {
					// Any click outside view mode confirms. The checkboxes are hidden first, and a
					// delete request is sent only if some rows were checked.
					intMode = MODE_VIEW;
					bnShowCheckBox = false;
					tia.notifyDataSetChanged();
					txtConfirmButton.setText(getResources().getString(R.string.btnEdit));
					
					if(vtDeletedTeamId.size() > 0) {
						FlurryAgent.logEvent("Action-Remove Three Odds Team");
						
						showLoading(
							getResources().getString(R.string.loading_win_title),
							getResources().getString(R.string.loading_msg_update),
							null);
						
						// The team and league id vectors are sent together. Their matching indices
						// pair each team with its league, e.g. ["12"] with ["3"].
						rat.getOddsSelectedTeamListOperation("del", vtDeletedTeamId, vtDeletedLeagueId, 0, new BasicCallBack<OddsTeamList>() {
							
							@Override
							public void recivedData(final OddsTeamList list) {
								// View updates are posted through _Handler instead of being done
								// directly in the callback.
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										selectedTeamList = list;
										if(selectedTeamList != null) {
											if(_AbstractResourceTaker.ISDEBUG){
												Log.d(this.getClass().getName(), "selectedTeamList size: " + selectedTeamList.size());
											}										
											for(OddsTeamBean tb: selectedTeamList) {												
												vtSelectedTeamId.add(tb.intTeamId+"");
											}
										}
										// The pending selections are cleared after a successful
										// delete so that the next edit session starts empty and
										// the three vectors stay aligned.
										vtDeletedTeamId = new Vector<String>();
										vtDeletedLeagueId = new Vector<String>();
										vtDeletedItem = new Vector<String>();
										// The old adapter is detached before loadTeamList builds a
										// new one from the returned list. If that list is null or
										// empty, the no-data message is shown instead.
										lvTeam.setAdapter(null);
										loadTeamList();
										dismissLoading();
									}
								});
								
							}
							
							@Override
							public void onFail(Exception ex) {
								if(_AbstractResourceTaker.ISDEBUG) {
									Log.d(getClass().getName(), "Del Odds SMS Team fail", ex);
								}
								// Picks the message by exception type. Any type not tested here
								// keeps the generic error_unknown text.
								String strMessage = getResources().getString(R.string.error_unknown);
								
								if(ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
									
								}else if(ex instanceof UnknownHostException ){
									strMessage = getResources().getString(R.string.error_no_network);
									
								}else if(ex instanceof SocketException){
									strMessage = getResources().getString(R.string.error_network_timeout);									
								}else if(ex instanceof HttpHostConnectException){
									strMessage = getResources().getString(R.string.error_server_maintain);
								}
								
								// The loading indicator is dismissed only when this error dialog
								// is cancelled.
								showError("" ,strMessage,
										new DialogInterface.OnCancelListener() {										
											@Override
											public void onCancel(DialogInterface dialog) {
												dismissLoading();
											}
										});		
							}
						});
					} else {
						if(selectedTeamList.size() > 0) {
							tia.notifyDataSetChanged();
						}
					}				
				}
			}
		});
		
		// Opens the league list so the user can add a team, then closes this screen.
		findViewById(R.id.addTeamTextView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(_self, OddsSmsLeagueListActivity.class);			
				
				startActivity(intent);
				
				finish();
			}
		});
		 
		 addTeamTextView = (CheckedTextView)findViewById(R.id.addTeamTextView);
		 
		 selectedTeamTextView = (CheckedTextView)findViewById(R.id.selectedTeamTextView);
		 
		 // Puts the selected-team view in its checked state on this screen.
		 selectedTeamTextView.setChecked(true);
	}
	
	
	protected void initData() {
		
		showLoading(
			getResources().getString(R.string.loading_win_title),
			getResources().getString(R.string.loading_msg_downloadserver),
			null);
		
		// A "get" request sends no id vectors; the returned list becomes selectedTeamList and
		// fills vtSelectedTeamId.
		rat.getOddsSelectedTeamListOperation("get", null, null, 0, new BasicCallBack<OddsTeamList>() {
			
			@Override
			public void recivedData(final OddsTeamList list) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						selectedTeamList = list;
						if(selectedTeamList != null) {
							if(_AbstractResourceTaker.ISDEBUG){
								Log.d(this.getClass().getName(), "selectedTeamList size: " + selectedTeamList.size());
							}										
							for(OddsTeamBean tb: selectedTeamList) {												
								vtSelectedTeamId.add(tb.intTeamId+"");
							}
						}
						loadTeamList();
						dismissLoading();
					}
				});
			}
			
			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "Del Odds SMS Team fail", ex);
				}
				String strMessage = getResources().getString(R.string.error_unknown);
				
				if(ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
					
				}else if(ex instanceof UnknownHostException ){
					strMessage = getResources().getString(R.string.error_no_network);
					
				}else if(ex instanceof SocketException){
					strMessage = getResources().getString(R.string.error_network_timeout);									
				}else if(ex instanceof HttpHostConnectException){
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				showError("" ,strMessage,
						new DialogInterface.OnCancelListener() {										
							@Override
							public void onCancel(DialogInterface dialog) {
								dismissLoading();
							}
						});	
			}
		});
	}
	
	protected void loadTeamList() {
		
		// A non-empty list gets a new adapter, which also serves as the list's selection and click
		// listener. Otherwise the list view is hidden and the no-data message is shown.
		if(selectedTeamList != null && selectedTeamList.size() > 0) {
			
			tia = new TeamItemAdapter(selectedTeamList);			
			lvTeam.setAdapter(tia);
			lvTeam.setOnItemSelectedListener(tia);
			lvTeam.setOnItemClickListener(tia);
		} else {
			lvTeam.setVisibility(View.GONE);		
			txtNoData.setText(getResources().getText(R.string.noselectedteam));					
			vwMessage.setVisibility(View.VISIBLE);
		}
	}
	
	TeamItemAdapter tia;
	
	/**
	 * Backs each row with one OddsTeamBean from the list passed in. getItem and getItemId both
	 * return the row position.
	 */
	public  class TeamItemAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener,AdapterView.OnItemLongClickListener ,AdapterView.OnItemClickListener{

		public TeamItemAdapter(OddsTeamList sldtlist) {		
			selectedteamlist = sldtlist;
		}
		
		OddsTeamList selectedteamlist;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

		@Override
		public int getCount() {
			// Assumes a non-null list; loadTeamList creates an adapter only for a non-empty one.
			return selectedteamlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			// A fresh row is inflated on every call instead of reusing convertView. Each row
			// therefore gets a new checkbox listener for its own bean, and its checked state is
			// reapplied from vtDeletedItem below.
			final OddsTeamBean tb = selectedteamlist.get(position);
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.oddssmsteamdelitem, null);
			CheckBox cbox=(CheckBox)view.findViewById(R.id.checkBox);
			
			// Checkboxes are shown only in edit mode, following bnShowCheckBox.
			if(bnShowCheckBox) {
				cbox.setVisibility(View.VISIBLE);
			} else {
				cbox.setVisibility(View.GONE);
			}
			
			TextView txtLeagueName = (TextView)view.findViewById(R.id.txtLeagueName);
			txtLeagueName.setText(tb.strLeagueName);
			
			TextView txtTeamName = (TextView)view.findViewById(R.id.txtTeamName);
			txtTeamName.setText(tb.strName);
			
			// Rebuilt rows regain their checked state, so checks survive the notifyDataSetChanged
			// calls that show or hide the boxes.
			if(vtDeletedItem.contains(tb.intTeamId+"_"+tb.intLeagueId)){
				cbox.setChecked(true);	
			}
			if(cbox.isClickable()){
				// Toggles the row's pending deletion. If its key is already present, the entry at
				// that same index k is removed from all three vectors. Otherwise the key, team id
				// and league id are appended to the end of each. For example, checking team 12 in
				// league 3 and then unchecking it leaves all three vectors as they were.
				cbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(vtDeletedItem.contains(tb.intTeamId+"_"+tb.intLeagueId)) {
							int k = vtDeletedItem.indexOf(tb.intTeamId+"_"+tb.intLeagueId);
							vtDeletedItem.remove(k);
							vtDeletedTeamId.remove(k);
							vtDeletedLeagueId.remove(k);
							
							if(_AbstractResourceTaker.ISDEBUG){
								Log.d(this.getClass().getName(), "Remove Team: " + tb.strName);
							}		
							
							if(_AbstractResourceTaker.ISDEBUG){
								Log.d(this.getClass().getName(), "Remove League: " + tb.intLeagueId);
							}	
						} else {
							vtDeletedItem.add(tb.intTeamId+"_"+tb.intLeagueId);	
							vtDeletedTeamId.add(tb.intTeamId+"");
							vtDeletedLeagueId.add(tb.intLeagueId+"");
							
							if(_AbstractResourceTaker.ISDEBUG){
								Log.d(this.getClass().getName(), "Add Team: " + tb.strName);
							}		
							
							if(_AbstractResourceTaker.ISDEBUG){
								Log.d(this.getClass().getName(), "Add League: " + tb.intLeagueId);
							}	
						}				
					}
				});
			}		
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Looks up the clicked row's bean; no other action is taken on a click.
			OddsTeamBean bean=selectedteamlist.get(position);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
				
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}
}
