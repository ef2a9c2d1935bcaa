/*
 * A vertical LinearLayout that shows one banner source at a time, picked by a source string such
 * as MTELAD, ADMOB, ADMOBMED, DOUBLECLICK, AMAZE, HOTMOB, PIXELAD, VPON or NOAD. switchADSource
 * stores the id and optional JSON settings, then buildLayout removes every child, sets visibility
 * and creates or re-adds that provider's view. For MTELAD, a Timer task ticks every second, asks
 * the ADTaker for a list of ADBean, downloads the next banner and posts the image swap through a
 * Handler. Static fields keep the last source, taker and ids, so a new instance can reuse them
 * when ADSHARE is true. startAD, refresh, pauseAD, resumeAD, stopAD and destroy act on whichever
 * provider view exists or is visible.
 */
package com.evnevo.AndroidApp.AD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amaze.ad.ABNPView;
import com.amaze.ad.AmazeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.hotmob.android.view.HotmobInAppBanner;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.pixelad.AdControl;
import com.vpadn.ads.VpadnAdRequest;
import com.vpadn.ads.VpadnAdSize;
import com.vpadn.ads.VpadnBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ADView extends LinearLayout {
	/**
	 * Every debug log line in this class is gated on this flag, copied from the resource taker
	 * class.
	 */
	private static final boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	/**
	 * Gates the shared restore in buildLayout(Context): only when this is true and a shared source
	 * exists does a new instance adopt the static taker and ids.
	 */
	private static boolean ADSHARE = false;
	/**
	 * Source string from the last successful switchADSource on any instance, read when a new
	 * instance restores shared settings.
	 */
	private static String _strSharedADS = null;
	private static String _strSharedMTelADId = null;
	private static ADTaker _sharedADTaker = null;
	private static String _strSharedADMobId = null;
	private static String _strSharedAmazeId = null;
	private static String _strSharePixelAdCode = null;
	private static String _strShareHotmodAdCode = null;
	private static String _strShareVponId = null;
	private static String _strShareDoubleClickId = null;
	/**
	 * Incremented per instance to build ids like "ADView-1", "ADView-2", which prefix this view's
	 * log lines.
	 */
	private static int intADViewSeq = 0;
	/**
	 * Static, so it holds the time of the latest init or refresh across all instances.
	 */
	private static long lngLastRefresh = 0L;

	private static final String TAG = "ADView";

	/**
	 * Milliseconds between timer ticks; startAD also uses it as the delay before the first tick.
	 */
	protected static final int ADTIMER_PERIOD = 1000;

	/**
	 * Created with the view, so runnables posted to it run on the thread that built the view and
	 * may touch child views.
	 */
	private Handler _Handler = new Handler();
	private _AbstractResourceTaker rat = null;
	protected Context ctx = null;

	private ADTaker adTaker = null;
	/**
	 * Holds MTELAD by default, but nothing shows until a switch, because the image view starts
	 * GONE.
	 */
	private String strADSource = "MTELAD";
	private ImageView vwMTelAD = null;
	private String strMTelADId = null;

	private boolean isADMobInited = false;
	private HotmobInAppBanner vwHotmob = null;  
	private boolean isHotmobInited = false;
	private String strHotmobAdCode = null;
	private AdView vwADMob = null;
	private String strADMobId = null;
	private boolean isAmazeInited = false;
	private boolean isAmazeBannerDestory = false;
	private ABNPView vwAmaze = null;
	private String strAmazeId = null;

	AdControl pixelAdControl = null;
	private boolean isPixelAdControlInited = false;
	private String strPixelAdControlId = null;

	private VpadnBanner vpadnBanner = null;
	private String strVponId = null;
	private boolean isVponInited = false;
	private boolean isVponBannerDestory = false;

	private PublisherAdView doubleClickADView = null;
	private String strDoubleClickId = null;
	private boolean isDoubleClickInited = false;
	private boolean isDoubleClickDestory = false;

	/**
	 * Only read when the Amaze or DoubleClick views are created, where it selects the list banner
	 * or the multi-size request.
	 */
	private boolean bnInList = false;

	/**
	 * Parsed from the string passed to switchADSource; only its width and height are read, to add
	 * one extra DoubleClick size.
	 */
	JSONObject settings = null;
	Map<String, String> mpAD = new HashMap<String, String> ();
	
	/**
	 * Replaced by each list the taker returns, so indexes into it are always taken modulo its
	 * current size.
	 */
	List<ADBean> adItems = new ArrayList<ADBean> ();
	protected String strADViewId = null;
	protected boolean bnFreezeAD = false;
	/**
	 * Zero means the next tick should switch at once: now minus zero exceeds any item timing.
	 */
	protected long intAdStartTime = 0L;
	/**
	 * Counts banners shown and only grows; every use takes it modulo the list size.
	 */
	protected int intAdIndex = 0;
	/**
	 * Display time in ms of the current banner; it starts at zero, so the first tick fetches a
	 * banner.
	 */
	protected int intCurrentAdItemTiming = 0;
	protected boolean bnADStarted = false;
	/**
	 * True while a download is in flight, so later ticks start no second one; cleared on failure
	 * or after the image is set.
	 */
	protected boolean bnADSwitching = false;
	/**
	 * Makes the empty-list log appear once per run of empty results instead of on every tick.
	 */
	protected boolean bnADNoItemFound = false;
	protected Timer adFlipperTimer = new Timer();
	/**
	 * Runs on the Timer thread and is also called straight from refresh; synchronized on the task,
	 * so the two never run its body together.
	 */
	protected TimerTask adFlipperTimeTask = new TimerTask() {
		@Override
		public synchronized void run() {
			if ( (!bnADSwitching) && (!bnFreezeAD) ) {
				// Only the MTELAD image rotates here; the other branches just note readiness or do
				// nothing.
				if (vwMTelAD.getVisibility() == View.VISIBLE) {
					if ( (ISDEBUG) && (intAdStartTime == 0) ) Log.d(getClass().getName(), strADViewId + ": Size: " + getWidth() + "x" + getHeight());
					long intTimeDiff = System.currentTimeMillis() - intAdStartTime; 
					// Example: an item shown at time T with timing 5000 switches on the first tick
					// after T+5000, when the difference is 5001 or more.
					if (intCurrentAdItemTiming < intTimeDiff) {
						if (adTaker != null) {
							adTaker.getData(new BasicCallBack<List<ADBean>> () {

								@Override
								public void recivedData(List<ADBean> a) {
									adItems = a;
									if ( (adItems != null) && (adItems.size() > 0) ) {
										bnADNoItemFound = false;
										bnADSwitching = true;
										// The index is only advanced after the image is shown, so
										// a failed download retries the same item. Example: 3
										// items, index 4, picks item (4+1)%3 = 2.
										final ADBean currentItem = adItems.get((intAdIndex + 1) % adItems.size());
										currentItem.downloadBanner(rat, new BasicCallBack<Drawable> () {
											@Override
											public void onFail(Exception ex) {
												Log.e(this.getClass().getName(), strADViewId + ": MTELAD: Fail to download image", ex);
												bnADSwitching = false;
												// With switching cleared and the start time at zero,
												// the next tick retries at once.
												intAdStartTime = 0;
											}

											@Override
											public void recivedData(final Drawable a) {
												final Drawable dwImage = a;
												// The image swap and animation are posted because
												// view changes must run on the view's own thread,
												// not the Timer thread.
												_Handler.post(new Runnable() {
													@Override
													public void run() {
														intAdIndex++;
														// After the increment, index modulo size points at
														// the item just downloaded if the list did not
														// change, and logFig is called on it.
														adItems.get(intAdIndex % adItems.size()).logFig();
														if (dwImage != null) {
															((BitmapDrawable) dwImage).setAntiAlias(true);
														}
														vwMTelAD.setImageDrawable(dwImage);
														// Slides the new banner in from 100 px below its
														// place over 300 ms.
														Animation ani = new TranslateAnimation(0, 0, 100, 0);
														ani.setDuration(300);
														vwMTelAD.startAnimation(ani);
														bnADSwitching = false;
														intAdStartTime = System.currentTimeMillis();
														intCurrentAdItemTiming = currentItem.intTiming;
														if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: ADItem showed Index: " + intAdIndex + " ID: " + currentItem.strId + " for " + intCurrentAdItemTiming + " ms ");
														// Frees the banner shown before this one. Example:
														// index 5, size 3 frees item 1 while item 2 shows.
														// With a single item nothing is freed, since it is
														// still on screen.
														if (adItems.size() > 1) adItems.get((intAdIndex-1)%adItems.size()).freeMemory();
													}
												});
											}
										});
									} else {
										if (!bnADNoItemFound) {
											bnADNoItemFound = true;
											if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: No ADItem found on Timer");
										}
									}
								}

								@Override
								public void onFail(Exception ex) {
									if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: ADItem on Timer fail", ex);
								}

							});
						} else if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: Taker is missing");
					}
				} else if ( (vwADMob != null) && (vwADMob.getVisibility() == View.VISIBLE) ) {
					// The first tick with AdMob visible only flips the inited flag; later ticks do
					// nothing.
					if (!isADMobInited) {
						isADMobInited = true;
						if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": ADMob: Ready");
					} else if (isADMobInited) {
						//DO Nothing
					}
				} else if ( (vwAmaze != null) && (vwAmaze.getVisibility() == View.VISIBLE) ) {
					if (!isAmazeInited) {
						//DO Nothing
					}
				} else if ( (pixelAdControl != null) && (pixelAdControl.getVisibility() == View.VISIBLE) ) {
					
				} else if ( (doubleClickADView != null) && (doubleClickADView.getVisibility() == View.VISIBLE) ) {
					
				} else if ( (vpadnBanner != null) && (vpadnBanner.getVisibility() == View.VISIBLE) ) {
					
				} else if (ISDEBUG) Log.w(this.getClass().getName(), strADViewId + ": Unknown AD Source Selected: " + strADSource);
			}
		}
	};

	/**
	 * Both constructors share initView, so code and XML creation set up the same children.
	 */
	public ADView(Context context) {
		super(context);
		initView(context);
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Stops the timer when the view is collected; errors are ignored because nothing more can be
	 * done at that point.
	 */
	@Override
	public void finalize() {
		try {
			adFlipperTimer.cancel();
			adFlipperTimeTask.cancel();
		} catch (Exception ex) { }
	}

	/**
	 * Records the refresh time, assigns the log id only once, and fetches the running resource
	 * taker. If that fails, the error is logged and rat stays null.
	 */
	public void initView(Context context) {
		lngLastRefresh = System.currentTimeMillis();
		if (strADViewId == null) strADViewId = "ADView-" + (++intADViewSeq);
		if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": initing...");
		ctx = context;
		try {
			rat = _AbstractResourceTaker.getRunningInstance();
		} catch (Exception ex) {
			Log.e(getClass().getName(), strADViewId + ": Error while get running RAT");
		}
		// Vertical orientation makes the provider views stack when more than one is attached.
		super.setOrientation(LinearLayout.VERTICAL);
		buildLayout(context);
		if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": inited.");
	}

	public void buildLayout(Context context) {
		if (ISDEBUG) {
		}
		// The MTELAD image view is always created here, so vwMTelAD is non-null in refresh, the
		// timer task and setVisibleForADSource, which use it without null checks.
		vwMTelAD = new com.evnevo.AndroidApp.Widget.ImageView(context);
		vwMTelAD.setScaleType(ImageView.ScaleType.FIT_CENTER);
		vwMTelAD.setAdjustViewBounds(true);
		vwMTelAD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click opens the item shown now: BROWSER mode sends an ACTION_VIEW intent for
				// its URL, and any other mode opens ADActivity with the URL as the "url" extra.
				if ( (adItems != null) && (adItems.size() > 0) ) {
					if (adItems.get(intAdIndex % adItems.size()) != null) {
						ADBean adBean = adItems.get(intAdIndex % adItems.size());
						if (adBean.strUrlMode.equals("BROWSER")) {
							Uri uri = Uri.parse(adBean.strUrl);
							Intent target = new Intent(Intent.ACTION_VIEW, uri);
							ctx.startActivity(target);
						} else {
							Intent in = new Intent(view.getContext(), ADActivity.class);
							in.putExtra("url", adBean.strUrl);
							view.getContext().startActivity(in);
						}
					}
				}
			}
		});
		// Hidden until a switch to MTELAD makes it visible.
		vwMTelAD.setVisibility(View.GONE);
		addView(vwMTelAD, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The shared restore casts the stored context to Activity, so this path needs the view to
		// be built with an Activity context.
		if ( (_strSharedADS != null) && (ADSHARE) ) {
			this.adTaker = _sharedADTaker;
			strMTelADId = _strSharedMTelADId;
			strADMobId = _strSharedADMobId;
			strAmazeId = _strSharedAmazeId;
			buildLayout((Activity) ctx, _strSharedADS);
		}
	}

	/**
	 * Removes every child and attaches only the chosen provider's view; the others stay in their
	 * fields for reuse. It does not set strADSource, which switchADSource records after it
	 * returns.
	 */
	public void buildLayout(final Activity activiy,String strADSource) {
		if (ISDEBUG) Log.i(getClass().getName(), strADViewId + ": switching ADSource: " + strADSource);

		//Clean View
		removeAllViews();
		// NOAD hides every provider and attaches nothing.
		if (strADSource.equals("NOAD")) {
			setVisibleForADSource(strADSource);
		} else if (strADSource.equals("MTELAD")) {
			setVisibleForADSource(strADSource);
			addView(vwMTelAD, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if ( (strADSource.equals("ADMOB")) || (strADSource.equals("ADMOBMED")) ) {
			setVisibleForADSource(strADSource);
			// The AdMob view is created and sent a request only once; later switches re-attach it
			// without a new request.
			if (vwADMob == null) {
				if (ISDEBUG) Log.i(this.getClass().getName(), strADViewId + ": Loading ADMob ADView, id: " + strADMobId);
				vwADMob = new AdView(activiy);
				vwADMob.setAdUnitId(strADMobId); 
				vwADMob.setAdSize(AdSize.SMART_BANNER);
				vwADMob.setAdListener(new AdListener(){
					@Override
					public void onAdLoaded() {
						isADMobInited = true;
						if (!isADMobInited) if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": ADMod inited, AD got");
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {

						if (ISDEBUG) Log.e(this.getClass().getName(), "ADMod failed: " + errorCode);
					}
				});
				addView(vwADMob, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				// The first request goes out only after the view has been attached to this layout.
				vwADMob.loadAd(new AdRequest.Builder().build());
			} else {
				addView(vwADMob);
			}
		} else if (strADSource.equals("HOTMOB")) {
			Log.d(this.getClass().getName(), "ADView build for HOTMOB");
			setVisibleForADSource(strADSource);
			if (vwHotmob == null) {
				// This local ctx hides the field; it only supplies the screen width in pixels used
				// for the banner width.
				Context ctx = activiy.getApplicationContext();
				
				int width = ctx.getResources().getDisplayMetrics().widthPixels;
				// The Hotmob banner takes rat's application name and version, joined as
				// name_version.
				vwHotmob = new HotmobInAppBanner(activiy,
								new Handler(),
	                            width,
	                            rat.getApplicationName() + "_" + rat.getApplicationVersion(),
								strHotmobAdCode,
			                    HotmobInAppBanner.FADE_OUT_DIRECTION.OUT_TO_TOP);
				                                    
				
				addView(vwHotmob, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				addView(vwHotmob);
			}
		} else if (strADSource.equals("AMAZE")) {
			setVisibleForADSource(strADSource);
			// Amaze is rebuilt when stopAD or destroy has torn down the previous banner, not only
			// when none exists.
			if ( (vwAmaze == null) || (isAmazeBannerDestory) ) {
				if (ISDEBUG) Log.i(this.getClass().getName(), strADViewId + ": Loading Amaze AdView, ID: " + strAmazeId);
				AmazeAd.setAmazePID(strAmazeId);
				AmazeAd amazeAdViewXML = AmazeExtend.getAmazeInstance(activiy, strAmazeId);
				// In a list, the banner spans the screen width, and each size change sets its
				// layout height before passing the change to the listener from setBannerInList.
				if (bnInList) {
					vwAmaze = AmazeAd.getInstance(getContext()).commitListAd("L", rat.getScreenWidth(), new ABNPView.OnBannerSizeChangeListener() {

						@Override
						public void onSizeChange(int height, ABNPView abnpView) {
							abnpView.getLayoutParams().height = height;

							if (onBannerSizeChangeListener != null) {
								onBannerSizeChangeListener.onSizeChange(height, abnpView);
							}
						}

					});
					addView(vwAmaze);
				} else {
					vwAmaze = amazeAdViewXML.commitABNPBanner("A");
					amazeAdViewXML.commitABNPBanner("A", vwAmaze, false);
					LayoutParams lpamaze = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					int sw = rat.getScreenWidth();
					// Scales a 320x50 banner to the screen width. Example: width 1080 gives ratio
					// 3.375, height 168.75, and a layout of 1080x168.
					float ratio = ((float) sw) / 320;
					float fh = (float) (50 * ratio); 
					lpamaze = new LinearLayout.LayoutParams(sw, (int) fh);
					lpamaze.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": " + sw + ", " + fh + ", " + ratio);
					addView(vwAmaze, lpamaze);
				}
				isAmazeBannerDestory = false;
			} else {
				addView(vwAmaze);
			}
		} else if (strADSource.equals("PIXELAD")) {
			setVisibleForADSource(strADSource);
			// Created once and marked inited, so startAD will not apply the SID again.
			if (pixelAdControl == null) {
				isPixelAdControlInited = true;
				pixelAdControl = new AdControl(activiy);
				pixelAdControl.setVisibility(View.VISIBLE);
				
				pixelAdControl.setSID(strPixelAdControlId);
				addView(pixelAdControl, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			} else {
				addView(pixelAdControl);
			}
		} else if (strADSource.equals("VPON")) {
			setVisibleForADSource(strADSource);
			// destroy sets the banner to null, so this branch builds a new one after it.
			if ( (vpadnBanner == null) || (isVponBannerDestory) ) {
				vpadnBanner = new VpadnBanner(activiy, strVponId, VpadnAdSize.SMART_BANNER, "TW");
				isVponBannerDestory = false;
				VpadnAdRequest adRequest = new VpadnAdRequest();
				// The request asks the banner to refresh itself; refresh sends a similar request
				// again.
				adRequest.setEnableAutoRefresh(true);
				addView(vpadnBanner, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				vpadnBanner.loadAd(adRequest);
			} else {
				addView(vpadnBanner);
			}
		} else if (strADSource.equals("DOUBLECLICK")) {
			setVisibleForADSource(strADSource);
			if ( (doubleClickADView == null) || (isDoubleClickDestory) ) {
				doubleClickADView = new PublisherAdView(activiy);
				doubleClickADView.setAdUnitId(strDoubleClickId);
				

				// In a list, the request offers a fixed set of sizes; with settings, a 13th size
				// comes from their width and height, and optInt gives 0 for a missing key.
				if (bnInList) {
					AdSize[] sizes = null;
					if (settings == null) {
						sizes = new AdSize[12];
				        sizes[0] = AdSize.SMART_BANNER;
				        sizes[1] = new AdSize(250, 250);		    
				        sizes[2] = new AdSize(320, 50);
				        sizes[3] = new AdSize(360, 50);
				        sizes[4] = new AdSize(480, 32);
				        sizes[5] = new AdSize(533, 32);
				        sizes[6] = new AdSize(768, 90);
				        sizes[7] = new AdSize(1024, 90);
				        sizes[8] = new AdSize(800, 90);
				        sizes[9] = new AdSize(1280, 90);
				        sizes[10] = new AdSize(600, 90);
				        sizes[11] = new AdSize(1024, 50);
					} else {
						sizes = new AdSize[13];
						sizes[0] = AdSize.SMART_BANNER;
				        sizes[1] = new AdSize(250, 250);		    
				        sizes[2] = new AdSize(320, 50);
				        sizes[3] = new AdSize(360, 50);
				        sizes[4] = new AdSize(480, 32);
				        sizes[5] = new AdSize(533, 32);
				        sizes[6] = new AdSize(768, 90);
				        sizes[7] = new AdSize(1024, 90);
				        sizes[8] = new AdSize(800, 90);
				        sizes[9] = new AdSize(1280, 90);
				        sizes[10] = new AdSize(600, 90);
				        sizes[11] = new AdSize(1024, 50);
				        sizes[12] = new AdSize(settings.optInt("width"), settings.optInt("height"));
					}
			        
					
					doubleClickADView.setAdSizes(sizes);
				} else {
					// Outside a list, only the standard BANNER size is requested.
					doubleClickADView.setAdSizes(AdSize.BANNER);
				}
				
				doubleClickADView.setAdListener(new AdListener(){
					@Override
					public void onAdLoaded() {
						if (!isDoubleClickInited) if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": DoubleClick inited, AD got");
						isDoubleClickInited = true;
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (ISDEBUG) Log.e(this.getClass().getName(), "DoubleClick failed: " + errorCode + ": " + getADModErrorReason(errorCode));
					}
				});
				// Full width and wrapped height, centered, so a smaller returned creative sits in
				// the middle.
				LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				addView(doubleClickADView, lp);
				PublisherAdRequest adResquest = new PublisherAdRequest.Builder().build();
				doubleClickADView.loadAd(adResquest);
			} else {
				addView(doubleClickADView);
			}
			Log.d(this.getClass().getName(), "doubleClickADView VISIBLE: " + (doubleClickADView.getVisibility() == View.VISIBLE));
		}
	}

	/**
	 * A drawing exception is logged in debug builds and does not propagate.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception ex) {
			if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": onDraw error", ex);
		}
	}

	/**
	 * Schedules the timer only once, guarded by bnADStarted, because java.util.Timer throws if the
	 * same task is scheduled twice.
	 */
	public void startAD() {
		if (ISDEBUG) if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": startAD");
		// stopAD destroys the Amaze banner, so it is rebuilt here when AMAZE is this view's source.
		if ( (vwAmaze != null) && (strADSource != null) && (strADSource.equals("AMAZE")) && (isAmazeBannerDestory) ) {
			// Rebuilding uses the stored context as an Activity.
			buildLayout((Activity) ctx, strADSource);
		}
		if (!bnADStarted) {
			if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": Setting Timer");
			adFlipperTimer.scheduleAtFixedRate(adFlipperTimeTask, ADTIMER_PERIOD, ADTIMER_PERIOD);
			bnADStarted = true;
		}
		// Applies the PixelAd SID only when it was not yet applied; buildLayout marks a new
		// control as inited when it creates it.
		if ( (pixelAdControl != null) && (pixelAdControl.getVisibility() == View.VISIBLE) && (!isPixelAdControlInited) ) {
			isPixelAdControlInited = true;
			pixelAdControl.setSID(strPixelAdControlId);
		}
	}
	
	public void refresh() {
		if (System.currentTimeMillis() - lngLastRefresh <= 2000) { 
		}
		// Acts only on the first visible provider, checked in this order; invisible or missing
		// views are skipped.
		if (vwMTelAD.getVisibility() == View.VISIBLE) {
			// Zeroing the start time makes the task's timing check pass, and running its body on a
			// new thread keeps the taker call off the caller's thread.
			intAdStartTime = 0L;
			new Thread() {
				@Override
				public void run() {
			        adFlipperTimeTask.run();
				}
			}.start();
		} else if ( (vwADMob != null) && (vwADMob.getVisibility() == View.VISIBLE) ) {
			if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": ADMob: AD Refresh");
			vwADMob.loadAd(new AdRequest.Builder().build());
		} else if ( (doubleClickADView != null) && (doubleClickADView.getVisibility() == View.VISIBLE) ) {
			if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": DoubleClick: AD Refresh");
			doubleClickADView.loadAd(new PublisherAdRequest.Builder().build());
		} else if ( (vwAmaze != null) && (vwAmaze.getVisibility() == View.VISIBLE) && (!bnInList) ) {
			vwAmaze.reloadBanner();
		} else if ( (vwHotmob != null) && (vwHotmob.getVisibility() == View.VISIBLE) ) {
			vwHotmob.manualRefresh(strHotmobAdCode);
		} else if ( (vwAmaze != null) && (vwAmaze.getVisibility() == View.VISIBLE) && (bnInList) ) {
			vwAmaze.reloadBanner();
		} else if ( (pixelAdControl != null) && (pixelAdControl.getVisibility() == View.VISIBLE) ) {
			pixelAdControl.setSID(strPixelAdControlId);
		} else if ( (vpadnBanner != null) && (vpadnBanner.getVisibility() == View.VISIBLE) ) {
			VpadnAdRequest adRequest = new VpadnAdRequest();
			adRequest.setEnableAutoRefresh(true);
			vpadnBanner.loadAd(adRequest);
		}
		// Stamped after every call, whichever branch ran.
		lngLastRefresh = System.currentTimeMillis();
	}

	/**
	 * Only AdMob and DoubleClick views receive resume and pause; the other providers are left as
	 * they are.
	 */
	public void resumeAD() {
		if (ISDEBUG) if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": resumeAD...");
		if (vwADMob != null) vwADMob.resume();
		if (doubleClickADView != null) doubleClickADView.resume();
	}

	public void pauseAD() {
		if (ISDEBUG) if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": pauseAD...");
		if (vwADMob != null) vwADMob.pause();
		if (doubleClickADView != null) doubleClickADView.pause();
	}

	/**
	 * Tears down only the Amaze banner and marks it destroyed, so startAD or the next AMAZE build
	 * makes a new one; the timer keeps running.
	 */
	public void stopAD() {
		if (ISDEBUG) if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": stopAD...");
		if ( (vwAmaze != null) && (!isAmazeBannerDestory) ) {
			vwAmaze.setVisibility(View.GONE);
			vwAmaze.destoryBanner();
			isAmazeBannerDestory = true;
		}
	}

	/**
	 * Releases every provider view. Vpon, DoubleClick and PixelAd are set to null, so later builds
	 * create new ones. The Timer is then cancelled, and java.util.Timer rejects any later
	 * scheduling.
	 */
	public void destroy() {
		if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": Destroying...");
		if (vwADMob != null) {
			if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": Destroying ADMob");
			vwADMob.destroy();
			if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": Destroyed ADMob");
		}
		if (vwAmaze != null) {
			if (!isAmazeBannerDestory) {
				vwAmaze.setVisibility(View.GONE);
				vwAmaze.destoryBanner();
				isAmazeBannerDestory = true;
			}
		}
		if (vpadnBanner != null) {
			vpadnBanner.destroy();
			vpadnBanner = null;
			isVponBannerDestory = true;
		}
		if (doubleClickADView != null) {
			doubleClickADView.destroy();
			doubleClickADView = null;
			isDoubleClickDestory = true;
		}
		if (pixelAdControl != null) {
			pixelAdControl.setVisibility(View.GONE);
			pixelAdControl = null;
		}
		try {
			adFlipperTimeTask.cancel();
		} catch (Exception ex) {
			if (ISDEBUG) Log.e(getClass().getName(), strADViewId + ": Error while destroying timer", ex);
		}
		try {
			adFlipperTimer.cancel();
			adFlipperTimer.purge();
		} catch (Exception ex) {
			if (ISDEBUG) Log.e(getClass().getName(), strADViewId + ": Error while destroying timer", ex);
		}
		if (ISDEBUG) Log.d(getClass().getName(), strADViewId + ": Destroyed");
		this.removeAllViews();
	}

	/**
	 * Also becomes the static shared taker, which new instances pick up when shared restore is
	 * active.
	 */
	public void setADTaker(ADTaker adTaker) {
		this.adTaker = adTaker;
		_sharedADTaker = adTaker;
	}

	public ADTaker getADTaker() {
		return adTaker;
	}

	public String getADSource() {
		return strADSource;
	}

	/**
	 * Returns false and changes nothing for a null or unknown source. Otherwise it records a
	 * non-null id, parses the settings (invalid JSON becomes null), rebuilds the layout and
	 * records the source.
	 */
	public boolean switchADSource(Activity activiy, String strADSource, String strADId, String settings) {
		boolean isSwitched = false;
		if (strADSource != null) {
			if ( (strADSource.equals("MTELAD")) || (strADSource.equals("ADMOB")) || (strADSource.equals("ADMOBMED")) || 
				 (strADSource.equals("AMAZE")) || 
				 (strADSource.equals("HOTMOB")) || (strADSource.equals("PIXELAD")) || (strADSource.equals("VPON")) || 
				 (strADSource.equals("DOUBLECLICK")) ||
				 (strADSource.equals("NOAD"))
			) {
				if (strADId != null) {
					if (strADSource.equals("MTELAD")) {
						setMTelADId(strADId);
					} else if ( (strADSource.equals("ADMOB")) || (strADSource.equals("ADMOBMED")) ) {
						setADMobId(strADId);
					} else if (strADSource.equals("AMAZE")) {
						setAmazeId(strADId);
					} else if (strADSource.equals("HOTMOB")) {
						setHotmodId(strADId);
					} else if (strADSource.equals("PIXELAD")) {
						setPixelId(strADId);
					} else if (strADSource.equals("VPON")) {
						setVponId(strADId);
					} else if (strADSource.equals("DOUBLECLICK")) {
						setDoubleClickId(strADId);
					}
				}
				if (settings == null) {
					this.settings = null;
				} else {
					try {
						this.settings = new JSONObject(settings);
					} catch (JSONException ex) {
						this.settings = null;
					}
				}
				buildLayout(activiy, strADSource);
				this.strADSource = strADSource;
				_strSharedADS = strADSource;
				isSwitched = true;
			}
		}
		return isSwitched;
	}

	protected void setMTelADId(String strId) {
		// The MTELAD id is replaced whenever it differs; the other setters below keep the first id
		// they get.
		if ( (strMTelADId == null) || (!strMTelADId.equals(strId)) ) {
			strMTelADId = strId;
			_strSharedMTelADId = strId;
		}
	}

	protected void setADMobId(String strId) {
		// Example: setADMobId("x") then setADMobId("y") keeps "x"; the view is built once anyway.
		if (strADMobId == null) {
			strADMobId = strId;
			_strSharedADMobId = strId;
		}
	}

	protected void setAmazeId(String strId) {
		if (strAmazeId == null) {
			strAmazeId = strId;
			_strSharedAmazeId = strId;
		}
	}
	
	protected void setHotmodId(String strId) {
		if (strHotmobAdCode == null) {
			strHotmobAdCode = strId;
			_strShareHotmodAdCode = strId;
		}
	}
	
	protected void setVponId(String strId) {
		if (strVponId == null) {
			strVponId = strId;
			_strShareVponId = strId;
		}
	}

	protected void setPixelId(String strId) {
		if (strPixelAdControlId == null) {
			strPixelAdControlId = strId;
			_strSharePixelAdCode = strId;
		}
	}

	protected void setDoubleClickId(String strId) {
		if (strDoubleClickId == null) {
			strDoubleClickId = strId;
			_strShareDoubleClickId = strId;
		}
	}

	/**
	 * Must come before the switch that creates the Amaze or DoubleClick view, since the flag is
	 * only read at creation.
	 */
	public void setBannerInList(boolean inlist, ABNPView.OnBannerSizeChangeListener onBannerSizeChangeListener) {
		bnInList = inlist;
		this.onBannerSizeChangeListener = onBannerSizeChangeListener;
	}
	
	/**
	 * NOAD hides every existing view; any other source shows only its own view. Destroyed Amaze,
	 * Vpon and DoubleClick views are skipped.
	 */
	private void setVisibleForADSource(String strADSource) {
		if (strADSource.equals("NOAD")) {
			if (vwMTelAD != null) vwMTelAD.setVisibility(View.GONE);
			if (vwADMob != null) vwADMob.setVisibility(View.GONE);
			if (vwAmaze != null) vwAmaze.setVisibility(View.GONE);
			if (vwHotmob != null) vwHotmob.setVisibility(View.GONE);
			if (pixelAdControl != null) pixelAdControl.setVisibility(View.GONE);
			if (vpadnBanner != null) vpadnBanner.setVisibility(View.GONE);
			if (doubleClickADView != null) doubleClickADView.setVisibility(View.GONE);
		} else {
			// No null check is needed, since buildLayout(Context) always creates this view.
			vwMTelAD.setVisibility(strADSource.equals("MTELAD") ? View.VISIBLE : View.GONE);
			if (vwADMob != null) vwADMob.setVisibility((strADSource.equals("ADMOB") || strADSource.equals("ADMOBMED")) ? View.VISIBLE : View.GONE);
			if ( (vwAmaze != null) && (!isAmazeBannerDestory) ) vwAmaze.setVisibility(strADSource.equals("AMAZE") ? View.VISIBLE : View.GONE);
			if ( (vwHotmob != null) ) vwHotmob.setVisibility(strADSource.equals("HOTMOB") ? View.VISIBLE : View.GONE);
			if ( (pixelAdControl != null) ) pixelAdControl.setVisibility(strADSource.equals("PIXELAD") ? View.VISIBLE : View.GONE);
			if ( (vpadnBanner != null) && (!isVponBannerDestory) ) vpadnBanner.setVisibility(strADSource.equals("VPON") ? View.VISIBLE : View.GONE);
			if ( (doubleClickADView != null) && (!isDoubleClickDestory) ) doubleClickADView.setVisibility(strADSource.equals("DOUBLECLICK") ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Set by setBannerInList and called from the Amaze list banner's size callback.
	 */
	private ABNPView.OnBannerSizeChangeListener onBannerSizeChangeListener;
	/**
	 * Turns an AdRequest error code into a short text for the DoubleClick failure log; other codes
	 * leave the reason blank.
	 */
	private String getADModErrorReason(int errorCode) {
		String errorReason = "";
		switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
		}		       
		return errorReason;
	}

}
