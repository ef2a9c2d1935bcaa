/*
 * Shares to Facebook through the SDK's ShareDialog. Each public method prepares its data on a new
 * background thread, then posts a Runnable to mHandler so the dialog is built and shown on the
 * thread that created this object. The caller's BasicCallBack gets true as soon as that Runnable
 * is queued, not when the user finishes or cancels the dialog. onFail is called only for
 * exceptions thrown before that point.
 */
package com.evnevo.soccerexpressapps.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookShare  {
    public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
    /**
     * new Handler() binds to the Looper of the thread running the constructor. That thread must
     * have a Looper, normally the main thread, and every posted dialog runs there.
     */
    private Handler mHandler = new Handler();
    Activity _self;
    ResourceTaker rat;
    Resources resources;
    private Bundle postFeedParams;
    private Bundle postPhotoParams;
    FacebookRTPlugin facebookPlugin;
    MyInfoTaker myInfoTaker;
    MPassportRTPlug meppPlug;

    /**
     * A MyInfoTaker is built here from the shared ResourceTaker and the plugin. setMyInfoTaker can
     * replace it later.
     */
    public FacebookShare(Activity act, FacebookRTPlugin facebookPlugin,MPassportRTPlug meppPlug) {
        _self = act;
        rat = ResourceTaker.getInstance(act);
        resources = act.getResources();
        this.facebookPlugin = facebookPlugin;
        this.myInfoTaker = new MyInfoTaker(rat,facebookPlugin);
        this.meppPlug = meppPlug;
    }
    public void setMyInfoTaker(MyInfoTaker myInfoTaker){
    	this.myInfoTaker = myInfoTaker;
    }

    private Resources getResources() {
        return resources;
    }

    /**
     * Shares a copy of the bitmap, not the bitmap itself. The copy is a new ARGB_8888 bitmap of
     * the same size, for example 640x480, with the source drawn at 0,0. The shared image is
     * therefore ARGB_8888 whatever config the source has. A null bitmap throws here and goes to
     * onFail.
     */
    public void shareChallenge(final String strUserMessage, final Bitmap bitmap,final BasicCallBack<Boolean> bc) {
        new Thread() {
            public void run() {
                try {
                    int intWidth = bitmap.getWidth();
                    int intHeight = bitmap.getHeight();
                    
                    //===========Generate FB Image==============
                    Bitmap captureBmp = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(captureBmp);

                    //create a canvas and draw the bitmap on it
                    canvas.drawBitmap(bitmap, 0, 0, null);

                    String strMsg = strUserMessage;
                    // This call only queues the dialog. It returns before the photo content is
                    // built.
                    facebookPostImageToWall(strMsg, captureBmp, "", "");

                    captureBmp.recycle();
                    // Reached once the post is queued, so true means "dialog requested" rather
                    // than "shared".
                    bc.recivedData(true);
                } catch (Exception ex) {
                    bc.onFail(ex);
                }
            }
        }.start();
    }
    public void inviteFd(final String strUserMessage,final BasicCallBack<Boolean> bc){
        new Thread() {
            public void run() {
                try {
                    
                    String strMsg = strUserMessage;
                    // The link is the invite URL resource used as a format string, with the
                    // Facebook parameter resource filling its placeholder. strMsg becomes the link
                    // description.
                    facebookPostFeedToWall(strMsg,null,String.format(_self.getString(R.string.share_challenge_invite_fd_url),
                            _self.getString(R.string.share_parameter_facebook)),strMsg,null);
                    
                    bc.recivedData(true);
                } catch (Exception ex) {
                    bc.onFail(ex);
                }
            }
        }.start();
    }

    protected void facebookPostFeedToWall(String strMessage, String strUrlName,final String strUrl,final String strUrlDescription,String strImageUrl) throws FileNotFoundException, MalformedURLException, IOException {
        mHandler.post(new Runnable() {
        	 
            public void run() {
                // The link content is built from strUrl and strUrlDescription alone. Uri.parse
                // does not validate its input, so a malformed string still yields a Uri and fails,
                // if at all, inside the dialog.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(strUrl))
                        .setContentDescription(strUrlDescription)
                        .build();

                ShareDialog.show(_self, content);

            }
        });

    }
    
    /**
     * The Bitmap is captured by reference and read only when the Runnable runs later on the
     * handler's thread. It has to be valid at that moment, not just at call time.
     */
    protected void facebookPostImageToWall(final String msg , final Bitmap bitmapImage, String strImageName, String strImageCapture) {
    	try{
	        mHandler.post(new Runnable() {
	            public void run() {
	            	SharePhoto photo = new SharePhoto.Builder()
	                .setBitmap(bitmapImage)
	                .build();

	            	SharePhotoContent content = new SharePhotoContent.Builder()
	                .addPhoto(photo)
	                .build();


	            	ShareDialog.show(_self, content);

	            }
	        });
    	}catch (Exception e) {
    		// This catch covers only the post call itself. Anything thrown while building or
    		// showing the dialog happens later on the handler's thread and is not caught here.
    		e.printStackTrace();
		}
    }
}
