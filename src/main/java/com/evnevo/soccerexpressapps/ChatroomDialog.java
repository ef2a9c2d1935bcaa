/*
 * Shows a chat user's picture and name, taken from the launching intent, in a dialog-style screen
 * with three exits. Reply hands the user id and name back to the caller as a RESULT_OK result.
 * Challenge and profile each start another screen with the user id and close this one. onCreate
 * stores the extras before buildLayout runs, because the layout step and the click handlers read
 * those fields.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

public class ChatroomDialog extends Activity {
	public static final String INTENT_EXTRA_USERID = "USERID";
	public static final String INTENT_EXTRA_USERNAME = "USERNAME";
	public static final String INTENT_EXTRA_USERIMAGE = "USERIMAGE";
	AQuery mAquery;
	ImageView imgUser;
	TextView txtUser;
	String strUserId = null;
	String strUserName = null;
	String strUserImage = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView in buildLayout, because Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// A touch outside the window finishes the screen without calling setResult, so the caller
		// sees RESULT_CANCELED.
		this.setFinishOnTouchOutside(true);
		Intent intent = getIntent();
		// When an extra is absent these fields stay null, and that null then reaches the image
		// load, the name label and the results.
		strUserId = intent.getStringExtra(INTENT_EXTRA_USERID);
		strUserName = intent.getStringExtra(INTENT_EXTRA_USERNAME);
		strUserImage = intent.getStringExtra(INTENT_EXTRA_USERIMAGE);
		this.mAquery = new AQuery(this);
		buildLayout();
	}
	private void buildLayout(){
		setContentView(R.layout.dialog_chatroom);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

		imgUser = (ImageView) findViewById(R.id.imgUser);
		txtUser = (TextView) findViewById(R.id.txtUser);
		mAquery.id(imgUser).image(strUserImage,true, true,0, 0,null,0,Float.MAX_VALUE);
		txtUser.setText(strUserName);
		findViewById(R.id.btnReply).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent resultIntent = new Intent(); 
				Bundle bundle = new Bundle(); 
				bundle.putString(INTENT_EXTRA_USERID,strUserId); 
				bundle.putString(INTENT_EXTRA_USERNAME,strUserName); 
				resultIntent.putExtras(bundle); 
				
				// exit         
				setResult(Activity.RESULT_OK, resultIntent); 
				finish();
				
			}});
		findViewById(R.id.btnChallenge).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChatroomDialog.this, ProfileMatchActivity.class);
				i.putExtra(INTENT_EXTRA_USERID,strUserId);
				startActivity(i);
				finish();
			}});
		findViewById(R.id.btnProfile).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChatroomDialog.this, ProfileActivity.class);
				i.putExtra(INTENT_EXTRA_USERID,strUserId);
				startActivity(i);
				finish();
				
			}});
		
	}
}
