/*
 * Signs a user in to a passport web service, logs them out, reloads their profile and uploads
 * their friend lists. Login first fetches the user's profile through a Facebook or Weibo taker,
 * then posts AES-encrypted identity fields to a login endpoint. The service token and user id live
 * in fields that the constructor reloads from ResourceTaker settings, and that setAccessToken,
 * setUID and logout write back, so a session outlives the process. Every request goes through
 * callAPI, callPostAPI or callMultipartPostAPI, and each one starts its own thread and reports
 * through a BasicCallBack, so response handling and the session events it fires run off the
 * calling thread. Requests are keyed by a minute-resolution stamp, and the same tm string both
 * feeds the AES key and travels as the tm parameter.
 */
package com.evnevo.AndroidApp.MtelPassport;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.Taker.MyFriendListTaker;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp.Weibo.AccessTokenKeeper;
import com.evnevo.AndroidApp.Weibo.Bean.WBFriendBean;
import com.evnevo.AndroidApp.Weibo.Bean.WBMyInfoBean;
import com.evnevo.AndroidApp.Weibo.Taker.WeiboMyFriendListTaker;
import com.evnevo.AndroidApp.Weibo.Taker.WeiboMyInfoTaker;
import com.evnevo.AndroidApp.Weibo._InterfaceWeiboRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.BasicResponse;
import com.evnevo.soccerexpressapps.sepp.bean.FriendSyncResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LoginResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LogoutResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements both the generic plugin interface and the passport interface; one instance holds the
 * session for one app id, while the domain is static and shared by all instances.
 */
public class MPassportRTPlug implements _InterfaceRTPlugin, _InterfaceMPassportRT
{
    /**
     * Tags passed to MPassportSessionEvents.onLoginSuccess so listeners can tell which network
     * completed the login.
     */
    public static final String SOCIAL_MEDIA_FACEBOOK = "FACEBOOK";
    public static final String SOCIAL_MEDIA_WEIBO = "WEIBO";
    /**
     * Page-size threshold for the Weibo friend sync: a page that returns at least this many ids
     * makes the sync request the next page.
     */
    public static final int WEIBO_FD_MAX_COUNT = 50;

    private static final String TAG = "MPassportRTPlug";
    /**
     * Copied from _AbstractResourceTaker once, when the class loads; the token helpers check this
     * copy, while the rest of the class reads ResourceTaker.ISDEBUG directly.
     */
    protected static boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;

    /**
     * Static, so every instance shares it and each constructor call overwrites it; the request
     * helpers use whatever domain was set last.
     */
    public static String HTTPAPI_DOMAIN = null;
    /**
     * Inserted between the domain and a relative endpoint path when a request URL is built.
     */
    public static final String HTTPAPI_BASEPATH = "/java/SoccerExpressAPI/apis/";

    /**
     * Endpoint paths relative to HTTPAPI_BASEPATH; callers append a query string from
     * ResourceTaker.getCommonParameter before passing them to a request helper.
     */
    public static final String HTTPAPI_LOGINFBAPI = "pp/user/login/fb.json";
    public static final String HTTPAPI_LOGINWBAPI = "pp/user/login/weibo.json";
    public static final String HTTPAPI_LOGINAGAINAPI = "pp/user/login/again.json";
    public static final String HTTPAPI_SYNC_FB_FRIENDAPI = "pp/user/sync/friend_facebook.json";
    public static final String HTTPAPI_SYNC_WB_FRIENDAPI = "pp/user/sync/friend_weibo2.json";
    public static final String HTTPAPI_LOGOUTFBAPI = "pp/user/logout.json";

    /**
     * Setting-key prefixes, with the app id appended after an underscore; with app id A1 the token
     * is stored under SEPPTOKEN_A1 and the user id under SEPPUSERID_A1, which keeps sessions of
     * different app ids apart.
     */
    private static final String PREFS_SETTING_MPASSPORTTOKEN_PREFIX = "SEPPTOKEN";
    private static final String PREFS_SETTING_MPASSPORTUSERID_PREFIX = "SEPPUSERID";
    
    /**
     * Supplies settings storage, device id, language, context, access token and common query
     * parameters to the requests built here.
     */
    protected ResourceTaker rat = null;

    protected String strMPassportAppId = null;
    /**
     * A null token means logged out: isMPassportLogin tests for it, and getAccessToken throws
     * NotLoginException on it.
     */
    protected String strMPassportToken = null;
    /**
     * Held only in memory; unlike the token and user id, it is never written to settings here.
     */
    protected String strMPassportUsername = null;
    protected String strMPassportUID = null;
    /**
     * Set when a login starts and cleared by the profile-fetch failure callbacks.
     */
    protected boolean bnLogining = false;

    /**
     * Restores the persisted user id and token for this app id, with null as the fallback, so a
     * stored session counts as logged in as soon as the object exists.
     */
    public MPassportRTPlug(ResourceTaker rt, String strDomain, String strSeppAppId)
    {
        this.rat = rt;
        HTTPAPI_DOMAIN = strDomain;

        this.strMPassportAppId = strSeppAppId;
        this.strMPassportUID = this.rat.getSetting(PREFS_SETTING_MPASSPORTUSERID_PREFIX + "_" + strSeppAppId, null);
        this.strMPassportToken = this.rat.getSetting(PREFS_SETTING_MPASSPORTTOKEN_PREFIX + "_" + strSeppAppId, null);
    }

