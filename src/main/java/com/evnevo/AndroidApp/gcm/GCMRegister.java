/*
 * Keeps this device's push registration id in the "PREFS_GCMSETTING_NAME" preferences and reports
 * it to a registration URL. checkGCMRegId is the entry point. getGCMRegisterId treats the stored
 * id as empty when the app version has risen or the stored expiry has passed, and registerGCM then
 * asks GoogleCloudMessaging for a new id; otherwise the stored id is sent again. Both paths end in
 * callRegisterPush on a background AsyncTask. It stores the id, expiry and app version only after
 * a fresh registration reaches the server, and clears the stored id when the request fails with an
 * I/O error.
 */
package com.evnevo.AndroidApp.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.soccerexpressapps.ResourceTaker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;

public class GCMRegister implements _InterfaceGCMRegister {

	/**
	 * Shared instance created by the first getInstance call; later calls return it and ignore
	 * their arguments.
	 */
	static GCMRegister _self = null;

	Context ctx = null;
	
	ResourceTaker rt = null;
	
	String senderId = "";
	
	String regUrl = "";
	
	GoogleCloudMessaging gcm = null;
	
	/**
	 * Holds three keys: the id as a string, its expiry as a long in epoch milliseconds, and the
	 * app version as a decimal string.
	 */
	protected SharedPreferences gcmsetting;

	public GCMRegister(Context ctx, ResourceTaker rt, String strGCMSenderId,String strRegUrl){
		this.ctx = ctx;
		this.rt = rt;
		
		this.senderId = strGCMSenderId;
		this.regUrl = strRegUrl;
		
		gcm = getGoogleCloudMessaging(ctx);
		
		gcmsetting = ctx.getSharedPreferences("PREFS_GCMSETTING_NAME", 0);
	}
	public static GCMRegister getInstance( Context ctx, ResourceTaker rt, String strGCMSenderId,String strRegUrl ){
		if (_self == null)
			_self = new GCMRegister( ctx, rt, strGCMSenderId, strRegUrl );
		return _self;
	}
	
	public void checkGCMRegId(){
		String strGCMRegId = getGCMRegisterId();
		
		if (rt.ISDEBUG){
			Log.d(getClass().getName(), "GCM strGCMRegId got in pref: " + strGCMRegId);
		}
		
		// An empty id means none is stored, the app version rose, or the expiry has passed.
		if (strGCMRegId.equals("")) {
			registerGCM(ctx);
		}else{
			// The stored id is re-reported with isUpdate false, so a successful call does not move
			// the stored expiry; once it passes, the next check registers anew.
			final String gcmRegId = strGCMRegId;
			new AsyncTask<String, String, String>() {
				protected String doInBackground(String... params) {
					callRegisterPush(gcmRegId, false);
					return null;
				};
			}.execute(null, null, null);
		}
	}
	
	public GoogleCloudMessaging getGoogleCloudMessaging(Context ctx){
		if (gcm==null){
			gcm = GoogleCloudMessaging.getInstance(ctx);
		}
		return gcm;
	}
	
	public String getGCMRegisterId(){
		String regId = getPerfGCMRegisterId();
		if (regId.equals("")) {
		    regId = "";
		 } else 
		 {
		    // Check if app was updated; if so, it must clear the registration ID
		    // since the existing regID is not guaranteed to work with the new
		    // app version.
		    Integer registeredVersion = new Integer(
		                getSetting("PREF_GCM_APPVERSION", "0"));
		    int currentVersion = rt.getAppVersion();
		    // The stored version defaults to "0", so an id saved without a version is dropped
		    // whenever the current version is above zero.
		    if (currentVersion > registeredVersion || isGCMRegisterExpiry()) {
		    	 regId = ""; 
		    }
		 }
		return regId;
	}
	
	public String getPerfGCMRegisterId(){
		return getSetting("PREF_GCM_REGISTERID", "");
	}
	
	public boolean isGCMRegisterExpiry(){
		// With no expiry stored, the default of -1 is always below the current time, so a missing
		// expiry counts as expired.
		long expirationTime =getSetting("PREF_GCM_REGISTRATION_EXPIRY_TIME", new Long(-1));
		return (System.currentTimeMillis() > expirationTime);
	}
	
	public void registerGCM(final Context ctx){
		if (gcm==null){
			gcm = GoogleCloudMessaging.getInstance(ctx);
		}
		new AsyncTask<String, String, String>() {
			protected String doInBackground(String... params) {
			     try {
					// register blocks on the network, which is why it runs in doInBackground; on
					// IOException nothing is sent and the stored id is unchanged.
					String strGCMRegId = gcm.register(senderId);

					if (rt.ISDEBUG){
						Log.d(getClass().getName(), "GCM get RegId: " + strGCMRegId);
					}
					
					callRegisterPush(strGCMRegId, true);
				} catch (IOException e) {
					if (rt.ISDEBUG){
						Log.e(getClass().getName(), "GCM register Error Occur.", e);
					}
				}
					
				return null;
			}
		}.execute(null, null, null);
	}

