/*
 * Shows one news item as a list: the first row is the item's detail (photo, title, time, like and
 * comment counters, linked content, source) and every later row is one comment. onCreate reads the
 * arguments that create stored, and onCreateView attaches the adapter, then starts the comment
 * request and the two ad data requests. The comment callback stores commentList and refreshes the
 * adapter, which sizes the list from it. The like button updates the shared like maps and the
 * detail row at once, and reverts them if the like request fails. Ads are set up only after both
 * ad requests have finished and the layout has an ad view, and that view then follows the
 * fragment's start, resume, stop and destroy.
 */
package com.evnevo.soccerexpressapps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evnevo.soccerexpressapps.beans.NewsBean;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoBean;
import com.evnevo.soccerexpressapps.sepp.bean.NewsListResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailFragment extends _AbstractFragment implements _InterfaceAD{
    /**
     * Bundle keys that create writes and onCreate reads back; ARG_LIKE holds a map of like info
     * keyed by the news id as a string.
     */
    public static final String ARG_PAGE = "page";
    public static final String ARG_BEAN = "bean";
    public static final String ARG_LIKE = "like";
    
    /**
     * Loaded in onCreate and played on the like button each time a like is shown; the play step
     * checks it for null first.
     */
    Animation aniZoomInAndOut;
    
    
    ViewGroup rootView;
    ListView listController;
    
    NewsListResponse newsListResponse;
    
    /**
     * Comments of the first page; null until the comment request succeeds, and while null the
     * adapter shows only the detail row.
     */
    CommentsResponse commentList;
    
    
    private int mPageNumber;
    private NewsBean mNewsBean;
    
    /**
     * Flags for the comment request; NewsDetailFragmentCommentsCallBack clears isCalling[0] and sets isCalled[0]
     * when the comments arrive.
     */
    boolean[] isCalling = {false};  //single item (commentList)
    /**
     * Set by the comment callback on success only; a failed request leaves it false.
     */
    boolean[] isCalled = {false};
    AQuery mAQuery;
    /**
     * Bound to the thread that constructs the fragment; network callbacks post their view and list
     * changes through it.
     */
    Handler _Handler = new Handler();
    /**
     * Rebuilt on every bind of the detail row, so it follows the locale current at that time.
     */
    SimpleDateFormat sdf;
    
    
    /**
     * One holder for the single detail row: getView fills its fields when that row is inflated,
     * and the like handlers later write to those same views directly.
     */
    DetailViewHolder dHolder = new DetailViewHolder();
    
    /**
     * Like info per news id, merged with the user's liked map on every bind of the detail row.
     */
    HashMap<String, LikeInfoBean> mpNewsLikeInfo;
    
    public NewsDetailFragment() 
    {
    }

    /**
     * Leaves ARG_BEAN and ARG_LIKE unset, so onCreate reads null for both and onCreateView skips
     * the comment request.
     */
    public static NewsDetailFragment create(int pageNumber) 
    {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The bean and map go into the arguments Bundle as Serializable values, so onCreate gets them
     * back when the fragment is recreated.
     */
    public static NewsDetailFragment create(int pageNumber, NewsBean newsBean, HashMap<String, LikeInfoBean> mpNewsLikeInfo) 
    {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putSerializable(ARG_BEAN, newsBean);
        args.putSerializable(ARG_LIKE, mpNewsLikeInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mNewsBean = (NewsBean) getArguments().getSerializable(ARG_BEAN);
        // Unchecked cast of the Serializable value stored by create back to the map type.
        mpNewsLikeInfo = (HashMap<String, LikeInfoBean>) getArguments().getSerializable(ARG_LIKE);
        // AQuery bound to the activity; the detail row uses it to load the news photo and the
        // source icon.
        mAQuery = new AQuery(getActivity());
        aniZoomInAndOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // attachToRoot is false because the fragment framework adds the returned view; the
        // container only supplies layout params.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_newsdetail, container, false);
        
        listController = (ListView) rootView.findViewById(R.id.listController);
        NewsDetailListAdaptor ndla = new NewsDetailListAdaptor();
        listController.setAdapter(ndla);
        // The comment request needs the bean's news id, so it is made only when a bean was passed.
        if(mNewsBean != null){
            loadComments();
        }
        // Only some layouts contain the ad view; without it adView stays null and every lifecycle
        // method checks for that.
        if(findADView()){
            adView = (ADView) rootView.findViewById(R.id.adView);
            adView.setADTaker(rat.getADTaker());
            
        }
        
        if(ResourceTaker.ISDEBUG)
        {
            Log.d(getClass().getSimpleName(), "log:\u3000findADView: "+findADView());
            
        }
        // Both ad data requests start again on each onCreateView.
        initalADData();
        return rootView;
    }

    public class DetailViewHolder
    {
        ImageView ivNewsPhoto;
        ProgressBar pbLoading;
        TextView tvNewsTitle;
        ImageView ivLike;
        TextView tvLike;
        TextView tvPublishTime;
        TextView tvCommentCounter;
        LinkEnabledTextView tvContent;
        TextView tvWriteComment;
        public TextView tvSourceTitle;
        public ImageView ivSource;
    }
    

    /**
     * Row 0 is the detail and rows 1 and up are comments; two view types keep ListView from
     * recycling a comment row into the detail slot or the reverse.
     */
    public class NewsDetailListAdaptor extends BaseAdapter
    {

        final int ITEM_DETAIL=0,ITEM_COMMENT=1;
        
        public int getItemViewType(int position)
        {
            if(position == 0){
                return ITEM_DETAIL;
            }else{
                return ITEM_COMMENT;
            }
        }
        public int getViewTypeCount(){
            return 2;
        }
        
        @Override
        public int getCount()
        {
           // One detail row plus one row per comment; for example 5 comments give 6 rows.
           return commentList!=null?(1 + commentList.news.size()):1;
        }

        @Override
        public Object getItem(int position)
        {
            // Positions are shifted by one for the detail row, so position 3 returns comment index
            // 2; row 0 and a missing list give null.
            return commentList!=null&&position >0?commentList.news.get(position-1):null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        LayoutInflater mInflater;
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The type decides both which layout is inflated and which binding runs below.
            int type = getItemViewType(position);
            if (convertView == null) 
            {
                mInflater = LayoutInflater.from(_self.getActivity());
                switch (type)
                {
                
                case ITEM_COMMENT:
                    {
                        // The comment holder only tags the view; the row's content is bound by
                        // NewsCommentDialog.bindComment after this switch.
                        convertView = mInflater.inflate(R.layout.item_newscomment, parent, false);
                        CommentViewHolder cHolder = new CommentViewHolder();
                        convertView.setTag(cHolder);
                    }
                    break;
                case ITEM_DETAIL:
                default:
                    {
                        convertView = mInflater.inflate(R.layout.item_newsdetail, parent, false);
                        // The shared holder's fields are set only when the detail row is first
                        // inflated; a recycled detail view keeps the views already stored here.
                        dHolder.ivNewsPhoto = (ImageView) convertView.findViewById(R.id.ivNewsPhoto);
                        dHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);
                        dHolder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
                        dHolder.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
                        dHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPassTime);;
                        dHolder.tvLike = (TextView) convertView.findViewById(R.id.tvLikeCounter);;
                        dHolder.tvCommentCounter = (TextView) convertView.findViewById(R.id.tvCommentCounter);
                        dHolder.tvContent = (LinkEnabledTextView) convertView.findViewById(R.id.tvNewsContent);
                        dHolder.tvWriteComment = (TextView) convertView.findViewById(R.id.btnWriteComment);
                        dHolder.tvSourceTitle = (TextView) convertView.findViewById(R.id.tvSourceTitle);
                        dHolder.ivSource = (ImageView) convertView.findViewById(R.id.ivSource);
                        convertView.setTag(dHolder);
                    }
                    break;
                
                }
            } 
            else 
            {
                switch (type)
                {
                case ITEM_COMMENT:
                    {
                        CommentViewHolder tag = (CommentViewHolder)convertView.getTag();
                            
                    }
                    break;
                case ITEM_DETAIL:
                default:
                {
                
                }
                    break;
            
                
                }
            }
            // Binding runs for new and recycled views alike, so every value and listener below is
            // set on each call.
            switch (type)
            {
            case ITEM_COMMENT:
                {
                    // getItem gives the comment at position - 1 for this row.
                    NewsCommentDialog.bindComment(convertView, getItem(position));
                }
                break;
            case ITEM_DETAIL:
            default:
            {
                // The date pattern comes from string resources and the locale from rat.
                sdf = new SimpleDateFormat(getString(R.string.str_dateformat), rat.getCurrentLocale());

                // A columns item has no photo, so the image and its spinner are hidden; a source
                // type that is neither columns nor news leaves them as the layout sets them.
                if("columns".equals(mNewsBean.source_type)){
                    dHolder.ivNewsPhoto.setVisibility(View.GONE);
                    dHolder.pbLoading.setVisibility(View.GONE);
                }else if("news".equals(mNewsBean.source_type)){
                    
                    int sw = rat.getScreenWidth();
                    // The photo spans the screen width with a 1.6 ratio; for example a width of
                    // 1080 gives a height of 675.
                    int imageHeight = (int) (sw / 1.6f);
                    ViewGroup.LayoutParams lp = dHolder.ivNewsPhoto.getLayoutParams();
                    lp.height = imageHeight;
                    lp.width = sw;
                    dHolder.ivNewsPhoto.setLayoutParams(lp);
                    dHolder.ivNewsPhoto.post(new Runnable() {
                        
                        @Override
                        public void run() {
                        }
                    });
                    
                    
                    if(mNewsBean.lstPhotos!=null && mNewsBean.lstPhotos.size()>0){
                        dHolder.ivNewsPhoto.setVisibility(View.VISIBLE);
                        // Only the first photo is shown, cached in memory and on file, with
                        // pbLoading shown while it loads; the callback puts the loaded bitmap in
                        // the view.
                        mAQuery.id(dHolder.ivNewsPhoto).progress(dHolder.pbLoading).image(mNewsBean.lstPhotos.get(0), true, true, 0, 0, new BitmapAjaxCallback(){
    
                            @Override
                            public void callback(String url, ImageView iv, Bitmap bm,
                                    AjaxStatus status) {
                                iv.setImageBitmap(bm);
                            }});
                    }else{
                        // Without photos both the image and its spinner are hidden, so no empty
                        // space is left.
                        dHolder.ivNewsPhoto.setVisibility(View.GONE);
                        dHolder.pbLoading.setVisibility(View.GONE);
                    }
                    
                }
                
                
                
                dHolder.tvNewsTitle.setText(mNewsBean.strTitle);
                dHolder.tvPublishTime.setText(sdf.format(mNewsBean.publish_time));
                
                // lickarticle is a count held as a string; zero hides the like counter, though its
                // text is still set on the next line.
                if(Integer.parseInt(mNewsBean.lickarticle)==0){
                    dHolder.tvLike.setVisibility(View.INVISIBLE);
                }else{
                    dHolder.tvLike.setVisibility(View.VISIBLE);
                }
                dHolder.tvLike.setText(mNewsBean.lickarticle);
                dHolder.tvCommentCounter.setText(mNewsBean.commentarticle);
                // The comment counter and the write button both lead to writeComment, so either
                // one needs a login and opens the comment dialog.
                dHolder.tvCommentCounter.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        writeComment();
                    }});
                dHolder.tvWriteComment.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        writeComment();
                    }});
                
                dHolder.tvSourceTitle.setText(mNewsBean.source_name);
                String strSourceIconUrl = mNewsBean.source_icon;
                // The source icon loads with memory and file caching and no callback.
                mAQuery.id(dHolder.ivSource).image(strSourceIconUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);
                
                dHolder.tvContent.gatherLinksForText(mNewsBean.strContent);
                
                // make the gathered links clickable
                MovementMethod m = dHolder.tvContent.getMovementMethod();
                // Link spans react to taps only under a LinkMovementMethod; it is set once, and
                // only when the view allows clickable links.
                if ((m == null) || !(m instanceof LinkMovementMethod))
                {
                    if (dHolder.tvContent.getLinksClickable())
                    {
                        dHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
                
                
                // The news id as a string is the key of both like maps.
                final String strNewsId = ""+mNewsBean.intNewsId;
                final Map<String,LikeInfoBean> mpUserLikedInfoMap = rat.getUserLikedInfoMap();
                
                // The user's local likes overwrite entries with the same key, so a like made
                // earlier in the app shows here even if the passed map predates it.
                mpNewsLikeInfo.putAll(mpUserLikedInfoMap);
                final LikeInfoBean  likeInfo = mpNewsLikeInfo.get(strNewsId);
                // Reset to the off image first because the detail row is rebound, and only a liked
                // entry switches it on below.
                dHolder.ivLike.setImageResource(R.drawable.like_button_off_right);
                // The shown count is totalLikes plus one when the user's map also has this id; for
                // example totalLikes 4 with a local like shows 5.
                if(likeInfo!=null){
                    int likeCount = likeInfo.totalLikes;
                    LikeInfoBean newBean = mpUserLikedInfoMap.get(strNewsId);
                    if(newBean!=null){
                        likeCount = likeCount + 1;
                    }
                    dHolder.tvLike.setText(""+likeCount);
                    if(likeCount==0){
                        dHolder.tvLike.setVisibility(View.INVISIBLE);
                    }else{
                        dHolder.tvLike.setVisibility(View.VISIBLE);
                        dHolder.tvLike.setText(""+likeCount);
                    }
                    if(likeInfo.isLiked ){
                        dHolder.ivLike.setImageResource(R.drawable.like_button_on_right);
                    }
                }
                
                // Liking works once per item: the handler needs a login and ignores a click when
                // the entry is already marked liked.
                dHolder.ivLike.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(final View v)
                    {
                        // Without a passport login the login screen opens with request code 2400
                        // and nothing is liked.
                        if(rat.getPassport().isMPassportLogin()==false){
                            ResourceTaker.gotoFBLoginActivity(getActivity(), 2400, false);
                            return;
                        }
                        // An item with no entry, or an entry not marked liked, may be liked; there
                        // is no path that removes a like here.
                        boolean allowToLike = true;
                        if(mpNewsLikeInfo.get(strNewsId)!=null){
                            if(mpNewsLikeInfo.get(strNewsId).isLiked){
                                allowToLike = false;
                            }
                        }
                        
                        if(allowToLike)
                        {
                            FlurryAgent.logEvent("Action-Like News");
                            // show the like immediately, reverted if the request fails
                            _Handler.post(new Runnable(){

                                @Override
                                public void run()
                                {
                                    // A new bean is built with isLiked true, copying the existing
                                    // counts and users, or with zero counts when the item had no
                                    // entry.
                                    LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
                                    LikeInfoBean dump = new LikeInfoBean();
                                            
                                    if(likebean!=null){
                                        dump.isFriendList = likebean.isFriendList;
                                        dump.isLiked = true;
                                        dump.newsId = likebean.newsId;
                                        dump.totalLikes = likebean.totalLikes;
                                        dump.totalUsers = likebean.totalUsers;
                                        dump.users =  likebean.users;
                                        
                                    }else{
                                        dump.isLiked = true;
                                        dump.newsId = new Integer(strNewsId);
                                        dump.totalLikes = 0;
                                        dump.totalUsers = 0;
                                        
                                    }
                                    
                                    // Stored in both the app-wide liked map and this fragment's
                                    // map, so a later bind or another screen sees the item as
                                    // liked.
                                    rat.putUserLikedInfoBean(strNewsId, dump);
                                    mpNewsLikeInfo.put(strNewsId, dump);
                                    
                                    v.clearAnimation();
                                    if(aniZoomInAndOut!=null)
                                    {
                                        v.startAnimation(aniZoomInAndOut);
                                    }
                                    LikeInfoBean newBean = mpNewsLikeInfo.get(strNewsId);
                                    dHolder.ivLike.setImageResource(R.drawable.like_button_on_right);
                                    
                                    // The count shown is totalLikes + 1; for example an item with
                                    // no earlier entry has totalLikes 0 and shows 1.
                                    int likeCount = newBean.totalLikes +1;
                                    
                                    if(likeCount==0){
                                        dHolder.tvLike.setVisibility(View.INVISIBLE);
                                    }else{
                                        dHolder.tvLike.setVisibility(View.VISIBLE);
                                        dHolder.tvLike.setText(""+likeCount);
                                    }
                                    dHolder.tvLike.setText(""+likeCount);
                                    
                                }});
                            //started like news action
                            rat.getPassport().likeNews(strNewsId, new BasicCallBack<Boolean>(){

                                @Override
                                public void recivedData(Boolean result)
                                {
                                    // Success changes nothing, and the state already shown stays.
                                    if(result!=null&&result){
                                    }
                                }

                                @Override
                                public void onFail(Exception ex)
                                {
                                    // On failure the change is undone on the handler thread: the
                                    // id leaves the user map taken at bind time, the bean's
                                    // isLiked flag is cleared and the count returns to totalLikes,
                                    // for example from 5 back to 4.
                                    _Handler.post(new Runnable() {
                                        
                                        @Override
                                        public void run()
                                        {
                                            
                                            LikeInfoBean newBean = mpNewsLikeInfo.get(strNewsId);
                                            mpUserLikedInfoMap.remove(strNewsId);
                                            newBean.isLiked = false;
                                            dHolder.ivLike.setImageResource(R.drawable.like_button_off_right);
                                            
                                            int likeCount = newBean.totalLikes;
        
                                            if(likeCount==0){
                                                dHolder.tvLike.setVisibility(View.INVISIBLE);
                                            }else{
                                                dHolder.tvLike.setVisibility(View.VISIBLE);
                                                dHolder.tvLike.setText(""+likeCount);
                                            }
                                            dHolder.tvLike.setText(""+likeCount);
                                            
                                        }
                                    });
                                }});
                            
                            
                        }
                        
                        
                    }});
                
                
                
            }
                break;
        
            
            }

            return convertView;
        }

        public class CommentViewHolder
        {
            TextView time2;
            TextView rank2;
            
        }
    }

    /** Loads the first page of the news item's comments into the rows below its detail. */
    void loadComments(){
        // Marked in flight before the request; NewsDetailFragmentCommentsCallBack clears it on
        // success and on failure.
        isCalling[0] = true;
        // Only page "1" is requested, and each reply replaces commentList as a whole.
        rat.getPassport().commentNewsList(""+mNewsBean.intNewsId, "1", new NewsDetailFragmentCommentsCallBack(this));
    }

    /** Opens the comment dialog for the news item (a login first); a posted comment reloads the rows. */
    void writeComment(){
        if(rat.getPassport().isMPassportLogin()==false){
            ResourceTaker.gotoFBLoginActivity(getActivity(), 2400, false);
            return;
        }
        NewsCommentDialog dialog = NewsCommentDialog.getInstance(""+mNewsBean.intNewsId);
        // Setting the target fragment lets the dialog report back through onActivityResult with
        // REQUEST_COMMENT.
        dialog.setTargetFragment(this, NewsCommentDialog.REQUEST_COMMENT);
        dialog.show(getFragmentManager(), "comment dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for REQUEST_COMMENT reloads the comments, whatever the resultCode.
        if(requestCode == NewsCommentDialog.REQUEST_COMMENT){
            loadComments();
        }
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    
    
    /**
     * Stays null when the inflated layout has no ad view.
     */
    public ADView adView = null;
    
    /**
     * Ad source settings; replaced by the received map, or by a one-entry default map when that
     * request fails.
     */
    public Map<String, String> mpAD = new HashMap<String, String>();
    
    public List<ADBean> adItems = new ArrayList<ADBean>();
    
    
    
    /**
     * Slot 0 tracks the ad source request and slot 1 the ad items request; the Called flags are
     * set once a request ends, whether it succeeded or failed.
     */
    public boolean[] isADCalling = new boolean[]{false,false};
    public boolean[] isADCalled  = new boolean[]{false,false};
    
    @Override
    public void initalADData()
    {
        
        // The value getData returns becomes slot 0's in-flight flag; each callback clears it,
        // marks the slot done and checks whether both requests have finished.
        isADCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>()
        {

            @Override
            public void recivedData(Map<String, String> data)
            {
                
                mpAD = data;
                isADCalling[0] = false;
                isADCalled[0]  = true;
                checkADCompleted();
            }

            @Override
            public void onFail(Exception ex)
            {
                isADCalling[0] = false;
                isADCalled[0]  = true;
                //use the default
                mpAD = new HashMap<String, String>();
                // A default ADSOURCE entry keeps mpAD non-null, so a failed request still lets
                // checkADCompleted go on.
                mpAD.put("ADSOURCE", "MTELAD");

                checkADCompleted();
            }
        });
        
        
        
        
        
        isADCalling[1] =rat.getADTaker().getData(new BasicCallBack<List<ADBean>>(){

            @Override
            public void recivedData(List<ADBean> items)
            {
                // This callback keeps only the flags; the received items are not stored here.
                isADCalling[1] = false;
                isADCalled[1]  = true;
                checkADCompleted();
            }

            @Override
            public void onFail(Exception ex)
            {
                isADCalling[1] = false;
                isADCalled[1]  = true;
                checkADCompleted();
            }});
        
        
    }
    @Override
    public boolean isADCalled()
    {
        if(ResourceTaker.ISDEBUG)
        {
            Log.d(getClass().getName(), "isADCalled");
            
        }
        // True once both requests have ended, whether either one succeeded or failed.
        return isADCalled[0] && isADCalled[1];
    }
    
    @Override
    public boolean findADView()
    {
        // Reads rootView, so it works only after onCreateView has inflated it.
        return rootView.findViewById(R.id.adView)!=null;
    }
    
    
    @Override
    public void checkADCompleted()
    {
            // Called by all four callbacks; whichever finishes second finds both flags set and
            // starts initAD.
            if(isADCalled() && mpAD!=null && findADView()){
                initAD();
            }

    }

    @Override
    public void initAD()
    {
        if(ResourceTaker.ISDEBUG)
        {
            Log.d(getClass().getName(), "initalAD..");
        }
        // Posted to the handler because the ad callbacks may run on another thread; the settings
        // are read from ADSourceTaker's current data, not from mpAD.
        _Handler.post(new Runnable(){
            public void run(){
                
                
                ADSourceTaker adsTaker = rat.getADSourceTaker();
                Map<String, String> mpADS = adsTaker.getCurrentData();
                if(adView!=null){
                    if(mpADS!=null){
                        if(ResourceTaker.ISDEBUG)
                        {
                            Log.d(getClass().getName(), "initalAD: "+mpADS.get("ADSOURCE")
                                    +": "+ mpADS.get("ADPARAM"));
                        }
                        // The source, its parameter and its setting come from the ADSOURCE,
                        // ADPARAM and ADSETTING entries.
                        adView.switchADSource(getActivity(),mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
                    }else{
                        //default to MTeL AD
                        if(ResourceTaker.ISDEBUG)
                        {
                            Log.d(getClass().getName(), "initalAD: use default: MTELAD: YOUR_MTELAD_APP_ID");
                        }
                        // With no current data, a fixed source and parameter are used with no
                        // setting.
                        adView.switchADSource(getActivity(),"MTELAD", "YOUR_MTELAD_APP_ID",null);
                    }
                }
            }});
    
    }
    
    
    
    @Override
    public void onStart() {
        super.onStart();
        if(adView!=null){
            // startAD is called here and in onResume, so a normal start calls it twice.
            adView.startAD();
        }
    }

    @Override
    public void onDestroy() {
        if(adView!=null){
            // The ad view is destroyed before the superclass destroy runs.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null){
            adView.startAD();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(adView!=null){
            adView.stopAD();
        }
        // The ad taker's memory is freed on every stop, even when this layout has no ad view.
        rat.getADTaker().freeMemory();
    }
    
}
