/*
 * Shows one news item and its comments in a single list, with a like button and a banner ad.
 * onCreate reads the page number, news bean and like map from the arguments, and onCreateView
 * builds the adapter and then requests the first page of comments and the ad data. The adapter
 * draws the news detail at position 0 and one comment per row after it. A like updates the display
 * and the stored likes first, then sends the request, and restores the old state if it fails. The
 * ad is set up through two requests, and initAD runs only after both have finished.
 */
package com.evnevo.soccerexpressapps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoBean;
import com.evnevo.soccerexpressapps.sepp.bean.NewsBean;
import com.evnevo.soccerexpressapps.sepp.bean.NewsListResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchNewsDetailFragment extends _AbstractFragment implements _InterfaceAD
{

	/**
	 * Bundle keys under which create stores the page number, the news bean and the like map, and
	 * which onCreate reads back.
	 */
	public static final String		ARG_PAGE		= "page";
	public static final String		ARG_BEAN		= "bean";
	public static final String		ARG_LIKE		= "like";
	private int						mPageNumber;
	private NewsBean				mNewsBean;
	/**
	 * Like info keyed by the news id as a string; getView merges the user's own likes from rat
	 * into it, and the like handlers replace or change its entries.
	 */
	HashMap<String, LikeInfoBean>	mpNewsLikeInfo;
	ListView						listController;
	ViewGroup						rootView;
	NewsListResponse				newsListResponse;
	/**
	 * While this is null, the adapter shows only the detail row.
	 */
	CommentsResponse				commentList;

	/**
	 * loadComments sets isCalling[0] to true before each comment request.
	 */
	boolean[]						isCalling	= new boolean[]
												{ false };
	boolean[]						isCalled	= new boolean[]
												{ false };

	Animation						aniZoomInAndOut;
	/**
	 * Bound to the looper of the thread that constructs the fragment; like and ad view changes are
	 * posted through it.
	 */
	Handler							_Handler	= new Handler();
	/**
	 * Rebuilt on each bind of the detail row from the localized date pattern and rat's current
	 * locale.
	 */
	SimpleDateFormat				sdf;

	/**
	 * Builds a fragment that holds only a page number; with no bean, getCount returns zero and no
	 * comments are requested.
	 */
	public static MatchNewsDetailFragment create(int pageNumber)
	{
		MatchNewsDetailFragment fragment = new MatchNewsDetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Both objects go into the Bundle as Serializable so that onCreate can read them back; getView
	 * calls putAll on the like map, so it must not be null.
	 */
	public static MatchNewsDetailFragment create(int pageNumber, NewsBean newsBean, HashMap<String, LikeInfoBean> mpNewsLikeInfo)
	{
		MatchNewsDetailFragment fragment = new MatchNewsDetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putSerializable(ARG_BEAN, newsBean);
		args.putSerializable(ARG_LIKE, mpNewsLikeInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * One holder for the single detail row. getView fills it when it inflates position 0, and when
	 * that view is reused it reads the holder from this field instead of from the view tag.
	 */
	DetailViewHolder dHolder = new DetailViewHolder();

	AQuery mAQuery;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needs the arguments set by create; with the one-argument create, the bean and the like
		// map come back null.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mNewsBean = (NewsBean) getArguments().getSerializable(ARG_BEAN);
		mpNewsLikeInfo = (HashMap<String, LikeInfoBean>) getArguments().getSerializable(ARG_LIKE);
		mAQuery = new AQuery(getActivity());
		aniZoomInAndOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The local variable shadows the field, so it is copied into this.rootView before
		// findADView reads the field.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_newsdetail, container, false);
		this.rootView = rootView;
		listController = (ListView) rootView.findViewById(R.id.listController);
		NewsDetailListAdaptor ndla = new NewsDetailListAdaptor();
		listController.setAdapter(ndla);

		// Comments are requested only when a bean exists, which matches getCount returning zero
		// without one.
		if (mNewsBean != null)
		{
			loadComments();
		}
		if (findADView())
		{
			adView = (ADView) rootView.findViewById(R.id.adView);
			// The adView set here is what the lifecycle methods and initAD use; it stays null when
			// the layout has no ad view.
			adView.setADTaker(rat.getADTaker());
		}

		if (ResourceTaker.ISDEBUG)
		{
			Log.d(getClass().getSimpleName(), "log:　findADView: " + findADView());
		}
		// Starts both ad data requests; checkADCompleted calls initAD once both have answered.
		initalADData();
		return rootView;
	}

	/** Loads the first page of the news item's comments into the rows below its detail. */
	void loadComments()
	{
		isCalling[0] = true;
		// Requests page "1" of the comments, passing the news id as a string and handing this
		// fragment to CommentsCallBack.
		rat.getPassport().commentNewsList(mNewsBean.newsId + "", "1", new CommentsCallBack(this));
	}

	/** Opens the comment dialog for the news item (a login first); a posted comment reloads the rows. */
	void writeComment()
	{
		// A user who is not logged in is sent to the login screen with request code 2400, and no
		// dialog opens.
		if (rat.getPassport().isMPassportLogin() == false)
		{
			ResourceTaker.gotoFBLoginActivity(getActivity(), 2400, false);
			return;
		}
		NewsCommentDialog dialog = NewsCommentDialog.getInstance(mNewsBean.newsId + "");
		// The target fragment lets the dialog's result reach onActivityResult under
		// REQUEST_COMMENT.
		dialog.setTargetFragment(this, NewsCommentDialog.REQUEST_COMMENT);
		dialog.show(getFragmentManager(), "comment dialog");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Comments reload for any result code of the comment request, not only success.
		if (requestCode == NewsCommentDialog.REQUEST_COMMENT)
		{
			loadComments();
		}
	}

	public int getPageNumber()
	{
		return mPageNumber;
	}

	public class NewsDetailListAdaptor extends BaseAdapter
	{
		final int	ITEM_DETAIL		= 0;
		final int	ITEM_COMMENT	= 1;

		LayoutInflater	mInflater;

		@Override
		public int getItemViewType(int position)
		{
			// Position 0 is always the detail row, and every other position is a comment.
			return position == 0 ? ITEM_DETAIL : ITEM_COMMENT;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getCount()
		{
			// No bean gives 0 rows; a bean with no comment list gives 1; a bean with 5 comments
			// gives 6 (detail plus comments).
			return mNewsBean == null ? 0 : commentList != null ? commentList.news.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position)
		{
			// The index is shifted by one for the detail row, so position 3 maps to comment index
			// 2; position 0 returns null.
			return commentList != null && position > 0 ? commentList.news.get(position - 1) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CommentViewHolder cHolder;
			int type = getItemViewType(position);
			if (convertView == null)
			{
				mInflater = LayoutInflater.from(_self.getActivity());
				switch (type)
				{
					case ITEM_COMMENT:
						convertView = mInflater.inflate(R.layout.item_newscomment, parent, false);
						cHolder = new CommentViewHolder();

						convertView.setTag(cHolder);
						break;
					default:
						convertView = mInflater.inflate(R.layout.item_newsdetail, parent, false);
						// The views are looked up once into the shared dHolder and also set as the
						// tag.
						dHolder.ivNewsPhoto = (ImageView) convertView.findViewById(R.id.ivNewsPhoto);
						dHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);

						dHolder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
						dHolder.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
						dHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPassTime);
						dHolder.tvLike = (TextView) convertView.findViewById(R.id.tvLikeCounter);
						dHolder.tvCommentCounter = (TextView) convertView.findViewById(R.id.tvCommentCounter);
						dHolder.tvContent = (LinkEnabledTextView) convertView.findViewById(R.id.tvNewsContent);

						dHolder.tvWriteComment = (TextView) convertView.findViewById(R.id.btnWriteComment);
						dHolder.tvSourceTitle = (TextView) convertView.findViewById(R.id.tvSourceTitle);
						dHolder.ivSource = (ImageView) convertView.findViewById(R.id.ivSource);

						convertView.setTag(dHolder);
						break;
				}
			} else
			{
				// On reuse only comment rows read their tag; the detail row relies on dHolder,
				// which was filled when it was first inflated.
				switch (type)
				{
					case ITEM_COMMENT:
						cHolder = (CommentViewHolder) convertView.getTag();
						break;
					default:
						break;
				}
			}
			switch (type)
			{
				case ITEM_COMMENT:
					// Comment rows are bound by NewsCommentDialog.bindComment with the comment at
					// position minus one.
					NewsCommentDialog.bindComment(convertView, getItem(position));
					break;
				default:
					sdf = new SimpleDateFormat(getString(R.string.str_dateformat), rat.getCurrentLocale());
					int sw = rat.getScreenWidth();
					// The photo fills the screen width at a 1.6 ratio: a width of 1080 gives a
					// height of 675.
					int imageHeight = (int) (sw / 1.6f);
					LayoutParams lp = dHolder.ivNewsPhoto.getLayoutParams();
					lp.height = imageHeight;
					lp.width = sw;
					dHolder.ivNewsPhoto.setLayoutParams(lp);
					dHolder.ivNewsPhoto.post(new Runnable()
					{
						@Override
						public void run()
						{
						}
					});
					// An empty image URL hides both the photo and its progress bar; otherwise
					// AQuery loads the image and shows progress.
					if (!TextUtils.isEmpty(mNewsBean.newsImage))
					{
						dHolder.ivNewsPhoto.setVisibility(View.VISIBLE);
						// Memory and file caching are on, with no target width or fallback image;
						// the callback puts the loaded bitmap into the view.
						mAQuery.id(dHolder.ivNewsPhoto).progress(dHolder.pbLoading).image(mNewsBean.newsImage, true, true, 0, 0, new BitmapAjaxCallback()
						{
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
							{
								iv.setImageBitmap(bm);
							};
						});
					} else
					{
						dHolder.ivNewsPhoto.setVisibility(View.GONE);
						dHolder.pbLoading.setVisibility(View.GONE);
					}
					dHolder.tvNewsTitle.setText(mNewsBean.newsTitle);
					dHolder.tvPublishTime.setText(sdf.format(mNewsBean.getDtAddDate()));
					// The count first comes from the bean's newsLike and is hidden at zero;
					// matching like info below overrides it.
					if (mNewsBean.newsLike == 0)
					{
						dHolder.tvLike.setVisibility(View.INVISIBLE);
					} else
					{
						dHolder.tvLike.setVisibility(View.VISIBLE);
					}
					dHolder.tvLike.setText(mNewsBean.newsLike + "");
					// Both the comment counter and the write button open writeComment.
					dHolder.tvCommentCounter.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							writeComment();
						}
					});
					dHolder.tvWriteComment.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							writeComment();
						}
					});
					dHolder.tvSourceTitle.setText(mNewsBean.newsSource);
					String strSourceIconUrl = mNewsBean.newsSourceIcon;
					// Float.MAX_VALUE is AQuery's ratio value for keeping the image's own aspect
					// ratio.
					mAQuery.id(dHolder.ivSource).image(strSourceIconUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);

					dHolder.tvContent.gatherLinksForText(mNewsBean.newsDesc);
					MovementMethod m = dHolder.tvContent.getMovementMethod();
					// The link movement method is installed only when it is not already set and
					// links are clickable, so that links in the content respond to taps.
					if ((m == null || !(m instanceof LinkMovementMethod)) && dHolder.tvContent.getLinksClickable())
					{
						dHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
					}

					final String strNewsId = mNewsBean.newsId + "";
					Map<String, LikeInfoBean> mpUserLikedInfoMap = rat.getUserLikedInfoMap();
					// Entries from rat's user likes replace entries with the same id in the passed
					// map.
					mpNewsLikeInfo.putAll(mpUserLikedInfoMap);
					final LikeInfoBean likeInfo = mpNewsLikeInfo.get(strNewsId);
					dHolder.ivLike.setImageResource(R.drawable.like_button_off_right);
					if (likeInfo != null)
					{
						// If totalLikes is 4 and the user has a stored like for this id, 5 is
						// shown; without one, 4 is shown; a result of 0 hides the count.
						int likeCount = likeInfo.totalLikes;
						if (mpUserLikedInfoMap.get(strNewsId) != null)
						{
							likeCount++;
						}
						dHolder.tvLike.setText(likeCount + "");
						if (likeCount == 0)
						{
							dHolder.tvLike.setVisibility(View.INVISIBLE);
						} else
						{
							dHolder.tvLike.setVisibility(View.VISIBLE);
							dHolder.tvLike.setText(likeCount + "");
						}
						// The button starts in the off state and switches on only when the merged
						// entry is marked liked.
						if (likeInfo.isLiked)
						{
							dHolder.ivLike.setImageResource(R.drawable.like_button_on_right);
						}
					}
					dHolder.ivLike.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							if (rat.getPassport().isMPassportLogin())
							{
								final boolean allowToLike;
								// An entry already marked liked blocks another like; the click
								// then does nothing, and there is no unlike path.
								if (mpNewsLikeInfo.get(strNewsId) != null && mpNewsLikeInfo.get(strNewsId).isLiked)
								{
									allowToLike = false;
								} else
								{
									allowToLike = true;
								}
								if (allowToLike)
								{
									FlurryAgent.logEvent("Action-Like News");
									// The display update is posted, so it runs after this click
									// returns, while the likeNews request below is sent at once.
									_Handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
											// Fields are copied into a new bean marked liked
											// instead of changing the shared one; with no entry,
											// the id is parsed from strNewsId and the counts start
											// at zero.
											LikeInfoBean dump = new LikeInfoBean();
											if (likebean != null)
											{
												dump.isFriendList = likebean.isFriendList;
												dump.isLiked = true;
												dump.newsId = likebean.newsId;
												dump.totalLikes = likebean.totalLikes;
												dump.totalUsers = likebean.totalUsers;
												dump.users = likebean.users;
											} else
											{
												dump.isLiked = true;
												dump.newsId = Integer.valueOf(strNewsId);
												dump.totalLikes = 0;
												dump.totalUsers = 0;
											}
											// The like is stored both in rat's user map and in the
											// local map, so later binds see it through the putAll
											// merge.
											rat.putUserLikedInfoBean(strNewsId, dump);
											mpNewsLikeInfo.put(strNewsId, dump);

											v.clearAnimation();
											if (aniZoomInAndOut != null)
											{
												v.startAnimation(aniZoomInAndOut);
											}

											LikeInfoBean newBean = mpNewsLikeInfo.get(strNewsId);
											dHolder.ivLike.setImageResource(R.drawable.like_button_on_right);
											// Adds one for the user's own like, as the bind code
											// does: a stored 4 shows as 5.
											int likeCount = newBean.totalLikes + 1;
											if (likeCount == 0)
											{
												dHolder.tvLike.setVisibility(View.INVISIBLE);
											} else
											{
												dHolder.tvLike.setVisibility(View.VISIBLE);
												dHolder.tvLike.setText(likeCount + "");
											}
											dHolder.tvLike.setText(likeCount + "");
										}
									});
									rat.getPassport().likeNews(strNewsId, new BasicCallBack<Boolean>()
									{
										@Override
										public void recivedData(Boolean result)
										{
											if (result != null && result)
											{

											}
										}
										@Override
										public void onFail(Exception ex)
										{
											// Revert the like display to the stored count and drop the stored like
											_Handler.post(new Runnable()
											{
												@Override
												public void run()
												{
													// The local entry stays but is marked not liked, so
													// a later click can like again, and the shown count
													// drops back to totalLikes, for example from 5 to 4.
													LikeInfoBean newBean = mpNewsLikeInfo.get(strNewsId);
													rat.getUserLikedInfoMap().remove(strNewsId);
													newBean.isLiked = false;
													dHolder.ivLike.setImageResource(R.drawable.like_button_off_right);
													int likeCount = newBean.totalLikes;
													if (likeCount == 0)
													{
														dHolder.tvLike.setVisibility(View.INVISIBLE);
													} else
													{
														dHolder.tvLike.setVisibility(View.VISIBLE);
														dHolder.tvLike.setText(likeCount + "");
													}
													dHolder.tvLike.setText(likeCount + "");
												}
											});
										}
									});
								}
							} else
							{
								// Not logged in: the login screen opens with the same request code
								// as writeComment.
								ResourceTaker.gotoFBLoginActivity(getActivity(), 2400, false);
							}
						}
					});
					break;
			}

			return convertView;
		}

		public class CommentViewHolder
		{
			TextView	time2;
			TextView	rank2;
		}
	}

	/**
	 * Views of the news detail row, looked up once in getView.
	 */
	public class DetailViewHolder
	{
		ImageView			ivNewsPhoto;
		TextView			tvNewsTitle;
		TextView			tvPublishTime;
		ImageView			ivLike;
		TextView			tvCommentCounter;
		LinkEnabledTextView	tvContent;
		public ImageView	ivSource;
		public TextView		tvSourceTitle;
		TextView			tvWriteComment;
		ProgressBar			pbLoading;
		TextView			tvLike;
	}

	/**
	 * Stays null when the layout has no ad view, so every lifecycle method checks it first.
	 */
	public ADView	adView	= null;

	@Override
	public void onStart()
	{
		super.onStart();
		// onResume also starts the ad, so it starts on both the start and the resume steps.
		if (adView != null)
		{
			adView.startAD();
		}
	}
	@Override
	public void onDestroy()
	{
		// The ad view is destroyed before the fragment's own teardown.
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null)
		{
			adView.startAD();
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		if (adView != null)
			adView.stopAD();
		// The ad taker's memory is freed on every stop, even without an ad view.
		rat.getADTaker().freeMemory();
	}

	@Override
	public void initalADData()
	{
		{
			// Slot 0 tracks the ad source request and slot 1 the ad list request; each slot's
			// calling flag takes the value getData returns.
			isADCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>()
			{
				@Override
				public void recivedData(Map<String, String> data)
				{
					mpAD = data;
					isADCalling[0] = false;
					isADCalled[0] = true;
					checkADCompleted();
				}
				@Override
				public void onFail(Exception ex)
				{
					isADCalling[0] = false;
					isADCalled[0] = true;
					// A failure still gives mpAD a non-null map with an ADSOURCE of MTELAD, so
					// checkADCompleted can go on to initAD.
					mpAD = new HashMap<String, String>();
					mpAD.put("ADSOURCE", "MTELAD");

					checkADCompleted();
				}
			});
		}

		{
			isADCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>()
			{
				@Override
				public void recivedData(List<ADBean> data)
				{
					// Success and failure set the same flags, so either result counts as finished.
					isADCalling[1] = false;
					isADCalled[1] = true;
					checkADCompleted();
				}
				@Override
				public void onFail(Exception ex)
				{
					isADCalling[1] = false;
					isADCalled[1] = true;
					checkADCompleted();
				}
			});
		}
	}

	@Override
	public boolean isADCalled()
	{
		boolean isCalled = true;
		if (ResourceTaker.ISDEBUG)
		{
			Log.d(getClass().getName(), "isADCalled");
		}
		// True only when both slots are marked finished.
		if (!this.isADCalled[0] || !this.isADCalled[1])
		{
			isCalled = false;
		}

		return isCalled;
	}

	@Override
	public boolean findADView()
	{
		// Reads the rootView field, so it works only after onCreateView has stored the inflated
		// layout.
		boolean returnFind = rootView.findViewById(R.id.adView) != null;

		return returnFind;
	}

	@Override
	public void checkADCompleted()
	{
		// Runs after each of the two ad callbacks; whichever finishes second finds both flags set
		// and calls initAD.
		if (isADCalled())
		{
			if (mpAD != null && findADView())
			{
				initAD();
			}
		}
	}

	@Override
	public void initAD()
	{
		if (ResourceTaker.ISDEBUG)
		{
			Log.d(getClass().getName(), "initalAD..");
		}

		// Posted to the handler so the ad view is changed on its thread; it reads the source
		// taker's current data, not mpAD.
		_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				//init banner
				ADSourceTaker adsTaker = rat.getADSourceTaker();

				Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
				if (adView != null)
				{
					if (mpADS != null)
					{
						if (ResourceTaker.ISDEBUG)
						{
							Log.d(getClass().getName(), "initalAD: " + mpADS.get("ADSOURCE") + ": " + mpADS.get("ADPARAM"));
						}
						// The source, parameter and setting all come from the keys ADSOURCE,
						// ADPARAM and ADSETTING.
						adView.switchADSource(getActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
					} else
					{
						if (ResourceTaker.ISDEBUG)
						{
							Log.d(getClass().getName(), "initalAD: use default: MTELAD: YOUR_MTELAD_APP_ID");
						}
						// Used when the source taker has no current data.
						adView.switchADSource(getActivity(), "MTELAD", "YOUR_MTELAD_APP_ID", null);
					}
				}

			}
		});
	}

	public Map<String, String>	mpAD	= new HashMap<String, String>();
	public List<ADBean>	adItems	= new ArrayList<ADBean>();
	/**
	 * Two slots: index 0 for the ad source data and index 1 for the ad list.
	 */
	public boolean[]	isADCalling	= new boolean[]{false, false};
	public boolean[]	isADCalled	= new boolean[]{false, false};

}
