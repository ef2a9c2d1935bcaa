/*
 * Shows standings and statistics for one football league chosen from a drawer menu. onCreate
 * builds the views and then starts two downloads at once, the league list and the region league
 * list. When both have arrived, checkCompleted picks the league id from preferences, builds or
 * reuses the panel for that league's system, and fills the drawer with a MenuFragment. The panel
 * then asks for a content layout through pushView and loadContentList. A choice made in the drawer
 * or returned from another activity comes back through setLeagueId. The methods share intLeagueId,
 * the current panel and content view, and the panel cache. buildLayout has to run before
 * initialData, because the download callbacks end up adding views to panelView.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.LeagueBean;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.RegionLeagueList;
import com.evnevo.soccerexpressapps.beans.SubLeagueBean;
import com.evnevo.soccerexpressapps.layout.MatchListLayout;
import com.evnevo.soccerexpressapps.layout.RoundMatchListLayout;
import com.evnevo.soccerexpressapps.layout.TeamAwayRankingListLayout;
import com.evnevo.soccerexpressapps.layout.TeamHomeRankingListLayout;
import com.evnevo.soccerexpressapps.layout.TeamRankingListLayout;
import com.evnevo.soccerexpressapps.layout.TopScorePlayerListLayout;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueBaseViewLayout;
import com.evnevo.soccerexpressapps.layout._AbstractLeagueDataLayout;
import com.evnevo.soccerexpressapps.layout.panel.BasePanel;
import com.evnevo.soccerexpressapps.layout.panel.KnockoutPanel;
import com.evnevo.soccerexpressapps.layout.panel.LeaguePanel;
import com.evnevo.soccerexpressapps.layout.panel.MixPanel;
import com.evnevo.soccerexpressapps.layout.panel.WCPanel;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * League panels are given this activity as a constructor argument in loadPannel. pushView is the
 * route shown here from a view code to a content layout. The drawer menu reports a chosen league
 * through loadImageList, changeMenu and menuBackStack.
 */
