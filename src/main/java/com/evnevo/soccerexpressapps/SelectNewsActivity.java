/*
 * Lets the user choose which of three feeds (news, articles, friend activity) are enabled, using
 * three checkboxes preloaded from the flags on rat. onCreate must call buildLayout before
 * initialData, because initialData sets the checkboxes that buildLayout looks up. Confirm does one
 * of three things: it blocks an all-unchecked choice with a dialog, closes with no result when
 * nothing changed, or saves the three flags to rat and returns them as result extras.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class SelectNewsActivity extends _AbstractActivity implements _InterfaceActivity{
	/**
	 * Result extra keys; each carries the boolean state of its checkbox when the user confirms a
	 * changed selection.
	 */
	public static final String EXTRA_SELECTNEWS = "EXTRA_SELECTNEWS";
	public static final String EXTRA_SELECTARTICLE = "EXTRA_SELECTARTICLE";
	public static final String EXTRA_SELECTFRIENDSNEWS = "EXTRA_SELECTFRIENDSNEWS";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        initialData();
    }

	@Override
	public void buildLayout() {
		super.setContentView(R.layout.activity_selectnews);
		
		btnConfirm = (TextView) findViewById(R.id.btnConfirm);
		btnSelectNews = (CheckBox) findViewById(R.id.btnSelectNews);
		btnSelectArticle = (CheckBox) findViewById(R.id.btnSelectArticle);
		btnSelectFriend = (CheckBox) findViewById(R.id.btnSelectFriend);

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				finish();
			}
	
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one feed must stay checked; the dialog only informs the user and leaves
				// this screen open.
				if (!btnSelectNews.isChecked() && !btnSelectArticle.isChecked() && !btnSelectFriend.isChecked()){
			    	AlertDialog.Builder ab = new AlertDialog.Builder(_self);
					ab.setMessage(R.string.atleastselectonenews);
					ab.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
		
					});
					ab.show();				
					
				}
				else if(isNewsEnable == btnSelectNews.isChecked() &&
						isArticleEnable == btnSelectArticle.isChecked()&&
						isFriendEnable == btnSelectFriend.isChecked()){
					// The selection still matches what initialData read, so the activity closes
					// without setResult and the caller gets no extras.
					finish();
				}
				else {
					// Writes the new flags to rat before returning them, then sends result code
					// 2301 with the three extras for the caller to read.
					rat.setIsNewsEnable(btnSelectNews.isChecked());
					rat.setIsArticleEnable(btnSelectArticle.isChecked());
					rat.setIsFriendActivityEnable(btnSelectFriend.isChecked());
					Intent data = new Intent();
					data.putExtra(EXTRA_SELECTNEWS, btnSelectNews.isChecked());
					data.putExtra(EXTRA_SELECTARTICLE, btnSelectArticle.isChecked());
					data.putExtra(EXTRA_SELECTFRIENDSNEWS, btnSelectFriend.isChecked());
					setResult(2301, data);
					finish();
				}
			}
			
		});
	}
	
	TextView btnConfirm;
	CheckBox btnSelectNews,btnSelectArticle,btnSelectFriend;
	/**
	 * Snapshot of rat's flags taken when the data is loaded, used only to detect whether the user
	 * changed anything.
	 */
	boolean isNewsEnable,isArticleEnable,isFriendEnable;
	
	@Override
	public void initialData() {
		isNewsEnable = rat.isNewsEnable();
		isArticleEnable = rat.isArticleEnable();
		isFriendEnable = rat.isFriendActivityEnable();
		btnSelectNews.setChecked(isNewsEnable);
		btnSelectArticle.setChecked(isArticleEnable);
		btnSelectFriend.setChecked(isFriendEnable);
	}

	@Override
	public void checkCompleted() {
	
	}	

    @Override
    public void onResume() {
        super.onResume();
    }
	

}
