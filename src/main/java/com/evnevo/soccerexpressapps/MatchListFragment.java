/*
 * Loads a day's match list and the user's selected matches, filters the matches and shows them in
 * a pull-to-refresh list. The list has an ad banner after every few matches and can have a
 * highlight pager at the top. Each match row has two like buttons with a split like bar, a
 * bookmark button, and challenge or betting entries. initData starts two requests whose success
 * callbacks each set a flag and call checkCompleted, which builds the adapter once both are in and
 * then calls initExtraData. initExtraData asks for the user's liked state ten match ids at a time,
 * and checkExtraCompleted merges each reply into mpMatchLikedBean, rebinds the rows and asks for
 * the next batch. View work is posted to _Handler, and posted work checks again that the fragment
 * is still attached.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchBean;
import com.evnevo.soccerexpressapps.beans.MatchList;
import com.evnevo.soccerexpressapps.beans.SelectedMatchBean;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.sepp.bean.MatchHighlightBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchHighlightListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.takers.MatchListKeyBean;
import com.evnevo.soccerexpressapps.takers.SelectedMatchKeyBean;
import com.evnevo.soccerexpressapps.widget.HighlightViewPager;
import com.evnevo.soccerexpressapps.widget.ResizeTextView2;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Implements the update listener so a host can change the filters through updateMatchListData. It
 * is also its own scroll listener, which reports the direction of a settled scroll to
 * MainActivity.
 */
public class MatchListFragment extends _AbstractFragment implements _InterfaceUpdateMatchListListener, AbsListView.OnScrollListener
{
    /**
     * Outer pull-to-refresh view. lvMatches is taken from it in onCreateView and is the ListView
     * that gets the adapter, the footer and the scroll listener.
     */
    PullToRefreshListView pullToRefreshList;
    ListView lvMatches;
    /**
     * Inflated again in each onCreateView. checkCompleted adds it while the list has fewer than
     * two footers.
     */
    View footer;
    /**
     * Filtered matches from the latest successful load. It is null until the first reply. Because
     * the instance is retained, it survives activity recreation.
     */
    MatchList matchList;
    /**
     * Selected matches from the latest reply, either from initData or from a bookmark tap. Its ids
     * are copied into ltSelectMatchIdList.
     */
    SelectedMatchList selectedMatchList;

    private LayoutInflater inflater;

    /**
     * One animation shared by both like buttons. It holds a single listener, so each like tap sets
     * a new listener that replaces the earlier one.
     */
    Animation aniZoomInAndOut;

    /**
     * Per-request flags for initData: slot 0 is the match list and slot 1 the selected matches.
     * isCalling holds what getData returned and is cleared by the success callbacks. isCalled is
     * set by each success, and both slots must be true before checkCompleted renders. A failure
     * leaves its isCalled slot false, so nothing renders until reload resets the slots and asks
     * again.
     */
    boolean[] isCalling = new boolean[] { false, false, false };
    boolean[] isCalled = new boolean[] { false, false, false };

    /**
     * Same pattern for the liked-state batches. Slot 0 is the getYouLikeByMatchIDs request, and
     * slot 1 is marked done inside initExtraData itself. checkExtraCompleted goes on only when
     * both are true.
     */
    boolean[] isExtraCalling = new boolean[] { false, false };
    boolean[] isExtraCalled = new boolean[] { false, false };

    /**
     * Filter values put into the MatchListKeyBean. Empty strings from arguments, saved state or
     * updateMatchListData are stored as null. strCurrentTargetDate is also compared with each
     * match's date in "yyyy-MM-dd" form to find matches on another day.
     */
    String strCurrentLeagueIds = null;
    String strCurrentTargetDate = null;
    String strCurrentTeamId = null;

    /**
     * Mode flags that change each row. When either is set, the row shows only the league name. A
     * case-4 row then puts its timing in llTempData instead of showing the challenge row. The
     * flags also pick the "From" value logged for challenge taps.
     */
    boolean bnShowSelectTeam = false;
    boolean bnShowSelectMatch = false;

    /**
     * Bundle keys shared by getArguments, saved state and updateMatchListData. Callers must build
     * their bundles with these constants for the values to be found.
     */
    public static final String EXTRA_LEAGUEIDS = "EXTRA_LEAGUEIDS";
    public static final String EXTRA_TARGETDATE = "EXTRA_TARGETDATE";
    public static final String EXTRA_TEAMID = "EXTRA_TEAMID";
    public static final String EXTRA_SHOWSELECTTEAM = "EXTRA_SHOWSELECTTEAM";
    public static final String EXTRA_SHOWSELECTMATCH = "EXTRA_SHOWSELECTMATCH";
    public static final String EXTRA_HIGHLIGHTMATCH = "EXTRA_HIGHLIGHTMATCH";

    /**
     * Ids of the selected matches as decimal strings, without duplicates. getView uses the list to
     * choose the bookmark icon and the add or delete action, and onItemClick passes membership to
     * the detail screen.
     */
    List<String> ltSelectMatchIdList = new ArrayList<String>();

    AQuery mAquery;

    /**
     * Scroll position saved by reload and restored in checkCompleted. index is the first visible
     * list position and top is that row's pixel offset, which is 0 when no row is laid out.
     */
    int index = 0;
    int top = 0;

    /**
     * Number of match rows between ad banners. getRealCount, getRealPosition and isADView all use
     * it, so changing it moves every ad row. With 4, rows 4, 9, 14 and so on, counted after any
     * highlight row, are ads.
     */
    int intAdPerItems = 4;

    /**
     * Error panel views. showErrorMessage fills them and shows the panel while the list is hidden.
     */
    TextView txtErrorTitle;
    TextView txtErrorDesc;
    View llErrorView;
    Button btnErrorRetry;

    /**
     * Liked state keyed by match id string. It is filled from the batch replies in
     * checkExtraCompleted and from rat.getUserLikedMatchMap on every row bind. Like taps write
     * both this map and the one in rat, so a later bind does not undo the tap.
     */
    Map<String, MatchLikedBean> mpMatchLikedBean = new HashMap<String, MatchLikedBean>();

    /**
     * Latest liked-state batch reply. It is null after a failed request or when the user is logged
     * out, and checkExtraCompleted reads it.
     */
    MatchLikedListResponse matchLikedListResp;