public class LeagueInfoActivity extends _AbstractADSlideMenuActivity implements MenuFragment.MenuListener, _InterfaceActivity,
        _InterfaceLeagueParent {
    /**
     * Read as an int in onCreate. When the extra or the whole extras bundle is missing,
     * intLeagueId becomes -1.
     */
    public static final String EXTRA_LEAGUEID = "EXTRA_LEAGUEID";
    /**
     * onActivityResult applies a returned league only when this request code comes back together
     * with result code 2101.
     */
    public static final int REQUESTCODE_SELECTLEAGUE = 2100;

    /**
     * Codes passed to bottomMenuButton. buildLayout always passes MENU_MATCHES, so that bottom
     * button is the one shown as selected.
     */
    public static final int MENU_MATCHES = 1;
    public static final int MENU_FANS = 2;
    public static final int MENU_CHAT = 3;
    public static final int MENU_SETTING = 4;

    /**
     * Codes passed to highlightTopButton. buildLayout passes VIEWTYPE_RANK, so the rank tab is the
     * lit one on this screen.
     */
    public static final int VIEWTYPE_MATCHES = 1;
    public static final int VIEWTYPE_NEWS = 2;
    public static final int VIEWTYPE_RANK = 3;

    // / Used to show up active menu
    RelativeLayout btnMatch;
    RelativeLayout btnNews;
    RelativeLayout btnRank;

    /**
     * Tapping this view opens the left drawer. The click listener is attached in buildLayout
     * through findViewById on the same id.
     */
    RelativeLayout btnFilter;

    // Icons for menu
    ImageView ivMatch;
    ImageView ivNews;
    ImageView ivRank;

    /* Refresh data */
    ImageView btnRefresh;

    TextView txtMatch;
    TextView txtNews;
    TextView txtRank;

    // button to change view
    LinearLayout btnMatches;
    LinearLayout btnFans;
    LinearLayout btnChat;
    LinearLayout btnSetting;

    // Text display in button to change view
    TextView txtMatches;
    TextView txtFans;
    TextView txtChat;
    TextView txtSetting;

    // / Logos for switch view
    ImageView ivMatches;
    ImageView ivFans;
    ImageView ivChat;
    ImageView ivSetting;

    /**
     * Holds the left drawer, which contains fragment_menu_container where MenuFragment and the
     * fragments swapped in by changeMenu are placed.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    // What league is actively viewing
    int intLeagueId = -1;
    /**
     * Chooses the panel class in loadPannel and is the key of mpPanelView. setViewLeagueId
     * overwrites it with the strSystem of the matched league.
     */
    public String strLeagueSystem = "loop_system";
    /**
     * Set by setViewLeagueId and left null when no league or sub-league matches the id. WCPanel
     * receives it when it is constructed.
     */
    public LeagueBean leagueBean = null;
    public List<SubLeagueBean> SubLeagueBeanList = new ArrayList<SubLeagueBean>();

    /**
     * 1 + 3 = 4, the code that loadContentList maps to the full ranking table. Every
     * loadContentList call overwrites it, even with a code it does not recognise.
     */
    public int intViewType = VIEWTYPE_MATCHES + 3;

    // Main layout holder
    LinearLayout panelView;
    LinearLayout contentView;

    // Maintain designed view
    Map<String, _AbstractLeagueBaseViewLayout> mpPanelView = new HashMap<String, _AbstractLeagueBaseViewLayout>();
    /**
     * Keyed by the view code that was passed to loadContentList, and holds the layout created most
     * recently for that code.
     */
    Map<Integer, _AbstractLeagueDataLayout> mpContentView = new HashMap<Integer, _AbstractLeagueDataLayout>();

    /**
     * The panel currently shown. Every other panel in mpPanelView stays attached to panelView but
     * is set to GONE.
     */
    _AbstractLeagueBaseViewLayout vwCurrentPanelView = null;
    /**
     * The single data layout attached to contentView. loadContentList removes the previous one
     * after adding its replacement.
     */
    _AbstractLeagueDataLayout vwCurrentContentView = null;

    /**
     * Filled by the first download. setViewLeagueId searches it and setupMenu passes it to the
     * menu, so both may only run after it has arrived.
     */
    LeagueList leagueList;
    RegionLeagueList regionLeagueList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored without a message.
        if (requestCode == REQUESTCODE_SELECTLEAGUE && resultCode == 2101) {
            String strLeagueId = data.getExtras().getString("RETURNEXTRA_LEAGUEID");
            // -1 is the fallback value for the parse, and the check below rejects it, so a bad or
            // missing extra changes nothing.
            int tempId = CommonUtil.parseInt(strLeagueId, -1);
            if (tempId > -1) {
                // The loading dialog opens before setLeagueId, which closes it itself when the id
                // is unchanged or no league matches.
                showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_process), null);
                setLeagueId(tempId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the activity starts with no league, and the id stored in preferences
        // decides later in checkCompleted.
        if (getIntent().getExtras() != null) {
            intLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUEID, -1);
        } else {
            intLeagueId = -1;
        }

        // The order matters: the views must exist before the downloads start, because their
        // callbacks lead to loadPannel and setupMenu, which use panelView and the drawer.
        buildLayout();
        initalADData();
        initialData();
    }

    // build main layout
    @Override
    public void buildLayout() {
        super.setContentView(R.layout.activity_leagueinfo);
        View vwTopMenu = findViewById(R.id.match_topmenu);
        btnMatch = (RelativeLayout) vwTopMenu.findViewById(R.id.btnMatch);
        btnNews = (RelativeLayout) vwTopMenu.findViewById(R.id.btnNews);
        btnRank = (RelativeLayout) vwTopMenu.findViewById(R.id.btnRank);
        txtMatch = (TextView) vwTopMenu.findViewById(R.id.txtMatch);
        txtNews = (TextView) vwTopMenu.findViewById(R.id.txtNews);
        txtRank = (TextView) vwTopMenu.findViewById(R.id.txtRank);
        ivMatch = (ImageView) vwTopMenu.findViewById(R.id.imageMatch);
        ivNews = (ImageView) vwTopMenu.findViewById(R.id.imageNews);
        ivRank = (ImageView) vwTopMenu.findViewById(R.id.imageRank);

        btnRefresh = (ImageView) vwTopMenu.findViewById(R.id.imageRefresh);
        // Stays hidden for as long as this activity runs, because nothing below shows it again.
        btnRefresh.setVisibility(View.INVISIBLE);
        btnFilter = (RelativeLayout) vwTopMenu.findViewById(R.id.btnFilter);

        // bottom menu
        View vwBottomMenu = findViewById(R.id.bottom_menubar);
        btnMatches = (LinearLayout) vwBottomMenu.findViewById(R.id.btnMatches);
        btnFans = (LinearLayout) vwBottomMenu.findViewById(R.id.btnFans);
        btnChat = (LinearLayout) vwBottomMenu.findViewById(R.id.btnChat);
        btnSetting = (LinearLayout) vwBottomMenu.findViewById(R.id.btnSetting);
        txtMatches = (TextView) vwBottomMenu.findViewById(R.id.txtMatches);
        txtFans = (TextView) vwBottomMenu.findViewById(R.id.txtFans);
        txtChat = (TextView) vwBottomMenu.findViewById(R.id.txtChat);
        txtSetting = (TextView) vwBottomMenu.findViewById(R.id.txtSetting);

        ivMatches = (ImageView) vwBottomMenu.findViewById(R.id.ivMatches);
        ivFans = (ImageView) vwBottomMenu.findViewById(R.id.ivFans);
        ivChat = (ImageView) vwBottomMenu.findViewById(R.id.ivChat);
        ivSetting = (ImageView) vwBottomMenu.findViewById(R.id.ivSetting);

        panelView = (LinearLayout) findViewById(R.id.panelView);
        contentView = (LinearLayout) findViewById(R.id.contentView);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle is the listener set last on mDrawerLayout, so it receives the drawer's open
        // and close events.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_launcher, R.string.btnOn, R.string.btnOff) {
            @Override
            public void onDrawerClosed(View view) {
                // Posted to _Handler so the back stack is popped after this callback returns.
                // POP_BACK_STACK_INCLUSIVE removes the named entry together with everything above
                // it.
                _Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                });

                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "setupMenu: onDrawerClosed: " + bnSetupedMenu);
                }
                // getFragments can return null, so it is checked first. Every MenuFragment found
                // is then told to refresh its data.
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    List<Fragment> fl = fragmentManager.getFragments();
                    for (Fragment f : fl) {
                        if (f instanceof MenuFragment) {
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(getClass().getName(), "setupMenu onDrawerClosed MenuFragment in FragmentManager");
                            }
                            ((MenuFragment) f).notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "setupMenu: onDrawerOpened: " + bnSetupedMenu);
                }
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    List<Fragment> fl = fragmentManager.getFragments();
                    for (Fragment f : fl) {
                        if (f instanceof MenuFragment) {
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(getClass().getName(), "setupMenu onDrawerOpened MenuFragment in FragmentManager");
                            }
                            ((MenuFragment) f).notifyDataSetChanged();
                        }
                    }
                }
            }

        };
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "setupMenu: onDrawerSlide: " + bnSetupedMenu);
                }
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    List<Fragment> fl = fragmentManager.getFragments();
                    for (Fragment f : fl) {
                        if (f instanceof MenuFragment) {
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(getClass().getName(), "setupMenu onDrawerSlide MenuFragment in FragmentManager");
                            }
                            ((MenuFragment) f).notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "setupMenu: onDrawerStateChanged: " + bnSetupedMenu);
                }
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    List<Fragment> fl = fragmentManager.getFragments();
                    for (Fragment f : fl) {
                        if (f instanceof MenuFragment) {
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(getClass().getName(), "setupMenu onDrawerStateChanged MenuFragment in FragmentManager");
                            }
                            ((MenuFragment) f).notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "setupMenu: onDrawerOpened: " + bnSetupedMenu);
                }
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    List<Fragment> fl = fragmentManager.getFragments();
                    for (Fragment f : fl) {
                        if (f instanceof MenuFragment) {
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(getClass().getName(), "setupMenu onDrawerOpened MenuFragment in FragmentManager");
                            }
                            ((MenuFragment) f).notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "setupMenu: onDrawerClosed: " + bnSetupedMenu);
                }
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    List<Fragment> fl = fragmentManager.getFragments();
                    for (Fragment f : fl) {
                        if (f instanceof MenuFragment) {
                            if (ResourceTaker.ISDEBUG) {
                                Log.d(getClass().getName(), "setupMenu onDrawerClosed MenuFragment in FragmentManager");
                            }
                            ((MenuFragment) f).notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Looks up the same view as the btnFilter field. A tap opens the drawer on the left edge.
        findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Sets the starting look of both menu bars: the rank tab on top and the matches button at
        // the bottom.
        highlightTopButton(VIEWTYPE_RANK);
        bottomMenuButton(MENU_MATCHES);
        // The Match and News tabs start their activities without flags. The Rank tab gets no
        // listener, because it stands for this screen.
        btnMatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_self, MainActivity.class);
                startActivity(intent);
            }
        });

        btnNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_self, NewsActivity2.class);
                startActivity(intent);
            }
        });

        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above FansPageActivity when it is
        // already in the task, rather than stacking a second copy. The Setting button uses the
        // same flag.
        btnFans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_self, FansPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_self, ChatroomActivity.class);
                // overridePendingTransition has to follow startActivity so that the chat screen
                // slides in from the bottom while this one holds still.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_self, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Greys out all three tabs and then lights at most one. A code other than the three VIEWTYPE
     * values leaves every tab grey.
     */
    private void highlightTopButton(int viewtype) {
        ivMatch.setVisibility(View.INVISIBLE);
        ivNews.setVisibility(View.INVISIBLE);
        ivRank.setVisibility(View.INVISIBLE);
        txtMatch.setTextColor(getResources().getColor(R.color.toolbar_grey));
        txtNews.setTextColor(getResources().getColor(R.color.toolbar_grey));
        txtRank.setTextColor(getResources().getColor(R.color.toolbar_grey));

        if (viewtype == VIEWTYPE_MATCHES) {
            ivMatch.setVisibility(View.VISIBLE);
            txtMatch.setTextColor(getResources().getColor(R.color.toolbar_cyan));
        }

        if (viewtype == VIEWTYPE_NEWS) {
            ivNews.setVisibility(View.VISIBLE);
            txtNews.setTextColor(getResources().getColor(R.color.toolbar_cyan));
        }

        if (viewtype == VIEWTYPE_RANK) {
            ivRank.setVisibility(View.VISIBLE);
            txtRank.setTextColor(getResources().getColor(R.color.toolbar_cyan));
        }
    }

    /**
     * Resets all four buttons to their normal colour, off icon and grey text, then marks at most
     * one as selected with a white label. An unknown code leaves all four unselected.
     */
    private void bottomMenuButton(int viewtype) {
        btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
        btnFans.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
        btnChat.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
        btnSetting.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
        ivMatches.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_match_off));
        ivFans.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_fans_off));
        ivChat.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_chatroom_off));
        ivSetting.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_personal_off));

        txtMatches.setTextColor(getResources().getColor(R.color.toolbar_grey));
        txtFans.setTextColor(getResources().getColor(R.color.toolbar_grey));
        txtChat.setTextColor(getResources().getColor(R.color.toolbar_grey));
        txtSetting.setTextColor(getResources().getColor(R.color.toolbar_grey));

        if (viewtype == MENU_MATCHES) {
            btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
            ivMatches.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_match_on));

            txtMatches.setTextColor(getResources().getColor(R.color.white));
        } else if (viewtype == MENU_FANS) {
            btnFans.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
            ivFans.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_fans_on));

            txtFans.setTextColor(getResources().getColor(R.color.white));
        } else if (viewtype == MENU_CHAT) {
            btnChat.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
            ivChat.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_chatroom_on));

            txtChat.setTextColor(getResources().getColor(R.color.white));
        } else if (viewtype == MENU_SETTING) {
            btnSetting.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
            ivSetting.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_personal_on));

            txtSetting.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // get data
    @Override
    public void initialData() {
        // The loading dialog stays up until checkCompleted replaces it, or until a failure
        // callback dismisses it and shows an error.
        showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
        // Both requests start at once, with no waiting between them. The taker's return value is
        // stored in isCalling[0], and the success callback later sets it to false and isCalled[0]
        // to true.
        isCalling[0] = rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList>() {

            @Override
            public void recivedData(LeagueList data) {
                leagueList = data;
                // Also stored in the static ResourceTaker field, so that other code can read the
                // list without downloading it again.
                ResourceTaker.leagueList = data;
                isCalling[0] = false;
                isCalled[0] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "get league list fail", ex);
                }
                String strMessage = getResources().getString(R.string.error_unknown);
                // HttpHostConnectException extends ConnectException, which is a SocketException.
                // It is therefore tested before the SocketException branch, which would otherwise
                // report it as a timeout. Unmatched types keep error_unknown.
                if (ex instanceof java.net.SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof java.net.UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                } else if (ex instanceof java.net.SocketException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof org.apache.http.conn.ConnectTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                }

                dismissLoading();
                // Cancelling the error dialog finishes the activity, because checkCompleted can
                // never pass without both lists.
                showError("", strMessage, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
        isCalling[1] = rat.getRegionLeagueListTaker().getData(new BasicCallBack<RegionLeagueList>() {

            @Override
            public void recivedData(RegionLeagueList data) {
                regionLeagueList = data;
                // Mirrors the league list: stored locally for setupMenu and in the static
                // ResourceTaker field.
                ResourceTaker.regionLeagueList = data;
                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "get region league list fail", ex);
                }
                // Exception types that none of the branches below match keep the error_unknown
                // text.
                String strMessage = getResources().getString(R.string.error_unknown);
                if (ex instanceof java.net.SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof java.net.UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if (ex instanceof java.net.SocketException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof org.apache.http.conn.ConnectTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                }

                dismissLoading();
                // A failure here also ends the activity when the dialog is cancelled, for the same
                // reason as the league-list failure.
                showError("", strMessage, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Index 0 tracks the league list and index 1 the region list. The arrays are created with the
     * instance, before onCreate starts the requests that write them.
     */
    boolean[] isCalling = { false, false };
    boolean[] isCalled = { false, false };

    @Override
    public void checkCompleted() {
        // Each success callback calls this method, so only the callback that arrives second gets
        // past the check. If either request fails, it never passes.
        if (isCalled[0] && isCalled[1]) {
            // The callbacks run on the takers' threads, so the views are built on _Handler's.
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces the download message with the processing message while the panel
                    // and menu are built.
                    showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_process), null);
                    // The league id stored in preferences is applied here. When it equals the id read from
                    // the intent in onCreate, the view is loaded directly without storing it again.
                    int intPrefLeagueId = rat.getLeagueIdFromPreferences();
                    if (intPrefLeagueId == intLeagueId) {
                        setViewLeagueId(intPrefLeagueId);
                    } else {
                        // Example: with no intent extra, intLeagueId is -1. A stored id of 8 then
                        // goes through setLeagueId, which sets the field to 8, stores 8 again and
                        // loads the view.
                        setLeagueId(intPrefLeagueId);
                    }
                    // Called with an empty parent name, which setupMenu turns into IS_PARENT true
                    // through TextUtils.isEmpty.
                    setupMenu("", leagueList, regionLeagueList);
                    // Only records the flag, so the first run marks the league tutorial as shown.
                    // No tutorial is displayed in this class.
                    if (!rat.getShownTutLeague()) {
                        rat.setShownTutLeague(true);
                    }
                }
            });
        }
    }

    @Override
    public void pushView(int intViewType) {
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "pushview from pannel...(intLeagueId): " + intLeagueId);
        }
        pushView(intViewType, intLeagueId);
    }

    @Override
    public void pushView(int intViewType, int intSubLeagueId) {
        // The ad is refreshed on every push, before the new content is loaded.
        adView.refresh();
        loadContentList(intViewType, intSubLeagueId);
    }

    @Override
    public int getCurrentView() {
        // Always -1, whatever intViewType holds.
        return -1;
    }

    @Override
    public void setViewLeagueId(int intLeagueId) {
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "setViewLeagueId: " + intLeagueId);
        }
        // Cleared first so it stays null when no league matches. In that case no panel is loaded,
        // and the loading dialog is dismissed after the loop.
        leagueBean = null;
        // looping all leagues
        for (LeagueBean lb : leagueList) {
            List<Integer> lbLeagueId = new ArrayList<Integer>();
            // if league is contain group
            if (lb.subLeagueList.size() > 0) {
                // looping sub leagues
                for (SubLeagueBean slb : lb.subLeagueList) {
                    lbLeagueId.add(slb.intLeagueId);
                }
            }

            // select correct league bean object
            if (lb.intLeagueId == this.intLeagueId || lbLeagueId.contains(intLeagueId)) {
                leagueBean = lb;
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "leagueBean shortname: " + leagueBean.strShortName);
                }

                strLeagueSystem = lb.strSystem;
                // The panel receives the requested id, which may be a sub-league id such as 102,
                // not the parent's id.
                loadPannel(strLeagueSystem, intLeagueId);
                break;
            }
        }
        if (leagueBean == null) {
            dismissLoading();
        }
    }

    @Override
    public void setLeagueId(int intLeagueId) {
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "setLeagueId: " + intLeagueId);
        }
        // Example: the field is 8. setLeagueId(8) only dismisses loading, while setLeagueId(9)
        // stores 9 and rebuilds the view.
        if (this.intLeagueId != intLeagueId) {
            this.intLeagueId = intLeagueId;
            rat.setLeagueIdtoPreferences(intLeagueId);
            setViewLeagueId(intLeagueId);
        } else {
            dismissLoading();
        }
    }

    // Load pannels base on league id
    public void loadPannel(String strLeagueSystem, int intLeagueId) {
        // Shows the panel for a league system and hands it the league id. Each system string gets
        // one panel, created on first use and reused afterwards.
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "loadPannel: intLeagueId " + intLeagueId);
        }
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "loadPannel: system " + strLeagueSystem);
        }
        // A cache hit reuses the panel. Only setLeagueId below then carries the new league.
        _AbstractLeagueBaseViewLayout viewTargetPanel = mpPanelView.get(strLeagueSystem);

        if (viewTargetPanel != null) {
            // When the cached panel is already current, nothing is shown or hidden.
            if (vwCurrentPanelView != viewTargetPanel) {
                viewTargetPanel.setVisibility(View.VISIBLE);
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "loadPannel: TargetPanel set Visible");
                }
                if (vwCurrentPanelView != null) {
                    vwCurrentPanelView.setVisibility(View.GONE);
                }
            }
        } else {
            // Panels take their natural height, while content layouts in loadContentList fill the
            // remaining space.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (strLeagueSystem.equals("loop_system")) {
                viewTargetPanel = new LeaguePanel(_self, this, rat);
            } else if (strLeagueSystem.equals("mix_system")) {
                viewTargetPanel = new MixPanel(_self, this, rat);
            } else if (strLeagueSystem.equals("wc_system")) {
                // WCPanel is the only panel given leagueBean. After the panel is cached it keeps
                // the bean it was built with.
                viewTargetPanel = new WCPanel(_self, this, rat, leagueBean);
            } else if (strLeagueSystem.equals("out_system")) {
                viewTargetPanel = new KnockoutPanel(_self, this, rat);
            } else if (strLeagueSystem.equals("base_system")) {
                viewTargetPanel = new BasePanel(_self, this, rat);
            }

            if (vwCurrentPanelView != null) {
                vwCurrentPanelView.setVisibility(View.GONE);
            }

            // The previous panel is hidden, not removed, so switching back to its system later
            // costs no rebuild.
            panelView.addView(viewTargetPanel, lp);
            mpPanelView.put(strLeagueSystem, viewTargetPanel);
        }
        // Runs on every call, including cache hits, so the panel always receives the latest id.
        vwCurrentPanelView = viewTargetPanel;
        vwCurrentPanelView.setLeagueId(intLeagueId);

    }

    // Load content data by view type
    public void loadContentList(int intViewType, int intSubLeagueId) {
        // Replaces the content area with a fresh layout for the view code and points it at the
        // given league. The choice is also logged to Flurry.
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "loadContentList: " + intSubLeagueId + "/viewtype: " + intViewType + "/this.intViewType: " + this.intViewType);
        }
        // Stored before the code is checked, so even an unrecognised code is kept.
        this.intViewType = intViewType;
        _AbstractLeagueDataLayout viewTargetContent = null;
        // Weight 1 with MATCH_PARENT lets the content fill the space that panelView leaves in the
        // vertical layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        if (vwCurrentContentView != null) {
            // Hidden before the new layout is chosen. An unrecognised code therefore leaves the
            // old view hidden but attached, and nothing shows.
            vwCurrentContentView.setVisibility(View.GONE);
        }

        Map<String, String> mpParameter = new HashMap<String, String>();
        // Every Flurry event from this method carries the sub-league id under League. Ranking
        // events also add Type.
        mpParameter.put("League", intSubLeagueId + "");
        // Codes 4, 11 and 12 build the full, home and away ranking tables. Codes 5, 8, 7 and 6
        // build a player list sorted by a statistic. 9 builds round matches and 2 builds the match
        // list, and both log Knock-out.
        if (intViewType == 4) {
            mpParameter.put("Type", "All");
            FlurryAgent.logEvent("Rank Table", mpParameter);

            viewTargetContent = new TeamRankingListLayout(this, rat);
        } else if (intViewType == 11) {
            mpParameter.put("Type", "Home");
            FlurryAgent.logEvent("Rank Table", mpParameter);
            viewTargetContent = new TeamHomeRankingListLayout(this, rat);
        } else if (intViewType == 12) {
            mpParameter.put("Type", "Away");
            FlurryAgent.logEvent("Rank Table", mpParameter);
            viewTargetContent = new TeamAwayRankingListLayout(this, rat);
        }else if (intViewType == 5) {
            FlurryAgent.logEvent("Top Scorer", mpParameter);
            viewTargetContent = new TopScorePlayerListLayout(this, rat, "score");
        } else if (intViewType == 8) {
            FlurryAgent.logEvent("Top Assists", mpParameter);
            viewTargetContent = new TopScorePlayerListLayout(this, rat, "assist");
        } else if (intViewType == 7) {
            FlurryAgent.logEvent("Top Yellow Card", mpParameter);
            viewTargetContent = new TopScorePlayerListLayout(this, rat, "yellowcard");
        } else if (intViewType == 6) {
            FlurryAgent.logEvent("Top Red Card", mpParameter);
            viewTargetContent = new TopScorePlayerListLayout(this, rat, "redcard");
        } else if (intViewType == 9) {
            FlurryAgent.logEvent("Knock-out", mpParameter);
            viewTargetContent = new RoundMatchListLayout(this, rat);
        } else if (intViewType == 2) {
            FlurryAgent.logEvent("Knock-out", mpParameter);
            viewTargetContent = new MatchListLayout(this, rat);
        }

        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "viewTargetContent " + ((viewTargetContent == null) ? "is " : "is not ") + "null");
        }
        if (viewTargetContent != null) {
            // A new layout is built on every call, even for a code seen before. It is attached
            // before the old one is removed.
            contentView.addView(viewTargetContent, lp);
            mpContentView.put(intViewType, viewTargetContent);

            if (vwCurrentContentView == viewTargetContent) {
            }
            // On the first load vwCurrentContentView is still null, so this call throws and the
            // catch lets the switch go on. Any failure inside onChangeViewOut is handled the same
            // way.
            try {
                vwCurrentContentView.onChangeViewOut();
            } catch (Exception e) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "Error while old view out", e);
                }
            }
            if (vwCurrentContentView != null) {
                // Removing the old view keeps exactly one data layout inside contentView.
                contentView.removeView(vwCurrentContentView);
            }

            vwCurrentContentView = viewTargetContent;

            try {
                vwCurrentContentView.onChangeViewIn();
            } catch (Exception e) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "Error while new view in", e);
                }
            }

            if (ResourceTaker.ISDEBUG) {
                Log.d(getClass().getName(), "current view leagueid: " + vwCurrentContentView.getLeagueId() + " , loadcontentlist league id: " + intSubLeagueId);
            }
            // The league is set, and the view made visible, only when the layout's id differs from
            // the requested one.
            if (vwCurrentContentView.getLeagueId() != intSubLeagueId) {
                vwCurrentContentView.setLeagueId(intSubLeagueId);
                vwCurrentContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    //====================SlidingMenu======================
    @Override
    public boolean isHomePageForFlurry() {
        return false;
    }

    /**
     * Refreshes the drawer menu if a MenuFragment already exists, and otherwise adds one carrying
     * both lists. bnSetupedMenu makes sure a MenuFragment is added only once.
     */
    public void setupMenu(final String strParentName, LeagueList leagueList, RegionLeagueList regionLeagueList) {
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "setupMenu: bnSetupedMenu: " + bnSetupedMenu);
        }
        // A MenuFragment that is still present, for example after the fragment manager restored
        // state, counts as already set up and is only refreshed.
        if (fragmentManager != null && fragmentManager.getFragments() != null) {
            List<Fragment> fl = fragmentManager.getFragments();
            for (Fragment f : fl) {
                if (f instanceof MenuFragment) {
                    if (ResourceTaker.ISDEBUG) {
                        Log.d(getClass().getName(), "setupMenu found MenuFragment in FragmentManager");
                    }
                    bnSetupedMenu = true;
                    ((MenuFragment) f).notifyDataSetChanged();
                }
            }
        }
        if (!bnSetupedMenu) {
            bnSetupedMenu = true;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            MenuFragment f = new MenuFragment();
            Bundle args = new Bundle();
            // TextUtils.isEmpty is true for null or an empty string, so IS_PARENT marks the top
            // level of the menu.
            args.putBoolean("IS_PARENT", TextUtils.isEmpty(strParentName));
            args.putString("EXTRA_PARENT", strParentName);
            args.putString("EXTRA_TYPE", "hot");
            args.putSerializable("EXTRA_DATA_LEAGUE", leagueList);
            args.putSerializable("EXTRA_DATA_REGION", regionLeagueList);
            f.setArguments(args);
            fragmentTransaction.add(R.id.fragment_menu_container, f);
            // commitAllowingStateLoss does not throw when the activity state has already been
            // saved. That can happen because this runs later, from a posted Runnable.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void loadImageList(String strId) {
        // Called with the chosen league id as a string. The drawer is unlocked at once, and the
        // rest runs later on _Handler.
        FlurryAgent.logEvent("Action-New League Selection");
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        final String finalStrId = strId;
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                fragmentManager.popBackStack();
                mDrawerLayout.closeDrawers();
                // Integer.parseInt throws NumberFormatException for a non-numeric id, inside the
                // posted Runnable. An id equal to the current one only dismisses loading.
                setLeagueId(Integer.parseInt(finalStrId));
            }
        });

    }

    @Override
    public void changeMenu(String strFrom, Fragment fragment) {
        // Swaps the menu level inside the drawer with slide animations, and uses the reverse pair
        // when the level is popped.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        fragmentTransaction.replace(R.id.fragment_menu_container, fragment);
        // The entry is named strFrom, so a later pop returns to the previous menu fragment.
        fragmentTransaction.addToBackStack(strFrom);
        fragmentTransaction.commit();

    }

    @Override
    public void menuBackStack(String name) {
        if (ResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "menuBackStack to: " + name);
        }
        // Always pops only the top entry. The name is used for logging only.
        fragmentManager.popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it leave the
        // activity.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

}
