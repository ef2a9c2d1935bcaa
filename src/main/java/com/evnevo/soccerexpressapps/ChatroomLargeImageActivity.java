/*
 * Shows one chat image full screen with a back button. onCreate reads the image address from the
 * CHATIMAGE extra and builds an ImageFetcher backed by a cache named imgcache, which may use a
 * quarter of app memory. Only after that does buildLayout hand the address and the view to the
 * fetcher, so the cache is in place for the first load.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.evnevo.AndroidApp.imageloaderHD.ImageCache.ImageCacheParams;
import com.evnevo.AndroidApp.imageloaderHD.ImageFetcher;

public class ChatroomLargeImageActivity extends Activity{
	public static final String INTENT_EXTRA_CHATIMAGE = "CHATIMAGE";
	private ImageFetcher mImageFetcher;
	AQuery mAquery;
	ImageView imgScale;
	String strUserImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		strUserImage = intent.getStringExtra(INTENT_EXTRA_CHATIMAGE);
		
		this.mAquery = new AQuery(this);
		ImageCacheParams cacheParams = new ImageCacheParams(this, "imgcache");
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageFetcher = new ImageFetcher(this, 2048);
        mImageFetcher.addImageCache( cacheParams);		
		
		buildLayout();
	}
	
	
	private void buildLayout() {
		setContentView(com.evnevo.soccerexpressapps.R.layout.activity_chatroom_image);
		imgScale = (ImageView) findViewById(R.id.imgScale);
		mImageFetcher.loadImage(strUserImage, imgScale);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back only closes the screen and sets no result.
				finish();
			}});
	}
}
