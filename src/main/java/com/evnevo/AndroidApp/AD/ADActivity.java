/*
 * Loads the URL passed as the "url" extra into a full-screen WebView with JavaScript on. Links
 * keep loading inside the view, and the back key steps through the page history before it closes
 * the screen.
 */
package com.evnevo.AndroidApp.AD;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the page of a tapped banner (extra "url") inside the app.
 */
public class ADActivity extends Activity {

	WebView wvAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wvAD = new WebView(this);
		wvAD.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps tapped links inside this view.
		wvAD.setWebViewClient(new WebViewClient());
		setContentView(wvAD, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String strUrl = getIntent().getStringExtra("url");
		if (strUrl != null)
			wvAD.loadUrl(strUrl);
	}

	@Override
	public void onBackPressed() {
		// Back only closes the activity once the view has no earlier page to return to.
		if (wvAD.canGoBack())
			wvAD.goBack();
		else
			super.onBackPressed();
	}
}
