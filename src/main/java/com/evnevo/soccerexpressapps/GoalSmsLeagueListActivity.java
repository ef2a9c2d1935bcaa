/*
 * Shows the leagues that can be picked for goal SMS alerts and starts a single asynchronous
 * league-list request when the screen is created. While it runs a loading dialog is shown. The
 * callback keeps only leagues flagged bnShowCustom, then attaches an adapter on the UI handler.
 * Tapping a league opens GoalSmsListAddActivity with its id. The "selected teams" tab switches to
 * GoalSmsListDelActivity, and the info button shows a help dialog. The isCalling/isCalled arrays
 * track three call slots, of which only the first is ever requested.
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

public class GoalSmsLeagueListActivity extends _AbstractActivity {

    ListView lvLeague;
    CheckedTextView addTeamTextView;
    CheckedTextView selectedTeamTextView;

    protected Handler _handler = new Handler();

    /**
     * Slots 1 and 2 start with isCalled true, so the loading dialog closes as soon as the single
     * league request in slot 0 completes.
     */
    private boolean[] isCalling = new boolean[]{false, false, false};
    private boolean[] isCalled = new boolean[]{false, true, true};

    List<LeagueBean> leagueList = new ArrayList<LeagueBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("Three Livescore League List");

        buildLayout();

        if(!initData()){

            return;

        }

    }

    protected void buildLayout() {
        setContentView(R.layout.goalsmsleaguelist);

        lvLeague = (ListView) findViewById(R.id.listView);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.app.AlertDialog.Builder ab = new AlertDialog.Builder(_self);
                ab.setMessage(R.string.goalsms_info);
                ab.setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ab.show();

            }
        });

        // finish() takes this screen off the back stack, so backing out of the delete list does
        // not return here.
        findViewById(R.id.selectedTeamTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_self, GoalSmsListDelActivity.class);
                startActivity(intent);
                finish();
            }
        });

        addTeamTextView = (CheckedTextView) findViewById(R.id.addTeamTextView);
        selectedTeamTextView = (CheckedTextView) findViewById(R.id.selectedTeamTextView);
        // Marks the "add team" tab as the current one.
        addTeamTextView.setChecked(true);
    }

    protected boolean initData() {

        // The loading dialog stays up until the callback below reports success, or until the user
        // cancels the error dialog.
        showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);



        // Load the league list
        isCalling[0] = rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList>() {


            @Override
            public void recivedData(LeagueList list) {

                if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "LeagueList got");

                LeagueList templeagueList = list;



                // Matching leagues are appended to the activity's list without clearing it first,
                // so a second callback would add duplicates.
                for(LeagueBean lb : templeagueList ){
                    if(lb.bnShowCustom)
                    {
                       leagueList.add(lb);
                    }
                }

                // The request is recorded as finished before the completion check below runs.
                isCalling[0] = false;
                isCalled[0] = true;

                // Posted through _handler, which was created on the thread that built the
                // activity, so the adapter and listeners are attached there rather than on the
                // callback's thread.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LeagueItemAdapter la = new LeagueItemAdapter(leagueList);
                        lvLeague.setAdapter(la);
                        lvLeague.setOnItemSelectedListener(la);
                        lvLeague.setOnItemClickListener(la);
                    }
                });

                // With slots 1 and 2 preset, only slot 0 decides this check.
                if(isCalled[0] && isCalled[1] && isCalled[2] )
                    dismissLoading();

            }


            @Override
            public void onFail(Exception ex) {
                if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "LeagueList fail", ex);

                // The generic unknown-error text is kept for any exception that no branch below
                // matches.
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

                // Loading is dismissed only when the error dialog is cancelled, so the spinner
                // stays behind it until then.
                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissLoading();
                    }
                });


            }
        });


        // Returns true once the request has been issued, before any data has arrived; the results
        // come later through the callback.
        return true;

    }

    /**
     * The same object serves as data source and as click and selection listener. Its rows show
     * only each league's short name.
     */
    public class LeagueItemAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{

        List<LeagueBean> leaguelist =  new ArrayList<LeagueBean>();

        public LeagueItemAdapter(List<LeagueBean> llist){

            // Keeps a reference to the caller's list rather than a copy.
            leaguelist = llist;

        }
        @Override
        public int getCount() {
            return leaguelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the LeagueBean, so callers must index leaguelist to
            // reach the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            LeagueBean lb = leaguelist.get(position);

            final int intLeagueId = lb.intLeagueId;

            // A recycled row view is reused; a new one is inflated only when none is supplied.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.goalsmsleaguelistitem, null);
            }

            final ImageView imgLeagueImage = (ImageView) view.findViewById(R.id.imgLeagueImage);
            final TextView txtLeagueName = (TextView) view.findViewById(R.id.txtLeagueName);

            txtLeagueName.setText(lb.strShortName);

            return view;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Launches GoalSmsListAddActivity for the tapped league without finishing this screen, so
         * Back returns to this list.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            LeagueBean lb = leaguelist.get(position);
            if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"Click LeagueShortName: "+lb.strShortName);
            Intent intent = new Intent(_self,GoalSmsListAddActivity.class);
            intent.putExtra("LEAGUEID",lb.intLeagueId);
            startActivity(intent);

        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    }



}