	public void callRegisterPush( String strGCMRegisterID, boolean isUpdate ){
		rt.getDeviceId();
		
		try{
			String strToken = strGCMRegisterID;
			
			// The timestamp is ten digits, two each for year, month, day, hour and minute, taken
			// in UTC+8 whatever the device zone; the same string goes into tm and into the
			// encryption key.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String strTM = sdf.format(new Date());
			
			String strSEPPToken = "";
			// The token parameter is appended only when the passport reports a login; otherwise
			// the query ends at tm.
			if (rt.getPassport().isMPassportLogin()){
				AesEcbEncrypt enc = new AesEcbEncrypt(("SECRET"+ strTM).getBytes());
				strSEPPToken = "&token="+ URLEncoder.encode(enc.encrypt(rt.getPassport().getAccessToken()));
			}
			
			
			// Values other than the access token are concatenated as supplied, without
			// URL-encoding here.
			final URL url = new URL( 
									regUrl + "?" +
									"pushtoken=" + strToken + "&" + 
									"appid=" + ResourceTaker.PASSBOOKAPPID + "&" + 
									rt.getCommonParameter() + "&" +
									"ver=" + rt.getApplicationVersion() + "&" +
									"tm=" + strTM +
									strSEPPToken
							);

			if (rt.ISDEBUG){
				Log.d(getClass().getName(), "GCM callRegisterPush RegToken: URL: " + url);
			}

			InputStream in = null;
			try{

				in = NetUtil.getResultInputStream(url.toString(), 30000, null, null);

			    InputStreamReader is = new InputStreamReader(in); 
			    StringBuilder sb=new StringBuilder();

			    BufferedReader br = new BufferedReader(is);
			    // The body is read fully but used only for the debug log; reaching the end without
			    // an exception is what counts as success.
			    String read = br.readLine();

			    while(read != null) {
			    	sb.append(read);
			        read = br.readLine();
			    } 

				if (rt.ISDEBUG){
					Log.d(getClass().getName(), "GCM callRegisterPush return: " + sb.toString());
				}
				
				// Only a fresh id from registerGCM is persisted; re-reports of a stored id leave
				// preferences alone.
				if (isUpdate){
					updateGCMRegisterId(strGCMRegisterID);
				}
				
			}catch(IllegalStateException ex){
				if (rt.ISDEBUG){
					Log.e(getClass().getName(), "GCM Error Occur.", ex);
				}
				// Clearing the id makes the next checkGCMRegId register from scratch.
				setSetting("PREF_GCM_REGISTERID", "");
			}catch(ClientProtocolException ex){
				if (rt.ISDEBUG){
					Log.e(getClass().getName(), "GCM Error Occur.", ex);
				}
				setSetting("PREF_GCM_REGISTERID", "");
			}catch(IOException ex){
				if (rt.ISDEBUG){
					Log.e(getClass().getName(), "GCM Error Occur.", ex);
				}
				setSetting("PREF_GCM_REGISTERID", "");
			}finally{
				if (in != null){
					try{
						in.close();
					}catch(IOException e){
					}
				}
			}

		}catch(Exception ex){
			// Failures outside the request, such as a MalformedURLException while building the
			// URL, are only logged and leave preferences unchanged.
			if (rt.ISDEBUG){
				Log.e(getClass().getName(), "GCM Error Occur.", ex);
			}
		}
		
	}
	
	// Registration is treated as expired after three days
	private void updateGCMRegisterId(String strGCMRegisterID) {
		setSetting("PREF_GCM_REGISTERID", strGCMRegisterID);
		// 259200000 ms is 3 × 24 × 60 × 60 × 1000.
		setSetting("PREF_GCM_REGISTRATION_EXPIRY_TIME", (System.currentTimeMillis() + 259200000L));
		// Stored as a string because getGCMRegisterId reads it through the String getSetting.
		setSetting("PREF_GCM_APPVERSION", ( "" + rt.getAppVersion()));
	}
	private String getSetting(String strKey, String strDefault)
	{
		return gcmsetting.getString(strKey, strDefault);
	}
	
	private void setSetting(String strKey, String strValue)
	{
		SharedPreferences.Editor editor = gcmsetting.edit();
        editor.putString(strKey, strValue);
        // commit writes synchronously, and each setSetting commits on its own, so
        // updateGCMRegisterId makes three separate writes.
        editor.commit();    
	}
	
	private Long getSetting(String strKey, Long lngDefault)
	{
		return gcmsetting.getLong(strKey, lngDefault);
	}
	
	private void setSetting(String strKey, Long lngValue)
	{
		SharedPreferences.Editor editor = gcmsetting.edit();
        editor.putLong(strKey, lngValue);
        editor.commit();    
	}

}
