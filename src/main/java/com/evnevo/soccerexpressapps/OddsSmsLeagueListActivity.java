/*
 * Shows the leagues that can be picked for odds SMS subscriptions and lets the user open one to
 * choose its teams. onCreate logs an analytics event, builds the screen, then starts the league
 * download. The download callback filters the result into leagueList and posts adapter setup
 * through _handler, so the ListView is changed on the thread that created the activity. Tapping a
 * row opens OddsSmsListAddActivity with that league's id, while the selected-teams tab replaces
 * this screen with OddsSmsListDelActivity.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.beans.LeagueList;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

public class OddsSmsLeagueListActivity extends _AbstractActivity 
{
    ListView lvLeague;

	CheckedTextView addTeamTextView, selectedTeamTextView; 
 
    protected Handler _handler   = new Handler();

    /**
     * Per-request flags: slot 0 tracks the league download, while slots 1 and 2 start as done, so
     * the loading dialog waits on slot 0 alone.
     */
    private boolean[] isCalling = new boolean[]{false, false, false};
    private boolean[] isCalled = new boolean[]{false, true, true};
	
	/**
	 * Holds only leagues whose bnShowCustom is true; the adapter keeps this same list object, not
	 * a copy.
	 */
	List<LeagueBean> leagueList = new ArrayList<LeagueBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent("Three Odds League List");
		
		buildLayout();
		
		initData();
	}
    
    
	/**
	 * Finds lvLeague and wires the header buttons and tab labels; must run before initData, whose
	 * callback sets an adapter on lvLeague.
	 */
	protected void buildLayout() 
	{
		setContentView(R.layout.oddssmsleaguelist);

		lvLeague = (ListView) findViewById(R.id.listView);
		
		((View)findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		((View)findViewById(R.id.infoButton)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {

					AlertDialog.Builder ab = new AlertDialog.Builder(_self);
					ab.setMessage(R.string.oddssms_info);
					ab.setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}});
					ab.show();					
				}
		});
		
		((View)this.findViewById(R.id.selectedTeamTextView)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(_self,OddsSmsListDelActivity.class);
				startActivity(intent);
				
				// Finishing after the start replaces this screen, so back from the selected-teams
				// screen does not return here.
				finish();
			}
		});
		
		
		addTeamTextView = (CheckedTextView) this.findViewById(R.id.addTeamTextView);
		selectedTeamTextView = (CheckedTextView) this.findViewById(R.id.selectedTeamTextView);
		
		// Marks the add-team tab as the current one.
		addTeamTextView.setChecked(true);

	}


	/**
	 * Shows the loading dialog, then requests the sub-league list; the dialog goes away when data
	 * arrives or when the user cancels the error dialog. Always returns true, whatever the
	 * outcome.
	 */
	protected boolean initData() 
	{	
		// loading
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		
		isCalling[0] = rat.getOddsSmsSubLeagueListTaker().getData(new BasicCallBack<LeagueList>() {
					@Override
					public void recivedData(LeagueList templeagueList) 
					{	
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(), "Odds SMS Sub LeagueList got");
						}
						
						// Example: from leagues A (bnShowCustom true) and B (false) only A is
						// appended; an empty result leaves the list empty and the screen shows no
						// rows.
						for(LeagueBean lb : templeagueList)
						{
							if(lb.bnShowCustom == true)
								leagueList.add(lb);
						}
						
						isCalling[0] = false;
						isCalled[0] = true;

						// Adapter creation and listener wiring run in a runnable posted to
						// _handler, not inside the callback itself.
						_handler.post(new Runnable()
                        {
							@Override
							public void run() {
								
							       LeagueItemAdapter la = new LeagueItemAdapter(leagueList);
							       lvLeague.setAdapter(la);
							       lvLeague.setOnItemSelectedListener(la);
							       lvLeague.setOnItemClickListener(la);						                                                       
								
							}							
                        });
						
						// Slots 1 and 2 start true, so this reduces to slot 0, which was set just
						// above.
						if (isCalled[0] && isCalled[1] && isCalled[2]) {
							dismissLoading();
						}
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG){
							Log.d(this.getClass().getName(), "LeagueList fail", ex);
						}
						// Exception types are checked in order and the first match wins; anything
						// unmatched keeps the unknown-error text.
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
						
						// The loading dialog stays up behind the error and is dismissed only when
						// the error dialog is cancelled.
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								dismissLoading();
							}
						});
					}
				});
		
        return true;
	}

    /**
     * Shows each league's short name as a row and opens the team picker on tap.
     */
    public class LeagueItemAdapter extends BaseAdapter 
    implements OnItemSelectedListener, 
    OnItemLongClickListener, OnItemClickListener {
    	
    	List<LeagueBean> leaguelist = new ArrayList<LeagueBean>();

    	public LeagueItemAdapter (List<LeagueBean> llist){
    		leaguelist = llist;
    	}
    	
		@Override
		public int getCount() {
			return leaguelist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the bean; onItemClick reads beans from leaguelist
			// directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			LeagueBean lb = (LeagueBean)leaguelist.get(position);

			int intLeagueId = lb.intLeagueId;

			// Inflates a row only when no recycled view is offered; a reused row just gets its
			// text replaced.
			if(view == null){
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.oddssmsleaguelistitem, null);
			}
			
			ImageView view1 = (ImageView)view.findViewById(R.id.imgLeagueImage);
			TextView txtLeagueName = (TextView)view.findViewById(R.id.txtLeagueName);

			txtLeagueName.setText(lb.strShortName);

			return view;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
			LeagueBean lb = (LeagueBean)leaguelist.get(position);

			if (_AbstractResourceTaker.ISDEBUG) {
        		Log.d(this.getClass().getName(), "Click LeagueShortName: " + lb.strShortName);
        	}

			Intent intent = new Intent(_self, OddsSmsListAddActivity.class);
			// OddsSmsListAddActivity reads this int in its onCreate; this screen is not finished,
			// so back returns to the league list.
			intent.putExtra(OddsSmsListAddActivity.EXTRA_LEAGUEID, lb.intLeagueId);
			startActivity(intent);
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
    }
}
