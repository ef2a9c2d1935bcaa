/*
 * Shows one news item or column with its photo, source, linked text and like counter, and lets a
 * logged-in user like it. onCreate reads a news id from the intent and builds the views. initData
 * then starts two loads: the news bean, taken from a serialized extra or fetched by id, and the
 * like info for that id. Each load marks its slot in isCalling and isCalled and calls
 * checkCompleted, which renders only after both slots are done. A like updates the screen and the
 * shared user-liked map at once and is rolled back if the server call fails. Coming back from
 * login refetches only the like info.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.NewsBean;
import com.evnevo.soccerexpressapps.beans.NewsList;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoBean;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoResponse;
import com.evnevo.soccerexpressapps.sepp.bean.NewsListResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends _AbstractADSlideMenuActivity {

	/**
	 * Intent extra key for the long news id, read in onCreate with -1 as the default.
	 */
	public static final String EXTRA_NEWSID = "EXTRA_NEWSID";
	/**
	 * Intent extra key for a serialized NewsBean; when present, it is used instead of fetching by
	 * id.
	 */
	public static final String NEWS_KEY = "newskey";
	SimpleDateFormat sdf;
	public ImageView ivSource;
	public TextView tvSourceTitle;
	Animation aniZoomInAndOut;
	View btnBack;
	TextView tvTitleBar, tvNewsTitle, tvPublishTime, tvLike, tvCommentCounter,
			tvWriteComment;
	LinkEnabledTextView tvContent;
	ImageView ivNewsPhoto;
	ProgressBar pbLoading;
	ImageView ivLike;
	NewsBean mNewsBean;
	NewsListResponse newsListResponse;
	AQuery mAQuery;

	LikeInfoResponse likeInfoResp;
	/**
	 * Slot 0 tracks the news detail load and slot 1 the like info load; isCalled is set when a
	 * load finishes, whether it succeeded or failed.
	 */
	boolean[] isCalling = { false, false };
	boolean[] isCalled = { false, false };
	/**
	 * -1 means no id was given; initData fetches by id only when this is positive.
	 */
	Long lngNewsId = -1L;
	/**
	 * Like info keyed by the news id as a decimal string, filled from the server response and then
	 * from the user's local likes; it is kept across renders, so older entries stay unless
	 * overwritten.
	 */
	Map<String, LikeInfoBean> mpNewsLikeInfo = new HashMap<String, LikeInfoBean>();

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// 2400 is the request code passed to the login screen below. Slot 0 is still done, so
		// checkCompleted re-renders as soon as the new like info arrives.
		if (requestCode == 2400 && resultCode == 200) {
			getLikeInfo();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("News Detail Page");

		// Without extras, lngNewsId keeps -1.
		if (this.getIntent().getExtras() != null) {
			lngNewsId = this.getIntent().getExtras().getLong(EXTRA_NEWSID, -1L);
		}
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self,
				R.anim.zoomin_out);
		// The layout must exist first because the render step in checkCompleted writes to these
		// view fields.
		buildLayout();
		initData();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_newsdetail);
		btnBack = findViewById(R.id.btnBack);
		tvTitleBar = (TextView) findViewById(R.id.tvNewsTitleBar);
		ivNewsPhoto = (ImageView) findViewById(R.id.ivNewsPhoto);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
		ivLike = (ImageView) findViewById(R.id.ivLike);
		tvPublishTime = (TextView) findViewById(R.id.tvPassTime);
		tvLike = (TextView) findViewById(R.id.tvLikeCounter);
		tvCommentCounter = (TextView) findViewById(R.id.tvCommentCounter);
		tvContent = (LinkEnabledTextView) findViewById(R.id.tvNewsContent);
		tvWriteComment = (TextView) findViewById(R.id.btnWriteComment);
		tvSourceTitle = (TextView) findViewById(R.id.tvSourceTitle);
		ivSource = (ImageView) findViewById(R.id.ivSource);
		mAQuery = new AQuery(this);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

	}

	private void initData() {
		// The dialog stays up until checkCompleted's render dismisses it, or shows the no-data
		// dialog.
		this.showLoading(this.getResources().getString(R.string.loading_win_title), this.getResources().getString(R.string.loading_msg_downloadserver), null);
		// A bean in the intent wins: its id replaces the extra's id, and slot 0 is marked done
		// without a network call.
		if (getIntent().getSerializableExtra(NEWS_KEY) != null) {
			mNewsBean = (NewsBean) getIntent().getSerializableExtra(NEWS_KEY);
			lngNewsId = mNewsBean.intNewsId;
			isCalling[0] = false;
			isCalled[0] = true;
			checkCompleted();
		} else if (lngNewsId > 0) {
			// Slot 0 takes getData's return value and is cleared in either callback.
			isCalling[0] = this.rat.getNewsDetailTaker().getData(lngNewsId, new BasicCallBack<NewsList>() {

				@Override
				public void recivedData(final NewsList newsList) {
					// An empty list leaves mNewsBean unset, so checkCompleted shows the no-data
					// dialog.
					if (newsList.size() > 0) {
						mNewsBean = newsList.get(0);
					}
					isCalling[0] = false;
					isCalled[0] = true;
					checkCompleted();
				}

				@Override
				public void onFail(final Exception ex) {
					// A failed fetch is treated the same as no data.
					mNewsBean = null;
					isCalling[0] = false;
					isCalled[0] = true;
					checkCompleted();
				}
			});
		} else if (getIntent().getSerializableExtra(NEWS_KEY) == null) {
			// finish only closes the activity later; the like request below is still made, with id
			// -1.
			finish();
		}

		// The like API takes an array of string ids; only this id is sent, e.g. 1234L becomes
		// "1234".
		String[] strNewsId = new String[] { "" + lngNewsId };
		isCalling[1] = true;
		try {

			this.rat.getPassport().getLikeByNewsIDs(strNewsId,
					new BasicCallBack<LikeInfoResponse>() {

						@Override
						public void recivedData(final LikeInfoResponse result) {
							if (ResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(), "got likeinfo");
							}
							likeInfoResp = result;
							isCalling[1] = false;
							isCalled[1] = true;
							checkCompleted();
						}

						@Override
						public void onFail(final Exception ex) {
							if (ResourceTaker.ISDEBUG) {
								Log.e(this.getClass().getName(),
										"fail to get likeinfo", ex);
							}
							likeInfoResp = null;
							isCalling[1] = false;
							isCalled[1] = true;
							checkCompleted();
						}
					});

		} catch (Exception ex) {
			if (ResourceTaker.ISDEBUG) {
				Log.e(this.getClass().getName(), "fail on getLikeByNewsIDs", ex);
			}
			likeInfoResp = null;
			isCalling[1] = false;
			isCalled[1] = true;
			checkCompleted();
		}

	}

	/**
	 * Runs after login. It resets slot 1 so checkCompleted waits for the fresh result, while slot
	 * 0 keeps its finished state and the existing bean.
	 */
	private void getLikeInfo() {
		this.showLoading(this.getResources().getString(R.string.loading_win_title), this.getResources().getString(R.string.loading_msg_downloadserver), null);
		isCalling[1] = isCalled[1] = false;
		String[] strNewsId = new String[] { "" + lngNewsId };
		isCalling[1] = true;
		try {

			this.rat.getPassport().getLikeByNewsIDs(strNewsId,
					new BasicCallBack<LikeInfoResponse>() {

						@Override
						public void recivedData(final LikeInfoResponse result) {
							if (ResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(), "got likeinfo");
							}
							likeInfoResp = result;
							isCalling[1] = false;
							isCalled[1] = true;
							checkCompleted();
						}

						@Override
						public void onFail(final Exception ex) {
							if (ResourceTaker.ISDEBUG) {
								Log.e(this.getClass().getName(),
										"fail to get likeinfo", ex);
							}
							likeInfoResp = null;
							isCalling[1] = false;
							isCalled[1] = true;
							checkCompleted();
						}
					});

		} catch (Exception ex) {
			if (ResourceTaker.ISDEBUG) {
				Log.e(this.getClass().getName(), "fail on getLikeByNewsIDs", ex);
			}
			likeInfoResp = null;
			isCalling[1] = false;
			isCalled[1] = true;
			checkCompleted();
		}
	}

	/**
	 * Called from every load callback; nothing happens until both slots are finished. The whole
	 * render is posted to _Handler and rebuilds every view, so it is safe to repeat after login.
	 */
	private void checkCompleted() {
		if (isCalled[0] && isCalled[1]) {

			_Handler.post(new Runnable() {

				@Override
				public void run() {
					if (mNewsBean != null) {
						sdf = new SimpleDateFormat(
								getString(R.string.str_dateformat),
								rat.getCurrentLocale());
						// Columns get no header photo. News gets a photo sized to the screen.
						// Other source types leave the title bar and photo as they are.
						if ("columns".equals(mNewsBean.source_type)) {
							tvTitleBar
									.setText(getString(R.string.article_title));
							ivNewsPhoto.setVisibility(View.GONE);
							pbLoading.setVisibility(View.GONE);
						} else if ("news".equals(mNewsBean.source_type)) {
							tvTitleBar.setText(getString(R.string.news_title));

							// The photo fills the screen width at a 1.6:1 ratio, e.g. a 720 px
							// width gives a height of (int)(720 / 1.6f) = 450.
							int sw = rat.getScreenWidth();
							int imageHeight = (int) ((sw) / 1.6f);
							ViewGroup.LayoutParams lp = ivNewsPhoto.getLayoutParams();
							lp.height = imageHeight;
							lp.width = sw;
							ivNewsPhoto.setLayoutParams(lp);
							if (mNewsBean.lstPhotos != null && mNewsBean.lstPhotos.size() > 0) {
								ivNewsPhoto.setVisibility(View.VISIBLE);
								// Only the first photo is loaded, with memory and file caching;
								// AQuery shows pbLoading during the load, and the callback puts
								// the bitmap on the view.
								mAQuery.id(ivNewsPhoto).progress(R.id.pbLoading)
								.image(mNewsBean.lstPhotos.get(0), true, true, 0, 0,
										new BitmapAjaxCallback() {

											@Override
											public void callback(final String url,
													final ImageView iv, final Bitmap bm,
													final AjaxStatus status) {
												iv.setImageBitmap(bm);

											}
										});
							} else {
								ivNewsPhoto.setVisibility(View.GONE);
								pbLoading.setVisibility(View.GONE);
							}
						}
						tvNewsTitle.setText(mNewsBean.strTitle);
						tvPublishTime.setText(sdf.format(mNewsBean
								.publish_time));
						// Text taken from the bean; replaced below when like info exists for this
						// id.
						tvLike.setText(mNewsBean.lickarticle);
						tvCommentCounter.setText(mNewsBean.commentarticle);

						tvCommentCounter
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
									}
								});
						tvSourceTitle.setText(mNewsBean.source_name);
						String strSourceIconUrl = mNewsBean.source_icon;
						// Source icon loaded with memory and file caching.
						mAQuery.id(ivSource).image(strSourceIconUrl, true,
								true, 0, 0, null, 0, Float.MAX_VALUE);

						// Links are collected from the content, and a link movement method is
						// installed only when links are clickable and none is set yet, so taps on
						// links work.
						tvContent.gatherLinksForText(mNewsBean.strContent);
						MovementMethod m = tvContent.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))
								&& tvContent.getLinksClickable()) {
							tvContent.setMovementMethod(LinkMovementMethod
									.getInstance());
						}

						// Server entries go in first.
						if (likeInfoResp != null
								&& likeInfoResp.likeitems != null) {
							ArrayList<LikeInfoBean> likeitems = likeInfoResp
									.likeitems;
							if (likeitems != null && likeitems.size() > 0) {
								for (LikeInfoBean b : likeitems) {
									String strID = "" + b.newsId;
									mpNewsLikeInfo.put(strID, b);
								}
							}
						}
						final String strNewsId = "" + lngNewsId;

						// likes the user made locally override the server's info
						Map<String, LikeInfoBean> mpUserLikedInfoMap = rat.getUserLikedInfoMap();
						// Applied after the server entries so local likes replace any server entry
						// with the same id.
						mpNewsLikeInfo.putAll(mpUserLikedInfoMap);

						final LikeInfoBean likeInfo = mpNewsLikeInfo
								.get(strNewsId);
						// Reset to off first because a repeat render may find the news no longer
						// liked.
						ivLike.setImageResource(R.drawable.like_button_off_right);

						// A local like copies the server's totalLikes without the user's own like,
						// so one is added when the user map holds this id: 5 from the server shows
						// as 6. A count of zero or less hides the counter.
						if (likeInfo != null) {
							int likeCount = likeInfo.totalLikes;
							if (mpUserLikedInfoMap.get(strNewsId) != null) {
								++likeCount;
							}
							if (likeCount <= 0) {
								tvLike.setVisibility(View.INVISIBLE);
							} else {
								tvLike.setVisibility(View.VISIBLE);
								tvLike.setText("" + likeCount);
							}
							if (likeInfo.isLiked) {
								ivLike.setImageResource(R.drawable.like_button_on_right);
							}
						}

						ivLike.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {

								// A user who is not logged in goes to login with request code
								// 2400, which onActivityResult handles.
								if (rat.getPassport().isMPassportLogin()) {
									// Captured before the optimistic update so a failure can put
									// it back.
									final LikeInfoBean original = mpNewsLikeInfo
											.get(strNewsId);
									// Liking is allowed only when there is no entry or it is not
									// liked yet; there is no unlike, so a second tap does nothing.
									boolean allowToLike = original != null
											&& original.isLiked ? false : true;
									if (allowToLike) {
										FlurryAgent.logEvent("Action-Like News");
										// The screen update is posted, and likeNews is called
										// right after without waiting for it.
										_Handler.post(new Runnable() {

											@Override
											public void run() {
												LikeInfoBean likebean = mpNewsLikeInfo
														.get(strNewsId);
												// A copy marked as liked leaves the original entry
												// untouched for rollback; with no entry, the counts
												// start at 0.
												LikeInfoBean dump = new LikeInfoBean();
												if (likebean != null) {
													dump.isFriendList = likebean.isFriendList;
													dump.isLiked = true;
													dump.newsId = likebean.newsId;
													dump.totalLikes = likebean.totalLikes;
													dump.totalUsers = likebean.totalUsers;
													dump.users = likebean.users;
												} else {
													dump.isLiked = true;
													dump.newsId = new Integer(
															strNewsId);
													dump.totalLikes = 0;
													dump.totalUsers = 0;
												}

												rat.putUserLikedInfoBean(
														strNewsId, dump);

												mpNewsLikeInfo.put(strNewsId,
														dump);

												v.clearAnimation();
												if (aniZoomInAndOut != null) {

													v.startAnimation(aniZoomInAndOut);
												}

												LikeInfoBean newBean = mpNewsLikeInfo
														.get(strNewsId);
												ivLike.setImageResource(R.drawable.like_button_on_right);
												// Shows totalLikes plus one, the same rule the
												// render uses for local likes.
												int likeCount = newBean.totalLikes + 1;
												if (likeCount <= 0) {
													tvLike.setVisibility(View.INVISIBLE);
												} else {
													tvLike.setVisibility(View.VISIBLE);
													tvLike.setText("" + likeCount);
												}
											}
										});
										rat.getPassport().likeNews(
												strNewsId,
												new BasicCallBack<Boolean>() {

													@Override
													public void recivedData(
															final Boolean result) {
														// A null or false result is treated as a failure.
														if (result != null
																&& result) {
														} else {
															onFail(null);
														}
													}

													@Override
													public void onFail(
															final Exception ex) {
														// revert the optimistic like shown on screen and stored
														_Handler.post(new Runnable() {

															@Override
															public void run() {
																// Reads the optimistic copy before restoring; its
																// totalLikes equals the server count, so a 6 shown
																// after the tap goes back to 5.
																LikeInfoBean newBean = mpNewsLikeInfo
																		.get(strNewsId);
																ivLike.setImageResource(R.drawable.like_button_off_right);
																int likeCount = newBean.totalLikes;
																// Dropping the entry from the shared user-liked map
																// stops later renders from adding the extra like.
																rat.getUserLikedInfoMap().remove(strNewsId);
																if (original != null) {
																	mpNewsLikeInfo.put(strNewsId, original);
																} else {
																	mpNewsLikeInfo.remove(strNewsId);
																}
																if (likeCount <= 0) {
																	tvLike.setVisibility(View.INVISIBLE);
																} else {
																	tvLike.setVisibility(View.VISIBLE);
																	tvLike.setText(""
																			+ likeCount);
																}
																tvLike.setText(""
																		+ likeCount);
															}
														});
													}
												});
									}
								} else {
									ResourceTaker.gotoFBLoginActivity(_self,
											2400, false);
								}

							}
						});
						// Dismissed only after every view and listener is set up.
						NewsDetailActivity.this.dismissLoading();
					} else {
						// Missing bean: a dialog that cannot be cancelled, whose only button
						// closes the activity.
						NewsDetailActivity.this.dismissLoading();
						AlertDialog.Builder ab = new AlertDialog.Builder(_self);
						ab.setMessage(getResources().getString(
								R.string.nodata_news));
						ab.setCancelable(false);
						ab.setPositiveButton(getResources().getString(
								R.string.btnConfirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										finish();
									}
								});
						ab.show();
					}
				};
			});
		}
	}
}
