/*
 * Handles incoming Google Cloud Messaging intents on an IntentService worker thread. Only regular
 * message types are acted on. For these, the title, message, action and direct-enter flag are read
 * from the extras, a notification is posted, and the launcher badge is set. showNotification picks
 * the activity to open through getActionTarget and falls back to GCMDialog. Each notification gets
 * an id from a static counter that cycles through a fixed range. The wake lock taken by
 * GcmBroadcastReceiver is released at the end of each intent. The static string helpers trim text
 * and parse delimited key/value text into a map.
 */
package com.evnevo.soccerexpressapps;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.utils.BadgeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GcmIntentService extends IntentService {

    protected Handler _Handler = new Handler();

    public GcmIntentService() {
        // The name passed to IntentService is used for its worker thread.
        super("SOCCEREXPRESS");
    }

    /**
     * These keys hold the same strings as the ones in GCMTargetAction, so a bundle normalised here
     * can be read by either class.
     */
    public static final String EXTRA_ACTION = "act";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DIRECTENTER = "de";
    public static final String ACTION_WEB = "web";
    public static final String ACTION_MATCHDETAIL = "matchdetail";

    /**
     * Shared by all runs of the service in the process. It starts at 3000 and showNotification
     * keeps it in 3000..3999.
     */
    private static int notiId = 3000;

    @Override
    protected void onHandleIntent(Intent intent) {
        String messageType = "";
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        Bundle extras = intent.getExtras();

        // The message type tells regular payloads apart from send-error and deleted-message
        // notices. Only MESSAGE_TYPE_MESSAGE leads to a notification below.
        messageType = gcm.getMessageType(intent);
        if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "GCM messageType: " + messageType);

        if (!extras.isEmpty()) {
        /*
         * Filter messages based on message type. Only regular GCM messages
         * are handled; other message types are ignored.
         */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {


        }

            // Send-error and deleted types skip this block and go straight to releasing the wake
            // lock.
            if (extras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                String strTitle = null;
                String strMsg = null;
                // Debug-only dump of every key and of the fields read below.
                if (_AbstractResourceTaker.ISDEBUG) {
                    final Set<String> set = extras.keySet();
                    Iterator<String> itKey = set.iterator();
                    while (itKey.hasNext()) {
                        if (ResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "GCM Message Key: " + itKey.next());
                    }
                    if (ResourceTaker.ISDEBUG)
                        Log.d(getClass().getName(), "GCM Message value(ttl): " + extras.getString("ttl"));
                    if (ResourceTaker.ISDEBUG)
                        Log.d(getClass().getName(), "GCM Message value(msg): " + extras.getString("msg"));
                    if (ResourceTaker.ISDEBUG)
                        Log.d(getClass().getName(), "GCM Message value(act): " + extras.getString(GCMTargetAction.EXTRA_ACTION));
                    if (ResourceTaker.ISDEBUG)
                        Log.d(getClass().getName(), "GCM Message value(id): " + extras.getString(GCMTargetAction.EXTRA_ID));
                    if (ResourceTaker.ISDEBUG)
                        Log.d(getClass().getName(), "GCM Message value(de): " + extras.getString(GCMTargetAction.EXTRA_DIRECTENTER));
                }

                strTitle = extras.getString("ttl"); //Define "ttl" to be the title
                strMsg = extras.getString("msg");

                // "action" wins over "act", and the winner is written back under "act". For
                // example, a payload with action=chatroom and no act ends up with act=chatroom, so
                // showNotification only needs to read one key.
                String strAction = extras.getString("action");
                if (strAction == null) {
                    strAction = extras.getString(EXTRA_ACTION);
                }
                if (strAction != null) extras.putString(EXTRA_ACTION, strAction);
                Boolean bnDirectEnter = false;
                // Only the exact string "Y" turns on direct enter; "y" or "yes" leave it false.
                if (extras.getString(EXTRA_DIRECTENTER) != null && extras.getString(EXTRA_DIRECTENTER).equals("Y")) {
                    bnDirectEnter = true;
                }

                showNotification(this, strTitle, strMsg, bnDirectEnter, extras);
                // The badge count is always set to 1, whatever the number of unread pushes.
                BadgeUtils.setBadge(getApplicationContext(), 1);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Chooses between the payload's target and a GCMDialog summary, builds a unique content intent
     * that carries the whole bundle, and posts it under the current notiId, then advances the
     * counter.
     */
    private void showNotification(Context context, String title, String description, boolean directEnter, Bundle bundle) {

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String action = bundle.getString(EXTRA_ACTION);

        for(String strKey : bundle.keySet()){
            if(ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: "+"action:　"+strKey+", "+bundle.get(strKey));
        }

        if(ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: "+"action:　"+action);
        Class target = getActionTarget(action);
        if(ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: "+"action:　"+(target==null));

        // A chatroom push always enters directly, whatever its de flag says.
        if (action != null && action.equals(GCMTargetAction.ACTION_CHATROOM)){
            directEnter = true;
        }

        // Only the chatroom action has a target, so this is the only case that opens
        // LoadingActivity. For example, act=news with de=Y still opens GCMDialog, because
        // getActionTarget returns null for news.
        if (target == null || !directEnter) {
            target = GCMDialog.class;

        }

        Intent intent = new Intent(this, target);

        // Only the dialog needs the title and text, since it displays them itself.
        if (target.equals(GCMDialog.class)) {
            intent.putExtra("TITLE", title);
            intent.putExtra("DESCRIPTION", description);
        }

        intent.putExtra("NOTFID", notiId);

        // A unique action makes each intent distinct under Intent.filterEquals. Without it,
        // PendingIntent.getActivity with request code 0 and FLAG_UPDATE_CURRENT would match
        // earlier notifications and overwrite their extras with this payload.
        intent.putExtras(bundle)
                .setAction(Long.toString(System.currentTimeMillis()));


        if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "GCM noti title:" + title);
        if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "GCM noti msg:" + description);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        b.setWhen(System.currentTimeMillis());
        b.setSmallIcon(R.drawable.icon);

        // An empty or missing title falls back to the app name, so the notification never shows a
        // blank heading.
        if (title == null || title.equals("")) {
            String strAppName = this.getResources().getString(R.string.app_name);
            b.setContentTitle(strAppName);
        } else {
            b.setContentTitle(title);
        }

        b.setContentText(description);
        b.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT > 16){
        }

        if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "notiId: " + notiId);

        // Send the Notification.
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.notify(notiId, b.build());

        // After 1000 posts the counter wraps from 3999 back to 3000, so a still-visible
        // notification with id 3000 would then be replaced.
        notiId++;
        if (notiId >= 4000) notiId = 3000;

    }

    /**
     * Maps an action to the activity a direct-entry notification should launch. It returns
     * LoadingActivity for the chatroom action and null for everything else, including null.
     */
    public static Class getActionTarget(String action) {

        Class target = null;
        if (action != null && action.equals(GCMTargetAction.ACTION_CHATROOM)) {
            target = LoadingActivity.class;
        }
        return target;
    }

    /**
     * Trims the input and returns null when the trimmed text is empty, so "  ab " gives "ab" and "
     * " gives null. A null input throws inside stringClean and also gives null. The literal text
     * "null" is kept as it is.
     */
    public static String stringRepure(String inpStr) {
        String result = null;
        try {
            result = stringClean(inpStr);
            if (!result.equals("") || result.equalsIgnoreCase("null")) {
            } else {
                result = null;
            }
        } catch (Exception e) {result = null;}
        return result;
    }

    /**
     * Like stringRepure but never returns null. Empty input gives "", a null input gives ""
     * through the caught exception, and "  ab " gives "ab".
     */
    public static String stringRefill(String inpStr){
        String result = null;
        try {
            result = "";
            if (!inpStr.equals("") || inpStr.equalsIgnoreCase("null")) {
                result = stringClean(inpStr);
            } else {
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Throws NullPointerException on null input; both callers above catch it.
     */
    public static String stringClean(String inpStr){
        return (inpStr.trim());
    }

    /**
     * Parses delimited pairs into a map. Null or empty text gives an empty map, and the delimiters
     * default to ";" and "=". For example, "a=1;b=x=y;c" gives a->"1", b->"x=y" and default2->"c".
     * A repeated key keeps its last value.
     */
    public static Map text2Map(String text, String equalDelim, String breakDelim) {
        Map result;
        if (text == null){
            result = new HashMap();
        } else {
            if (text.equals("")) {
                result = new HashMap();
            } else {
                if (breakDelim == null) breakDelim = ";";
                if (equalDelim == null) equalDelim = "=";
                result = new HashMap();
                // String.split treats both delimiters as regular expressions and drops trailing
                // empty pieces. So "a=" splits into just ["a"] and is stored as default-i with the
                // value "a=".
                String[] arrayText = text.split(breakDelim);
                String key, value;
                for (int i = 0; i < arrayText.length; i++){
                    String[] field = arrayText[i].split(equalDelim);
                    if (field.length == 2) {
                        key = stringRefill(field[0]);
                        value = stringRefill(field[1]);
                        result.put(key, value);
                    } else if (field.length > 2){
                        key = stringRefill(field[0]);
                        value = field[1];
                        for (int j = 2; j < field.length; j++) {
                            value += equalDelim + field[j];
                        }
                        value = stringRefill(value);
                        result.put(key, value);
                    } else {
                        result.put("default"+i, arrayText[i]);
                    }
                }
            }
        }
        return result;
    }

}
