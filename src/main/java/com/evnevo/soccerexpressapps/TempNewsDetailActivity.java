/*
 * Displays one news item that arrives in the launching Intent as a serializable bean. onCreate
 * reads the bean, builds the layout and calls initialData, which goes straight to checkCompleted.
 * That method posts a runnable that fills the title, content, date, counts and first photo. When
 * no bean was passed, the views keep whatever the layout gives them.
 */
package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.soccerexpressapps.beans.TempNewsBean;
import com.evnevo.soccerexpressapps.beans.TempNewsList;

public class TempNewsDetailActivity extends _AbstractActivity implements _InterfaceActivity {

	/**
	 * Key under which TempNewsListActivity passes the tapped item's bean.
	 */
	public static final String EXTRA_NEWSBEAN	= "EXTRA_NEWSBEAN";
	
	public static final String EXTRA_NEWSID		= "EXTRA_NEWSID";
	
	LayoutInflater		inflater;

	TextView			txtNewsTitle;
	
	ImageView			imgNews;
	
	TextView			txtNewsPublishDate;
	
	TextView			txtNewsNumOfLike;
	
	TextView			txtNewsNumOfComment;
	
	TextView			txtDesc;
	
	TempNewsList		newslist;
	
	TempNewsBean		newsBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		
		// The extra is absent when the activity is started without a bean, leaving newsBean null.
		if (getIntent().getSerializableExtra(EXTRA_NEWSBEAN)!=null){
			newsBean = (TempNewsBean) getIntent().getSerializableExtra(EXTRA_NEWSBEAN);
		}
		
		// buildLayout must run first so the views exist when the posted runnable fills them.
		buildLayout();
		initialData();
	}

	@Override
	public void buildLayout() {
		TempNewsDetailActivity.super.setContentView(R.layout.temp_newsdetail);
		txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
		imgNews = (ImageView) findViewById(R.id.imgNews);
		txtNewsPublishDate = (TextView) findViewById(R.id.txtNewsPublishDate);

		txtNewsNumOfLike = (TextView) findViewById(R.id.txtNewsNumOfLike);
		txtNewsNumOfComment = (TextView) findViewById(R.id.txtNewsNumOfComment);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initialData() {
		checkCompleted();
	}

	@Override
	public void checkCompleted() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				// A null bean leaves every view untouched.
				if (newsBean != null) {
					txtNewsTitle.setText(newsBean.strTitle);
					txtDesc.setText(newsBean.strContent);
					// placeholder counts
					txtNewsNumOfLike.setText("" + 14);
					txtNewsNumOfComment.setText("" + 18);
					txtNewsPublishDate.setText(newsBean.strDate);
					String strUrl = "";
					// Only the first photo, if any, is loaded into imgNews.
					if (newsBean.lstPhotos != null && newsBean.lstPhotos.size() > 0) {
						strUrl = newsBean.lstPhotos.get(0);
					}
					imageLoader.loadImage(strUrl, imgNews);
				}
			}

		});
	}

}
