/*
 * Turns the "act" and "id" values of a push payload bundle into a destination. getTargetActivity
 * builds a ready-to-start Intent and carries the id over as a typed extra, while getTargetClass
 * makes the same choice but returns only the activity class. Both read the same keys and test the
 * actions in a fixed if/else order, so the first match wins. Both return null when their boolean
 * flag is true or when the action is not handled. The bundle must be non-null, because both
 * methods read from it before any check.
 */
package com.evnevo.soccerexpressapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class GCMTargetAction {

    public static final String ACTION_MATCHCHATROOM = "matchchat";
    public static final String ACTION_TEAMCHATROOM = "teamchat";
    public static final String ACTION_CHATROOM = "chatroom";
    public static final String ACTION_MATCHDETAIL = "matchdetail";
    public static final String ACTION_MATCHLIST = "matchdetail";
    public static final String ACTION_NEWS = "news"; //Expect news id
    public static final String ACTION_WEBVIEW = "web";//Expect URL
    public static final String ACTION_USER = "user";
    public static final String ACTION_CHALLENGE = "pk";
    public static final String ACTION_KO = "ko";

    public static final String EXTRA_ACTION = "act";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_BWR = "bwr";//"t" opens external browser, otherwise in-app webview
    public static final String EXTRA_DIRECTENTER = "de";

    /**
     * Returns null when bnThroughLoading is true, when act matches no branch, or when a
     * match-detail id fails to parse. Other branches whose id is not a valid number still return
     * an intent, only without the id extra. Every branch except chatroom, matchchat and teamchat
     * also needs a non-empty id.
     */
    public static Intent getTargetActivity(Context ctx, Bundle bundle, boolean bnThroughLoading) {

        Intent intent = null;

        /* String from GCM message */
        String strAction = bundle.getString(EXTRA_ACTION);
        /* String of target object */
        String strId = bundle.getString(EXTRA_ID);

        if (ResourceTaker.ISDEBUG) Log.d("GCMTarget", "strAction: " + strAction + "/ strId: " + strId);

        // With the flag set, the whole chain is skipped and intent stays null.
        if (bnThroughLoading) {}
        else {

            // The id is parsed before the intent is created, so an id such as "12a" throws inside
            // the try and the method returns null rather than an intent with no id.
            if (ACTION_MATCHDETAIL.equals(strAction) && !TextUtils.isEmpty(strId)) {
                try {
                    int intMatchId = Integer.parseInt(strId);

                    String strDirectEnter = bundle.getString(EXTRA_DIRECTENTER);

                    intent = new Intent(ctx, MatchDetailActivity.class);

                    intent.putExtra("EXTRA_MATCHID", intMatchId);
                } catch (Exception ex) {}
            }
            else if (ACTION_WEBVIEW.equals(strAction) && !TextUtils.isEmpty(strId)) {
                String strBWR = bundle.getString(EXTRA_BWR);
                if (strBWR != null) {
                    // Lower-casing means both "t" and "T" open the id as a URI in an external
                    // viewer. Any other value, or no bwr key at all, opens CustomWebActivity with
                    // the raw id as EXTRA_URL.
                    if (strBWR.toLowerCase().equals("t")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strId));
                    } else {
                        intent = new Intent(ctx, CustomWebActivity.class);
                        intent.putExtra("EXTRA_URL", strId);
                    }
                } else {
                    intent = new Intent(ctx, CustomWebActivity.class);
                    intent.putExtra("EXTRA_URL", strId);
                }

            }
            else if (ACTION_CHALLENGE.equals(strAction) && !TextUtils.isEmpty(strId)) {
                // The id is passed as an unparsed String under EXTRA_KOID, whereas the ko branch
                // below stores an int under the same key.
                intent = new Intent(ctx, ChallengeBetDetailActivity2.class);
                intent.putExtra("EXTRA_KOID", strId);
            }else if (ACTION_KO.equals(strAction) && !TextUtils.isEmpty(strId)) {
                // The intent is created before parsing, so id "x" still yields a KOActivity
                // intent, only without EXTRA_KOID.
                intent = new Intent(ctx, KOActivity.class);
                try {
                    int intKOId = Integer.parseInt(strId);
                    intent.putExtra("EXTRA_KOID", intKOId);
                }
                catch (Exception ex) {}
            }
            else if (ACTION_NEWS.equals(strAction) && !TextUtils.isEmpty(strId)) {
                intent = new Intent(ctx, NewsDetailActivity.class);
                try {
                    // Stored as a Long extra. A non-numeric id leaves the intent without
                    // EXTRA_NEWSID.
                    Long lngNewsId = Long.parseLong(strId);
                    intent.putExtra("EXTRA_NEWSID", lngNewsId);
                } catch (Exception ex) {}
            }else if (ACTION_CHATROOM.equals(strAction)){
                intent = new Intent(ctx, ChatroomActivity.class);
            }else if (ACTION_MATCHCHATROOM.equals(strAction)){
                intent =  new Intent(ctx, MatchChatroomActivity.class);
                try {
                    Integer intMatchId = Integer.parseInt(strId);
                    intent.putExtra("EXTRA_MATCHID", intMatchId);
                }
                catch (Exception e){}
            }else if(ACTION_TEAMCHATROOM.equals(strAction)){
                intent =  new Intent(ctx, SubChatroomActivity.class);
                try {
                    // The team id is parsed as a long and stored under EXTRA_TEAMID.
                    long intTeamId = Long.parseLong(strId);
                    intent.putExtra("EXTRA_TEAMID", intTeamId);
                }
                catch (Exception e){}
            }
        }
        return intent;
    }

    /**
     * Makes the same decision as getTargetActivity but parses no ids, and returns null whenever
     * bnFromGCM is true. The web action with bwr "t" gives null, since an external viewer has no
     * activity class here. Matchchat and teamchat are not tested and also give null.
     */
    public static Class getTargetClass(Context ctx, Bundle bundle, boolean bnFromGCM){
        Class target = null;
        /* String from GCM message */
        String strAction = bundle.getString(EXTRA_ACTION);
        /* String of target object */
        String strId = bundle.getString(EXTRA_ID);

        if (bnFromGCM){}
        else {
            if (ACTION_MATCHDETAIL.equals(strAction) && !TextUtils.isEmpty(strId)) {
                target = MatchDetailActivity.class;
            }
            else if (ACTION_WEBVIEW.equals(strAction) && !TextUtils.isEmpty(strId)) {
                String strBWR = bundle.getString(EXTRA_BWR);
                if (strBWR != null) {
                    if (strBWR.toLowerCase().equals("t")) {
                    } else {
                   	    target = CustomWebActivity.class;
                    }
                } else {
                    target = CustomWebActivity.class;
                }

            }
            else if (ACTION_CHALLENGE.equals(strAction) && !TextUtils.isEmpty(strId)) {
                target = ChallengeBetDetailActivity2.class;
            }
            else if (ACTION_KO.equals(strAction) && !TextUtils.isEmpty(strId)) {
                   target = KOActivity.class;
            }
            else if (ACTION_NEWS.equals(strAction) && !TextUtils.isEmpty(strId)) {
                target = NewsDetailActivity.class;
            }
            else if(ACTION_CHATROOM.equals(strAction)){
                target = ChatroomActivity.class;
            }
        }
        return target;
    }
}
