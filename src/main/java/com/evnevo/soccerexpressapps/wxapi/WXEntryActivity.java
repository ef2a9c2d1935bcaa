/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the incoming intent to the
 * API held by rat, which calls back onReq for requests from WeChat or onResp for results of
 * earlier calls. A result is shown as a toast and closes the activity. A show-message request is
 * routed by goToShowMsg to a challenge detail, login or loading screen, and each of those routes
 * also finishes this activity.
 */
package com.evnevo.soccerexpressapps.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evnevo.soccerexpressapps.ChallengeBetDetailActivity2;
import com.evnevo.soccerexpressapps.FBUserLoginActivity;
import com.evnevo.soccerexpressapps.LoadingActivity;
import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps._AbstractActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends _AbstractActivity implements IWXAPIEventHandler{
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rat.getWeChat().getWeChatAPI().handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls see this one rather than the intent
		// that first started the activity.
		setIntent(intent);
        rat.getWeChat().getWeChatAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Any code other than 0, -2 and -4 falls to the unknown message, so every response still
		// produces a toast before finish.
		switch (resp.errCode) {
		case 0: // ok
			result = R.string.wechat_return_success;
			break;
		case -2: // user cancelled
			result = R.string.wechat_return_cancel;
			break;
		case -4: // auth denied
			result = R.string.wechat_return_deny;
			break;
		default:
			result = R.string.wechat_return_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		
		
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		// Starting from an empty object means extInfo that fails to parse leaves no challengeId,
		// and optString then returns an empty string, sending the user to LoadingActivity.
		JSONObject jobj = new JSONObject();
		try {
			jobj = new JSONObject(obj.extInfo);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String strId = jobj.optString("challengeId");
		if (!TextUtils.isEmpty(strId) ) {
			//open challenge to details page
			if(rat.getPassport().isMPassportLogin()){
				Intent intent = new Intent(this, ChallengeBetDetailActivity2.class);
				intent.putExtra("EXTRA_KOID", strId);
				startActivity(intent);
				finish();
			}else{
				Intent i = new Intent(this, FBUserLoginActivity.class);
				i.putExtra("EXTRA_KOID", strId);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				finish();
			}
		}else{
			//open to home page
			Intent intent = new Intent(this, LoadingActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
