/*
 * Builds the right-hand slide menu. onCreateView inflates the menu layout, attaches a click
 * handler to each entry, then asks for the user's pending event count to show as a badge. Each
 * navigation handler either just toggles the slide menu when the hosting activity already is the
 * target, or starts the target with FLAG_ACTIVITY_CLEAR_TOP. getPendingEvent is guarded by
 * isCalling, so only one request is outstanding at a time. Its callbacks post back through
 * _Handler to update txtNotice and llNotice, so those must be bound before the request starts.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.PendingEventResponse;
import com.evnevo.soccerexpressapps.takers.PendingEventKeyBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RightMenuFragment extends _AbstractFragment {

    private View vw;
    private LayoutInflater inflater;

    private TextView txtNotice;
    private View llNotice;
    
    /**
     * Set to true when a pending-event request starts and back to false when its success or
     * failure callback runs, so calls to getPendingEvent made while a request is outstanding
     * return at once.
     */
    boolean[] isCalling = new boolean[]{false};
    /**
     * Becomes true once any pending-event response or failure has been handled, and nothing here
     * resets it.
     */
    boolean[] isCalled = new boolean[]{false};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps isCalling and isCalled across activity re-creation, while
        // onCreateView still rebinds vw, txtNotice and llNotice to the newly inflated layout.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = layoutInflater;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vw = inflater.inflate(R.layout.layout_rightmenu, container, false);

        vw.findViewById(R.id.enterMatch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the only entry that finishes the current activity instead of toggling
                // its menu, so leaving any other screen for the main one drops that screen. If a
                // MainActivity is already in the task, CLEAR_TOP also removes the activities above
                // it.
                if (getActivity() instanceof MainActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        });

        vw.findViewById(R.id.enterRankTable).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof LeagueInfoActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    // Same pattern as the remaining entries: CLEAR_TOP removes any activities
                    // above an existing instance of the target, and toggle closes the menu of the
                    // current host.
                    Intent i = new Intent(getActivity(), LeagueInfoActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });

        vw.findViewById(R.id.enterNews).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof NewsActivity2) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    Intent i = new Intent(getActivity(), NewsActivity2.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });

        vw.findViewById(R.id.enterChatRoom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ChatroomActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    Intent i = new Intent(getActivity(), ChatroomActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });

        vw.findViewById(R.id.enterCustom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof CustomMatchListActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {

                    Intent i = new Intent(getActivity(), CustomMatchListActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });

        vw.findViewById(R.id.enterKO).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof KOFullListActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {

                    Intent i = new Intent(getActivity(), KOFullListActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });

        vw.findViewById(R.id.enterProfile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ProfileActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    Intent i = new Intent(getActivity(), ProfileActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });
        
        vw.findViewById(R.id.enterUserEvent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof UserEventListActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                	
                	// The user event list needs a passport login. Without one the user is sent
                	// through ResourceTaker.gotoFBLoginActivity, and the menu is left as it is
                	// because no toggle happens on that path.
                	if(rat.getPassport().isMPassportLogin() == true){
                		  Intent i = new Intent(getActivity(), UserEventListActivity.class);
                          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          startActivity(i);
                          ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                        // Hides the pending-event badge after navigating. Nothing in this fragment
                        // shows it again until a later getPendingEvent response reports a positive
                        // count.
                        llNotice.setVisibility(View.GONE);
                	}else{
                    	ResourceTaker.gotoFBLoginActivity(getActivity(), false);
                	}
                }
            }
        });
        
        
        vw.findViewById(R.id.enterFriendList).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FriendListActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    Intent i = new Intent(getActivity(), FriendListActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });
        
        
        // findViewById returns null when the layout has no such view, so the listener is attached
        // only when the entry exists. Unlike the other entries, the intent comes from rat.gotoHKJC
        // and is started with no same-screen check and no CLEAR_TOP flag.
        View enterHKJC =vw.findViewById(R.id.enterHKJC);
        if(enterHKJC!=null)
        	enterHKJC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent i= rat.gotoHKJC(getActivity());
            	startActivity(i);
                ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                
            }
        });

        vw.findViewById(R.id.enterSetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SettingActivity) {
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                } else {
                    Intent i = new Intent(getActivity(), SettingActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ((_AbstractSlideFragmentActivity) getActivity()).toggle();
                }
            }
        });

        // Both views must be bound before getPendingEvent runs, because its posted callbacks write
        // to them.
        txtNotice = (TextView) vw.findViewById(R.id.txtNotice);
        llNotice = vw.findViewById(R.id.llNotice);
        getPendingEvent();
        return vw;
    }
    
    
    
    /**
     * Sends one pending-event request keyed by rat.getUserEventLastTime() and the token parameter,
     * then updates the badge from the result. A call made while a request is outstanding does
     * nothing.
     */
    public void getPendingEvent(){
   	 if(isCalling[0] == true)
   		 return;
   	 isCalling[0] = true;
   	 String encryptParams = "";
   	 try {
   		 // If the passport cannot build its token parameter, the catch block builds a parameter
   		 // with the current time and an empty token instead.
   		 encryptParams = rat.getPassport().getTokenParameter();
   	 } catch (Exception e1) {
   		 // Fall back to a timestamp-only parameter with an empty token
   		 SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
   		 // The time is formatted as yyMMddHHmm in a fixed GMT+08:00 zone, independent of the
   		 // device zone, giving ten digits: two each for year, month, day, hour and minute.
   		 sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
   		 String strTM = sdf.format(new Date());
   		 encryptParams = "tm=" + strTM + "&token=";
   		 
   	 }	
   	 if(ResourceTaker.ISDEBUG)
   		 Log.d(getClass().getName(), "pending: rat.getUserEventLastTime(): "+rat.getUserEventLastTime());
   	 PendingEventKeyBean key = new PendingEventKeyBean(rat.getUserEventLastTime(), encryptParams);
   	 rat.getPendingEventTaker().getData(key, new BasicCallBack<PendingEventResponse>(){

   		 @Override
   		 public void recivedData(final PendingEventResponse data) {
   			 // Results are applied by posting to _Handler rather than directly in the callback.
   			 // isCalling is cleared in the same posted step, so the guard is released together
   			 // with the view changes.
   			 _Handler.post(new Runnable() {

   				 @Override
   				 public void run() {
   					 isCalling[0] = false;
   					 isCalled[0]  = true;
   					// For example, pendingMessage 3 makes llNotice visible and sets txtNotice to
   					// "3". A null response or a count of 0 or less takes the else branch.
   					if(data != null && data.pendingMessage > 0){
   						llNotice.setVisibility(View.VISIBLE);
   						int total = data.pendingMessage;
   						txtNotice.setText(total+"");
   					}else{
   						// Only the text view is hidden here, and llNotice keeps whatever
   						// visibility it had. A later positive count makes llNotice visible but
   						// does not reverse this GONE on txtNotice.
   						txtNotice.setVisibility(View.GONE);
   					}
   					
   				 }});

   		 }

   		 @Override
   		 public void onFail(Exception ex) {
   			 _Handler.post(new Runnable() {

   				 @Override
   				 public void run() {
   					 isCalling[0] = false;
   					 isCalled[0]  = true;
   					 // A failed request is handled like an empty count: the text is hidden and the
   					 // guard released, so the next getPendingEvent call sends a new request.
   					 txtNotice.setVisibility(View.GONE);
   				 }});

   		 }});
   }

}
