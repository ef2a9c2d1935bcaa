/*
 * Shows a titled piece of text, either as plain detail text or as a web page, with one of two
 * footers chosen by EXTRA_FROM. onCreate reads the extras, then buildLayout checks them, wires the
 * views and the WebViewClient, and picks the content and the footer mode. In first-init mode the
 * user must accept or deny: Accept becomes live only after a page finishes loading, records the
 * accepted terms version and moves on, while Deny and Back both open showDenyPopup. Otherwise a
 * cancel button and Back simply close the screen with a slide animation.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnevo.AndroidApp.Intent.ChooserDialog;

public class TextInfoActivity extends _AbstractADFragmentActivity implements _InterfaceActivity {
    
    public static final String EXTRA_DETAIL = "EXTRA_DETAIL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_URL = "EXTRA_URL";
    
    /**
     * Intent key whose value, when equal to EXTRADATA_FROM_FIRSTINIT, switches the footer to
     * accept/deny mode instead of a plain close button.
     */
    public static final String EXTRA_FROM = "EXTRA_FROM";
    public static final String EXTRADATA_FROM_FIRSTINIT = "FROM_FIRSTINIT";
    
    //UI
    View processBar;
    
    TextView txtTitle;
    ScrollView svTextInfo;
    TextView txtDetail;
    WebView wvTextInfo;
    TextView btnAccept;
    TextView btnDeny;
    
    //Data
    String strFrom;
    String strDetail;
    String strTitle;
    String strUrl;
    
    @Override
    public void onBackPressed()
    {
        // In first-init mode Back can't just leave; the user has to go through the deny dialog.
        if (strFrom!=null && strFrom.equals(EXTRADATA_FROM_FIRSTINIT)) {
            showDenyPopup();
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);            
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without extras every string stays null, so buildLayout will finish the activity.
        if(getIntent().getExtras() != null) {
            Bundle bd = getIntent().getExtras();
            
            strFrom = bd.getString(EXTRA_FROM);
            
            strDetail = bd.getString(EXTRA_DETAIL);//CAN BE NULL
            strTitle = bd.getString(EXTRA_TITLE);//CAN NOT BE NULL
            strUrl = bd.getString(EXTRA_URL);//CAN BE NULL
        }
        
        buildLayout();
    }
    
    
    //Replace root view of activity and build it's
    public void buildLayout() {
        super.setContentView(R.layout.activity_textinfo);
        
        // Either detail text or a URL is needed, and a title is needed too; if not, the activity
        // closes right away.
        if (strDetail == null && strUrl == null) {
            finish();
        }
        else if (strTitle == null) {
            finish();
        }
        else {
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            svTextInfo = (ScrollView) findViewById(R.id.svTextInfo);
            txtDetail = (TextView) findViewById(R.id.txtDetail);
            wvTextInfo = (WebView) findViewById(R.id.wvTextInfo);
            processBar = findViewById(R.id.processBar);
            
            btnAccept = (TextView) findViewById(R.id.btnAccept);
            btnDeny = (TextView) findViewById(R.id.btnAccept);
            
            txtTitle.setText(strTitle);
            
            wvTextInfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            wvTextInfo.setWebViewClient(new WebViewClient() {
                
                public void onPageFinished(WebView view, String url)  {
                    // Footer changes from the page callbacks are posted through _Handler rather
                    // than made inside the callback.
                    _Handler.post(new Runnable() {
                        public void run() {
                            processBar.setVisibility(View.GONE);
                            
                            // Accept starts grey (set further down) and only turns white and gets
                            // a click listener once a page has finished loading, so the page must
                            // load before it can be accepted.
                            btnAccept.setTextColor(getResources().getColor(R.color.white));
                            btnAccept.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    rat.updatedAcceptedTermsVersion();
                                    
                                    // If rat gives no next screen, MainActivity is opened with
                                    // EXTRA_FROM set to FROM_LOADING.
                                    Intent homeIntent = rat.getMainActivityIntentOrFirstInitIntent(_self);
                                    if (homeIntent == null) {
                                        homeIntent = new Intent(_self, MainActivity.class);
                                        homeIntent.putExtra(EXTRA_FROM, "FROM_LOADING");
                                    }
                                    startActivity(homeIntent);
                                    finish();
                                }
                            });
                        }
                    });
                }
                
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    _Handler.post(new Runnable() {
                        public void run() {
                            processBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
                
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    // Any link whose URL contains exit.jsp, in any letter case, closes the screen
                    // instead of being loaded.
                    if (urlNewString.toLowerCase().indexOf("exit.jsp")>=0) {
                        finish();
                    }
                    else if (urlNewString.startsWith("mailto:")) {
                         String strEmail = urlNewString.replaceAll("mailto:", "");
                         
                         Intent i = new Intent(Intent.ACTION_SEND);
                         String[] recipients = new String[] {strEmail};
                         i.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                         i.setType("text/html");
                         
                         ChooserDialog.showEMailChooser(_self, i, "Please choose email client to send");
                    }
                    else if (urlNewString.startsWith("tel:")) {
                            Uri number = Uri.parse(urlNewString);
                            // ACTION_DIAL only fills the dialer with the number; the user still
                            // places the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(number);
                            startActivity(callIntent);
                        }
                    else {
                        // False lets the WebView load ordinary links itself; the handled cases
                        // return true so it doesn't try to load them.
                        return false;
                    }
                    return true;  
                }
            });
            
            // Detail text wins when both are given; the web view is then hidden and the URL is
            // never loaded.
            if (strDetail != null) {
                svTextInfo.setVisibility(View.VISIBLE);
                wvTextInfo.setVisibility(View.GONE);
                
                txtDetail.setText(strDetail);
            }
            else if (strUrl != null) {
                svTextInfo.setVisibility(View.GONE);
                wvTextInfo.setVisibility(View.VISIBLE);
                
                wvTextInfo.loadUrl(strUrl);
            }
            
            // First-init mode hides the cancel button (INVISIBLE keeps its space) and shows the
            // accept/deny row.
            if (strFrom!=null && strFrom.equals(EXTRADATA_FROM_FIRSTINIT)) {
                findViewById(R.id.btnCancel).setVisibility(View.INVISIBLE);
                findViewById(R.id.llAccept).setVisibility(View.VISIBLE);
                
                btnAccept.setTextColor(getResources().getColor(R.color.grey));
                findViewById(R.id.btnDeny).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showDenyPopup();
                    }
                });
            }
            else {
                // Normal mode drops the accept/deny row and closes with the reverse of the opening
                // slide.
                findViewById(R.id.llAccept).setVisibility(View.GONE);            
                findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                
                findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    }
                });
            }
        }
    }

    /**
     * Two-choice dialog: going back just dismisses it, exit ends the app.
     */
    private void showDenyPopup() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(_self);
        aBuilder.setMessage(R.string.setting_deny_privacy);
        aBuilder.setPositiveButton(R.string.btnBack, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.btnExit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        });

        aBuilder.show();
    }

    /**
     * Left empty; all setup happens in onCreate and buildLayout.
     */
    @Override
    public void initialData() {
        
    }
    
    @Override
    public void checkCompleted() {
    }
    
}
