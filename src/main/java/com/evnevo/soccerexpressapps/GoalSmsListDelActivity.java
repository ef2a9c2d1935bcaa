/*
 * Shows a list of teams fetched through rat and lets the user mark some for removal. onCreate
 * builds the views, then initData requests the list with a "get" operation, and loadTeamList binds
 * it to a TeamItemAdapter or shows a no-data message. The confirm button toggles between view and
 * edit mode; in edit mode each row shows a checkbox whose taps add or remove that row in three
 * parallel deletion vectors. Leaving edit mode with marked rows sends a "del" operation with those
 * ids, then rebuilds the list from the returned teams and clears the vectors.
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
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.GoalTeamBean;
import com.evnevo.soccerexpressapps.beans.GoalTeamList;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;

public class GoalSmsListDelActivity extends _AbstractActivity {

	ListView lvTeam;
	View vwMessage;
	TextView txtTitle, txtNoData, txtConfirmButton, txtAddTeam,
             txtSelectedTeam;
    CheckedTextView addTeamTextView, selectedTeamTextView;

	protected  Handler _handler = new Handler();
	private boolean[] isCalling = { false, false, false };
	private boolean[] isCalled = { false, false, true };

	public static final String EXTRA_LEAGUEID = "LEAGUEID";
	public static final int MODE_VIEW = 1;
	public static final int MODE_EDIT = 2;

    //Get teamlist from rat
    GoalTeamList selectedTeamList;
	TeamItemAdapter tia;
	int intLeagueId;

	/**
	 * Starts in view mode and changes only in the confirm button handler, which flips it together
	 * with bnShowCheckBox and the button text.
	 */
	int intMode = MODE_VIEW;
    /**
     * Read by getView every time a row is built, so changing it has no visible effect until the
     * adapter is told to redraw with notifyDataSetChanged.
     */
    Boolean bnShowCheckBox = false;

    /**
     * vtDeletedTeamId, vtDeletedLeagueId and vtDeletedItem are kept parallel: entry k in each
     * describes the same marked row. For team 12 in league 3, vtDeletedItem holds "12_3" while the
     * other two hold "12" and "3". Unmarking finds k in vtDeletedItem and removes that index from
     * all three, so they must always be changed together.
     */
    Vector<String> vtDeletedTeamId = new Vector<String>();
    Vector<String> vtDeletedLeagueId = new Vector<String>();
    /**
     * Receives the team id of every team in each list that arrives, stored as a string, for
     * example intTeamId 12 becomes "12".
     */
    Vector<String> vtSelectedTeamId = new Vector<String>();

    Vector<String> vtSelectedItem = new Vector<String>();
    Vector<String> vtDeletedItem = new Vector<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// buildLayout must run before initData, because the data callback calls loadTeamList,
		// which uses lvTeam, txtNoData and vwMessage.
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Three Livescore Selected Team List");

		buildLayout();
        initData();
	}

	protected void buildLayout() {
		setContentView(R.layout.goalsmsteamlist);

		lvTeam = (ListView) findViewById(R.id.listView);
		vwMessage = findViewById(R.id.noDataView);
		// The no-data view stays hidden until loadTeamList finds a null or empty list.
		vwMessage.setVisibility(View.GONE);
		txtNoData = (TextView) findViewById(R.id.noDataMessage);
		txtTitle = (TextView) findViewById(R.id.title);

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		txtConfirmButton = (TextView) findViewById(R.id.confirmButton);
		txtConfirmButton.setText(getResources().getString(R.string.btnEdit));
		txtConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Edit mode can only be entered when the list has at least one team. With a null
				// or empty list the tap does nothing, so tia, which loadTeamList creates only for
				// non-empty lists, is not used before it exists.
				if (intMode == MODE_VIEW) {
					if (selectedTeamList != null && selectedTeamList.size() > 0) {
						intMode = MODE_EDIT;
                        bnShowCheckBox = true;
                        tia.notifyDataSetChanged();
						txtConfirmButton.setText(getResources().getString(
								R.string.btnConfirm));
					}
				} else {
					// Leaving edit mode hides the checkboxes at once. The marked rows stay in the
					// deletion vectors until the delete request succeeds.
					intMode = MODE_VIEW;
                    bnShowCheckBox = false;
                    tia.notifyDataSetChanged();
					txtConfirmButton.setText(getResources().getString(
							R.string.btnEdit));
                    //del
                    if (vtDeletedTeamId.size() > 0) {
                        FlurryAgent.logEvent("Action-Remove Three Livescore Team");
                        showLoading(getResources().getString(
                                R.string.loading_win_title), getResources()
                                .getString(R.string.loading_msg_update), null);

                        // The team and league id vectors are passed in matching order, so the k-th
                        // team id pairs with the k-th league id.
                        rat.getGoalSelectedTeamListOperation("del", vtDeletedTeamId, vtDeletedLeagueId, 0,
                            new BasicCallBack<GoalTeamList>() {

                                @Override
                                public void recivedData(final GoalTeamList teamList) {
                                    // The result is applied through a Runnable posted to _Handler,
                                    // so the list, adapter and dialog are touched from that
                                    // handler's queue rather than inside the callback itself.
                                    _Handler.post(new Runnable() {
                                        public void run() {
                                            selectedTeamList = teamList;

                                            if (selectedTeamList != null) {
                                                if (_AbstractResourceTaker.ISDEBUG)
                                                    Log.d(this.getClass().getName(),
                                                            "selectedTeamList size: "
                                                                    + selectedTeamList.size());
                                                for (GoalTeamBean tb : selectedTeamList) {
                                                    vtSelectedTeamId.add("" + tb.intTeamId);
                                                }
                                            }

                                            //Reset
                                            vtDeletedTeamId = new Vector<String>();
                                            vtDeletedLeagueId = new Vector<String>();
                                            vtDeletedItem = new Vector<String>();
                                            //Reload
                                            lvTeam.setAdapter(null);
                                            loadTeamList();

                                            dismissLoading();

                                            // The success dialog cannot be dismissed by tapping
                                            // outside it and closes only through its confirm
                                            // button.
                                            AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
                                            alertBldr.setCancelable(false);
                                            alertBldr.setMessage(getString(R.string.delteamsuccess));
                                            alertBldr.setNegativeButton(getString(R.string.btnConfirm),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            alertBldr.show();
                                        }
                                    });
                                }

                                @Override
                                public void onFail(Exception ex) {
                                    if (_AbstractResourceTaker.ISDEBUG)
                                        Log.d(this.getClass().getName(), "Del Goal SMS Team fail", ex);
                                    // Starts from the generic message; the first instanceof branch
                                    // that matches the exception replaces it, and any other
                                    // exception keeps the unknown-error text.
                                    String strMessage = getResources().getString(R.string.error_unknown);

                                    if(ex instanceof SocketTimeoutException){
                                        strMessage =  getResources().getString(R.string.error_network_timeout);
                                    }
                                    else if(ex instanceof UnknownHostException){
                                        strMessage =  getResources().getString(R.string.error_no_network);
                                    }
                                    else if(ex instanceof SocketException){
                                        strMessage =  getResources().getString(R.string.error_network_timeout);
                                    }else if(ex instanceof HttpHostConnectException){
                                        strMessage =  getResources().getString(R.string.error_server_maintain);
                                    }

                                    // The loading indicator is dismissed from the error dialog's
                                    // cancel listener, so it stays up until the user cancels the
                                    // error dialog.
                                    showError("", strMessage,
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(
                                                        DialogInterface arg0) {
                                                    dismissLoading();
                                                }
                                            });
                                }
                            });

                        } else if (selectedTeamList.size() > 0) {
                            tia.notifyDataSetChanged();
                        }
                    }
                }
            });


		txtAddTeam = (TextView) findViewById(R.id.addTeamTextView);
		txtAddTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self,
						GoalSmsLeagueListActivity.class);
				startActivity(intent);
				finish();
			}
		});

        addTeamTextView = (CheckedTextView) findViewById(R.id.addTeamTextView);
        selectedTeamTextView = (CheckedTextView) findViewById(R.id.selectedTeamTextView);
        selectedTeamTextView.setChecked(true);

	}

	protected void initData() {

		//show loading while fetching the selected team list
		showLoading(getResources().getString(R.string.loading_win_title),getResources().getString(R.string.loading_msg_downloadserver),null);

        // The "get" operation is sent with null id vectors, since fetching needs no ids; it uses
        // the same callback shape as the delete request.
        rat.getGoalSelectedTeamListOperation("get", null, null, 0,
            new BasicCallBack<GoalTeamList>() {

                @Override
                public void recivedData(final GoalTeamList teamList) {

                    _Handler.post(new Runnable() {
                        public void run() {

                            // The received list replaces any earlier one, and it becomes the
                            // source both for the adapter and for the edit-mode check in the
                            // confirm handler.
                            selectedTeamList = teamList;

                            if (selectedTeamList != null) {
                                if (_AbstractResourceTaker.ISDEBUG)
                                    Log.d(this.getClass().getName(),
                                            "selectedTeamList size: "
                                                    + selectedTeamList.size());
                                for (GoalTeamBean tb : selectedTeamList) {
                                    vtSelectedTeamId.add("" + tb.intTeamId);
                                }
                            }

                            // Binding happens before the loading indicator is dismissed, so the
                            // list or the no-data message is already in place when it disappears.
                            loadTeamList();
                            // dismiss the loading sign
                            dismissLoading();
                        }
                    });

                }

                @Override
                public void onFail(Exception ex) {
                    if (_AbstractResourceTaker.ISDEBUG)
                        Log.d(this.getClass().getName(), "Del Goal SMS Team fail", ex);
                    String strMessage = getResources().getString(R.string.error_unknown);

                    if(ex instanceof SocketTimeoutException){
                        strMessage =  getResources().getString(R.string.error_network_timeout);
                    }
                    else if(ex instanceof UnknownHostException){
                        strMessage =  getResources().getString(R.string.error_no_network);
                    }
                    else if(ex instanceof SocketException){
                        strMessage =  getResources().getString(R.string.error_network_timeout);
                    }else if(ex instanceof HttpHostConnectException){
                        strMessage =  getResources().getString(R.string.error_server_maintain);
                    }
                    //show the message box
                    showError("", strMessage,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    dismissLoading();
                                }
                            });
                }
            });
    }

	protected void loadTeamList() {

		// A null list and an empty list are handled the same way: the ListView is hidden and the
		// no-selection message is shown in its place.
		if (selectedTeamList != null && selectedTeamList.size() > 0) {
			tia = new TeamItemAdapter(selectedTeamList);
			lvTeam.setAdapter(tia);
			// The adapter also acts as the list's selection and click listener.
			lvTeam.setOnItemSelectedListener(tia);
            lvTeam.setOnItemClickListener(tia);
		} else {
			lvTeam.setVisibility(View.GONE);
			txtNoData.setText(getResources().getText(R.string.noselectedteam));
			vwMessage.setVisibility(View.VISIBLE);
		}
	}
		
	public class TeamItemAdapter extends BaseAdapter implements
			AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener,
			AdapterView.OnItemClickListener {

		/**
		 * Holds the list passed in at construction; the activity replaces the whole adapter
		 * instead of changing this list when new data arrives.
		 */
		GoalTeamList selectedteamlist;

		public TeamItemAdapter(GoalTeamList sldtlist) {
			selectedteamlist = sldtlist;
		}

		public int getCount() {
            return selectedteamlist.size();
        }

		/**
		 * Returns the position itself rather than the team, so data must be read with
		 * selectedteamlist.get(position).
		 */
		public Object getItem(int position) {
            return position;
        }

		public long getItemId(int position) {
            return position;
        }

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final GoalTeamBean tb = selectedteamlist.get(position);

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call and convertView is not reused, so no checkbox
            // state is carried over from another row; the checked state comes only from
            // vtDeletedItem below.
            view = vi.inflate(R.layout.goalsmsteamdelitem, null);

            CheckBox cbox = (CheckBox) view.findViewById(R.id.checkBox);
            // Checkbox visibility follows bnShowCheckBox, which is why the confirm handler calls
            // notifyDataSetChanged after changing mode.
            if (bnShowCheckBox) {
                cbox.setVisibility(View.VISIBLE);
            } else {
                cbox.setVisibility(View.GONE);
            }

            TextView txtLeagueName = (TextView) view.findViewById(R.id.txtLeagueName);
            txtLeagueName.setText(tb.strLeagueName);

            TextView txtTeamName = (TextView) view.findViewById(R.id.txtTeamName);
            txtTeamName.setText(tb.strName);

            // Restores the mark when a row is rebuilt, for example after scrolling or a redraw, by
            // looking up the "teamId_leagueId" key for this team.
            if (vtDeletedItem.contains(tb.intTeamId + "_" + tb.intLeagueId)) {
                cbox.setChecked(true);
            }

            if (cbox.isClickable()) {
                cbox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A tap on a row that is already marked unmarks it: the key's index k in
                        // vtDeletedItem is used to remove the matching entries from all three
                        // vectors.
                        if (vtDeletedItem.contains(tb.intTeamId + "_" + tb.intLeagueId)) {
                            int k = vtDeletedItem.indexOf(tb.intTeamId + "_" + tb.intLeagueId);
                            vtDeletedItem.remove(k);
                            vtDeletedTeamId.remove(k);
                            vtDeletedLeagueId.remove(k);

                            if (_AbstractResourceTaker.ISDEBUG) Log.d(
                                    this.getClass().getName(), "Remove Team: " + tb.strName);
                            if (_AbstractResourceTaker.ISDEBUG)  Log.d(
                                    this.getClass().getName(), "Remove League: " + tb.intLeagueId);
                        } else {
                            // A tap on an unmarked row appends to all three vectors in the same
                            // step, so the new entries share one index.
                            vtDeletedItem.add(tb.intTeamId + "_" + tb.intLeagueId);
                            vtDeletedTeamId.add("" + tb.intTeamId);
                            vtDeletedLeagueId.add("" + tb.intLeagueId);

                            if (_AbstractResourceTaker.ISDEBUG)  Log.d(
                                    this.getClass().getName(), "Add Team: " + tb.strName);
                            if (_AbstractResourceTaker.ISDEBUG)  Log.d(
                                    this.getClass().getName(), "Add League: " + tb.intLeagueId);
                        }

                    }
                });
            }

            return view;
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Returning false leaves the long press unconsumed.
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Row taps only look up the team at that position; marking rows for removal happens
			// through the checkbox listener in getView.
			GoalTeamBean bean = selectedteamlist.get(position);

		}
	}
}
