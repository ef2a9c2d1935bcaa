/*
 * Wraps Facebook login and the current access token for the app. The constructor registers one
 * callback on the shared LoginManager with the given CallbackManager. That callback passes each
 * login success, cancel or error to the listeners in callbacks, but only while allowCallback is
 * true, and it starts false. The token getters read the SDK's current AccessToken on each call
 * instead of keeping their own copy. The constructor also starts an access token tracker whose
 * change handler does nothing; stopFacebookTracker or removeCallbacks stops it.
 */
package com.evnevo.AndroidApp.FB;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;
import com.evnevo.soccerexpressapps.ResourceTaker;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookRTPlugin implements _InterfaceRTPlugin , _InterfaceFacebookRT{
    private String TAG = getClass().getSimpleName();
    protected _AbstractResourceTaker rat =null;


    private Activity activity = null;

    public FacebookRTPlugin(Activity activity, _AbstractResourceTaker rt, Bundle savedInstanceState, String strFaceBookAppId
            , String[] strFacebookReadPermission, String[] strFacebookPublishPermission,  CallbackManager callbackManager
  ) {
        this.rat =rt;
        this.activity = activity;
        this.strFaceBookAppId = strFaceBookAppId;
        this.strFacebookReadPermission = strFacebookReadPermission;
        this.strFacebookPublishPermission = strFacebookPublishPermission;



        activity.getPreferences(Context.MODE_PRIVATE).getString("access_token", null);

        this.callbackManager=callbackManager;
        // Listeners are walked with for-each, so a LoginCallBack must not call addCallback or
        // removeCallback from inside these methods; the list would change mid-loop and the loop
        // would throw ConcurrentModificationException.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"fbrtplugin onSuccess: "+allowCallback );
                // With allowCallback false the result is only logged and dropped; nothing keeps it
                // for listeners added later.
                if(allowCallback)
                    for(LoginCallBack callback: callbacks){
                        callback.onSuccess(loginResult);
                    }

            }

            @Override
            public void onCancel() {

                if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"fbrtplugin onCancel");
                if(allowCallback) {
                    for (LoginCallBack callback : callbacks) {
                        callback.onCancel();
                    }
                }
            }

            @Override
            public void onError(FacebookException exception) {

                if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"fbrtplugin onError",exception);
                if(allowCallback) {
                    for (LoginCallBack callback : callbacks) {
                        callback.onError(exception);
                    }
                }
            }
        });

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        // A null id falls back to the application id the SDK reads from the app's metadata;
        // otherwise the given id stays, the same value already set above.
        if(strFaceBookAppId == null)
            this.strFaceBookAppId = Utility.getMetadataApplicationId(activity);
        else
            this.strFaceBookAppId = strFaceBookAppId;

        // This is the only place tracking starts, so once stopFacebookTracker has run this plugin
        // does not track again.
        accessTokenTracker.startTracking();
    }

    /**
     * Gate for passing login results to listeners; changed only through setAllowCallback.
     */
    private boolean allowCallback=false;
    /**
     * Listener list; addCallback keeps entries unique by equals.
     */
    private ArrayList<LoginCallBack> callbacks = new ArrayList<LoginCallBack>();
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;

    public void stopFacebookTracker(){
        if(accessTokenTracker!=null) accessTokenTracker.stopTracking();
    }

    private String strFaceBookAppId= null;

    private String[] strFacebookReadPermission = null;
    private String[] strFacebookPublishPermission = null;

    private JSONObject fbFriendsList = null;

    /**
     * Returns null when the SDK has no current token; the takers append this value to their data
     * keys.
     */
    public String getAccessToken (){
        if(AccessToken.getCurrentAccessToken()!=null){
            return AccessToken.getCurrentAccessToken().getToken();
        }    return null;

    }

    public AccessToken getRawAccessToken (){
        if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"getRawAccessToken: "+ AccessToken.getCurrentAccessToken());

        return AccessToken.getCurrentAccessToken();
    }

    /**
     * True only when a current token exists and has not expired; a present but expired token gives
     * false.
     */
    public boolean isSessionValid(){
        if(AccessToken.getCurrentAccessToken()!=null && !AccessToken.getCurrentAccessToken().isExpired() )
            return true;
        else
            return false;
    }

    public String[] getFacebookReadPermissions (){
        return strFacebookReadPermission;
    }
    public String[] getFacebookPublishPermissions(){
        return strFacebookPublishPermission;
    }

    /**
     * Read permissions are copied into a list for logInWithReadPermissions and must be non-null,
     * since a null array makes the loop throw. The outcome arrives later through the callback
     * registered in the constructor.
     */
    public void facebookLogin ( Activity activity){
        ArrayList<String> readP = new ArrayList<String>();
        for(String p:getFacebookReadPermissions()){
            readP.add(p);
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, readP);
    }
    /**
     * The activity argument is not used; logOut clears the SDK's login state globally.
     */
    public void facebookLogout ( Activity activity){

        LoginManager.getInstance().logOut();
    }

    public void setAllowCallback(boolean allowCallback) {
        this.allowCallback = allowCallback;
    }

    public void addCallback(LoginCallBack callback){
        if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"addCallback");

        if(callbacks!=null && !callbacks.contains(callback))
        callbacks.add(callback);
    }

    public void removeCallback(LoginCallBack callback){
        if(callbacks!=null && callbacks.contains(callback))
            callbacks.remove(callback);
    }

    /**
     * Besides clearing listeners this stops the token tracker, and nothing here starts it again.
     */
    public void removeCallbacks(){
        if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"removeCallbacks");


        if(callbacks!=null)
            callbacks.clear();
        stopFacebookTracker();
    }

    /**
     * Receives the login outcomes the plugin relays while allowCallback is true.
     */
    public interface LoginCallBack{
        public void onSuccess(LoginResult loginResult);

        public void onCancel();

        public void onError(FacebookException exception);
    }
}