    @Override
    public String getMPassportDomain()
    {
        return HTTPAPI_DOMAIN;
    }

    @Override
    public int getMPassportAPITimeout()
    {
        // All three request helpers pass this value to NetUtil as the timeout.
        return ResourceTaker.HTTP_TIMEOUT;
    }

    /**
     * Gate used by the token helpers: a caller that needs a token gets NotLoginException rather
     * than a null value when no session exists.
     */
    public String getAccessToken() throws NotLoginException 
    {
        if(strMPassportToken == null)
            throw new NotLoginException();
        else
            return strMPassportToken;
    }

    /**
     * Persists under the app-specific token key, so passing null here also writes null over the
     * stored session token.
     */
    public void setAccessToken(String token)
    {
        this.strMPassportToken = token;
        this.rat.setSetting(PREFS_SETTING_MPASSPORTTOKEN_PREFIX + "_" + strMPassportAppId, this.strMPassportToken);
    }

    @Override
    public boolean isMPassportLogin()
    {
        return this.strMPassportToken != null;
    }

    /**
     * Ten-digit stamp in a fixed UTC+8 zone, made of two digits each for year, month, day, hour
     * and minute; it changes once a minute, so two calls in the same minute produce the same key.
     */
    public String getTimestamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");   
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));   
        return sdf.format(new Date());
    }

    @Override
    public String getTokenParameter() throws NotLoginException
    {
        // One stamp feeds both the key and the tm value, so the ciphertext and the tm sent with it
        // always match.
        String strTM = this.getTimestamp();
        AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());
        String s = null;
        try
        {
            // The encrypted token is URL-encoded because it goes straight into a query string;
            // getAccessToken runs first, so with no session NotLoginException escapes before any
            // string is built.
            s = "token=" + URLEncoder.encode(enc.encrypt(this.getAccessToken())) + "&tm=" + strTM;
        }
        catch (ExcryptException ex)
        {
            if(ISDEBUG)
                Log.d(this.getClass().getName(), "Cannot build token parameter!", ex);
            // On a cipher failure the result holds only tokenerror and no tm, so the caller still
            // gets a string instead of an exception.
            s = "tokenerror=" + URLEncoder.encode(ex.toString());
        }
        return s;
    }

    /**
     * Map form of getTokenParameter; the values are put in unencoded, and NotLoginException still
     * propagates to the caller.
     */
    @Override
    public void addTokenParameter(Map mpParameter) throws NotLoginException
    {
        String strTM = this.getTimestamp();
        AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());
        this.addTokenParameter(mpParameter, strTM, enc);
    }
    
    /**
     * Lets a caller that already built a stamp and cipher with getTM and getAesEcbEncrypt reuse
     * them, so several encrypted values in one request share a single tm.
     */
    public void addTokenParameter(Map mpParameter, String strTM, AesEcbEncrypt enc) throws NotLoginException
    {
        try
        {
            // getAccessToken is evaluated before put, so when logged out NotLoginException leaves
            // the map untouched; on success both token and tm are added.
            mpParameter.put("token", enc.encrypt(this.getAccessToken()));
            mpParameter.put("tm", strTM);
        }
        catch (ExcryptException ex)
        {
            if(ISDEBUG)
                Log.d(this.getClass().getName(), "Cannot build token parameter!", ex);
            // On a cipher failure only tokenerror is added, and tm is left out.
            mpParameter.put("tokenerror", ex.toString());
        }
    }
    
    /**
     * Builds the stamp and key inline, the same way getTimestamp and getAesEcbEncrypt do.
     */
    public void addTokenParameterOptional(Map mpParameter)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");   
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));   
        String strTM = sdf.format(new Date());
        AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());
    	
    	this.addTokenParameterOptional(mpParameter, strTM, enc);
    }
    
    
    /**
     * For requests where a session is optional: tm is always added, token only when logged in and
     * the cipher succeeds, and tokenerror when encryption fails. For example, a logged-out caller
     * gets a map with only tm added.
     */
    public void addTokenParameterOptional(Map mpParameter, String strTM, AesEcbEncrypt enc)
    {
        try
        {
            mpParameter.put("token", enc.encrypt(this.getAccessToken()));
        }
        catch (NotLoginException ex)
        {
            // token is optional; continue without it
        }
        catch (ExcryptException ex)
        {
            if(ISDEBUG)
                Log.d(this.getClass().getName(), "Cannot build token parameter!", ex);
            mpParameter.put("tokenerror", ex.toString());
        }
        mpParameter.put("tm", strTM);
    }

    /**
     * Returns the same minute stamp as getTimestamp; pair it with getAesEcbEncrypt to build a
     * matching key.
     */
    public String getTM()
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");   
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));   
        return sdf.format(new Date());
    }
    
    /**
     * The key is the fixed prefix followed by strTM, the derivation used throughout this class, so
     * strTM must be the tm value sent with the request.
     */
    public AesEcbEncrypt getAesEcbEncrypt(String strTM)
    {
        return new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());
    }
    
    
    /**
     * Facebook entry point: marks a login as in progress and starts the two-step chain, a profile
     * fetch followed by the passport login.
     */
    @Override
    public void mpassportLogin(Activity activity, _InterfaceFacebookRT facebookPluginObj)
    {
        if(ResourceTaker.ISDEBUG)
            Log.d(this.getClass().getName(), "mpassportLogin: bnLogining:" + bnLogining);
        if(bnLogining)
        {
        }

        bnLogining = true;

        MyInfoTaker myInfoTaker = new MyInfoTaker(this.rat, facebookPluginObj);

        this.mpassporLogin(activity, facebookPluginObj, myInfoTaker);
    }

    /**
     * Separate overload so a prepared MyInfoTaker can be supplied; the passport request is made
     * only after the taker delivers the profile, inside its callback.
     */
    public void mpassporLogin(Activity activity, _InterfaceFacebookRT facebookPluginObj, MyInfoTaker myInfoTaker)
    {
        if(ResourceTaker.ISDEBUG)
            Log.d(this.getClass().getName(), "mpassportLogin myInfoTaker.getData");

        myInfoTaker.getData(new BasicCallBack<MyInfoBean>() {
            @Override
            public void recivedData(MyInfoBean infoBean)
            {
                if(ResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "mpassportLogin myInfoTaker got");
                // The profile bean is passed on to build the encrypted login request.
                MPassportRTPlug.this.loginWithFacebook(infoBean);
            }

            @Override
            public void onFail(Exception ex)
            {
                // Clears the in-progress flag before reporting, so a later call starts from a
                // not-logging-in state.
                bnLogining = false;
                MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
            }
        });
    }

    /**
     * Weibo counterpart of the Facebook entry point, using WeiboMyInfoTaker for the profile step.
     */
    @Override
    public void mpassportLogin(Activity activity, _InterfaceWeiboRT weiboPluginObj)
    {
        if(ResourceTaker.ISDEBUG)
            Log.d(this.getClass().getName(), "mpassportLogin: bnLogining:" + bnLogining);
        if(bnLogining)
        {
        }

        bnLogining = true;

        WeiboMyInfoTaker myInfoTaker = new WeiboMyInfoTaker(this.rat, weiboPluginObj);

        this.mpassporLogin(activity, weiboPluginObj, myInfoTaker);
    }

    /**
     * Same chain as the Facebook overload, ending in loginWithWeibo when the profile arrives.
     */
    public void mpassporLogin(Activity activity, _InterfaceWeiboRT weiboPluginObj, WeiboMyInfoTaker myInfoTaker)
    {
        if(ResourceTaker.ISDEBUG)
            Log.d(this.getClass().getName(), "mpassportLogin myInfoTaker.getData");

        myInfoTaker.getData(new BasicCallBack<WBMyInfoBean>() {
            @Override
            public void recivedData(WBMyInfoBean infoBean)
            {
                if(ResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "mpassportLogin myInfoTaker got");
                MPassportRTPlug.this.loginWithWeibo(infoBean);
            }

            @Override
            public void onFail(Exception ex)
            {
                bnLogining = false;
                MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
            }
        });
    }

    /**
     * Fires onLogoutBegin synchronously, then asks the server to end the session. The local token
     * and user id are cleared only after the server answers with a null or OK status; a server or
     * network failure leaves the stored session in place and reports onLogoutError instead.
     */
    @Override
	public void mpassportLogout() 
    {
        MPassportSessionEvents.onLogoutBegin(this);
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");   
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));   
            String strTM = sdf.format(new Date());
            AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());
            
            Map mpParameter = new HashMap();
            mpParameter.put("appid", this.strMPassportAppId);
            // Throws NotLoginException when no token is held; the outer catch turns that into
            // onLogoutError, so logging out while logged out reports an error and sends no
            // request.
            this.addTokenParameter(mpParameter);
            
            ResourceTaker rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "logoutfb mpParameter: " + new JSONObject(mpParameter).toString());
            }
    
            // No post map is passed, so callAPI takes its non-post branch through
            // NetUtil.getResult, with appid, token and tm as parameters.
            this.callAPI(HTTPAPI_LOGOUTFBAPI + "?" + this.rat.getCommonParameter() , mpParameter, null, new BasicCallBack<String>()
            {
                @Override
                public void recivedData(String strResult)
                {
                	LogoutResponse response = new Gson().fromJson(strResult, new TypeToken<LogoutResponse>(){}.getType());
				    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(this.getClass().getSimpleName(), "log: mpassportLogout: " + strResult);
                	}
                    // The memory fields are cleared first, then the nulls are written to settings,
                    // so after a restart the constructor also finds no session; this runs on the
                    // request thread.
                    MPassportRTPlug.this.strMPassportToken = null;
                    MPassportRTPlug.this.strMPassportUID = null;
                    MPassportRTPlug.this.rat.setSetting(PREFS_SETTING_MPASSPORTTOKEN_PREFIX + "_" + strMPassportAppId, MPassportRTPlug.this.strMPassportToken);
                    MPassportRTPlug.this.rat.setSetting(PREFS_SETTING_MPASSPORTUSERID_PREFIX + "_" + strMPassportAppId, MPassportRTPlug.this.strMPassportUID);
                    
                    // Fired only after both settings writes, so listeners see a fully logged-out
                    // state.
                    MPassportSessionEvents.onLogoutFinish(MPassportRTPlug.this);
                }

                @Override
                public void onFail(Exception ex)
                {
                    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "loginfb fail: " + ex);
                    }
				    MPassportSessionEvents.onLogoutError(MPassportRTPlug.this, ex);
                }
            });
        }
        catch (Exception ex)
        {
		    // Catches failures raised while building the request, including NotLoginException, and
		    // reports them on the calling thread.
		    MPassportSessionEvents.onLogoutError(MPassportRTPlug.this, ex);
        }
	}


    /**
     * Second step of the Facebook login: builds the query parameters in clear and the identity
     * fields encrypted with a key derived from tm, then posts them. Errors raised while building
     * are reported on the calling thread, and the response is handled on the request thread. The
     * return value is always null.
     */
    private String loginWithFacebook(MyInfoBean infoBean)
    {
        if(ResourceTaker.ISDEBUG)
            Log.d(this.getClass().getName(), "mpassportLogin loginWithFacebook");
        try
        {
            //get time stamp
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String strTM = sdf.format(new Date());

            //generate encrytion object
            AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());

            //build the parameter map
            Map mpParameter = new HashMap();
            // Plain query parameters; tm is the same stamp that keyed enc, so it travels with the
            // ciphertexts built from it.
            mpParameter.put("appid", this.strMPassportAppId);
            mpParameter.put("lang", this.rat.getCurrentLang());
            mpParameter.put("UDID", this.rat.getDeviceId());
            mpParameter.put("dt", "android");
            mpParameter.put("tm", strTM);
            mpParameter.put("cu", "0");

            //build the post parameter map
            Map mpPostParameter = new HashMap();
            // Every post value except gd is encrypted with the same key, including the fields sent
            // as empty strings; a null email becomes an empty string before encryption.
            mpPostParameter.put("fbid", enc.encrypt(infoBean.strId, "UTF-8"));
            // Takes the access token held by the ResourceTaker, not this class's passport token.
            mpPostParameter.put("fbtkn", enc.encrypt(this.rat.getAccessToken(), "UTF-8"));
            mpPostParameter.put("nm", enc.encrypt(infoBean.strName, "UTF-8"));
            mpPostParameter.put("em", enc.encrypt((infoBean.strEMail != null)?  infoBean.strEMail : "", "UTF-8"));
            mpPostParameter.put("t1", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("t2", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("username", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("password", enc.encrypt("", "UTF-8"));
			// A case-insensitive match on male gives M, and any other value, including null, gives
			// W. Example: Male gives M, female gives W, null gives W.
			if( infoBean.strGender != null && infoBean.strGender.equalsIgnoreCase("male")) {
				mpPostParameter.put("gd","M");
			} else {
				mpPostParameter.put("gd","W");
			}

            ResourceTaker rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "loginfb mpParameter: " + new JSONObject(mpParameter).toString());
            }
            rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "loginfb mpPostParameter: " + new JSONObject(mpPostParameter).toString());
            }
            rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "loginfb success: token present: " + (this.rat.getAccessToken() != null));
            }
            // callPostAPI always posts, and it forwards only responses whose status is null or OK,
            // so this success callback never sees another status.
            this.callPostAPI(HTTPAPI_LOGINFBAPI + "?" + this.rat.getCommonParameter() , mpParameter, mpPostParameter,
            		new BasicCallBack<String>()
                    {
                        @Override
                        public void recivedData(String strResult)
                        {
                    		// Re-parses the raw body as LoginResponse, because the helper only
                    		// checked the common status field.
                    		LoginResponse result = new Gson().fromJson(strResult, new TypeToken<LoginResponse>(){}.getType());
                    		String token = result.token;
                    		String uid = result.userId;
						    ResourceTaker rat = MPassportRTPlug.this.rat;
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(TAG, "loginfb success: token present: " + (token != null));
                    		}
                            // The token and user id are persisted before onLoginSuccess fires, so
                            // listeners see a logged-in state.
                            MPassportRTPlug.this.setAccessToken(token);
                            MPassportRTPlug.this.setUID(uid);
                            
                            MPassportSessionEvents.onLoginSuccess(MPassportRTPlug.this, SOCIAL_MEDIA_FACEBOOK);
                        }

                        @Override
                        public void onFail(Exception ex)
                        {
                            ResourceTaker rat = MPassportRTPlug.this.rat;
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(TAG, "loginfb fail: " + ex);
                            }
						    MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
                        }
                    }
            );
        }
        catch (IOException ex) 
        {
        	// Encryption or I/O errors while building the parameters end the chain here with
        	// onLoginError, and no request is sent.
        	MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
        }
        catch (ExcryptException ex) 
        {
        	MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
        }

        return null;
    }

    /**
     * Weibo form of the second login step: the same parameter layout with Weibo id and token
     * fields, and an email that is always empty. The return value is always null.
     */
    private String loginWithWeibo(WBMyInfoBean infoBean)
    {
        if(ResourceTaker.ISDEBUG)
            Log.d(this.getClass().getName(), "mpassportLogin loginWithWeibo");

        try
        {
            //get time stamp
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String strTM = sdf.format(new Date());

            //generate encrytion object
            AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());

            //build the parameter map
            Map mpParameter = new HashMap();
            mpParameter.put("appid", this.strMPassportAppId);
            mpParameter.put("lang", this.rat.getCurrentLang());
            mpParameter.put("UDID", this.rat.getDeviceId());
            mpParameter.put("dt", "android");
            mpParameter.put("tm", strTM);
            mpParameter.put("cu", "0");

            //build the post parameter map
            Map mpPostParameter = new HashMap();
            mpPostParameter.put("weiboid", enc.encrypt(infoBean.strId, "UTF-8"));
            // The Weibo token is read from AccessTokenKeeper for the app context, not from the
            // info bean.
            mpPostParameter.put("weibotkn", enc.encrypt(AccessTokenKeeper.readAccessToken(this.rat.getContext()).getToken(), "UTF-8"));
            mpPostParameter.put("nm", enc.encrypt(infoBean.strName, "UTF-8"));
            mpPostParameter.put("em", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("t1", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("t2", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("username", enc.encrypt("", "UTF-8"));
            mpPostParameter.put("password", enc.encrypt("", "UTF-8"));
			// Weibo gender is matched against m rather than male: m in either case gives M, and
			// anything else, including null, gives W.
			if(infoBean.strGender != null && infoBean.strGender.equalsIgnoreCase("m")) {
				mpPostParameter.put("gd","M");
			} else {
				mpPostParameter.put("gd","W");
			}

            ResourceTaker rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "loginwb mpParameter: " + new JSONObject(mpParameter).toString());
            }
            rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "loginwb mpPostParameter: " + new JSONObject(mpPostParameter).toString());
            }
            rat = this.rat;
            if (ResourceTaker.ISDEBUG) {
                Log.d(TAG, "loginwb success: token present: " + (AccessTokenKeeper.readAccessToken(this.rat.getContext()).getToken() != null));
            }
            this.callPostAPI(HTTPAPI_LOGINWBAPI + "?" + this.rat.getCommonParameter() , mpParameter, mpPostParameter,
                    new BasicCallBack<String>()
                    {
                        @Override
                        public void recivedData(String strResult)
                        {
				    		LoginResponse result = new Gson().fromJson(strResult, new TypeToken<LoginResponse>(){}.getType());
				    		String token = result.token;
				    		String uid = result.userId;
                            ResourceTaker rat = MPassportRTPlug.this.rat;
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(TAG, "loginwb success: token present: " + (token != null));
                    		}
                            // Persists the token and user id, then reports success tagged as
                            // Weibo.
                            MPassportRTPlug.this.setAccessToken(token);
                            MPassportRTPlug.this.setUID(uid);

                            MPassportSessionEvents.onLoginSuccess(MPassportRTPlug.this, SOCIAL_MEDIA_WEIBO);
                        }


                        @Override
                        public void onFail(Exception ex) {
                            ResourceTaker rat = MPassportRTPlug.this.rat;
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(TAG, "loginwb fail: " + ex);
                            }
                            rat = MPassportRTPlug.this.rat;
                            if (ResourceTaker.ISDEBUG) {
                                ex.printStackTrace();
                            }

                            // Reported on the request thread, after the debug stack trace.
                            MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
                        }
                    }
            );
        }
        catch (IOException ex)
        {
			MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
        }
        catch (ExcryptException ex)
        {
			MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
        }

        return null;
    }


    /**
     * Re-validates the stored session against the again endpoint and delivers the parsed
     * LoginResponse to bc. Every failure path, including not being logged in, ends in bc.onFail
     * rather than a thrown exception.
     */
    public void getMyProfile(final BasicCallBack<LoginResponse> bc)
    {
        try 
        {    
        	Map mpParameter = new HashMap();
        	mpParameter.put("appid",  this.strMPassportAppId);
        	// Adds token and tm, or throws NotLoginException, which the outer catch hands to
        	// bc.onFail.
        	this.addTokenParameter(mpParameter);
        	this.callAPI(HTTPAPI_LOGINAGAINAPI + "?" + this.rat.getCommonParameter(), mpParameter,  null,  new BasicCallBack<String>() {
				@Override
				public void recivedData(String strResult) {
                    try {
                        LoginResponse result = new Gson().fromJson(strResult, new TypeToken<LoginResponse>() {
                        }.getType());
                        ResourceTaker rat = MPassportRTPlug.this.rat;
                        if (ResourceTaker.ISDEBUG) {
                            Log.d(this.getClass().getSimpleName(), "log: getMyProfile: " + strResult);
                        }
                        // A null status passes callAPI's filter but makes this call throw, and the
                        // catch below reports that through bc.onFail.
                        if (result.getReturnStatus().equalsIgnoreCase("OK")) {
                            // bc receives the result before setUID runs, so getUID called from
                            // inside the callback still returns the previous value.
                            bc.recivedData(result);
                            MPassportRTPlug.this.setUID(result.userId);
                        } else {
                            MPassportException ex = new MPassportException(result);
                            ex.printStackTrace();
                            bc.onFail(ex);
                            // A rejected profile writes a null user id to settings, but the token
                            // is kept.
                            MPassportRTPlug.this.setUID(null);
                        }
                    }catch (Exception ex){
                        bc.onFail(ex);
                    }
				}
				@Override
				public void onFail(Exception ex) {
					bc.onFail(ex);
				}				
			});
        }
        catch(Exception ex) 
        {
            bc.onFail(ex);
        }
    }



    /**
     * Builds a friend-list taker for the Facebook plugin and hands it to the sync overload.
     */
    public void syncFriendList(_InterfaceFacebookRT facebookPluginObj)
    {
    	MyFriendListTaker myFriendListTaker = new MyFriendListTaker(this.rat, facebookPluginObj);

        this.syncFriendList(facebookPluginObj, myFriendListTaker);
    }

    /**
     * Sends appid, the encrypted token and tm to the Facebook friend-sync endpoint. The server's
     * friend count is only logged, and every failure, including not being logged in, is logged and
     * swallowed, so the caller gets no result.
     */
    public void syncFriendList(_InterfaceFacebookRT facebookPluginObj, MyFriendListTaker myFriendListTaker)
    {
        try {  
            //get time stamp
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String strTM = sdf.format(new Date());

            //generate encrytion object
            AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());

            //build the parameter map
            Map mpParameter = new HashMap();
            // Uses the shared ResourceTaker.PASSBOOKAPPID rather than this instance's
            // strMPassportAppId, unlike login and logout.
            mpParameter.put("appid", ResourceTaker.PASSBOOKAPPID);
            mpParameter.put("token", enc.encrypt(this.getAccessToken()));
            mpParameter.put("tm", strTM);

            String strApiUrl = HTTPAPI_SYNC_FB_FRIENDAPI + "?" + this.rat.getCommonParameter();

            // No post map is passed, so callAPI takes its NetUtil.getResult branch.
            this.callAPI(strApiUrl, mpParameter, null, new BasicCallBack<String>() {
				@Override
				public void recivedData(String strResult)
				{
				    FriendSyncResponse result = new Gson().fromJson(strResult, new TypeToken<FriendSyncResponse>() {
				    }.getType());
				    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "sync friend success");
                    }
                    rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "no of friend successfully sync: " + result.intFriendFound);
                    }
				}
				
				@Override
				public void onFail(Exception ex) 
				{
				    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "sync friend fail : " + ex);
                    }
				}
			});
        }
        catch(Exception ex) 
        {
            rat = this.rat;
            if (ResourceTaker.ISDEBUG) 
                Log.d(TAG, "sync friend fail2 : " + ex);
        }
    }

    /**
     * Starts the paged Weibo sync at page 1.
     */
    public void syncFriendList(_InterfaceWeiboRT weiboPluginObj)
    {
        WeiboMyFriendListTaker myFriendListTaker = new WeiboMyFriendListTaker(this.rat, weiboPluginObj);

        this.syncFriendList(weiboPluginObj, myFriendListTaker, 1);
    }

    /**
     * Fetches one page of Weibo friends, uploads it, and requests the next page only when the page
     * was full. Each page gets a fresh stamp and key, and all failures are logged or ignored, with
     * nothing reported to a caller.
     */
    public void syncFriendList(final _InterfaceWeiboRT weiboPluginObj, final WeiboMyFriendListTaker myFriendListTaker, final Integer page)
    {
        // The next page is requested only from inside the upload's success callback, so pages run
        // strictly one after another, and a failed fetch or upload stops the chain.
        myFriendListTaker.getData(page, new BasicCallBack<WBFriendBean>() {
            @Override
            public void recivedData(WBFriendBean friendBean)
            {
                try {
                    //get time stamp
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    String strTM = sdf.format(new Date());

                    //generate encrytion object
                    AesEcbEncrypt enc = new AesEcbEncrypt(("YOUR_KEY_PREFIX" + strTM).getBytes());

                    //build the parameter map
                    Map mpParameter = new HashMap();
                    // Same app id, encrypted token and tm as the Facebook sync; with no session,
                    // getAccessToken throws and the catch below logs and stops.
                    mpParameter.put("appid", ResourceTaker.PASSBOOKAPPID);
                    mpParameter.put("token", enc.encrypt(MPassportRTPlug.this.getAccessToken()));
                    mpParameter.put("tm", strTM);

                    Map mpPostParameter = new HashMap();
                    // The four arrays from the friend bean are posted as they are, without the
                    // encryption used for the login fields.
                    mpPostParameter.put("weiboid", friendBean.strWeiboIds);
                    mpPostParameter.put("name", friendBean.strNames);
                    mpPostParameter.put("image", friendBean.strImageURLs);
                    mpPostParameter.put("gender", friendBean.strGenders);

                    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG)
                    {
                        Log.d(TAG, "sync friend a.strWeiboIds: " + friendBean.strWeiboIds.length);
                        for(String id : friendBean.strWeiboIds)
                        {
                            Log.d(TAG, "sync friend id: " + id);
                        }
                        Log.d(TAG, "sync friend a.strNames: " + friendBean.strNames.length);
                        for(String name : friendBean.strNames)
                        {
                            Log.d(TAG, "sync friend name: " + name);
                        }
                        Log.d(TAG, "sync friend a.strImageURLs: " + friendBean.strImageURLs.length);
                        for(String url : friendBean.strImageURLs)
                        {
                            Log.d(TAG, "sync friend url: " + url);
                        }
                        Log.d(TAG, "sync friend a.strGenders: " + friendBean.strGenders.length);
                        for(String gender : friendBean.strGenders)
                        {
                            Log.d(TAG, "sync friend gender: " + gender);
                        }
                    }
                    // a full page suggests there may be more friends to fetch
                    final boolean haveNextPage = (friendBean.strWeiboIds.length >= WEIBO_FD_MAX_COUNT);
                    // Example: with WEIBO_FD_MAX_COUNT at 50, a page of 50 ids requests page 2
                    // once this upload succeeds, while a page of 37 ends the sync.
                    MPassportRTPlug.this.callMultipartPostAPI(HTTPAPI_SYNC_WB_FRIENDAPI + "?" + MPassportRTPlug.this.rat.getCommonParameter(), mpParameter, mpPostParameter,
                            new BasicCallBack<String>()
                            {
                                @Override
                                public void recivedData(String strResult)
                                {
                                    FriendSyncResponse result = new Gson().fromJson(strResult, new TypeToken<FriendSyncResponse>() {
                                    }.getType());
                                    ResourceTaker rat = MPassportRTPlug.this.rat;
                                    if (ResourceTaker.ISDEBUG) {
                                        Log.d(TAG, "sync friend success");
                                    }
                                    rat = MPassportRTPlug.this.rat;
                                    if (ResourceTaker.ISDEBUG) {
                                        Log.d(TAG, "no of friend successfully sync: " + result.intFriendFound);
                                    }

                                    if(haveNextPage)
                                    {
                                        // Reuses the same plugin and taker with page incremented;
                                        // the new call starts from this request thread.
                                        syncFriendList(weiboPluginObj, myFriendListTaker, page+1);
                                    }
                                }

                                @Override
                                public void onFail(Exception ex)
                                {
                                    ex.printStackTrace();
                                    ResourceTaker rat = MPassportRTPlug.this.rat;
                                    if (ResourceTaker.ISDEBUG) {
                                        Log.d(TAG, "sync friend fail : " + ex);
                                    }
                                }
                            });
                }
                catch(Exception ex)
                {
                    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG)
                        Log.d(TAG, "sync friend fail2 : " + ex);
                }
            }
            
            @Override
            public void onFail(Exception ex) 
            {

            }
        });
    }

    /**
     * Runs one request on a new thread and reports through bc; the method returns at once. It
     * builds the URL, chooses post or non-post from the post map, checks the common status, and
     * hands the raw body to bc.recivedData or an exception to bc.onFail.
     */
    protected void callAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter, final BasicCallBack<String> bc)
    {
        Thread t = new Thread()
        {

            @Override
            public void run()
            {
                boolean bnIsPost;
                // A null or empty post map selects NetUtil.getResult with only the query map; any
                // entries select NetUtil.getPostResult.
                if (mpPostParameter == null || mpPostParameter.size() <= 0) {
                    bnIsPost = false;
                } else {
                    bnIsPost = true;
                }

                String strUrl;
                if (strAPI.toLowerCase().startsWith("http://"))
                    strUrl = strAPI;
                else
                    strUrl = MPassportRTPlug.this.getMPassportDomain() + HTTPAPI_BASEPATH + strAPI;
                try {
                    // Sets NetUtil's default encoding on every call, before the request is made.
                    NetUtil.setDefEncoding("UTF-8");

                    String strResult;
					ResourceTaker rat = MPassportRTPlug.this.rat;
					if (ResourceTaker.ISDEBUG) {
						Log.d(TAG, "callingAPI:" + strUrl + ":parameter:" + mpParameter + ":parameter:" + mpPostParameter);
					}
                    if (bnIsPost) {
                        strResult = NetUtil.getPostResult(strUrl, mpParameter, mpPostParameter, MPassportRTPlug.this.getMPassportAPITimeout());
					    rat = MPassportRTPlug.this.rat;
						if (ResourceTaker.ISDEBUG) {
							Log.d(TAG, "callAPI:" + strUrl + ":parameter:" + mpParameter + "result: " + strResult);
						}
                    } else {
                        strResult = NetUtil.getResult(strUrl, mpParameter, MPassportRTPlug.this.getMPassportAPITimeout());
						rat = MPassportRTPlug.this.rat;
						if (ResourceTaker.ISDEBUG) {
							Log.d(TAG, "callAPI:" + strUrl + ":parameter:" + mpParameter + "result: " + strResult);
						}
                    }

                    // Only the common status is read here; the raw string is passed on so each
                    // caller can parse its own response type. A null body makes Gson return null,
                    // and the next call then throws into onFail.
                    BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {
                    }.getType());
					rat = MPassportRTPlug.this.rat;
					if (ResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getSimpleName(), "log: callAPI: " + strResult);
					}
                    String strStatus = result.getReturnStatus();
                    // A missing status counts as success; the comparison with OK is
                    // case-sensitive.
                    if (strStatus == null || strStatus.equals("OK")) {
                        // recivedData runs inside the try, so an exception thrown by the caller's
                        // handler is caught and also delivered to onFail.
                        bc.recivedData(strResult);
                    } else {
                        bc.onFail(new MPassportException(result));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }

    /**
     * Same thread, URL rule and status check as callAPI, but it always uses the post call with an
     * explicit UTF-8 argument, whatever the post map holds.
     */
    protected void callPostAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter, final BasicCallBack<String> bc)
    {
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                boolean bnIsPost;
                if (mpPostParameter == null || mpPostParameter.size() <= 0)
                    bnIsPost = false;
                else
                    bnIsPost = true;

                String strUrl;
                if (strAPI.toLowerCase().startsWith("http://"))
                    strUrl = strAPI;
                else
                    strUrl = MPassportRTPlug.this.getMPassportDomain() + HTTPAPI_BASEPATH + strAPI;

                String strResult = null;
                try {
					ResourceTaker rat = MPassportRTPlug.this.rat;
					if (ResourceTaker.ISDEBUG) {
						Log.d(TAG, "callPostAPI " + strUrl + " result: " + strResult);
					}
					// Both maps go to NetUtil.getPostResult with the timeout, two null arguments
					// and the UTF-8 charset.
					strResult = NetUtil.getPostResult(strUrl, mpParameter, mpPostParameter, MPassportRTPlug.this.getMPassportAPITimeout(), null, null, "UTF-8");
					rat = MPassportRTPlug.this.rat;
					if (ResourceTaker.ISDEBUG) {
						Log.d(TAG, "callPostAPI " + strUrl + " result: " + strResult);
					}
					
                    BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>(){}.getType());
                    String strStatus = result.getReturnStatus();
                    if (strStatus == null || strStatus.equals("OK")) {
                        bc.recivedData(strResult);
                    } else {
                        // A status other than null or OK is wrapped in MPassportException, which
                        // carries the parsed response.
                        bc.onFail(new MPassportException(result));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }

    /**
     * Multipart variant used by the Weibo friend upload, with the same thread, URL rule and status
     * handling as callAPI.
     */
    protected void callMultipartPostAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter, final BasicCallBack<String> bc)
    {
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                boolean bnIsPost;
                if (mpPostParameter == null || mpPostParameter.size() <= 0)
                    bnIsPost = false;
                else
                    bnIsPost = true;

                String strUrl;
                if (strAPI.toLowerCase().startsWith("http://"))
                    strUrl = strAPI;
                else
                    strUrl = MPassportRTPlug.this.getMPassportDomain() + HTTPAPI_BASEPATH + strAPI;

                String strResult = null;
                try {
                    // Posts through NetUtil.getMultipartPostResult; the query and post maps are
                    // logged only after the response arrives.
                    strResult = NetUtil.getMultipartPostResult(strUrl, mpParameter, mpPostParameter, MPassportRTPlug.this.getMPassportAPITimeout(), null, null, "UTF-8");
                    ResourceTaker rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "callPostAPI " + strAPI + " result: " + strResult);
                    }
                    rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "loginwb mpParameter: " + new JSONObject(mpParameter).toString());
                    }
                    rat = MPassportRTPlug.this.rat;
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(TAG, "loginwb mpPostParameter: " + new JSONObject(mpPostParameter).toString());
                    }

                    BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>(){}.getType());
                    String strStatus = result.getReturnStatus();
                    if (strStatus == null || strStatus.equals("OK")) {
                        bc.recivedData(strResult);
                    } else {
                        // As in the other helpers, an exception thrown by bc.recivedData above
                        // also lands in onFail through the catch.
                        bc.onFail(new MPassportException(result));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }

    private File getTempFolder()
    {
        File fleTempFolder = new File(GetCacheDir.wrap(this.rat.getContext()).getExternalCacheDir().getAbsolutePath() + "/temp/");
        if(fleTempFolder.exists() == false)
        {
            fleTempFolder.mkdirs();
        }
        return fleTempFolder;
    }

    public void setUsername(String username)
    {
        this.strMPassportUsername = username;
    }

    public String getUsername()
    {
        return this.strMPassportUsername;
    }

    /**
     * Persists under the app-specific user-id key, so passing null writes null over the stored id,
     * as logout and a rejected profile do.
     */
    public void setUID(String uid)
    {
        this.strMPassportUID = uid;
        this.rat.setSetting(PREFS_SETTING_MPASSPORTUSERID_PREFIX + "_" + strMPassportAppId, this.strMPassportUID);
    }

    public String getUID()
    {
        return this.strMPassportUID;
    }

    private static String md5(String input)
    {
        String md5 = "";

        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : digest.digest())
            {
                hexString.append(String.format("%02X", aMessageDigest));
            }
            md5 = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return md5;
    }
    
}