    /**
     * Random number per instance, used only in debug logs to tell fragment instances apart.
     */
    double id = Math.random();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A retained instance keeps matchList, the flags, the liked maps and ltCalledMatchId when
        // the activity is recreated, while the views are built again in onCreateView.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);

        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "onCreate-" + id);
        }

        // Arguments take precedence, and saved state is read only when no arguments were given.
        // Each string falls back to null when it is empty, so "" and a missing key act the same.
        if (this.getArguments() != null)
        {
            Bundle arg = this.getArguments();
            strCurrentLeagueIds = TextUtils.isEmpty(arg
                    .getString(EXTRA_LEAGUEIDS)) ? null : arg
                    .getString(EXTRA_LEAGUEIDS);
            strCurrentTargetDate = TextUtils.isEmpty(arg
                    .getString(EXTRA_TARGETDATE)) ? null : arg
                    .getString(EXTRA_TARGETDATE);

            strCurrentTeamId = TextUtils.isEmpty(arg.getString(EXTRA_TEAMID)) ? null
                    : arg.getString(EXTRA_TEAMID);

            // A missing flag defaults to false, which is the plain list mode.
            bnShowSelectTeam = arg.getBoolean(EXTRA_SHOWSELECTTEAM, false);

            bnShowSelectMatch = arg.getBoolean(EXTRA_SHOWSELECTMATCH, false);

            // May be null. haveHighLight then returns false and no pager row is added.
            highlightList = (MatchHighlightListResponse) arg
                    .getSerializable(EXTRA_HIGHLIGHTMATCH);

            if (ResourceTaker.ISDEBUG)
            {
                Log.d(this.getClass().getName(),
                        "onCreate-getArguments-bnShowSelectMatch:"
                                + bnShowSelectMatch);
            }
        }
        else if (savedInstanceState != null)
        {
            // Reads the same keys as the arguments branch, so one bundle layout serves both.
            strCurrentLeagueIds = TextUtils.isEmpty(savedInstanceState
                    .getString(EXTRA_LEAGUEIDS)) ? null : savedInstanceState
                    .getString(EXTRA_LEAGUEIDS);
            strCurrentTargetDate = TextUtils.isEmpty(savedInstanceState
                    .getString(EXTRA_TARGETDATE)) ? null : savedInstanceState
                    .getString(EXTRA_TARGETDATE);
            strCurrentTeamId = TextUtils.isEmpty(savedInstanceState
                    .getString(EXTRA_TEAMID)) ? null : savedInstanceState
                    .getString(EXTRA_TEAMID);
            bnShowSelectTeam = savedInstanceState.getBoolean(
                    EXTRA_SHOWSELECTTEAM, false);
            bnShowSelectMatch = savedInstanceState.getBoolean(
                    EXTRA_SHOWSELECTMATCH, false);

            highlightList = (MatchHighlightListResponse) savedInstanceState
                    .getSerializable(EXTRA_HIGHLIGHTMATCH);

            if (ResourceTaker.ISDEBUG)
            {
                Log.d(this.getClass().getName(),
                        "onCreate-savedInstanceState-bnShowSelectMatch:"
                                + bnShowSelectMatch);
            }
        }

        mAquery = new AQuery(getActivity());

        // Loaded once through _activity. Both like buttons start this same instance.
        aniZoomInAndOut = AnimationUtils.loadAnimation(_activity,
                R.anim.zoomin_out);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "onActivityCreated-" + id);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater l, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "onCreateView");
        }

        // Kept for MatchListAdaptor and getAdItem, which inflate rows later.
        inflater = l;

        // Inflated without a parent. addFooterView attaches it later.
        footer = inflater.inflate(R.layout.listitem_match_footer, null);

        View view = inflater.inflate(R.layout.fragment_matchlist, null);

        // The layout must hold a PullToRefreshListView with id lvMatches. The error panel views
        // are looked up from the same root.
        pullToRefreshList = (PullToRefreshListView) view
                .findViewById(R.id.lvMatches);

        lvMatches = pullToRefreshList.getRefreshableView();

        llErrorView = view.findViewById(R.id.llErrorView);

        txtErrorTitle = (TextView) view.findViewById(R.id.txtErrorTitle);
        txtErrorDesc = (TextView) view.findViewById(R.id.txtErrorDesc);
        btnErrorRetry = (Button) view.findViewById(R.id.btnErrorRetry);

        // A pull logs a Flurry event tagged "pull" and then calls reload, which saves the scroll
        // position and requests both lists again. checkCompleted ends the spinner.
        pullToRefreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("type", "pull");
                        FlurryAgent.logEvent("Action-MatchList Refresh",
                                params);

                        reload();
                    }
                });

        // No scroll listener is set until checkCompleted has set an adapter, so settled scrolls
        // are not reported to MainActivity before a list is shown.
        lvMatches.setOnScrollListener(null);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (matchList != null)
        {

        }

        // Each start requests both lists again, so returning to the screen reloads it. index and
        // top are not updated here, so the position last saved by reload is the one restored.
        initData();
    }

    /**
     * Direction of the last settled scroll: true when the first visible row moved toward the top.
     * The value is kept when the row did not change.
     */
    private boolean mIsScrollingUp;

    /**
     * Builds the request key from the current filter fields, including any values
     * updateMatchListData stored since the last load.
     */
    public MatchListKeyBean getMatchListKey()
    {
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "bnShowSelectTeam-" + id + " : "
                    + bnShowSelectTeam);
        }
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "bnShowSelectMatch-" + id + " : "
                    + bnShowSelectMatch);
        }

        MatchListKeyBean key = new MatchListKeyBean(strCurrentLeagueIds,
                strCurrentTeamId, bnShowSelectTeam, bnShowSelectMatch,
                strCurrentTargetDate);
        // The mode flags are written to the key's public fields again after construction, so the
        // key carries them whatever the constructor does with its arguments.
        key.bnShowSelectTeam = bnShowSelectTeam;
        key.bnShowSelectMatch = bnShowSelectMatch;

        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "bnShowSelectTeam2-key" + id
                    + " : " + key.bnShowSelectTeam);
        }
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "bnShowSelectMatch2-key" + id
                    + " : " + key.bnShowSelectMatch);
        }

        return key;
    }

    /**
     * Starts both loads side by side after hiding any old error and showing the loading view.
     * Either callback may come first, and checkCompleted renders only after both have succeeded.
     */
    private void initData()
    {
        MatchListKeyBean key = getMatchListKey();
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "initData bnShowSelectTeam-" + id
                    + " : " + bnShowSelectTeam);
        }
        if (ResourceTaker.ISDEBUG)
        {
            Log.d(this.getClass().getName(), "initData bnShowSelectMatch-" + id
                    + " : " + bnShowSelectMatch);
        }

        // Hidden first so an error from an earlier failure does not cover the new result.
        hideErrorMessage();

        // The loading view stays until checkCompleted finishes or a failure callback dismisses it.
        showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

        // getData's return value is stored as the in-flight flag for slot 0, and the success
        // callback clears it.
        isCalling[0] = rat.getMatchFullListTaker().getData(key,
                new BasicCallBack<MatchList>()
                {
                    @Override
                    public void recivedData(MatchList list)
                    {
                        // Cloning and then clearing gives an empty list of the MatchList type to
                        // fill, so matchList keeps that type.
                        MatchList tempList = (MatchList) list.clone();
                        if (_AbstractResourceTaker.ISDEBUG)
                        {
                            Log.d(this.getClass().getName(),
                                    "get match list123: " + list.size());
                        }
                        tempList.clear();
                        if (_AbstractResourceTaker.ISDEBUG)
                        {
                            Log.d(this.getClass().getName(),
                                    "get match list456: " + list.size());
                        }
                        // Keeps every match that is not a highlight, and a highlight match only
                        // when ishighlightshow is set. For example, A (not a highlight), B (a
                        // highlight, not shown) and C (a highlight, shown) leave A and C.
                        for (MatchBean bean : list)
                        {
                            if (bean.ishighlight)
                            {
                                if (bean.ishighlightshow)
                                {
                                    tempList.add(bean);
                                }
                            }
                            else
                            {
                                tempList.add(bean);
                            }
                        }

                        if (_AbstractResourceTaker.ISDEBUG)
                        {
                            Log.d(this.getClass().getName(),
                                    "get match list789: " + tempList.size());
                        }

                        // matchList is replaced only on success. A failed load keeps the earlier
                        // list.
                        matchList = tempList;

                        // The flags are set before checkCompleted so it sees this request as done.
                        isCalling[0] = false;
                        isCalled[0] = true;

                        checkCompleted();
                    }

                    @Override
                    public void onFail(Exception ex)
                    {
                        if (_AbstractResourceTaker.ISDEBUG)
                        {
                            Log.d(this.getClass().getName(),
                                    "get match list fail", ex);
                        }
                        // The first matching branch picks the message, and any exception not
                        // listed keeps the unknown-error text.
                        String strMessage = rs.getString(
                                R.string.error_unknown);
                        if (ex instanceof SocketTimeoutException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_network_timeout);
                        }
                        else if (ex instanceof UnknownHostException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_no_network);
                        }
                        else if (ex instanceof SocketException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_network_timeout);
                        } else if (ex instanceof ConnectTimeoutException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_network_timeout);
                        } else if ( ex instanceof HttpHostConnectException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_server_maintain);
                        }
                        // Loading is dismissed and the panel shown even if the other request is
                        // still running. That request can still call checkCompleted, but its flag
                        // alone does not render.
                        dismissLoading();
                        showErrorMessage("", strMessage, rs
                                .getString(R.string.btnRetry),
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        reload();
                                    }
                                });
                    }
                });

        // Slot 1 asks for the selected matches with a null key. The bookmark button passes a
        // SelectedMatchKeyBean with an add or del action to the same taker.
        isCalling[1] = rat.getSelectedMatchTaker().getData(null,
                new BasicCallBack<SelectedMatchList>()
                {
                    @Override
                    public void recivedData(SelectedMatchList list)
                    {
                        // May be null. checkCompleted tests for null before reading it.
                        selectedMatchList = list;

                        isCalling[1] = false;
                        isCalled[1] = true;

                        checkCompleted();
                    }

                    @Override
                    public void onFail(Exception ex)
                    {
                        if (_AbstractResourceTaker.ISDEBUG)
                        {
                            Log.d(this.getClass().getName(),
                                    "get selected match list fail", ex);
                        }

                        // Same mapping as the match-list failure, so either failure shows the same
                        // panel with a retry. If both fail, the second call fills the panel again.
                        String strMessage = rs.getString(
                                R.string.error_unknown);
                        if (ex instanceof SocketTimeoutException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_network_timeout);
                        }
                        else if (ex instanceof UnknownHostException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_no_network);
                        }
                        else if (ex instanceof SocketException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_network_timeout);
                        } else if (ex instanceof ConnectTimeoutException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_network_timeout);
                        } else if ( ex instanceof HttpHostConnectException)
                        {
                            strMessage = rs.getString(
                                    R.string.error_server_maintain);
                        }

                        dismissLoading();
                        showErrorMessage("", strMessage, rs
                                .getString(R.string.btnRetry),
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        reload();
                                    }
                                });
                    }
                });
    }

    /**
     * Saves the scroll position for checkCompleted to restore. Clearing the flags of slots 0 and 1
     * keeps old results from satisfying the check, and the selected ids are emptied before loading
     * again. ltCalledMatchId is not cleared, so after a reload initExtraData asks only for match
     * ids never asked before.
     */
    @Override
    public void reload()
    {
        index = lvMatches.getFirstVisiblePosition();

        View v = lvMatches.getChildAt(0);
        // No child exists when no rows are laid out, for example while the error panel hides the
        // list. The offset then falls back to 0.
        top = (v == null) ? 0 : v.getTop();

        isCalling[0] = false;
        isCalling[1] = false;
        isCalled[0] = false;
        isCalled[1] = false;

        ltSelectMatchIdList = new ArrayList<String>();

        initData();
    }

    /**
     * Called after each successful load. The outer check skips posting for a detached fragment.
     * Rendering happens only when isCalled[0] and isCalled[1] are both true, so the second reply
     * to arrive does the work.
     */
    private void checkCompleted()
    {
        if (!_self.isDetached() && _self.getActivity() != null)
        {
            _Handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again inside the runnable, because the fragment may detach or lose
                    // its activity between posting and running.
                    if (!_self.isDetached() && _self.getActivity() != null)
                    {
                        if (isCalled[0] && isCalled[1])
                        {
                            // Rebuilt from scratch so ids from an earlier load do not linger,
                            // skipping duplicates. For example, selected beans with ids 7, 7 and 9
                            // give ["7", "9"].
                            ltSelectMatchIdList = new ArrayList<String>();

                            // An empty or missing match list leaves the list view unchanged.
                            // The pull spinner and loading are still stopped, and initExtraData
                            // returns at once.
                            if (matchList == null || matchList.size() <= 0)
                            {
                                pullToRefreshList.onRefreshComplete();
                            } else
                            {
                                // A null or empty selected list leaves no selected ids, so every
                                // bookmark icon shows as not added.
                                if (selectedMatchList != null
                                        && selectedMatchList.size() > 0)
                                {
                                    for (SelectedMatchBean bean : selectedMatchList)
                                    {
                                        if (!ltSelectMatchIdList
                                                .contains("" + bean.intMatchId))
                                        {
                                            ltSelectMatchIdList.add(""
                                                    + bean.intMatchId);
                                        }
                                    }
                                }

                                // Ends the pull spinner, if any, before the adapter is replaced.
                                pullToRefreshList.onRefreshComplete();

                                // Made visible again because showErrorMessage sets the list to
                                // GONE.
                                lvMatches.setVisibility(View.VISIBLE);
                                // Each completed load builds a new adapter from the current
                                // matchList. The old one is removed here, before the footer check
                                // and the new setAdapter.
                                lvMatches.setAdapter(null);

                                lvMatches.invalidate();

                                if (ResourceTaker.ISDEBUG)
                                {
                                    Log.d(this.getClass().getName(),
                                            "log: getFooterViewsCount: "
                                                    + lvMatches.getFooterViewsCount());
                                }
                                // The count includes every footer the list already has, so
                                // repeated loads stop adding this footer once two are present.
                                if (lvMatches.getFooterViewsCount() < 2)
                                {
                                    lvMatches.addFooterView(footer);
                                }

                                // The adapter keeps this list object. A later load's matchList
                                // reaches the screen only through the next adapter built here.
                                MatchListAdaptor adaptor = new MatchListAdaptor(
                                        matchList);
                                lvMatches.setAdapter(adaptor);
                                // Restores the position saved by reload. Before any reload, index
                                // and top are 0, which is the top of the list.
                                lvMatches.setSelectionFromTop(index, top);
                                // The same adapter handles row clicks, so click positions go
                                // through its getItem.
                                lvMatches.setOnItemClickListener(adaptor);
                                // Scroll direction is reported from now on, once rows exist.
                                lvMatches.setOnScrollListener(MatchListFragment.this);
                                
                            }

                            // Loading is dismissed whether or not the list was empty.
                            dismissLoading();

                            // Liked-state batches start only after the adapter is set, because
                            // checkExtraCompleted calls notifyDataSetChanged on lvMatches'
                            // adapter.
                            initExtraData();
                        }
                    }
                }
            });
        }
    }

    /**
     * Splits a bar of intTotalWidth pixels between the teams in proportion to their like counts,
     * with half each when neither side has likes. For example, width 300 with counts 6 and 3 gives
     * 200 and 100, and counts 0 and 0 give 150 and 150. Widths are cut to whole pixels, so with
     * counts 1 and 2 on 100 pixels the sides are 33 and 66.
     */
    private void updateLikeBar(final int intTotalWidth, final int intHeight,
            final int leftCount, final int rightCount, final TextView left,
            final TextView right)
    {
        _Handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Both sides get layout params with wrap-content width and the measured bar
                // height, and setWidth then fixes each side's width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, intHeight);

                int totalCount = leftCount + rightCount;
                if (leftCount <= 0 && rightCount <= 0)
                {
                    int intBarLeftWidth = (int) (intTotalWidth * 0.5);
                    int intBarRightWidth = (int) (intTotalWidth * 0.5);

                    if (ResourceTaker.ISDEBUG)
                    {
                        Log.d(this.getClass().getName(),
                                "intBarLeftWidth: " + intBarLeftWidth
                                        + " /intBarRightWidth: "
                                        + intBarRightWidth);
                    }

                    left.setLayoutParams(lp);
                    right.setLayoutParams(lp);

                    left.setWidth(intBarLeftWidth);
                    right.setWidth(intBarRightWidth);
                } else
                {
                    float intBarLeftPct = (totalCount > 0) ? (leftCount * 1.0f / totalCount) * 1.0f
                            : 0.5f;
                    float intBarRightPct = ((totalCount > 0) ? (rightCount * 1.0f / totalCount)
                            * 1.0f
                            : 0.5f);

                    // The int cast drops the fraction, so the two widths can fall a pixel short of
                    // the total.
                    int intBarLeftWidth = (int) (intTotalWidth * intBarLeftPct);
                    int intBarRightWidth = (int) (intTotalWidth * intBarRightPct);

                    if (ResourceTaker.ISDEBUG)
                    {
                        Log.d(this.getClass().getName(), "intHeight: "
                                + intHeight + " /intBarLeftWidth: "
                                + intBarLeftWidth + " /intBarRightWidth: "
                                + intBarRightWidth);
                    }

                    left.setLayoutParams(lp);
                    right.setLayoutParams(lp);

                    left.setWidth(intBarLeftWidth);
                    right.setWidth(intBarRightWidth);
                }
            }
        });
    }

    /**
     * Posted to _Handler, and its callers here are request callbacks. The list is hidden and the
     * panel shown. An empty title or description hides that line. The retry button shows only when
     * both its text and its listener are given. The panel stays until hideErrorMessage runs at the
     * next initData.
     */
    public void showErrorMessage(final String strTitle, final String strDesc,
            final String strButtonText, final View.OnClickListener clickListener)
    {
        _Handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                lvMatches.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(strTitle))
                {
                    txtErrorTitle.setVisibility(View.VISIBLE);
                    txtErrorTitle.setText(strTitle);
                } else
                {
                    txtErrorTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(strDesc))
                {
                    txtErrorDesc.setVisibility(View.VISIBLE);
                    txtErrorDesc.setText(strDesc);
                } else
                {
                    txtErrorDesc.setVisibility(View.GONE);
                }

                // With no listener or no text the button is hidden, so the panel offers no retry.
                if (!TextUtils.isEmpty(strButtonText) && clickListener != null)
                {
                    btnErrorRetry.setVisibility(View.VISIBLE);
                    btnErrorRetry.setText(strButtonText);
                    btnErrorRetry.setOnClickListener(clickListener);
                } else
                {
                    btnErrorRetry.setVisibility(View.GONE);
                }

                llErrorView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Posted to _Handler like showErrorMessage. initData calls it before starting requests, so an
     * earlier error goes away when loading starts again.
     */
    public void hideErrorMessage()
    {
        _Handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                llErrorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only stores the new filters and requests nothing, so the list changes at the next initData,
     * through onStart or reload. Empty strings become null as in onCreate, and the highlight list
     * is left as it is.
     */
    @Override
    public void updateMatchListData(Bundle bundle)
    {
        strCurrentLeagueIds = TextUtils.isEmpty(bundle
                .getString(EXTRA_LEAGUEIDS)) ? null : bundle
                .getString(EXTRA_LEAGUEIDS);
        strCurrentTargetDate = TextUtils.isEmpty(bundle
                .getString(EXTRA_TARGETDATE)) ? null : bundle
                .getString(EXTRA_TARGETDATE);
        strCurrentTeamId = TextUtils.isEmpty(bundle.getString(EXTRA_TEAMID)) ? null
                : bundle.getString(EXTRA_TEAMID);
        bnShowSelectTeam = bundle.getBoolean(EXTRA_SHOWSELECTTEAM, false);
        bnShowSelectMatch = bundle.getBoolean(EXTRA_SHOWSELECTMATCH, false);
    }

    /**
     * Adapter for the rows: an optional highlight pager at position 0, the match rows, and an ad
     * row after every intAdPerItems matches. It also handles row clicks and banner height changes.
     * getRealPosition strips the highlight row and the ad rows to find the index in matchList.
     */
    private class MatchListAdaptor extends BaseAdapter implements
            AdapterView.OnItemClickListener, ABNPView.OnBannerSizeChangeListener
    {
        MatchList matchList;

        /**
         * Set in the constructor when the first match's date, formatted as "yyyy-MM-dd", differs
         * from strCurrentTargetDate.
         */
        boolean bnInMidnight = false;

        private MatchListAdaptor(MatchList matchList)
        {
            // Holds the list passed in. A later load shows its list only when checkCompleted
            // builds a new adapter.
            this.matchList = matchList;

            // Reads item 0, so the list must not be empty. checkCompleted builds an adapter only
            // for a non-empty list.
            MatchBean bean = matchList.get(0);

            // Formats with the default time zone and locale, as getView's date check does, so both
            // compare the same way.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(bean.dtDate);
            if (!date.equals(strCurrentTargetDate))
            {
                bnInMidnight = true;
            }
        }

        /**
         * True only for a non-null response whose list holds at least one highlight.
         */
        private boolean haveHighLight()
        {
            return (highlightList != null && highlightList.MatchHighlightlist
                    .size() > 0);
        }

        @Override
        public int getCount()
        {
            int count = getRealCount();

            return count;
        }

        // match rows plus the interleaved ad rows and the optional highlight row
        private int getRealCount()
        {
            // i is 1 when the pager row takes position 0.
            int i = (haveHighLight()) ? 1 : 0;

            // Counts the rows the list shows. With at most intAdPerItems matches, one extra row is
            // added at the end, so 3 matches give 4 rows. With more matches, one ad row is added
            // per intAdPerItems matches, as isADView places them: 9 matches give 9 + 9 / 4 = 11
            // rows. Either way one more row is added when the highlight pager is shown.
            int listCount = matchList.size();
            if (listCount <= intAdPerItems)
            {
                // The extra row has no match behind it. getItem returns null there, so getView
                // shows an ad banner. With 3 matches and no highlight, row 3 maps to real position
                // 3, which is past the list.
                int count = listCount + i + 1;
                return count;
            } else
            {
                int count = listCount
                        + (int) Math.floor(listCount / intAdPerItems)
                        + i;

                return count;
            }
        }

        /**
         * Maps a list position to an index in matchList, or -1 for an ad row. The highlight row is
         * removed first, then one row for each full group of intAdPerItems + 1. With a highlight,
         * position 7 becomes 6, which is not an ad row, and 6 - 6 / 5 gives 5. Position 0 with a
         * highlight becomes -1 and stays -1, so getItem returns null there.
         */
        private int getRealPosition(int position)
        {
            int i = (haveHighLight()) ? 1 : 0;

            position = position - i;

            if (isADView(position))
            {
                return -1;
            } else
            {
                int intRealPosition = (int) (position - Math.floor(position
                        / (intAdPerItems + 1)));
                return intRealPosition;
            }
        }

        // an ad banner follows every intAdPerItems match rows
        private boolean isADView(int position)
        {
            // With the default of 4 this is true for 4, 9, 14 and so on. Negative positions and
            // positions below intAdPerItems are never ad rows.
            return position == intAdPerItems
                    || (position > intAdPerItems && (position - intAdPerItems)
                            % (intAdPerItems + 1) == 0);
        }

        /**
         * A list banner reports its height here, as set up in getAdItem. The row takes that height
         * and the list is rebound so the row resizes around the banner.
         */
        @Override
        public void onSizeChange(int height, ABNPView abnpView)
        {
            abnpView.getLayoutParams().height = height;

            notifyDataSetChanged();
        }

        @Override
        public MatchBean getItem(int position)
        {
            int intRealPos = getRealPosition(position);
            return (intRealPos > -1 && intRealPos < matchList.size()) ? matchList
                    .get(intRealPos) : null;
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids shift whenever rows shift.
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            int i = 0;
            if (position == 0 && haveHighLight())
            {
                return 0;
            } else
            {
                if (position != 0)
                {
                    i = (haveHighLight()) ? 1 : 0;
                    if (isADView(position - i))
                    {
                        if (ResourceTaker.ISDEBUG)
                        {
                            Log.d(this.getClass().getName(),
                                    "position: " + position + " is ADView");
                        }
                        return 2;
                    }
                }
            }

            return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Matches the three values getItemViewType returns, so recycled views only come back
            // to rows of the same type.
            return 3;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                if (getItemViewType(position) == 0)
                {
                    // Inflated against the parent without attaching it; the list attaches the
                    // returned view.
                    convertView = inflater.inflate(R.layout.pager_highlight,
                            parent, false);
                } else if (getItemViewType(position) == 2)
                {
                    return getAdItem(position);

                } else
                {
                    convertView = inflater.inflate(R.layout.listitem_match_v1,
                            parent, false);
                }
            }

            // The type is checked again after the inflate step, so new and recycled views take the
            // same path.
            if (getItemViewType(position) == 0)
            {
                HighlightViewPager highLightPager = (HighlightViewPager) convertView
                        .findViewById(R.id.highLightPager);
                CirclePageIndicator indicator = (CirclePageIndicator) convertView
                        .findViewById(R.id.indicator);

                // The page dots show only when there are two or more highlights.
                if (highlightList.MatchHighlightlist.size() <= 1)
                {
                    if (indicator != null)
                        indicator.setVisibility(View.GONE);
                }
                else
                {
                    if (indicator != null)
                        indicator.setVisibility(View.VISIBLE);
                }
                
                highLightPager.setVisibility(View.VISIBLE);
                // A new pager adapter is made on each bind. It uses the child fragment manager
                // because the pages are fragments nested in this fragment.
                ViewPagerHighlightAdapter hlAdapter = new ViewPagerHighlightAdapter(
                        MatchListFragment.this._self.getChildFragmentManager(),
                        highlightList);
                
                // The indicator may be null if the layout lacks it.
                highLightPager.storeAdapter(hlAdapter, indicator);

            } else if (getItemViewType(position) == 2)
            {
                return getAdItem(position);

            } else
            {
                // Null when the row has no match behind it, such as the extra row of a short list.
                // That row shows an ad instead.
                final MatchBean bean = getItem(position);
                if (bean == null)
                {
                    return getAdItem(position);
                }

                final boolean bnAllowChallenge = bean.bnAllowChallenge;
                boolean bnShowBet = bean.bnshowbet;

                final int intMatchId = bean.intMatchId;
                // Team ids are cast to int to compare with MatchLikedBean.teamId in the like taps.
                // strTeamAId and strTeamBId keep the full long value for string compares and for
                // the like request.
                final int intTeamAId = (int) bean.lngTeamAId;
                final int intTeamBId = (int) bean.lngTeamBId;

                final String strTeamAId = bean.lngTeamAId + "";
                final String strTeamBId = bean.lngTeamBId + "";

                final TextView txtTeamA = (TextView) convertView
                        .findViewById(R.id.txtTeamA);
                final TextView txtTeamB = (TextView) convertView
                        .findViewById(R.id.txtTeamB);

                final View txtLikeBar = convertView.findViewById(R.id.txtLikeBar);
                final TextView txtLeftLikeBar = (TextView) convertView
                        .findViewById(R.id.txtLeftLikeBar);
                final TextView txtRightLikeBar = (TextView) convertView
                        .findViewById(R.id.txtRightLikeBar);

                ImageView btnLeftLike = (ImageView) convertView
                        .findViewById(R.id.btnLeftLike);
                TextView txtLeftLike = (TextView) convertView
                        .findViewById(R.id.txtLeftLike);

                ImageView btnRightLike = (ImageView) convertView
                        .findViewById(R.id.btnRightLike);
                TextView txtRightLike = (TextView) convertView
                        .findViewById(R.id.txtRightLike);

                TextView txtMatchLeagueTime = (TextView) convertView
                        .findViewById(R.id.txtMatchLeagueDate);

                View llChallenge_V3 = convertView
                        .findViewById(R.id.llChallenge_V3);

                View llBetHKJC = convertView.findViewById(R.id.llBetHKJC);
                ImageView btnBetHKJC_V3_short = (ImageView) convertView
                        .findViewById(R.id.btnBetHKJC_V3_short);

                ImageView btnAdd_V3;
                ImageView btnChallenge_V3;
                // Bet mode uses the short buttons inside the betting row and hides the challenge
                // row. Otherwise the full-size challenge buttons are used. The intCases checks
                // below may set these visibilities again.
                if (bnShowBet)
                {
                    llChallenge_V3.setVisibility(View.INVISIBLE);
                    llBetHKJC.setVisibility(View.VISIBLE);

                    btnAdd_V3 = (ImageView) convertView
                            .findViewById(R.id.btnAdd_V3_short);
                    btnChallenge_V3 = (ImageView) convertView
                            .findViewById(R.id.btnChallenge_V3_short);

                } else
                {
                    llChallenge_V3.setVisibility(View.VISIBLE);
                    llBetHKJC.setVisibility(View.INVISIBLE);
                    btnAdd_V3 = (ImageView) convertView
                            .findViewById(R.id.btnAdd_V3);
                    btnChallenge_V3 = (ImageView) convertView
                            .findViewById(R.id.btnChallenge_V3);
                }

                View llScore = convertView.findViewById(R.id.llScore);

                TextView txtTeamAScore = (TextView) convertView
                        .findViewById(R.id.txtTeamAScore);
                TextView txtTeamBScore = (TextView) convertView
                        .findViewById(R.id.txtTeamBScore);

                View vLive = convertView.findViewById(R.id.imgLive);

                // Like icons are reset to off first, since the row may be recycled from a liked
                // match.
                btnLeftLike.setImageResource(R.drawable.like_button_off_left);
                btnRightLike.setImageResource(R.drawable.like_button_off_right);

                int leftCount;
                int rightCount;

                // Counts start from the server totals. If the shared liked map has a liked entry for
                // this match, one is added to team A when the entry's team id matches team A,
                // otherwise to team B. For example, 5 and 3 with team A liked show 6 and 3.
                leftCount = bean.intLikeTeamA;
                rightCount = bean.intLikeTeamB;

                Map<String, MatchLikedBean> mpMatchUserLiked = rat.getUserLikedMatchMap();
                if (mpMatchUserLiked.get("" + intMatchId) != null
                        && mpMatchUserLiked.get("" + intMatchId).isLiked)
                {
                    MatchLikedBean likebean = mpMatchUserLiked.get("" + intMatchId);
                    if (strTeamAId.equals("" + likebean.teamId))
                    {
                        leftCount = bean.intLikeTeamA + 1;
                    } else
                    {
                        rightCount = bean.intLikeTeamB + 1;
                    }
                }

                // True when the match date string differs from strCurrentTargetDate. A null target
                // date always gives true.
                boolean isTomorrow;
                {

                    SimpleDateFormat sdfTime = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    String dtTime = sdfTime.format(bean.dtDate);

                    isTomorrow = !dtTime.equals(strCurrentTargetDate);

                }

                // The default label is "league | timing". For case 4 a day marker is appended when
                // isTomorrow. In en_US it is the day of the month with its suffix, so timing
                // "03:00" on the 21st becomes "03:00 (21st)". Other languages get the
                // match_in_nextdate text in brackets. When isTomorrow is false the marker is empty
                // but a trailing space is still added.
                String strLeagueAndTime = bean.strLeagueShortName + " | "
                        + bean.strTiming;
                if (bean.intCases == 4)
                {
                    String strTiming = bean.strTiming;
                    if (rat.getCurrentLang().equals("en_US"))
                    {
                        Calendar clMatchDate = Calendar.getInstance();
                        clMatchDate.setTime(bean.dtDate);

                        int date = clMatchDate.get(Calendar.DAY_OF_MONTH);

                        final String s = (isTomorrow) ? "("
                                + date
                                + getNumberSuffix(date)
                                + ")"
                                : "";

                        strTiming = bean.strTiming + " " + s;
                    } else
                    {
                        final String s = (isTomorrow) ? "("
                                + getResources().getString(
                                        R.string.match_in_nextdate)
                                + ")"
                                : "";

                        strTiming = bean.strTiming + " " + s;
                    }

                    strLeagueAndTime = bean.strLeagueShortName + " | "
                            + strTiming;
                }

                // In either mode only the league name is shown, replacing the text built above.
                if (bnShowSelectTeam || bnShowSelectMatch)
                {
                    strLeagueAndTime = bean.strLeagueShortName;

                }

                txtMatchLeagueTime.setText(strLeagueAndTime);

                // The flag is read from the button's tag, which is set just below from this bean,
                // so a tap uses the match the row shows now. An allowed tap logs where it came
                // from and opens ChallengeMainActivity with the match id. Otherwise a dialog with
                // one confirm button shows match_no_challenge.
                View.OnClickListener gotoChallenge = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean bnAllowChallenge = (Boolean) v.getTag();
                        if (bnAllowChallenge)
                        {
                            Map<String, String> mpFlurryParameter = new HashMap<String, String>();

                            if (bnShowSelectTeam || bnShowSelectMatch)
                            {
                                mpFlurryParameter.put("From", "FavTeam");
                            } else
                            {
                                mpFlurryParameter.put("From", "MatchList");
                            }
                            FlurryAgent.logEvent(
                                    "Action-Click Challenge",
                                    mpFlurryParameter);

                            Intent i = new Intent(_self.getActivity(),
                                    ChallengeMainActivity.class);
                            i.putExtra("MATCHID", intMatchId);
                            startActivity(i);
                        } else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    _self.getActivity());
                            builder.setMessage(R.string.match_no_challenge);
                            builder.setPositiveButton(R.string.btnConfirm,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                };

                btnChallenge_V3.setOnClickListener(gotoChallenge);
                // The tag is only read when the button is tapped, so setting it after the listener
                // is enough.
                btnChallenge_V3.setTag(bnAllowChallenge);

                // The challenge icon follows the flag, and case 4 sets it again below.
                if (bnAllowChallenge)
                {
                    btnChallenge_V3
                            .setImageResource(R.drawable.btn_challenge_normal);
                } else
                {
                    btnChallenge_V3
                            .setImageResource(R.drawable.btn_challenge_disabled);
                }

                // Case 4 outside the modes shows the bet or challenge row and hides the score.
                // Case 4 in a mode puts the timing into llTempData and hides the score. Every
                // other case hides both action rows and shows the score.
                if (bean.intCases == 4)
                {
                    if (!bnShowSelectTeam && !bnShowSelectMatch)
                    {
                        if(bnShowBet)
                        {
                            llBetHKJC.setVisibility(View.VISIBLE);
                            llChallenge_V3.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            llBetHKJC.setVisibility(View.INVISIBLE);
                            llChallenge_V3.setVisibility(View.VISIBLE);
                        }

                        if (bnAllowChallenge)
                        {
                            btnChallenge_V3
                                    .setImageResource(R.drawable.btn_challenge_normal);
                        } else
                        {
                            btnChallenge_V3
                                    .setImageResource(R.drawable.btn_challenge_disabled);
                        }

                        llScore.setVisibility(View.INVISIBLE);
                    } else
                    {

                        // The row layout must contain txtTempData inside llTempData for this mode.
                        TextView data = (TextView) convertView
                                .findViewById(R.id.txtTempData);

                        data.setText(bean.strTiming);

                        convertView.findViewById(R.id.llTempData)
                                .setVisibility(View.VISIBLE);

                        if(bnShowBet)
                        {
                            llBetHKJC.setVisibility(View.INVISIBLE);
                            llBetHKJC.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            llChallenge_V3.setVisibility(View.INVISIBLE);
                            llBetHKJC.setVisibility(View.INVISIBLE);
                        }

                        llScore.setVisibility(View.INVISIBLE);
                    }
                } else
                {
                    llChallenge_V3.setVisibility(View.INVISIBLE);
                    llBetHKJC.setVisibility(View.INVISIBLE);

                    llScore.setVisibility(View.VISIBLE);

                    // The penalty score is shown instead of the normal score unless it is "-".
                    // strPenaltiesScoreA must not be null, because equals is called on it.
                    if (!bean.strPenaltiesScoreA.equals("-"))
                    {
                        txtTeamAScore.setText(bean.strPenaltiesScoreA);
                        txtTeamBScore.setText(bean.strPenaltiesScoreB);
                    } else
                    {
                        txtTeamAScore.setText(bean.strScoreA);
                        txtTeamBScore.setText(bean.strScoreB);
                    }
                }

                // imgLive is shown only for case 1 and hidden for every other case, including on
                // recycled rows.
                if (bean.intCases == 1)
                {
                    vLive.setVisibility(View.VISIBLE);
                } else
                {
                    vLive.setVisibility(View.INVISIBLE);
                }

                // Names are set from runnables posted on the text views rather than at once.
                // setResizeText is used when the view is a ResizeTextView2, and plain setText
                // otherwise.
                txtTeamA.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        if (txtTeamA instanceof ResizeTextView2)
                            ((ResizeTextView2) txtTeamA)
                                    .setResizeText(bean.strTeamA);
                        else
                            txtTeamA.setText(bean.strTeamA);
                    }
                });
                txtTeamB.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        if (txtTeamA instanceof ResizeTextView2)
                            ((ResizeTextView2) txtTeamB)
                                    .setResizeText(bean.strTeamB);
                        else
                            txtTeamB.setText(bean.strTeamB);
                    }
                });

                // Tapping a team name opens FansPageActivity with that team's id and name, sliding
                // in from the bottom while the list stays in place.
                txtTeamA.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(_self.getActivity(),
                                FansPageActivity.class);
                        intent.putExtra("EXTRA_TEAMID", bean.lngTeamAId);
                        intent.putExtra("EXTRA_TEAMNAME", bean.strTeamA);
                        _self.getActivity().startActivity(intent);
                        _self.getActivity().overridePendingTransition(
                                R.anim.slide_in_bottom, R.anim.hold);
                    }
                });
                txtTeamB.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(_self.getActivity(),
                                FansPageActivity.class);
                        intent.putExtra("EXTRA_TEAMID", bean.lngTeamBId);
                        intent.putExtra("EXTRA_TEAMNAME", bean.strTeamB);
                        _self.getActivity().startActivity(intent);
                        _self.getActivity().overridePendingTransition(
                                R.anim.slide_in_bottom, R.anim.hold);
                    }
                });

                // rat's map is merged in on every bind, so its entries replace any batch-reply
                // entry for the same match.
                mpMatchLikedBean.putAll(mpMatchUserLiked);
                txtLeftLike.setTextColor(getResources().getColor(
                        R.color.match_list_text_off));
                txtRightLike.setTextColor(getResources().getColor(
                        R.color.match_list_text_off));

                // For a liked entry, the liked side is lit and its count raised to 1 if it is
                // still below 1. A like known only from a batch reply with a server count of 0
                // shows 1, while a count of 5 stays 5. A like also found in rat's map was already
                // raised above, so it is not counted twice.
                if (mpMatchLikedBean.get("" + intMatchId) != null)
                {
                    if (ResourceTaker.ISDEBUG)
                    {
                        Log.d(this.getClass().getName(),
                                "found MatchLikedBean for " + intMatchId);
                    }
                    MatchLikedBean likebean = mpMatchLikedBean.get(""
                            + intMatchId);
                    String likedTeamID = likebean.teamId + "";

                    if (likebean.isLiked)
                    {
                        if (likedTeamID.equals(strTeamAId))
                        {
                            if (leftCount < 1)
                            {
                                leftCount++;
                            }
                            btnLeftLike.setImageResource(R.drawable.like_button_on_left);
                            txtLeftLike.setTextColor(Color.WHITE);
                        } else
                        {
                            if (rightCount < 1)
                            {
                                rightCount++;
                            }
                            btnRightLike.setImageResource(R.drawable.like_button_on_right);
                            txtRightLike.setTextColor(Color.WHITE);
                        }
                    }
                }
                
                // The final counts are shown as text here. The like bar uses the same values after
                // layout.
                txtLeftLike.setText(leftCount + "");
                txtRightLike.setText(rightCount + "");

                // Captured at bind time. The tap listener below uses this value until the row is
                // bound again after notifyDataSetChanged.
                final boolean bnAddedMatch = ltSelectMatchIdList
                        .contains("" + intMatchId);
                if (bnAddedMatch)
                {
                    btnAdd_V3
                            .setImageResource(R.drawable.btn_alert_pressed);
                } else
                {
                    btnAdd_V3
                            .setImageResource(R.drawable.btn_alert_normal);
                }

                // Sends "add" for a match not yet selected and "del" for one that is. On success
                // the reply replaces selectedMatchList, the id list is rebuilt, a toast confirms
                // additions only, and the rows are rebound so the icon flips. A failure changes
                // nothing on screen.
                View.OnClickListener addOCL = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final SelectedMatchKeyBean key = new SelectedMatchKeyBean(
                                "add", "" + intMatchId);

                        if (bnAddedMatch)
                        {
                            key.strAction = "del";

                            FlurryAgent.logEvent(
                                    "Action-UnBookmark");
                        } else
                        {
                            FlurryAgent.logEvent(
                                    "Action-Bookmark");
                        }

                        // Uses the same selected-match taker as initData, so its reply is the
                        // whole selected list, which replaces the current one.
                        rat.getSelectedMatchTaker().getData(
                                key,
                                new BasicCallBack<SelectedMatchList>()
                                {
                                    @Override
                                    public void recivedData(
                                            final SelectedMatchList list)
                                    {
                                        _Handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                selectedMatchList = list;

                                                ltSelectMatchIdList = new ArrayList<String>();

                                                if (selectedMatchList != null
                                                        && selectedMatchList
                                                                .size() > 0)
                                                {
                                                    for (SelectedMatchBean bean : selectedMatchList)
                                                    {
                                                        if (!ltSelectMatchIdList
                                                                .contains(""
                                                                        + bean.intMatchId))
                                                        {
                                                            ltSelectMatchIdList
                                                                    .add(""
                                                                            + bean.intMatchId);
                                                        }
                                                    }
                                                }

                                                // The deleted message is chosen too, but only
                                                // additions show a toast.
                                                String s = (bnAddedMatch) ? getResources()
                                                        .getString(
                                                                R.string.deleted_selectmatch)
                                                        : getResources()
                                                                .getString(
                                                                        R.string.added_selectmatch);

                                                if (!bnAddedMatch)
                                                {
                                                    Toast.makeText(
                                                            getActivity(), s,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }

                                                notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(Exception ex)
                                    {
                                    }
                                });
                    }
                };

                btnAdd_V3.setOnClickListener(addOCL);
                
                // Opens the installed betting app when the package manager returns a launch intent
                // for its package, and otherwise opens a web page in the browser. The browser is
                // also used when starting the app throws ActivityNotFoundException.
                btnBetHKJC_V3_short.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FlurryAgent.logEvent("Action - HKJC Banner Click");
                        try
                        {
                            Intent intent = _self.getActivity()
                                    .getPackageManager()
                                    .getLaunchIntentForPackage("com.hkjc.bet");
                             if (intent != null)
                             {
                             _self.startActivity(intent);
                             }
                             else
                             {
                                 Intent browser = new Intent(
                                         android.content.Intent.ACTION_VIEW, 
                                         Uri.parse("http://android.hkjc.com"));
                                 _self.startActivity(browser);
                             }
                        }
                        catch(ActivityNotFoundException ex)
                        {
                            Intent browser = new Intent(
                                    android.content.Intent.ACTION_VIEW, 
                                    Uri.parse("http://android.hkjc.com"));
                            _self.startActivity(browser);
                        }
                    }
                });
                
                // A logged-in user may like team A unless it is already liked; a logged-out user
                // is sent to the login screen. The like is shown at once, sent with likeMatch, and
                // then settled by the answer.
                btnLeftLike.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        if (MatchListFragment.this.rat.getPassport()
                                .isMPassportLogin())
                        {
                            boolean allowToLike;
                            // A tap is refused only when the stored entry is a like for this same
                            // team. No entry, an unliked entry or a like for team B all allow it,
                            // so a tap can switch sides.
                            if (mpMatchLikedBean.get("" + intMatchId) != null)
                            {
                                final MatchLikedBean likebean = mpMatchLikedBean
                                        .get("" + intMatchId);

                                if (likebean.teamId.intValue() == intTeamAId
                                        && likebean.isLiked)
                                {
                                    allowToLike = false;
                                } else
                                {
                                    allowToLike = true;
                                }
                            } else
                            {
                                allowToLike = true;
                            }

                            if (allowToLike)
                            {
                                FlurryAgent.logEvent("Action-Support Team");
                                // Kept so a failed request can put back a like held before the
                                // tap, such as a like for team B being switched.
                                final MatchLikedBean prevLikeBean = mpMatchLikedBean.get("" + intMatchId);
                                
                                _Handler.post(new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        // A new bean is built rather than the stored one being
                                        // edited, so prevLikeBean keeps the earlier state for a
                                        // restore. Both maps get it, since the next bind copies
                                        // rat's map over the local one.
                                        MatchLikedBean likebean = new MatchLikedBean();
                                        likebean.isLiked = true;
                                        likebean.matchId = intMatchId;
                                        likebean.teamId = intTeamAId;
                                        mpMatchLikedBean.put(""
                                                + intMatchId, likebean);
                                        rat.putUserLikedMatchBean(
                                                "" + intMatchId, likebean);
                                        
                                        // Stops any zoom still running on this button before the
                                        // shared animation gets a new listener and starts again.
                                        v.clearAnimation();
                                        
                                        if(aniZoomInAndOut != null)
                                        {
                                            aniZoomInAndOut.setAnimationListener(new Animation.AnimationListener(){

                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation)
                                                {
                                                    
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation)
                                                {
                                                    _Handler.post(new Runnable(){
                                                        @Override
                                                        public void run()
                                                        {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation)
                                                {
                                                    
                                                }
                                            });
                                            // The rows are rebound only when the animation ends,
                                            // so the icon changes after the zoom.
                                            v.startAnimation(aniZoomInAndOut);
                                        }
                                    }
                                });
                                
                                MatchListFragment.this.rat.getPassport()
                                        .likeMatch("" + intMatchId,
                                                strTeamAId,
                                                new BasicCallBack<Boolean>()
                                                {
                                                    @Override
                                                    public void recivedData(
                                                            Boolean isLiked)
                                                    {
                                                        // A null or false answer, or a failure, stores
                                                        // isLiked = false for this team; a failure puts
                                                        // back a like held before the tap.
                                                        if (isLiked != null
                                                                && isLiked)
                                                        {
                                                            _Handler.post(new Runnable(){
                                                                @Override
                                                                public void run()
                                                                {
                                                                    notifyDataSetChanged();
                                                                }
                                                            });
                                                        } else
                                                        {
                                                            _Handler.post(new Runnable(){
                                                                @Override
                                                                public void run()
                                                                {
                                                                    
                                                                    MatchLikedBean likebean = new MatchLikedBean();
                                                                    likebean.isLiked = false;
                                                                    likebean.matchId = intMatchId;
                                                                    likebean.teamId = intTeamAId;
                                                                    mpMatchLikedBean.put(""
                                                                            + intMatchId,
                                                                            likebean);
                                                                    rat.putUserLikedMatchBean(
                                                                            ""
                                                                                    + intMatchId,
                                                                            likebean);
                                                                    notifyDataSetChanged();
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(
                                                            Exception ex)
                                                    {
                                                        _Handler.post(new Runnable(){
                                                            @Override
                                                            public void run()
                                                            {
                                                                // A like held before a failed switch is put back.
                                                                if (prevLikeBean != null && prevLikeBean.isLiked)
                                                                {
                                                                    mpMatchLikedBean.put("" + intMatchId, prevLikeBean);
                                                                    rat.putUserLikedMatchBean("" + intMatchId, prevLikeBean);
                                                                    notifyDataSetChanged();
                                                                    return;
                                                                }
                                                                
                                                                // Without a prior like, an unliked entry for team A
                                                                // replaces the shown like, so the count and icon go
                                                                // back to off.
                                                                MatchLikedBean likebean = new MatchLikedBean();
                                                                likebean.isLiked = false;
                                                                likebean.matchId = intMatchId;
                                                                likebean.teamId = intTeamAId;
                                                                mpMatchLikedBean.put(""
                                                                        + intMatchId,
                                                                        likebean);
                                                                rat.putUserLikedMatchBean(
                                                                        ""
                                                                                + intMatchId,
                                                                        likebean);
                                                                notifyDataSetChanged();
                                                            }
                                                        });
                                                        
                                                    }
                                                });
                            }

                        } else
                        {
                            // gotoFBLoginActivity opens the login screen and nothing is stored.
                            ResourceTaker
                                    .gotoFBLoginActivity(getActivity(), false);
                        }
                    }
                });

                // Mirrors the left button for team B, with one difference: the rows are also
                // rebound right after the animation starts, not only when it ends.
                btnRightLike.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        if (MatchListFragment.this.rat.getPassport()
                                .isMPassportLogin())
                        {
                            boolean allowToLike;
                            if (mpMatchLikedBean.get("" + intMatchId) != null)
                            {
                                final MatchLikedBean likebean = mpMatchLikedBean
                                        .get("" + intMatchId);

                                // Refused only when the stored entry is a like for team B.
                                if (likebean.teamId.intValue() == intTeamBId
                                        && likebean.isLiked)
                                {
                                    allowToLike = false;
                                } else
                                {
                                    allowToLike = true;
                                }
                            } else
                            {
                                allowToLike = true;
                            }

                            if (allowToLike)
                            {
                                FlurryAgent.logEvent("Action-Support Team");
                                // Kept so a failed request can put back a like for team A held
                                // before the tap.
                                final MatchLikedBean prevLikeBean = mpMatchLikedBean.get("" + intMatchId);
                                
                                _Handler.post(new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        MatchLikedBean likebean = new MatchLikedBean();
                                        likebean.isLiked = true;
                                        likebean.matchId = intMatchId;
                                        likebean.teamId = intTeamBId;
                                        mpMatchLikedBean.put(""
                                                + intMatchId, likebean);
                                        rat.putUserLikedMatchBean(
                                                "" + intMatchId, likebean);
                                        
                                        v.clearAnimation();
                                        
                                        if(aniZoomInAndOut != null)
                                        {
                                            aniZoomInAndOut.setAnimationListener(new Animation.AnimationListener(){

                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation)
                                                {
                                                    
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation)
                                                {
                                                    _Handler.post(new Runnable(){
                                                        @Override
                                                        public void run()
                                                        {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation)
                                                {
                                                    
                                                }
                                            });
                                            v.startAnimation(aniZoomInAndOut);
                                        }
                                        
                                        notifyDataSetChanged();
                                    }
                                });
                               
                                
                                // The request carries team B's id as a string. A null or false
                                // answer stores an unliked entry for team B in both maps.
                                MatchListFragment.this.rat.getPassport()
                                        .likeMatch("" + intMatchId,
                                                strTeamBId,
                                                new BasicCallBack<Boolean>()
                                                {
                                                    @Override
                                                    public void recivedData(
                                                            Boolean isLiked)
                                                    {
                                                        if (isLiked != null
                                                                && isLiked)
                                                        {
                                                            _Handler.post(new Runnable(){
                                                                @Override
                                                                public void run()
                                                                {
                                                                    notifyDataSetChanged();
                                                                }
                                                            });
                                                        } else
                                                        {
                                                            _Handler.post(new Runnable(){
                                                                @Override
                                                                public void run()
                                                                {
                                                                    
                                                                    MatchLikedBean likebean = new MatchLikedBean();
                                                                    likebean.isLiked = false;
                                                                    likebean.matchId = intMatchId;
                                                                    likebean.teamId = intTeamBId;
                                                                    mpMatchLikedBean.put(""
                                                                            + intMatchId,
                                                                            likebean);
                                                                    rat.putUserLikedMatchBean(
                                                                            ""
                                                                                    + intMatchId,
                                                                            likebean);
                                                                    notifyDataSetChanged();
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(
                                                            Exception ex)
                                                    {
                                                        // On failure a prior like is put back, otherwise an
                                                        // unliked entry for team B is stored.
                                                        if (ResourceTaker.ISDEBUG)
                                                        {
                                                            Log.d(this.getClass()
                                                                    .getName(),
                                                                    "fail to like match: "
                                                                            + intMatchId);
                                                        }
                                                        _Handler.post(new Runnable(){
                                                            @Override
                                                            public void run()
                                                            {
                                                                // A like held before a failed switch is put back.
                                                                if (prevLikeBean != null && prevLikeBean.isLiked)
                                                                {
                                                                    mpMatchLikedBean.put("" + intMatchId, prevLikeBean);
                                                                    rat.putUserLikedMatchBean("" + intMatchId, prevLikeBean);
                                                                    notifyDataSetChanged();
                                                                    return;
                                                                }
                                                                
                                                                MatchLikedBean likebean = new MatchLikedBean();
                                                                likebean.isLiked = false;
                                                                likebean.matchId = intMatchId;
                                                                likebean.teamId = intTeamBId;
                                                                mpMatchLikedBean.put(""
                                                                        + intMatchId,
                                                                        likebean);
                                                                rat.putUserLikedMatchBean(
                                                                        ""
                                                                                + intMatchId,
                                                                        likebean);
                                                                notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                });
                            }

                        } else
                        {
                            ResourceTaker
                                    .gotoFBLoginActivity(getActivity(), false);
                        }
                    }
                });

                // Final copies for the layout listener, which runs after this method returns.
                final int finalLeftCount = leftCount;
                final int finalRightCount = rightCount;

                // The bar's size is known only after layout, so a one-shot layout listener reads
                // it, passes it to updateLikeBar and removes itself. The removal method was
                // renamed at API 16, hence the version check.
                txtLikeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        int likeBarWidth = txtLikeBar.getWidth();
                        int likeBarHeight = txtLikeBar.getHeight();

                        updateLikeBar(likeBarWidth, likeBarHeight,
                                finalLeftCount, finalRightCount,
                                txtLeftLikeBar, txtRightLikeBar);
                        
                        if (Build.VERSION.SDK_INT < 16)
                        {
                            txtLikeBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else
                        {
                            txtLikeBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Opens MatchDetailActivity with the match id, both team ids and whether the match is
         * selected. Ad, highlight and footer rows give a null bean and are ignored.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            FlurryAgent.logEvent("Action-Match");
            
            Intent intent = new Intent(getActivity(),
                    MatchDetailActivity.class);

            // the list has a pull-to-refresh header row
            MatchBean bean = getItem(position-1);
            if (bean == null)
            {
                return;
            }

            // Reads the selected ids as rebuilt by the latest load or bookmark reply.
            boolean bnAddedMatch = ltSelectMatchIdList.contains(""
                    + bean.intMatchId);

            intent.putExtra("EXTRA_MATCHID", bean.intMatchId);
            intent.putExtra("EXTRA_TEAMAID", bean.lngTeamAId);
            intent.putExtra("EXTRA_TEAMBID", bean.lngTeamBId);
            intent.putExtra("EXTRA_USERSELECTED", bnAddedMatch);
            startActivity(intent);
        }

        /**
         * Banners are cached by list position for the life of this adapter, so scrolling back
         * shows the same banner, refreshed, instead of a new one. The next load's adapter starts
         * with an empty cache.
         */
        private SparseArray<View> bannerLists = new SparseArray<View>();
        
        /**
         * On first use at a position, a banner is inflated, registered with this adapter for
         * height changes, and its source set up in a posted runnable. The source and its
         * parameters come from the ADSourceTaker's current data map, with fixed values when that
         * map is null. Later calls at the same position only refresh the cached banner.
         */
        public View getAdItem(int position)
        {
            View adBanner = bannerLists.get(position);
            
            if (adBanner == null)
            {
                ADSourceTaker adsTaker = rat.getADSourceTaker();
                final Map<String, String> mpADS = (Map) adsTaker
                        .getCurrentData();

                // Inflated without a parent; the list lays it out as a row.
                adBanner = inflater.inflate(R.layout.listitem_adbanner, null);
                final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
                // A list banner reports its height to onSizeChange, as in the other lists.
                adView.setBannerInList(true, this);

                if (ResourceTaker.ISDEBUG)
                {
                    Log.d(this.getClass().getName(),
                            "initalAD: " + mpADS.get("ADSOURCE") + ": "
                                    + mpADS.get("ADPARAM"));
                }
        
                _Handler.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        // The source name, parameter and setting are read from the ADSOURCE,
                        // ADPARAM and ADSETTING keys.
                        if(mpADS != null)
                        {
                            adView.switchADSource(_self.getActivity(),
                                    mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"),
                                    mpADS.get("ADSETTING"));
                        }
                        else
                        {
                            adView.switchADSource(
                                    _self.getActivity(),
                                    "MTELAD", 
                                    "APP-AD-APP-ID-PLACEHOLDER", 
                                    null);
                        }
                    }
                });
                
                // Cached before the posted setup runs, so a repeated call for this position in the
                // meantime only refreshes.
                bannerLists.put(position, adBanner);
            }
            else
            {
                final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
                adView.refresh();
            }
            return adBanner;
        }
    }

    /**
     * Starts at 1, so a first settle at row 0 counts as scrolling up.
     */
    private int mLastFirstVisibleItem = 1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        View c = view.getChildAt(0);
        if (c != null)
        {
            int scrolly = -c.getTop() + view.getFirstVisiblePosition()
                    * c.getHeight();
        }
    }

    /**
     * Acts only when the scroll has settled. Comparing the first visible row with the last settled
     * one gives the direction, and an equal row keeps the previous direction.
     * MainActivity.hlAnimation gets false when moving up into the first two rows and true on every
     * downward settle. Moving up while deeper in the list sends nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
            int currentFirstVisibleItem = view.getFirstVisiblePosition();

            if (currentFirstVisibleItem > mLastFirstVisibleItem)
            {
                mIsScrollingUp = false;
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem)
            {
                mIsScrollingUp = true;
            }

            // Only a MainActivity host is told; with any other host only the last row is stored.
            if (getActivity() instanceof MainActivity)
            {
                if (mIsScrollingUp)
                {
                    if (currentFirstVisibleItem < 2)
                        ((MainActivity) getActivity())
                                .hlAnimation(mIsScrollingUp ? false : true);
                } else
                {
                    ((MainActivity) getActivity()).hlAnimation(mIsScrollingUp ? false
                            : true);
                }
            }

            // Stored only on settled scrolls, so mid-scroll positions do not change the
            // comparison.
            mLastFirstVisibleItem = currentFirstVisibleItem;
        }
    }
    
    /**
     * Sends one liked-state batch of up to ten match ids, in list order, that are not yet in
     * ltCalledMatchId, and marks them as called before sending. A logged-out user gets no request,
     * and slot 0 is completed with a null reply. Slot 1 is completed at the end, so
     * checkExtraCompleted goes on only after this method has run.
     */
    private void initExtraData()
    {
        if (matchList == null || matchList.size() <= 0)
        {
            return;
        } else
        {
            String[] matchIds = new String[matchList.size()];

            // request liked state in batches of up to 10 not yet requested matches
            List<String> ltTempMatchId = new ArrayList<String>();
            for (int i = 0; i < matchList.size(); i++)
            {
                MatchBean bean = matchList.get(i);

                String strMatchId = bean.intMatchId + "";

                // An id joins the batch once even if the list holds it twice. ltCalledMatchId
                // keeps ids across batches and loads.
                if (!ltCalledMatchId.contains(strMatchId)
                        && !ltTempMatchId.contains(strMatchId))
                {
                    ltTempMatchId.add(strMatchId);
                    ltCalledMatchId.add(strMatchId);
                }

                // The loop stops at the tenth new id. The remaining matches wait for the next
                // batch, which checkExtraCompleted starts.
                if (ltTempMatchId.size() == 10)
                {
                    break;
                }
                matchIds[i] = bean.intMatchId + "";
            }

            // Every match has been asked for already (the last batch has answered, or
            // checkCompleted ran twice for one load): no empty batch is sent and the flags of the
            // batch in flight stay, as its reply is the one to show.
            if (ltTempMatchId.isEmpty())
            {
                return;
            }

            // Both slots are cleared so checkExtraCompleted waits for this batch's own results.
            isExtraCalling[0] = false;
            isExtraCalled[0] = false;
            isExtraCalling[1] = false;
            isExtraCalled[1] = false;

            // The batch is copied into an array of exactly its size for the request.
            matchIds = new String[ltTempMatchId.size()];

            for (int h = 0; h < ltTempMatchId.size(); h++)
            {
                matchIds[h] = ltTempMatchId.get(h);
            }

            isExtraCalling[0] = true;

            // The request goes out only for a logged-in user. Otherwise the batch is finished at
            // once with no reply.
            if (rat.getPassport().isMPassportLogin())
            {
                rat.getPassport().getYouLikeByMatchIDs(matchIds,
                        new BasicCallBack<MatchLikedListResponse>()
                        {
                            @Override
                            public void recivedData(
                                    MatchLikedListResponse response)
                            {
                                if (ResourceTaker.ISDEBUG)
                                {
                                    Log.d(this.getClass().getName(),
                                            "log: success to got YouLikeByMatchIDs");
                                }

                                matchLikedListResp = response;

                                isExtraCalling[0] = false;
                                isExtraCalled[0] = true;

                                checkExtraCompleted();
                            }

                            @Override
                            public void onFail(Exception ex)
                            {
                                if (ResourceTaker.ISDEBUG)
                                {
                                    Log.d(this.getClass().getName(),
                                            "log: fail to got YouLikeByMatchIDs",
                                            ex);
                                }

                                // A failure is handled like a logged-out user: the batch is done
                                // with a null reply, and its ids stay in ltCalledMatchId, so they
                                // are not asked again.
                                matchLikedListResp = null;

                                isExtraCalling[0] = false;
                                isExtraCalled[0] = true;

                                checkExtraCompleted();
                            }
                        });
            } else
            {
                matchLikedListResp = null;

                isExtraCalling[0] = false;
                isExtraCalled[0] = true;
                
                // isExtraCalled[1] is still false from the reset above, so this call does nothing.
                // The call after slot 1 is set goes on. For a logged-out user each batch therefore
                // finishes through checkExtraCompleted's posted runnable, which starts the next
                // batch.
                checkExtraCompleted();
            }

            isExtraCalling[1] = false;
            isExtraCalled[1] = true;
            
            checkExtraCompleted();
        }
    }
    
    /**
     * Ids already sent for liked state, kept for the life of this fragment; reload does not clear
     * it.
     */
    private List<String> ltCalledMatchId = new ArrayList<String>();

    /**
     * When both extra slots are done and the fragment is attached, posts work that copies each
     * liked bean of the reply into mpMatchLikedBean by match id. The work then rebinds the rows
     * and starts the next batch. The adapter is reached through HeaderViewListAdapter when the
     * list has wrapped it for header and footer rows. After each batch, MainActivity gets
     * bnMatchListfinish set and runs highlightAnimation.
     */
    private void checkExtraCompleted()
    {
        if (!_self.isDetached() && _self.getActivity() != null)
        {
            if (isExtraCalled[1] && isExtraCalled[0])
            {
                _Handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!_self.isDetached() && _self.getActivity() != null)
                        {
                            if (ResourceTaker.ISDEBUG)
                            {
                                Log.d(this.getClass().getName(),
                                        "matchLikedListResp: "
                                                + ((matchLikedListResp != null) ? matchLikedListResp.matches
                                                        .size() : "null"));
                            }

                            // A null reply, from a failure or a logged-out user, leaves the map as
                            // it is, but the rows are still rebound.
                            if (matchLikedListResp != null
                                    && matchLikedListResp.matches != null
                                    && matchLikedListResp.matches.size() > 0)
                            {
                                for (MatchLikedBean bean : matchLikedListResp.matches)
                                {
                                    if (ResourceTaker.ISDEBUG)
                                    {
                                        Log.d(this.getClass().getName(),
                                                "MatchLikedBean: "
                                                        + bean.matchId + ": "
                                                        + bean.isLiked + "/"
                                                        + bean.teamId);
                                    }
                                    // A later entry for the same match id replaces an earlier one,
                                    // and the next bind can replace it again from rat's map.
                                    mpMatchLikedBean.put("" + bean.matchId,
                                            bean);
                                }
                            }
                            
                            if(lvMatches.getAdapter() instanceof HeaderViewListAdapter)
                            {
                                ((BaseAdapter) ((HeaderViewListAdapter) lvMatches.getAdapter())
                                        .getWrappedAdapter()).notifyDataSetChanged();
                            }
                            else
                            {
                                ((BaseAdapter) lvMatches.getAdapter()).notifyDataSetChanged();
                            }

                            if (ResourceTaker.ISDEBUG)
                            {
                                Log.d(this.getClass().getName(),
                                        "matchList.size(): "
                                                + matchList.size()
                                                + " / ltCalledMatchId.size(): "
                                                + ltCalledMatchId.size() + "::"
                                                + ltCalledMatchId);
                            }
                            // Each completed batch starts the next one until every match has been
                            // requested. With 25 new distinct ids this makes requests of 10, 10
                            // and 5. initExtraData itself sends nothing once every match of this
                            // list has been asked for; ids of earlier lists are in ltCalledMatchId
                            // too, so their count says nothing of this list.
                            if (ResourceTaker.ISDEBUG)
                            {
                                Log.d(this.getClass().getName(),
                                        "got more extra");
                            }

                            initExtraData();
                            
                            if (getActivity() instanceof MainActivity)
                            {
                                ((MainActivity) getActivity()).bnMatchListfinish = true;
                                ((MainActivity) getActivity()).highlightAnimation();
                            }
                        }
                    }
                });
            }
        }
    }

    /*
     * Gets the appropriate suffix for the date
     */
    private String getNumberSuffix(int n)
    {
        String s;
        if (n >= 11 && n <= 13)
        {
            // all 'teenagers' have 'th' as suffix
            s = "th";
        } else
        {
            // Outside 11 to 13 the last digit decides: 21 gives "st", 22 gives "nd", 23 gives
            // "rd", and 24 or 30 give "th".
            switch (n % 10)
            {
                case 1:
                    s = "st";
                    break;
                case 2:
                    s = "nd";
                    break;
                case 3:
                    s = "rd";
                    break;
                default:
                    s = "th";
            }
        }
        return s;
    }

    /**
     * A fragment whose view is a blank white View created in code, with no layout.
     */
    public static class ArticleFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            // Built from getActivity, so it must be called while the fragment is attached.
            View v = new View(getActivity());
            v.setBackgroundColor(Color.WHITE);
            return v;
        }
    }

    /**
     * Highlights from the arguments or saved state, set only in onCreate. The adapter's
     * haveHighLight and the pager row read it.
     */
    private MatchHighlightListResponse highlightList = null;

    /**
     * Pages of the highlight pager, one MatchHighlightFragment per highlight and at most three. As
     * a FragmentStatePagerAdapter it may destroy off-screen page fragments and keep their saved
     * state.
     */
    public class ViewPagerHighlightAdapter extends FragmentStatePagerAdapter
    {
        MatchHighlightListResponse highlightList;

        public ViewPagerHighlightAdapter(FragmentManager fm,
                MatchHighlightListResponse highlightList)
        {
            super(fm);

            this.highlightList = highlightList;
        }

        @Override
        public Fragment getItem(int position)
        {
            // position is below getCount, so the index is at most 2.
            MatchHighlightBean obj = highlightList.MatchHighlightlist
                    .get(position);
            return MatchHighlightFragment.create(obj);
        }

        @Override
        public int getCount()
        {
            // Caps the pages at three, so with five highlights only the first three show. The page
            // dots in getView still depend on the full list size.
            return Math.min(highlightList.MatchHighlightlist.size(), 3);
        }
    }
    
    /**
     * A view-based pager adapter with the same three-page cap. Each page is a blank white View,
     * and the FragmentManager passed in is not stored.
     */
    public class ViewPagerHighlightAdapter2 extends PagerAdapter
    {
        MatchHighlightListResponse highlightList;

        public ViewPagerHighlightAdapter2(FragmentManager fm,
                MatchHighlightListResponse highlightList)
        {
            this.highlightList = highlightList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the page's view from the container when the pager lets the page go.
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(View container, int position)
        {
            // Each page is a new white View built from the fragment's activity.
            View v = new View(_self.getActivity());
            v.setBackgroundColor(Color.WHITE);
            return v;
        }
        
        @Override
        public int getCount()
        {
            return Math.min(highlightList.MatchHighlightlist.size(), 3);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are matched by identity, so the object returned for a page must be its own
            // view.
            return view == object;
        }
    }

}
