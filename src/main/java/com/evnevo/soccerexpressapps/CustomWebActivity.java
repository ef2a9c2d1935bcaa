package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page at the extra EXTRA_URL in the app; links open in the same view and Back goes
 * back through its pages.
 */
public class CustomWebActivity extends _AbstractActivity {

	public static final String EXTRA_URL = "EXTRA_URL";

	WebView wvCustomWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customweb);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wvCustomWeb = (WebView) findViewById(R.id.wvCustomWeb);
		wvCustomWeb.getSettings().setJavaScriptEnabled(true);
		wvCustomWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String strUrl = getIntent().getStringExtra(EXTRA_URL);
		if (strUrl != null)
			wvCustomWeb.loadUrl(strUrl);
	}

	@Override
	public void onBackPressed() {
		if (wvCustomWeb != null && wvCustomWeb.canGoBack())
			wvCustomWeb.goBack();
		else
			super.onBackPressed();
	}
}
