/*
 * Shares to Sina Weibo and sends Weibo invitations. Both public methods create a fresh
 * IWeiboShareAPI, store it in mWeiboShareAPI and register it. When registerApp returns false,
 * nothing is sent and the callback is never called. shareChallenge sends a WeiboMessage on the
 * caller's thread and reports true once sendRequest returns. inviteFd uses the stored OAuth token
 * and reports through an asynchronous RequestListener, recording Weibo errors on ResourceTaker.
 */
package com.evnevo.soccerexpressapps.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Weibo.AccessTokenKeeper;
import com.evnevo.AndroidApp.Weibo.WeiboRTPlugin;
import com.evnevo.AndroidApp.Weibo.openapi.InviteAPI;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShare {
	public static final int WECHAT_THUMB_SIZE = 100;
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
	Activity _self;
	ResourceTaker rat;
	Resources resources;
	WeiboRTPlugin weiboPlugin;

	/**
	 * Replaced on every shareChallenge or inviteFd call, so it always refers to the instance
	 * created by the most recent call.
	 */
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	
	
	public WeiboShare( Activity act, WeiboRTPlugin wechatPlugin) {
		_self = act;
        rat = ResourceTaker.getInstance(act);
        resources = act.getResources();
        this.weiboPlugin = wechatPlugin;
	}

	private Resources getResources(){
		return resources;
	}
	
	
	/**
	 * Runs on the caller's thread. Any exception from building or sending the request goes to
	 * onFail.
	 */
	public void shareChallenge(final String text, final Bitmap challengeBitmap, final BasicCallBack<Boolean> bc) {
		mWeiboShareAPI  = WeiboShareSDK.createWeiboAPI(_self, "YOUR_WEIBO_APP_KEY");
		try {
			if(mWeiboShareAPI.registerApp()){
				WeiboMessage weiboMessage = new WeiboMessage();
				// The message holds a single mediaObject, so a non-null bitmap below replaces this
				// text object. Text is sent only when there is no image. With empty text and no
				// bitmap, mediaObject is left unset.
				if (!TextUtils.isEmpty(text)) {
					weiboMessage.mediaObject = getTextObj(text);
				}
				if (challengeBitmap != null) {
					weiboMessage.mediaObject = getImageObj(challengeBitmap);
				}

				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				// The transaction tag is the current time in milliseconds, so two calls within the
				// same millisecond share a tag.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;

				if( ResourceTaker.ISDEBUG ){
            		Log.d( getClass().getName() , "sending Req");
            	}
				mWeiboShareAPI.sendRequest(request);
				if( ResourceTaker.ISDEBUG ){
            		Log.d( getClass().getName() , "finish Req");
            	}
				bc.recivedData(true);
			}
		} catch (WeiboShareException e) {
			bc.onFail(e);
		} catch (Exception ex) {
            bc.onFail(ex);
        }
    }
	
	
	
	
    public void inviteFd(final BasicCallBack<Boolean> bc){
    	mWeiboShareAPI  = WeiboShareSDK.createWeiboAPI(_self, "YOUR_WEIBO_APP_KEY");
    	
    	if(mWeiboShareAPI.registerApp()){
    		// The token is read from the app's stored Weibo credentials.
    		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(_self);

			InviteAPI mInviteAPI = new InviteAPI(mAccessToken);
			// Long.parseLong throws NumberFormatException for a null or non-numeric uid. It sits
			// outside any try, so the exception reaches the caller and bc is not called. The
			// invite message and URL both come from string resources.
			mInviteAPI.inviteFd(Long.parseLong(mAccessToken.getUid()), _self.getString(R.string.share_challenge_invite_fd_msg),_self.getString(R.string.share_challenge_invite_fd_url), new RequestListener() {
			
			
				@Override
				public void onComplete(String response) {
					if (ISDEBUG) {
	                  	Log.d(getClass().getSimpleName() , "log: " + response);
	                  }
					// An empty response counts as a plain failure and is reported as
					// recivedData(false), not onFail.
					if (!TextUtils.isEmpty(response)) {
						try{
							JSONObject obj = new JSONObject(response);
							// A non-empty "error" field marks a server-side error. It becomes an
							// MPassportException carrying error_code (0 when absent) and the error
							// text.
							if(!TextUtils.isEmpty(obj.optString("error"))){
								MPassportException ex = new MPassportException(obj.optInt("error_code"), obj.optString("error"));
								bc.onFail(ex);
							}else{
								bc.recivedData(true);
							}
							
							
						}catch(JSONException e){
							// A response that is not valid JSON is also reported as
							// recivedData(false) rather than onFail.
							bc.recivedData(false);
							e.printStackTrace();
						}
					}else{
						bc.recivedData(false);
					}
					
					
				}
	
				@Override
				public void onWeiboException(WeiboException e) {
					if (ISDEBUG) {
						Log.d(getClass().getSimpleName() , "log: " + e.getMessage());
					}
			        if( ISDEBUG ){
			            Log.e(getClass().getName() , "load Weibo data fail",e);
			        }
			        // The exception is stored on ResourceTaker before the callback, so it can be
			        // read back later.
			        rat.setLastError(e);
					bc.onFail(e);
				}
			});
    		
    	}
    	
    }
    
    
    
    private TextObject getTextObj (String text){
    	TextObject textObject = new TextObject();
    	textObject.text = text;
    	return textObject;
    }
    
	/**
	 * BitmapDrawable.getBitmap returns the bitmap it was given. setImageObject therefore receives
	 * the caller's bitmap unscaled and uncopied.
	 */
	private ImageObject getImageObj (Bitmap bitmap){
    	ImageObject imageObject = new ImageObject();
    	BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,bitmap);
    	imageObject.setImageObject(bitmapDrawable.getBitmap());
    	return imageObject;
    }
    
    
    

}
