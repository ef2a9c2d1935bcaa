package com.evnevo.soccerexpressapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.ChatDeltaResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatEventResponse;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
import java.util.Collections;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener {

    /**
     * Indexed flags. In this class isCalling[0] is read as "a call is in progress": while it is
     * true, every poll skips its request and only reschedules. isCalled[5] marks the chatroom
     * refresh loop as running.
     */
    boolean[] isCalling = new boolean[]{false,false,false,false,false,false,false,false};
    boolean[] isCalled = new boolean[]{false,false,false,false,false,false,false,false};

    private boolean isMatchChatroom = true;
    private boolean isMatchChatroomFromGlobal = false;

    private long intMatchId = -1;
    private long intTeamId = -1;

    private int intAutoRefreshChatroomPeriod = 15;
    private int intAutoRefreshMatchEventPeriod = 2;

    private ChatListAdapter mAdapter;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowEmoji;

    ChatComparator chatComparator;

    ChatEventResponse chatEventResponse;
    _AbstractChatListResponse chatListResponse;


    private LinearLayout llMatchChatEventBar;
    private LinearLayout llTeamChatEventBar;

    private View llAlertBg;

    private TextView btnTeamName_Home;
    private TextView btnTeamName_Away;

    /**
     * Starts the chatroom polling loop at most once while isCalled[5] is set, and only in a match
     * chatroom with a positive match id. Calling it again while the loop runs does nothing.
     */
    public void startAutoRefresh() {

        if (!isCalled[5]) {
            if (isMatchChatroom && intMatchId > 0) {
                isCalled[5] = true;
                scheduleNextAutoRefresh();
            }
        }

    }

    public void startAutoRefreshEvent() {

        // Runs the first poll at once. Later polls are chained by scheduleNextAutoRefreshEvent
        // after each answer or failure.
        if (intMatchId > 0) {
            performAutoRefreshMatchEvent();
        }

    }

    public void startAutoRefreshEvent_Team() {

        if (intTeamId > 0) {
            performAutoRefreshMatchEvent_Team();
        }

    }


    private void scheduleNextAutoRefreshEvent() {
        // activity status 3 and 4: stopped or destroyed
        if (_self.intActivityStatus==3||_self.intActivityStatus==4) return;
        _Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAutoRefreshMatchEvent();
            }
        }, intAutoRefreshMatchEventPeriod*1000);
    }

    private void scheduleNextAutoRefreshEvent_Team() {
        if (_self.intActivityStatus==3||_self.intActivityStatus==4) return;
        _Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAutoRefreshMatchEvent_Team();
            }
        }, intAutoRefreshMatchEventPeriod*1000);
    }

    private void performAutoRefreshMatchEvent() {

        boolean bnIsScreenOn = true;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            bnIsScreenOn = powerManager.isScreenOn();
        }catch(Exception e){}

        // With the screen off the request is skipped, but the loop keeps ticking at the current
        // period, so polling resumes by itself when the screen turns on.
        if (!bnIsScreenOn)
        {
            scheduleNextAutoRefreshEvent();
            return;
        }



        // A busy flag skips this request but keeps the chain alive by rescheduling.
        if (!isCalling[0]) {

            BasicCallBack<ChatEventResponse> bc = new BasicCallBack<ChatEventResponse>() {
                @Override
                public void recivedData(ChatEventResponse response) {

                    chatEventResponse = response;
                    _Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtMatchChatEventBar_MatchTime = (TextView) findViewById(R.id.txtMatchChatEventBar_MatchTime);
                            // An empty status shows only the match time. "Goal" shows time, a
                            // space, then player name and status word. Any other status shows only
                            // the status word.
                            if ( chatEventResponse.status.equals("") ){
                                txtMatchChatEventBar_MatchTime.setText(chatEventResponse.timing);
                            }else if ( chatEventResponse.status.equals("Goal") ){
                                txtMatchChatEventBar_MatchTime.setText(chatEventResponse.timing+" "+chatEventResponse.playername+chatEventResponse.statusword);
                            }else{
                                txtMatchChatEventBar_MatchTime.setText(chatEventResponse.statusword);
                            }

                            llMatchChatEventBar.setVisibility(View.VISIBLE);

                            TextView txtMatchChatEventBar_HomeTeamName = (TextView) findViewById(R.id.txtMatchChatEventBar_HomeTeamName);
                            txtMatchChatEventBar_HomeTeamName.setText(chatEventResponse.teama_name);

                            TextView txtMatchChatEventBar_AwayTeamName = (TextView) findViewById(R.id.txtMatchChatEventBar_AwayTeamName);
                            txtMatchChatEventBar_AwayTeamName.setText(chatEventResponse.teamb_name);

                            TextView txtMatchChatEventBar_HomeTeamScore = (TextView) findViewById(R.id.txtMatchChatEventBar_HomeTeamScore);
                            txtMatchChatEventBar_HomeTeamScore.setText(""+chatEventResponse.teama_score);

                            TextView txtMatchChatEventBar_AwayTeamScore = (TextView) findViewById(R.id.txtMatchChatEventBar_AwayTeamScore);
                            txtMatchChatEventBar_AwayTeamScore.setText(""+chatEventResponse.teamb_score);




                            TextView btnTeamName_Away = (TextView) findViewById(R.id.btnTeamName_Away);
                            btnTeamName_Away.setText(chatEventResponse.teamb_name);

                            TextView btnTeamName_Home = (TextView) findViewById(R.id.btnTeamName_Home);
                            btnTeamName_Home.setText(chatEventResponse.teama_name);



                            // Both event loops share this period. It is 2 s (2000 ms) for retries
                            // before the first answer arrives, and 60 s (60000 ms) after any
                            // answer from either the match loop or the team loop.
                            intAutoRefreshMatchEventPeriod = 60;

                            scheduleNextAutoRefreshEvent();
                        }
                    }); //  _Handler.post(
                    return;
                }

                @Override
                public void onFail(Exception ex) {
                    if (ResourceTaker.ISDEBUG)
                        Log.e(this.getClass().getName(), "Auto refresh match event failed", ex);
                    scheduleNextAutoRefreshEvent();
                }
            };
            rat.getPassport().chatroomMatchEvent("" + intMatchId, bc);

        } else {
            scheduleNextAutoRefreshEvent();
        }
    }

    private void performAutoRefreshMatchEvent_Team() {

        boolean bnIsScreenOn = true;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            bnIsScreenOn = powerManager.isScreenOn();
        }catch(Exception e){}

        if (!bnIsScreenOn)
        {
            scheduleNextAutoRefreshEvent_Team();
            return;
        }



        if (!isCalling[0]) {

            BasicCallBack<ChatEventResponse> bc = new BasicCallBack<ChatEventResponse>() {
                @Override
                public void recivedData(ChatEventResponse response) {

                    chatEventResponse = response;
                    _Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatEventResponse.matchid>0) {
                                TextView txtTeamChatEventBar_MatchTime = (TextView) findViewById(R.id.txtTeamChatEventBar_MatchTime);
                                if (chatEventResponse.status.equals("")) {
                                    txtTeamChatEventBar_MatchTime.setText(chatEventResponse.timing);
                                } else if (chatEventResponse.status.equals("Goal")) {
                                    txtTeamChatEventBar_MatchTime.setText(chatEventResponse.timing + " " + chatEventResponse.playername + chatEventResponse.statusword);
                                } else {
                                    txtTeamChatEventBar_MatchTime.setText(chatEventResponse.statusword);
                                }

                                llTeamChatEventBar.setVisibility(View.VISIBLE);


                                TextView txtTeamChatEventBar_HomeTeamName = (TextView) findViewById(R.id.txtTeamChatEventBar_HomeTeamName);
                                txtTeamChatEventBar_HomeTeamName.setText(chatEventResponse.teama_name);

                                TextView txtTeamChatEventBar_AwayTeamName = (TextView) findViewById(R.id.txtTeamChatEventBar_AwayTeamName);
                                txtTeamChatEventBar_AwayTeamName.setText(chatEventResponse.teamb_name);

                                TextView txtTeamChatEventBar_HomeTeamScore = (TextView) findViewById(R.id.txtTeamChatEventBar_HomeTeamScore);
                                txtTeamChatEventBar_HomeTeamScore.setText("" + chatEventResponse.teama_score);

                                TextView txtTeamChatEventBar_AwayTeamScore = (TextView) findViewById(R.id.txtTeamChatEventBar_AwayTeamScore);
                                txtTeamChatEventBar_AwayTeamScore.setText("" + chatEventResponse.teamb_score);


                                TextView txtTeamChatEventBar_JoinChat = (TextView) findViewById(R.id.txtTeamChatEventBar_JoinChat);

                                // Keeps the match id from this answer. The click opens that match
                                // even if later answers change the field. This local hides the
                                // activity's own intMatchId.
                                final long intMatchId = chatEventResponse.matchid;

                                txtTeamChatEventBar_JoinChat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(_self, SubChatroomActivity.class);
                                        intent.putExtra("EXTRA_MATCHID", intMatchId);
                                        SubChatroomActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                        startActivity(intent);
                                    }
                                });


                                intAutoRefreshMatchEventPeriod = 60;

                                scheduleNextAutoRefreshEvent_Team();
                            } else {
                                llTeamChatEventBar.setVisibility(View.GONE);
                            }
                        }
                    }); //  _Handler.post(
                    return;
                }

                @Override
                public void onFail(Exception ex) {
                    if (ResourceTaker.ISDEBUG)
                        Log.e(this.getClass().getName(), "Auto refresh team event failed", ex);
                    scheduleNextAutoRefreshEvent_Team();
                }
            };
            rat.getPassport().chatroomTeamEvent("" + intTeamId, bc);

        } else {
            scheduleNextAutoRefreshEvent_Team();
        }
    }

    public void stopAutoRefresh() {
    }

    /**
     * isCalled[5] is the only run flag of the chatroom loop. Once the activity is stopped or
     * destroyed, the flag is cleared and no further refresh is posted, so a later startAutoRefresh
     * can start a fresh loop. If the flag is already false, the loop ends here.
     */
    private void scheduleNextAutoRefresh() {
        if (!isCalled[5] || _self.intActivityStatus==3||_self.intActivityStatus==4) {
            isCalled[5] = false;

            return;
        }
        _Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAutoRefresh();
            }
        }, intAutoRefreshChatroomPeriod * 1000);
    }

    private void performAutoRefresh() {

        boolean bnIsScreenOn = true;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            bnIsScreenOn = powerManager.isScreenOn();
        }catch(Exception e){}

        if (!bnIsScreenOn)
        {
            scheduleNextAutoRefresh();
            return;
        }



        if (!isCalling[0]) {
            if (chatListResponse instanceof ChatDeltaResponse) {
                BasicCallBack<ChatDeltaResponse> bc = new BasicCallBack<ChatDeltaResponse>() {
                    @Override
                    public void recivedData(final ChatDeltaResponse delta) {
                        if (delta.lasteventid != null && delta.lasteventid > 0) { //if lastevent is not null.

                            //first, let's move that to self.
                            ((ChatDeltaResponse)chatListResponse).lasteventid = delta.lasteventid;

                        }

                        if (delta.chats != null && delta.chats.size() > 0) {
                            _Handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // New chats are appended and the whole list is sorted again
                                    // with chatComparator, so out-of-order deltas still show in
                                    // order. This runs on the handler because it touches the
                                    // adapter.
                                    mAdapter.items.addAll(delta.chats);
                                    Collections.sort(mAdapter.items, chatComparator);

                                    mAdapter.notifyDataSetChanged();
                                    // The next poll is posted only after the list is updated, so
                                    // two refreshes never run their updates at the same time
                                    // within this loop.
                                    scheduleNextAutoRefresh();

                                }
                            });
                        } else { //else, just do next run.  we are done.
                            scheduleNextAutoRefresh();
                        }
                    }

                    @Override
                    public void onFail(Exception ex) {
                        if (ResourceTaker.ISDEBUG)
                            Log.e(this.getClass().getName(), "Auto refresh failed", ex);
                        scheduleNextAutoRefresh();
                    }
                };

                // Without a positive last event id the plain delta request is used. Otherwise the
                // request continues from that id.
                if (((ChatDeltaResponse)chatListResponse).lasteventid != null && ((ChatDeltaResponse)chatListResponse).lasteventid > 0) {
                    rat.getPassport().chatroomMatchDeltaEvent("" + intMatchId, ((ChatDeltaResponse)chatListResponse).lasteventid.toString(), bc);
                } else {
                    rat.getPassport().chatroomMatchDelta("" + intMatchId, bc);
                }
            } else {
                // The delta loop needs a ChatDeltaResponse to carry the last event id. Any other
                // list type is logged and polling goes on without a request.
                if (ResourceTaker.ISDEBUG)
                    Log.e(this.getClass().getName(), "Invalid chatListResponse, it must be ChatDeltaResponse..");
                scheduleNextAutoRefresh();
            }
        } else {
            scheduleNextAutoRefresh();
        }
    }

    public String getPath(Uri uri, Activity act) {
        String selectedImagePath = null;
        // MEDIA GALLERY
        String scheme = uri.getScheme();

        // content URIs are resolved through the MediaStore DATA column, and file URIs use their
        // path directly. Any other scheme returns null.
        if (scheme.equals("content")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = act.managedQuery(uri, filePathColumn, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            selectedImagePath = cursor.getString(column_index);
        } else if (scheme.equals("file")) {
            selectedImagePath = uri.getPath();
        }

        return selectedImagePath;
    }




    @Override
    public void finish()
    {
        super.finish();
    }



    @Override
    public void onBackPressed() {

        // Back closes the first open layer in this order: popup, emoji popup, alert panel. Only
        // when none is open does it leave the screen.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            turnOnBarLayout();
        } else if (popupWindowEmoji.isShowing()) {
            popupWindowEmoji.dismiss();
            turnOnBarLayout();
        } else if (llAlertBg.getVisibility() == View.VISIBLE) {
            closeAlertPanel();
        }else if(isMatchChatroom && isMatchChatroomFromGlobal){
            Intent i = new Intent(_self,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }
    }





    public void gotoDownloadWhatscap()
    {
        try{
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
            // Tries the store app first. If it is missing, ActivityNotFoundException falls back to
            // the same link without a package, so any viewer can open it.
            i.setPackage("com.android.vending");
            _self.startActivity(i);
        }catch(ActivityNotFoundException anfex){
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
            _self.startActivity(i);
        }
    }



    /**
     * intSide 0 blinks the home bar, and any other value blinks the away bar.
     */
    private void startTeamSupportBlink(int intSide){


        if (intSide==0){
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(bgBarHomeTeam,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    0xFF66FFFF,
                    0xFF00C2BF);
            // A repeat count of 3 plays the color change 4 times, 1000 ms each, so about 4 seconds
            // in all.
            backgroundColorAnimator.setRepeatCount(3);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();
        }else{

            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(bgBarAwayTeam,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    0xFFFF8533,
                    0xFFE26418);
            backgroundColorAnimator.setRepeatCount(3);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();

        }

    }

    private TextView bgBarHomeTeam;
    private TextView bgBarAwayTeam;

    ImageView ivBottomSupportBar_Home;

    private TextView txtHomeTeamSupportCount;
    private TextView txtAwayTeamSupportCount;

    private void startTeamSupportAnimation(final int intSide){

        final TextView plusone = new TextView(this);
        plusone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        plusone.setText("+1");
        plusone.setTextSize(15);

        int[] absolutionLocation=new int[2];
        // The "+1" always starts at the home support icon, whichever side is being supported.
        ivBottomSupportBar_Home.getLocationOnScreen(absolutionLocation);

        plusone.setX(absolutionLocation[0]);
        plusone.setY(absolutionLocation[1]);

        final ViewGroup rv = (ViewGroup)ivBottomSupportBar_Home.getRootView();
        rv.addView(plusone);


        int[] absolutionLocation2=new int[2];
        if (intSide==0) {
            txtHomeTeamSupportCount.getLocationOnScreen(absolutionLocation2);
            // The target is the center of the counter. For a counter at x=100 with width 40, the
            // label flies to x=120.
            absolutionLocation2[0] += (txtHomeTeamSupportCount.getWidth() / 2);
            absolutionLocation2[1] += (txtHomeTeamSupportCount.getHeight() / 2);
        }
        else{
            txtAwayTeamSupportCount.getLocationOnScreen(absolutionLocation2);
            absolutionLocation2[0] += (txtAwayTeamSupportCount.getWidth() / 2);
            absolutionLocation2[1] += (txtAwayTeamSupportCount.getHeight() / 2);
         }

        plusone.animate()
                .x(absolutionLocation2[0])
                .y(absolutionLocation2[1])
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (intSide == 0) {
                            // The count is read back from the displayed text, so the counter must
                            // always hold a plain integer or parseInt throws.
                            txtHomeTeamSupportCount.setText("" + ((Integer.parseInt(txtHomeTeamSupportCount.getText().toString())) + 1));
                        }
                        else{
                            txtAwayTeamSupportCount.setText("" + ((Integer.parseInt(txtAwayTeamSupportCount.getText().toString())) + 1));
                        }

                        updateTeamSupportRatioDisplay();

                        // The label is hidden at once, but removing it from the root is posted so
                        // it happens after this animation callback returns.
                        plusone.setVisibility(View.GONE);

                        _Handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rv.removeView(plusone);
                            }
                        });



                        super.onAnimationEnd(animation);

                    }
                });
    }

}
