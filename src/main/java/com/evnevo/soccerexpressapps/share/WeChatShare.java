/*
 * Sends content to WeChat through the Tencent SDK. Each method fills a WXMediaMessage with one
 * media object (app data, image, web page or text). It wraps that message in a
 * SendMessageToWX.Req, takes the transaction tag from the shared ResourceTaker's WeChat helper,
 * and sends it with that helper's API. Both shareChallenge overloads work on a new background
 * thread, while both inviteFd overloads run on the caller's thread. In every method the callback
 * gets true once sendReq returns without throwing, and onFail with any exception thrown on the
 * way.
 */
package com.evnevo.soccerexpressapps.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.WeChat.WeChatRTPlugin;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import jodd.file.FileUtil;

import org.json.JSONObject;

public class WeChatShare {
	/**
	 * Edge length in pixels of the square thumbnail. Both sides are forced to this size, so aspect
	 * is not kept: an 800x600 image is squashed to 100x100.
	 */
	public static final int WECHAT_THUMB_SIZE = 100;
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
	Activity _self;
	ResourceTaker rat;
	Resources resources;
	WeChatRTPlugin wechatPlugin;


	public WeChatShare( Activity act, WeChatRTPlugin wechatPlugin) {
		_self = act;
        rat = ResourceTaker.getInstance(act);
        resources = act.getResources();
        this.wechatPlugin = wechatPlugin;
	}

	private Resources getResources(){
		return resources;
	}

