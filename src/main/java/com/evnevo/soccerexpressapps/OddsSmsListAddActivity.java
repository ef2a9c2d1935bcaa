/*
 * Lets the user tick teams of one league and send them to the server as odds SMS selections.
 * onCreate reads the league id, builds the screen and fires two requests at once: the league's
 * team list and the teams already selected on the server. checkCompleted waits until both have
 * arrived, copies the selected ids into vtSelectedTeamId and builds TeamItemAdapter, which locks
 * those rows and records new ticks in vtAddedTeamId. The confirm button sends the ticked ids as an
 * "add" operation and rebuilds the list from the server's reply, so newly added teams become
 * locked rows.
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
import com.evnevo.soccerexpressapps.beans.OddsTeamBean;
import com.evnevo.soccerexpressapps.beans.OddsTeamList;
import com.evnevo.soccerexpressapps.beans.TeamBean;
import com.evnevo.soccerexpressapps.beans.TeamList;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class OddsSmsListAddActivity extends _AbstractActivity {

    public static final String EXTRA_LEAGUEID    = "LEAGUEID";
    
    ListView lvTeam;

	CheckedTextView addTeamTextView, selectedTeamTextView; 
 
    int intLeagueId;
    
    protected Handler _handler   = new Handler();

    /**
     * Slots 0 and 1 track the team-list and selected-team requests; both must be true before
     * checkCompleted builds the list.
     */
    private boolean[] isCalling = new boolean[]{false, false, false};
    private boolean[] isCalled = new boolean[]{false, false, true};
	
	/**
	 * Set by the team-list callback; the adapter calls size() on it, so the list must not be built
	 * before that callback has run.
	 */
	TeamList leagueTeamList;
	OddsTeamList selectedTeamList;
	
	/**
	 * Ids ticked here but not yet sent, held as decimal strings (team 42 is "42"); contains and
	 * remove compare strings, so every use must build the id the same way.
	 */
	Vector<String> vtAddedTeamId = new Vector<String>();
	/**
	 * Ids already stored on the server; rows for these show ticked and cannot be changed. Ids are
	 * only ever appended here.
	 */
	Vector<String> vtSelectedTeamId = new Vector<String>();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
	        // Stays 0 when the intent has no extras; getInt also yields 0 when the key is absent.
	        intLeagueId = extras.getInt(EXTRA_LEAGUEID);
		}

		FlurryAgent.logEvent("Three Odds Team List");
		
		buildLayout();
		
		initData();
	}
    
    
	protected void buildLayout() 
	{
		setContentView(R.layout.oddssmsteamlist);

		lvTeam = (ListView) findViewById(R.id.listView);
		
		((View)findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		

		((View)this.findViewById(R.id.confirmButton)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Nothing is sent while no team is ticked.
				if(vtAddedTeamId.size() > 0)
				{
					FlurryAgent.logEvent("Action-Add Three Odds Team");
					
					// loading
					showLoading(getResources().getString(R.string.loading_win_title),
							getResources().getString(R.string.loading_msg_update), null);
					
					// Example: ticking teams 5 and 9 gives vtAddedTeamId ["5","9"]; if the reply
					// lists both, vtSelectedTeamId gains "5" and "9", vtAddedTeamId is emptied and
					// both rows come back ticked and locked.
					rat.getOddsSelectedTeamListOperation("add", vtAddedTeamId, null, intLeagueId, new BasicCallBack<OddsTeamList>() {
							@Override
							public void recivedData(final OddsTeamList selectedTeams) {
								
								_Handler.post(new Runnable() {
									
									@Override
									public void run() {
										selectedTeamList = selectedTeams;

										if(selectedTeamList != null)
										{
											if (_AbstractResourceTaker.ISDEBUG) {
												Log.d(this.getClass().getName(), "selectedTeamList size: " + selectedTeamList.size());
											}

											for(OddsTeamBean tb : selectedTeamList)
											{
												vtSelectedTeamId.add(""+tb.intTeamId);
											}
										}
										
										// Pending ticks are cleared only on success; after a
										// failure they remain, so pressing confirm again resends
										// the same set.
										vtAddedTeamId = new Vector<String>();
										
										// Detaches the old adapter before loadTeamList attaches a
										// new one built from the updated lists.
										lvTeam.setAdapter(null);
										
										loadTeamList();

										dismissLoading();
									}
								});
							}

							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG){
									Log.d(this.getClass().getName(), "Add Odds SMS Team fail", ex);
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
								}
								
								// Loading stays up behind the error until the error dialog is
								// cancelled; the list and pending ticks are left as they were.
								showError("", strMessage, new DialogInterface.OnCancelListener() {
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
		
		((View)this.findViewById(R.id.selectedTeamTextView)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(_self,OddsSmsListDelActivity.class);
				startActivity(intent);

				finish();
			}
		});
		
		
		addTeamTextView = (CheckedTextView) this.findViewById(R.id.addTeamTextView);
		selectedTeamTextView = (CheckedTextView) this.findViewById(R.id.selectedTeamTextView);
		
		addTeamTextView.setChecked(true);

	}


	/**
	 * Starts both downloads without waiting on either; the list build happens only once both
	 * success callbacks have set their flags.
	 */
	protected void initData() 
	{	
		// loading
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		
		isCalling[0] = rat.getTeamListTaker(intLeagueId).getData(new BasicCallBack<TeamList>() {
					@Override
					public void recivedData(TeamList teams) 
					{	
						leagueTeamList = teams;
						
						isCalling[0] = false;
						isCalled[0] = true;

						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG){
							Log.d(this.getClass().getName(), "TeamList fail", ex);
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
						}
						
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								dismissLoading();
							}
						});
					}
				});
		
		// Get selected team list in server
		isCalling[1] = true;
		// The "get" operation passes no team ids and only reads the league's current selection.
		rat.getOddsSelectedTeamListOperation("get", null, null, intLeagueId, new BasicCallBack<OddsTeamList>() {
					@Override
					public void recivedData(OddsTeamList selectedTeams) 
					{	
						selectedTeamList = selectedTeams;
						
						isCalling[1] = false;
						isCalled[1] = true;

						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG){
							Log.d(this.getClass().getName(), "OddsTeamList fail", ex);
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
						}
						
						// If either request fails its flag stays false, so checkCompleted never
						// builds the list and cancelling the error only removes the loading
						// dialog.
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								dismissLoading();
							}
						});
					}
				});

	}
	
    /**
     * Called by each success callback. A null selected list adds nothing to vtSelectedTeamId, so
     * no row is locked by this step.
     */
    private void checkCompleted() {

		if (isCalled[0] && isCalled[1])
		{
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {

					if(selectedTeamList != null)
					{
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(), "selectedTeamList size: " + selectedTeamList.size());
						}
						
						for(OddsTeamBean tb : selectedTeamList)
						{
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
     * Builds a new adapter over leagueTeamList; ticked and locked states come from the two id
     * vectors, read each time a row is drawn.
     */
    protected void loadTeamList() 
    {
       TeamItemAdapter tia = new TeamItemAdapter(leagueTeamList, selectedTeamList);
       lvTeam.setAdapter(tia);
       lvTeam.setOnItemSelectedListener(tia);
       lvTeam.setOnItemClickListener(tia);

	}
    

    /**
     * Draws one checkbox row per team and keeps vtAddedTeamId in step with ticks made on the
     * checkbox or through a row tap.
     */
    public class TeamItemAdapter extends BaseAdapter 
    implements OnItemSelectedListener, 
    OnItemLongClickListener, OnItemClickListener {
    	
		TeamList teamlist;
		OddsTeamList selectedteamlist;

    	public TeamItemAdapter (TeamList tlist, OddsTeamList sldtlist){
    		teamlist = tlist;
    		selectedteamlist = sldtlist;
    	}
    	
		@Override
		public int getCount() {
			return teamlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			final TeamBean tb = teamlist.get(position);

			// A new row is inflated on every call instead of reusing convertView, so a
			// setClickable(false) or click listener from one team's row never carries over to
			// another.
			view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.oddssmsteamitem, null);
			
			final CheckBox cbox = (CheckBox)view.findViewById(R.id.checkBox);
			final TextView txtTeamName = (TextView)view.findViewById(R.id.txtTeamName);
			
			txtTeamName.setText(tb.strName);
			
			// Pending ticks set the box first; a team already on the server then overrides that
			// with ticked and locked.
			if(vtAddedTeamId.contains(""+tb.intTeamId))
			{
				cbox.setChecked(true);
			}
			else
			{
				cbox.setChecked(false);
			}

			if(vtSelectedTeamId.contains(""+tb.intTeamId))
			{
				cbox.setChecked(true);
				cbox.setClickable(false);
			}

			// setOnClickListener makes a view clickable again, so attaching it only to unlocked
			// boxes keeps server-selected rows locked.
			if(cbox.isClickable())
			{
				// The checkbox flips its own checked state on click; this listener only mirrors
				// the change into vtAddedTeamId.
				cbox.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						if(vtAddedTeamId.contains(""+tb.intTeamId)){
							vtAddedTeamId.remove(""+tb.intTeamId);

							if (_AbstractResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(), "Remove Team: " + tb.strName);
							}
						}
						else
						{
							vtAddedTeamId.add(""+tb.intTeamId);

							if (_AbstractResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(), "Add Team: " + tb.strName);
							}
						}
					}
				});
			}
			
			return view;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			final TeamBean tb = teamlist.get(position);
			final CheckBox cbox = (CheckBox)view.findViewById(R.id.checkBox);

			if (_AbstractResourceTaker.ISDEBUG) {
        		Log.d(this.getClass().getName(), "Click Team: " + tb.strName);
        	}

			if(vtSelectedTeamId.contains(""+tb.intTeamId) == false)
			{				
				if(cbox.isChecked())
				{
					cbox.setChecked(false);

					if(vtAddedTeamId.contains(""+tb.intTeamId)){

						vtAddedTeamId.remove(""+tb.intTeamId);						

						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(), "Remove Team: " + tb.strName);
						}

					}
				}
				else
				{
					cbox.setChecked(true);

					vtAddedTeamId.add(""+tb.intTeamId);
					
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "Add Team: " + tb.strName);
					}

				}
			}

		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
    }
    
}