	/**
	 * App-data share that carries the challenge id to WeChat twice: as JSON in extInfo and as
	 * serialized bytes in fileData. The challengeBitmap supplies only the thumbnail here.
	 */
	public void shareChallenge(final String challengeId, final String strTitle, final String strMsg, final Bitmap challengeBitmap, final BasicCallBack<Boolean> bc) {
        new Thread() {
            public void run() {
                try {
                	WXAppExtendObject appObj = new WXAppExtendObject();
                	JSONObject obj = new JSONObject();
                    obj.put("challengeId", challengeId );
                	// extInfo holds the JSON text, for example {"challengeId":"42"}. A null id
                	// makes JSONObject.put drop the key, giving {}.
                	appObj.extInfo = obj.toString();
                    
                	
                	
                	// write the json data to a temp file
                	File fleTemp = File.createTempFile("KOWeChatData",".json");
					// createTempFile places the file in the default temp directory, with a
					// generated middle part between the prefix and the suffix.
					try {
						// ObjectOutputStream writes Java serialization: a stream header followed
						// by the String in serialized form. The fileData read back below is those
						// bytes, not plain JSON text.
						ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(fleTemp));
						if( ResourceTaker.ISDEBUG ){
                			Log.d( getClass().getName() , "log:　Start Writings");
                		}

						outputStream.writeObject(obj.toString());
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						if( ResourceTaker.ISDEBUG ){
                			Log.d( getClass().getName() , "log:　Error： ", e);
                		}
					}

					// read back the file to send to WXAppExtendObject
                	appObj.fileData = FileUtil.readBytes(fleTemp);
                	// The bytes are already in memory at this point, so the file is no longer
                	// needed. The boolean result of delete is ignored.
                	fleTemp.delete();
                	
                	
                	
                	WXMediaMessage msg = new WXMediaMessage();
                	msg.mediaObject = appObj;
                	// The scaled copy is recycled after encoding. createScaledBitmap
                	// returns the source itself when it is already 100x100, and in that case
                	// challengeBitmap is left intact.
                	Bitmap thumbBmp = Bitmap.createScaledBitmap(challengeBitmap, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
                	msg.thumbData = Util.bmpToByteArray(thumbBmp, thumbBmp != challengeBitmap);
                	
                	// description and title are shown with the app message inside WeChat.
                	msg.description = strMsg;
                	msg.title = strTitle;
                	
                	
                	SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The type string "appdata" is handed to the helper's buildTransaction to form
                    // the tag for this request.
                    req.transaction = rat.getWeChat().buildTransaction("appdata");
                    req.message = msg;
                    if( ResourceTaker.ISDEBUG ){
                		Log.d( getClass().getName() , "sending Req");
                	}
                    // The request goes through the ResourceTaker's WeChat API rather than the
                    // wechatPlugin field.
                    rat.getWeChat().getWeChatAPI().sendReq(req);
                    if( ResourceTaker.ISDEBUG ){
                		Log.d( getClass().getName() , "finish Req");
                	}
                    
                    
                    
                    bc.recivedData(true);
                } catch (Exception ex) {
                    bc.onFail(ex);
                }
            }
        }.start();

    }

	
	/**
	 * Image share. registerApp is called on the plugin's API on the caller's thread before the
	 * worker starts. The request itself is sent through ResourceTaker's API. WXImageObject carries
	 * the full image, and thumbData adds the 100x100 scaled copy.
	 */
	public void shareChallenge(final Bitmap challengeBitmap, final BasicCallBack<Boolean> bc) {
		IWXAPI api = wechatPlugin.getWeChatAPI();
	    api.registerApp("YOUR_WECHAT_APP_ID");
		new Thread() {
            public void run() {
                try {
                	WXImageObject imgObj = new WXImageObject(challengeBitmap);
                	WXMediaMessage msg = new WXMediaMessage();
                	msg.mediaObject = imgObj;
                	Bitmap thumbBmp = Bitmap.createScaledBitmap(challengeBitmap, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
                	// Recycles the scaled copy after encoding only when it is a distinct bitmap,
                	// leaving challengeBitmap usable.
                	msg.thumbData = Util.bmpToByteArray(thumbBmp, thumbBmp != challengeBitmap);
                	SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = rat.getWeChat().buildTransaction("img");
                    req.message = msg;
                    if( ResourceTaker.ISDEBUG ){
                		Log.d( getClass().getName() , "sending Req");
                	}
                    rat.getWeChat().getWeChatAPI().sendReq(req);
                    if( ResourceTaker.ISDEBUG ){
                		Log.d( getClass().getName() , "finish Req");
                	}
                    
                    bc.recivedData(true);
                } catch (Exception ex) {
                    bc.onFail(ex);
                }
            }
        }.start();

    }
	
	
	
    /**
     * Web-page invite, run synchronously. The thumbnail is decoded fresh from R.drawable.icon on
     * each call. Passing true recycles that decoded bitmap once it is encoded, which is safe
     * because nothing else holds it.
     */
    public void inviteFd(String strTitle ,String strUserMessage , String strUrl ,final BasicCallBack<Boolean> bc){
        try {
        	WXWebpageObject webpage = new WXWebpageObject();
        	webpage.webpageUrl = strUrl;
        	WXMediaMessage msg = new WXMediaMessage(webpage);
        	msg.title = strTitle;
        	msg.description = strUserMessage;
        	Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        	msg.thumbData = Util.bmpToByteArray(thumb, true);
        	SendMessageToWX.Req req = new SendMessageToWX.Req();
        	req.transaction = rat.getWeChat().buildTransaction("webpage");
        	req.message = msg;
        	rat.getWeChat().getWeChatAPI().sendReq(req);

            bc.recivedData(true);
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }
    
    /**
     * Text-only invite. The same string goes into both the text object and the description. A null
     * message is not checked here, so any failure shows up in the SDK and reaches onFail only if
     * it throws.
     */
    public void inviteFd(final String strUserMessage,final BasicCallBack<Boolean> bc){
        try {
        	 WXTextObject textObj = new WXTextObject();
             textObj.text = strUserMessage;
             WXMediaMessage msg = new WXMediaMessage();
             msg.mediaObject = textObj;
             msg.description = strUserMessage;
             SendMessageToWX.Req req = new SendMessageToWX.Req();
             req.transaction = rat.getWeChat().buildTransaction("text");
             req.message = msg;
             rat.getWeChat().getWeChatAPI().sendReq(req);
            bc.recivedData(true);
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }
}
