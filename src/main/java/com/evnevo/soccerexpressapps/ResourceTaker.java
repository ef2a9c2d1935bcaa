/*
 * Holds the single app-wide object that connects networking, image caching, saved settings and
 * many data takers for a soccer app. getInstance builds it from a Context. The constructor sets
 * the user agent and cookie store on NetUtil and sizes the image caches from screen width and
 * heap. It also creates the fixed takers, opens two preference files, and sets up passport, push
 * registration, serialized custom-match storage and WeChat. Takers keyed by league, match or
 * league list are created on first request and kept in maps; Facebook and Weibo helpers need
 * initFacebookAndWeiboPlugin to have run first with an Activity. The remove-ads checks combine a
 * server reply, a stored expiry date and the cached transaction status into one status, which they
 * both return and save.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADTaker;
import com.evnevo.AndroidApp.AD.CrazyADTaker;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.AndroidApp.CacheUtil;
import com.evnevo.AndroidApp.FB.Bean.FriendBean;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.FB.Taker.MyFriendListTaker;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.ImageUtil;
import com.evnevo.AndroidApp.Logging.LogTool;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents;
import com.evnevo.AndroidApp.MtelPassport._InterfaceMPassportRT;
import com.evnevo.AndroidApp.WeChat.WeChatRTPlugin;
import com.evnevo.AndroidApp.Weibo.Bean.WBFriendBean;
import com.evnevo.AndroidApp.Weibo.Bean.WBMyInfoBean;
import com.evnevo.AndroidApp.Weibo.Taker.WeiboMyFriendListTaker;
import com.evnevo.AndroidApp.Weibo.Taker.WeiboMyInfoTaker;
import com.evnevo.AndroidApp.Weibo.WeiboRTPlugin;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.gcm.GCMRegister;
import com.evnevo.AndroidApp.imageloader.ImageCache;
import com.evnevo.AndroidApp.imageloader.ImageWorker;
import com.evnevo.IO.SerializableObjectTools;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;
import com.evnevo.soccerexpressapps.beans.ChallengeLikeInfoBean;
import com.evnevo.soccerexpressapps.beans.GoalTeamList;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.MatchList;
import com.evnevo.soccerexpressapps.beans.OddsTeamList;
import com.evnevo.soccerexpressapps.beans.RegionLeagueList;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.response.UpdateSettingResponse;
import com.evnevo.soccerexpressapps.sepp.SEPassportRTPlug;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.takers.CustomMatchListTaker;
import com.evnevo.soccerexpressapps.takers.FavLeagueListTaker;
import com.evnevo.soccerexpressapps.takers.Head2HeadTaker;
import com.evnevo.soccerexpressapps.takers.HistoryMatchDetailListResponseTaker;
import com.evnevo.soccerexpressapps.takers.KODetailTaker;
import com.evnevo.soccerexpressapps.takers.KOFullLsitTaker;
import com.evnevo.soccerexpressapps.takers.KOHighLightResponseTaker;
import com.evnevo.soccerexpressapps.takers.KOStatusTaker;
import com.evnevo.soccerexpressapps.takers.LeagueListTaker;
import com.evnevo.soccerexpressapps.takers.LeagueTeamListTaker;
import com.evnevo.soccerexpressapps.takers.MatchDateListTaker;
import com.evnevo.soccerexpressapps.takers.MatchEventListTaker;
import com.evnevo.soccerexpressapps.takers.MatchFullListTaker;
import com.evnevo.soccerexpressapps.takers.MatchTeamLineUpListTaker;
import com.evnevo.soccerexpressapps.takers.NewsDetailTaker;
import com.evnevo.soccerexpressapps.takers.NewsListTaker;
import com.evnevo.soccerexpressapps.takers.OddsSmsSubLeagueListTaker;
import com.evnevo.soccerexpressapps.takers.OddsTaker;
import com.evnevo.soccerexpressapps.takers.PendingEventTaker;
import com.evnevo.soccerexpressapps.takers.PlayerRankingListTaker;
import com.evnevo.soccerexpressapps.takers.ProfileMatchListTaker;
import com.evnevo.soccerexpressapps.takers.RegionLeagueListTaker;
import com.evnevo.soccerexpressapps.takers.RelatedChallengeListTaker;
import com.evnevo.soccerexpressapps.takers.RoundMatchListTaker;
import com.evnevo.soccerexpressapps.takers.SelectedMatchKeyBean;
import com.evnevo.soccerexpressapps.takers.SelectedMatchTaker;
import com.evnevo.soccerexpressapps.takers.SelectedTeamTaker;
import com.evnevo.soccerexpressapps.takers.SettingTaker;
import com.evnevo.soccerexpressapps.takers.TeamAwayRankingListTaker;
import com.evnevo.soccerexpressapps.takers.TeamHighlightListResponseTaker;
import com.evnevo.soccerexpressapps.takers.TeamHomeRankingListTaker;
import com.evnevo.soccerexpressapps.takers.TeamListTaker;
import com.evnevo.soccerexpressapps.takers.TeamNextMatchListResponseTaker;
import com.evnevo.soccerexpressapps.takers.TeamNextMatchResponseTaker;
import com.evnevo.soccerexpressapps.takers.TeamPlayerListResponseTaker;
import com.evnevo.soccerexpressapps.takers.TeamRankingListTaker;
import com.evnevo.soccerexpressapps.takers.TeamSettingResponseTaker;
import com.evnevo.soccerexpressapps.takers.ThreeGoalSMSOperationTaker;
import com.evnevo.soccerexpressapps.takers.ThreeKeyBean;
import com.evnevo.soccerexpressapps.takers.ThreeLoginTaker;
import com.evnevo.soccerexpressapps.takers.ThreeOddsSMSOperationTaker;
import com.evnevo.soccerexpressapps.takers.UserEventListTaker;
import com.evnevo.soccerexpressapps.takers.VersionCheckTaker;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Extends _AbstractResourceTaker, whose static _self slot and members such as strVersion,
 * strUserAgent, getCommonParameter and HTTP_TIMEOUT are used throughout; the constructor is
 * protected, so instances are obtained through getInstance.
 */
public class ResourceTaker extends _AbstractResourceTaker {
	
	
	public static String PUSH_TOKEN_BASE = "YOUR_APP_KEY";
	/**
	 * These statics are not final. GCM_SENDER_ID is read when the constructor calls
	 * GCMRegister.getInstance, so any reassignment only takes effect if it happens before the
	 * first getInstance call.
	 */
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";		
	
	
	// INT_INTERNATIONAL_LEAGUEID 
	public static final int LEAGUEID_BPL = 100;
	public static final int LEAGUEID_BUNDESLIGA = 625;
	public static final int LEAGUEID_SERIEA = 635;
	public static final int LEAGUEID_SPL = 650;
	/**
	 * Used as the stored league list when the user has chosen none; getLeagueIdFromPreferences
	 * falls back to the same number 100, written there as a literal.
	 */
	public static final int DEFAULT_LEAGUEID = LEAGUEID_BPL;	
	
	
	// DATA_PATH
	public static String CACHEBASEPATH = "";
	/**
	 * Cache folder name passed to every taker built with a cache path; takers constructed without
	 * it are not given this folder.
	 */
	public static final String DATACACHEPATH = "takerdata";
	
	//IMAGE_PATH
	public static final String IMAGECACHEPATH = "imgcache";
	
	
	/**
	 * Fixed to false here, which makes CHECKMOBILENETWORK and CHECKOPERATOR below evaluate to
	 * true.
	 */
	private static final boolean ISSTAGE = false;	
	/**
	 * Disk cache rooted at CACHEBASEPATH plus /imgcache; getCachedDownloadFile maps URLs to files
	 * through it.
	 */
	private CacheUtil imgCache = null;
	private ImageUtil imgUtil = null;
	/**
	 * Thumbnail ImageUtil, separate from the shared imgUtil; the constructor sets it to a square
	 * target of 80 or 120 pixels depending on SDK level.
	 */
	private ImageUtil imgUtilLQ = null;
	/**
	 * Built in the constructor with a 10 MiB disk cache and a memory share of 10 or 25 percent,
	 * and returned as-is by getImageCacheParams.
	 */
	private ImageCache.ImageCacheParams cacheParams = null;
	
	
	public static final String CONTACT_EMAIL = "support@app.example";
	
	public static String gcmAccount = "push@app.example";
	
	public static final String[] OPERATORCHECKLIST = 
		{ "45411", "45412", "45413", "45400", "45402", "45410" , "45418", };	
	
	public static final String HTTPAPI_DEFAULTDOMAIN = "http://soccerapi.example";
	public static final String HTTPAPI_DEVELOPMENTDOMAIN = "http://192.168.161.11:8080";
	public static final String HTTPAPI_DEVELOPMENT_ADDCREDIT = "/java/SoccerExpressAPI/apis/develop/credit/add/===CREDIT===.json";
	public static final String HTTPAPI_DOMAIN_FORCMHK = "http://soccerapiweb.example";
	/**
	 * Set to true by the first setMtelSoccerAPIDomain call and never reset in this class.
	 */
	protected boolean ISCHECKEDNETWORK = false;
	protected  static final boolean CHECKMOBILENETWORK = (ISSTAGE) ? false : true;
	protected  static final boolean CHECKOPERATOR = (ISSTAGE) ? false : true;
	
	// API URL
	public String HTTPAPI_DOMAIN = HTTPAPI_DEFAULTDOMAIN;
	
	public static final String HTTPAPI_MTELAD = "http://ad.example/java/ads/showbanner.api";
	
	public static final String MTELAD_APPID = "YOUR_AD_APP_ID";
	public static final String MTELAD_CRAZYAPPID = "YOUR_CRAZY_AD_APP_ID";
	public static final String MTELAD_MEGAAPPID = "YOUR_MEGA_AD_APP_ID";
	public static final String MTELAD_MATCHAPPID = "YOUR_MATCH_AD_APP_ID";
	public static final String MTELAD_HKPLAPPID = "YOUR_HKPL_AD_APP_ID";

	public static final String MTELREPORT_APPID = "YOUR_AD_APP_ID";
	public static final String MTELREPORT_ENC_KEY = "YOUR_REPORT_ENC_KEY";
	public static final String MTELREPORT_CAT_FEATURE = "feature";
	public static final String MTELREPORT_FEATURE_FBLOGIN = "facebooklogin";
	public static final String MTELREPORT_FEATURE_FBLOGOUT = "facebooklogout";
	
	public static final String HTTPAPI_MTELREPORT = "http://appreport.example/java/report/reportdaily.api";
		
	public static final String MTEL_ADSOURCE_API = "http://ad.example/java/ads/appsadss.api";
	
	/**
	 * Path suffixes appended to the API domain. Within this class only
	 * HTTPAPI_REMOVEADSCHECKEXPIRY and HTTPAPI_SETTING are requested, both through
	 * getMtelSoccerAPIDomain, plus the push path baked into HTTPAPI_REGISTER_PUSH.
	 */
	public static final String HTTPAPI_VERSIONCHECK = "/java/SoccerExpressAPI/apis/app/version.json";
	public static final String HTTPAPI_TESTRESPOND = "/conntest.txt";
	
	/**
	 * The ===PAGE=== marker here, and the ===KOID===, ===TEAMID=== and ===CREDIT=== markers in
	 * other paths, are not replaced anywhere in this class.
	 */
	public static final String HTTPAPI_EVENTLIST = "/java/SoccerExpressAPI/apis/pp/user/eventlist/===PAGE===.json";


	public static final String HTTPAPI_LEAGUELIST = "/java/develop/SoccerAPI/leaguelist.api";	
	public static final String HTTPAPI_REGIONLEAGUELIST = "/java/develop/SoccerAPI/regionleaguelist.api";	
	public static final String HTTPAPI_LEAGUETEAMLIST = "/java/develop/SoccerAPI/teamlist.api";
	public static final String HTTPAPI_LEAGUETEAMLIST2 = "/java/develop/SoccerAPI/teamlist2.api";
	public static final String HTTPAPI_MATCHDATELIST = "/java/develop/SoccerAPI/matchdate.api";
	public static final String HTTPAPI_MATCHFULLLIST = "/java/develop/SoccerAPI/matchfull.api";
	public static final String HTTPAPI_MATCHLIVELIST = "/java/develop/SoccerAPI/matchlive.api";
	public static final String HTTPAPI_MATCHRESULTLIST = "/java/develop/SoccerAPI/matchresult.api";
	public static final String HTTPAPI_MATCHSCHLIST = "/java/develop/SoccerAPI/matchschedule.api";
	public static final String HTTPAPI_MATCHTEAMLINEUP = "/java/develop/SoccerAPI/matchteamlineup.api";
	public static final String HTTPAPI_MATCHVIDEOLIST = "/java/develop/SoccerAPI/matchvideo.api";
	public static final String HTTPAPI_MATCHODDSDETAIL = "/java/develop/SoccerAPI/oddsrate.api";
	public static final String HTTPAPI_MATCHDETAIL = "/java/develop/SoccerAPI/match.api";
	
	public static final String HTTPAPI_SELECTEDTEAMOPREATION = "/java/develop/SoccerAPI/selectteamoperation.api";
	public static final String HTTPAPI_SELECTEDTEAMOPERATION = "/java/develop/SoccerAPI/selectteamoperation2.api";
	public static final String HTTPAPI_SELECTEDMATCHOPERATION = "/java/develop/SoccerAPI/selectmatchoperation2.api";
	
	public static final String HTTPAPI_HEAD2HEAD = "/java/develop/SoccerAPI/h2h.api";
	public static final String HTTPAPI_TEAMLINEUP = "/java/develop/SoccerAPI/teamlineup.api";
	public static final String HTTPAPI_TEAMRANKING = "/java/develop/SoccerAPI/teamranking.api";
	public static final String HTTPAPI_TEAMHOMERANKING = "/java/develop/SoccerAPI/teamhomeranking.api";
	public static final String HTTPAPI_TEAMAWAYRANKING = "/java/develop/SoccerAPI/teamawayranking.api";
	public static final String HTTPAPI_TOPSOCCER = "/java/develop/SoccerAPI/topsoccer.api";
	public static final String HTTPAPI_TOPBOOKING = "/java/develop/SoccerAPI/topdisciplinary.api";
	public static final String HTTPAPI_TOPRED = "/java/develop/SoccerAPI/topred.api";
	public static final String HTTPAPI_TOPASSIST = "/java/develop/SoccerAPI/topassist.api";
	
	public static final String HTTPAPI_SETTING = "/java/SoccerExpressAPI/apis/app/setting.json";
	
	public static final String HTTPAPI_ROUNDMATCHLIST = "/java/develop/SoccerAPI/roundlist.api";
	
	public static final String HTTPAPI_REMOVEADSCONTENTLIST = "/java/develop/SoccerAPI/purchasegetproductlist.api";
	public static final String HTTPAPI_REMOVEADSINITTRANS = "/java/develop/SoccerAPI/purchaseinit.api";
	public static final String HTTPAPI_REMOVEADSVERITY = "/java/develop/SoccerAPI/purchaseverifiy.api";
	public static final String HTTPAPI_REMOVEADSCHECKEXPIRY = "/java/develop/SoccerAPI/purchasecheck.api";
	
	public static final String HTTPAPI_TVCHANNELLIST = "/java/develop/SoccerAPI/tvchannellist.api";
	public static final String HTTPAPI_TVCHANNELSCHEDULE = "/java/develop/SoccerAPI/tvschedulelist.api";
	
	public static final String HTTPAPI_SELECTMATCHLIST = "/java/develop/SoccerAPI/selectmatchlist.api";
	public static final String HTTPAPI_SELECTMATCHLIST2 = "/java/develop/SoccerAPI/selectmatchlist2.api";
	public static final String HTTPAPI_SELECTEDTEAMMATCHLIST_NEW = "/java/develop/SoccerAPI/selectteammatchlist.api";

	public static final String HTTPAPI_PROFILE_MATCHLIST = "/java/develop/SoccerAPI/matchchoice.api";
	
	public static final String HTTPAPI_NEWSLIST = "/java/develop/SoccerAPI/smaglist3.api";
	public static final String HTTPAPI_NEWSDETAIL = "/java/develop/SoccerAPI/news.api";
	
	public static final String HTTPAPI_H3GODDSLEAGUELIST = "/java/develop/SoccerAPI/h3goddteamsmsleaguelist.api";
	public static final String HTTPAPI_H3GGOALLEAGUELIST = "/java/develop/SoccerAPI/h3gliveteamsmsleaguelist.api";
	
	public static final String HTTPAPI_H3GODDSSELECTEDTEAMLIST = "/java/develop/SoccerAPI/h3goddteamsmsop.api";
	public static final String HTTPAPI_H3GGOALSELECTEDTEAMLIST = "/java/develop/SoccerAPI/h3gliveteamsmsop.api";
	public static final String HTTPAPI_H3GODDSSELECTEDTEAMLIST2 = "/java/develop/SoccerAPI/h3goddteamsmsop2.api";
	public static final String HTTPAPI_H3GGOALSELECTEDTEAMLIST2 = "/java/develop/SoccerAPI/h3gliveteamsmsop2.api";
	
	public static final String HTTPAPI_THREELOGINAPI = "/java/develop/SoccerAPI/h3glogin.api";
	public static final String HTTPAPI_THREEFORGETPWAPI = "/java/develop/SoccerAPI/h3gfgtpwd.api";
	
	public static final String HTTPAPI_WEIBOFOLLOWERSYNC = "/java/develop/SoccerAPI/weibofollowersync.api";
	public static final String HTTPAPI_FACEBOOKFDSYNC = "/java/develop/SoccerAPI/fbfdsync.api";
	
	public static final String HTTPAPI_KO_FULL = "/java/SoccerExpressAPI/apis/pp/ko/list/full.json";
	public static final String HTTPAPI_KO_HIGHLIGHT = "/java/SoccerExpressAPI/apis/pp/ko/list/highlight.json";
	public static final String HTTPAPI_KO_DETAIL = "/java/SoccerExpressAPI/apis/pp/ko/detail/===KOID===.json";
	/**
	 * Unlike the other paths, these two have no leading slash and no API prefix, so they do not
	 * form a full path when appended directly to the domain.
	 */
	public static final String HTTPAPI_KO_SUBMIT = "ko/submit/===KOID===.json";
	public static final String HTTPAPI_KO_WINFO = "ko/submitwinfo/===KOID===.json";
	public static final String HTTPAPI_KO_STATUS = "/java/SoccerExpressAPI/apis/pp/ko/status/===KOID===.json";
	
	public static final String HTTPAPI_TEAM_MAINTEAM = "/java/SoccerExpressAPI/apis/pp/team/mainfavteam.json";
	public static final String HTTPAPI_TEAM_HIGHLIGHT = "/java/SoccerExpressAPI/apis/pp/team/highlight/===TEAMID===.json";
	public static final String HTTPAPI_TEAM_PLAYER = "/java/SoccerExpressAPI/apis/pp/team/player/===TEAMID===.json";
	public static final String HTTPAPI_TEAM_NEXTMATCH = "/java/SoccerExpressAPI/apis/match/nextmatch/===TEAMID===.json";
	public static final String HTTPAPI_TEAM_NEXTMATCHLIST = "/java/SoccerExpressAPI/apis/match/nextmatchlist/===TEAMID===.json";
	public static final String HTTPAPI_TEAM_HISTORY = "/java/SoccerExpressAPI/apis/pp/team/history/===TEAMID===.json";
	public static final String HTTPAPI_TEAM_SETTING = "/java/SoccerExpressAPI/apis/team/setting/===TEAMID===.json";

	public static final String HTTPAPI_PENDINGEVENT = "/java/SoccerExpressAPI/apis/pp/user/pendingstatus.json";
	
	public static final String HTTPAPI_RELATEDCHALLENGELIST = "/java/SoccerExpressAPI/apis/pp/challenge/list/related/===PAGE===.json";
	
	public static final String HTTPAPI_PRIVACY_URL = "http://game.example/fb/soccerexpress/tnc.go";
	
	public static final String FACEBOOKFDSYNC_KEY = "YOUR_APP_KEY";
	
	   
	
	/**
	 * Prefix of the AES key built in the two SMS operation methods; the per-minute time stamp is
	 * appended to it there.
	 */
	public static final String THREE_FIXED_KEY = "YOUR_THREE_KEY";


	/**
	 * Passed together with the publish list to FacebookRTPlugin in initFacebookAndWeiboPlugin.
	 */
	public static final String[] FACEBOOKAPP_READ_PERMISSION 
		= new String[]{"email", "user_birthday", "read_friendlists", "user_likes"};
	
	public static final String[] FACEBOOKAPP_PUBLISH_PERMISSION 
		= new String[]{"publish_actions"};
	
	public static final String WEIBOAPP_APPKEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Shares the default API domain value, so the same text serves as both the API host and the
	 * Weibo redirect.
	 */
	public static final String WEIBOAPP_REDIRECT_URL = HTTPAPI_DEFAULTDOMAIN;
	/**
	 * A single comma-separated scope string, passed whole to WeiboRTPlugin rather than as an
	 * array.
	 */
	public static final String WEIBOAPP_PERMISSION 
	= new String("email"+","+"direct_messages_read"+","+"direct_messages_write"+","+"friendships_groups_read"+","+"friendships_groups_write"+","+"statuses_to_me_read"+","+"follow_app_official_microblog"+","+"invitation_write"); 


	
	public static final String FLURRY_APPID = "YOUR_FLURRY_APP_ID";

    /**
     * Names and parameter keys for tracked usage events; none of them is read within this class.
     */
    public static final String FLURRY_EVENT_APPSTART = "App Start";
    public static final String FLURRY_EVENT_PUSHSTART = "Push Start";
    public static final String FLURRY_PARAMETER_APPSTART_FROM = "FROM";
    public static final String FLURRY_PARAMETER_APPSTART_FROM_PUSH = "push";
    public static final String FLURRY_PARAMETER_APPSTART_FROM_NORMAL = "normal";
    public static final String FLURRY_PARAMETER_APPSTART_APP_VERSION = "App Version";
    public static final String FLURRY_PARAMETER_APPSTART_LANG = "Language";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO = "To";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_NEWS = "news";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_MATCHCHAT = "matchchat";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_MATCHDETAIL = "matchdetail";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_KO = "ko";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_PK = "pk";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_USER = "user";
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_WEB = "web";	
    public static final String FLURRY_PARAMETER_PUSHSTART_TO_CHATROOM = "chatroom";
    
    public static final String FLURRY_EVENT_TUT_PAGE = "Tutorial Page";
    
    public static final String FLURRY_EVENT_MATCHLIST = "Match List";
    
    public static final String FLURRY_EVENT_MATCHDETAIL_LIVE = "Match Detail-Live";
    public static final String FLURRY_EVENT_MATCHDETAIL_STAT = "Match Detail-Stat";
    public static final String FLURRY_EVENT_MATCHDETAIL_H2H = "Match Detail-H2H";
    public static final String FLURRY_EVENT_MATCHDETAIL_LINEUP = "Match Detail-LineUp";
    public static final String FLURRY_EVENT_MATCHDETAIL_ODDS = "Match Detail-Odds";
    public static final String FLURRY_EVENT_MATCHDETAIL_PK = "Match Detail-PK Challenge";
    
    public static final String FLURRY_EVENT_MATCHCHAT_SEND = "Match Detail-MatchChat Send Message";
    
    public static final String FLURRY_EVENT_CHATROOM = "Chat Room";
    public static final String FLURRY_PARAMETER_CHATROOMTYPE = "Type";
    public static final String FLURRY_PARAMETER_CHATROOMTYPE_GLOBAL = "Global";    
    public static final String FLURRY_PARAMETER_CHATROOMTYPE_MATCH = "Match";    
    public static final String FLURRY_PARAMETER_CHATROOMTYPE_TOURNAMENT = "Tournament";    
    public static final String FLURRY_PARAMETER_CHATROOMTYPE_TEAM = "Team";    
    
    public static final String FLURRY_TEAM_CHATROOM = "Team Chatroom";
    public static final String FLURRY_MATCH_CHATROOM = "Match Chatroom";
    public static final String FLURRY_HKPL_CHATROOM = "HKPL Chatroom";
    
    public static final String FLURRY_EVENT_RANKTABLE = "Rank Table";
    public static final String FLURRY_PARAMETER_RANKTABLE_LEAGUEID = "League";
    public static final String FLURRY_PARAMETER_RANKTABLE_TYPE_HOME = "Home";    
    public static final String FLURRY_PARAMETER_RANKTABLE_TYPE = "Type";    
    public static final String FLURRY_PARAMETER_RANKTABLE_TYPE_ALL = "All";    
    public static final String FLURRY_PARAMETER_RANKTABLE_TYPE_AWAY = "Away";    

    public static final String FLURRY_EVENT_TOPSCORER = "Top Scorer";    
    public static final String FLURRY_EVENT_TOPYELLOW = "Top Yellow Card";    
    public static final String FLURRY_EVENT_TOPRED = "Top Red Card";    
    public static final String FLURRY_EVENT_TOPASSISTS = "Top Assists";    
    
    public static final String FLURRY_EVENT_NEWS = "News Page";
    
    public static final String FLURRY_EVENT_NEWSDETAIL = "News Detail Page";
    public static final String FLURRY_EVENT_USERPROFILE = "User Profile";
    public static final String FLURRY_PARAMETER_USERPROFILE_ISSELF = "isSelf";
    public static final String FLURRY_PARAMETER_EVENT_FANPAGE = "isFav";
    public static final String FLURRY_PARAMETER_VALUE_USERPROFILE_FALSE = "False";
    public static final String FLURRY_PARAMETER_VALUE_USERPROFILE_TRUE = "True";
    
    public static final String FLURRY_EVENT_FANPAGE = "Fan Page";    
    public static final String FLURRY_EVENT_SELECTLEAGUEPAGE = "Select League Page";    
    public static final String FLURRY_EVENT_CUSTOMTEAMPAGE = "Custom Team Page";    
    public static final String FLURRY_EVENT_FRIENDLIST = "Friend List";    
    
    public static final String FLURRY_EVENT_KNOCKOUT = "Knock-out";
    public static final String FLURRY_EVENT_SETTING = "Setting Page";    
    public static final String FLURRY_EVENT_CUSTOMMATCHLIST = "Custom Match List Page";    
    public static final String FLURRY_EVENT_USEREVENTLIST = "User Event List";   
    public static final String FLURRY_EVENT_USERTROPHYLIST = "User Trophy List";   
    public static final String FLURRY_EVENT_USERCHALLEGERECORDLIST = "User Challenge Record List";  
    public static final String FLURRY_EVENT_USERLOGIN = "User Login Page";
    
    public static final String FLURRY_EVENT_KO_LIST = "KO Challenge List";
    public static final String FLURRY_EVENT_KO_DETAIL = "KO Challenge Detail";
    
    public static final String FLURRY_EVENT_THREE_LOGIN = "Three User Login Page";    
    
    public static final String FLURRY_EVENT_THREE_LIVESCORE_LEAGUELIST = "Three Livescore League List";
    public static final String FLURRY_EVENT_THREE_LIVESCORE_TEAMLIST = "Three Livescore Team List";
    public static final String FLURRY_EVENT_THREE_LIVESCORE_SELECTEDTEAMLIST = "Three Livescore Selected Team List";
    
    public static final String FLURRY_EVENT_THREE_ODDS_LEAGUELIST = "Three Odds League List";    
    public static final String FLURRY_EVENT_THREE_ODDS_TEAMLIST = "Three Odds Team List";    
    public static final String FLURRY_EVENT_THREE_ODDS_SELECTEDTEAMLIST = "Three Odds Selected Team List";    
    
    public static final String FLURRY_EVENT_PK_CREATE = "PK Challenge - Create";
    public static final String FLURRY_EVENT_PK_DETAIL = "PK Challenge - Detail";
	
	public static final String FLURRY_EVENT_ACTION_MATCH = "Action-Match";	
	public static final String FLURRY_EVENT_ACTION_MATCHCHAT = "Action-Match Detail-MatchChat";
	public static final String FLURRY_EVENT_ACTION_CHANGEDATE = "Action-Change Date";
	public static final String FLURRY_PARAMETER_ACTION_CHANGEDATE_DAYDIFF = "Day Different";
	public static final String FLURRY_PARAMETER_ACTION_CHANGECUSTOMDATELIST_DAYDIFF = "Day Different";
	
	public static final String FLURRY_EVENT_ACTION_CHATROOM_LOAD_MESSAGE = "Action-Load Message";
	public static final String FLURRY_PARAMETER_ACTION_CHATROOM_LOAD_MESSAGE_ISLOADMORE = "Is Load More";
	    
	public static final String FLURRY_EVENT_ACTION_CHATROOM_SEND_MESSAGE = "Action-Send Message";
	    
	public static final String FLURRY_EVENT_ACTION_CHANGECUSTOMDATELIST = "Action-Change Custom Match List Date";
	
	public static final String FLURRY_EVENT_ACTION_LOADNEWS = "Action-Load News";	
    public static final String FLURRY_PARAMETER_ACTION_LOADNEWS_ISLOADMORE = "Is Load More";
    public static final String FLURRY_PARAMETER_ACTION_LOADNEWS_NEWSFEED = "News Feed";
    public static final String FLURRY_PARAMETER_ACTION_LOADNEWS_COLUMNSFEED = "Columns Feed";
    
    public static final String FLURRY_EVENT_ACTION_LIKENEWS = "Action-Like News";
    public static final String FLURRY_PARAMETER_FALSE = "False";
    public static final String FLURRY_PARAMETER_TRUE = "True";
    
    public static final String FLURRY_EVENT_NEWSDETAIL_SWIPE = "Action-News Detail Swipe";
    public static final String FLURRY_EVENT_NEWSDETAIL_BACK = "Action-News Detail Back";
	
	public static final String FLURRY_EVENT_ACTION_LEAGUECHANGE = "Action-League Change";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_NUMOFSELECTLEAGUE = "Num Of Selected League";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_BPL = "Selected BPL";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_BUNDESLIGA = "Selected Bundesliga";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_LALIGA = "Selected La Liga";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_SERIEA = "Selected Serie A";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_UEFACL = "Selected UEFA CL";
	public static final String FLURRY_PARAMETER_ACTION_LEAGUECHANGE_WC = "Selected WorldCup";
	
	public static final String FLURRY_EVENT_ACTION_REMOVESELECTEDMATCH = "Action-Remove Selected Match";
	public static final String FLURRY_EVENT_ACTION_WB_LOGIN = "Action-WeiBo Login";
	public static final String FLURRY_EVENT_ACTION_WB_LOGOUT = "Action-WeiBo Logout";
	
	public static final String FLURRY_EVENT_ACTION_FB_LOGIN = "Action-Facebook Login";
	public static final String FLURRY_EVENT_ACTION_FB_LOGOUT = "Action-Facebook Logout";
	
	public static final String FLURRY_EVENT_ACTION_THREE_LOGIN = "Action-Three User Login";
	public static final String FLURRY_EVENT_ACTION_THREE_LOGOUT = "Action-Three User Logout";	
	
	public static final String FLURRY_EVENT_ACTION_THREE_LIVESCORE_ADDTEAM = "Action-Add Three Livescore Team";
	public static final String FLURRY_EVENT_ACTION_THREE_LIVESCORE_REMOVETEAM = "Action-Remove Three Livescore Team";	
	
	public static final String FLURRY_EVENT_ACTION_THREE_ODDS_ADDTEAM = "Action-Add Three Odds Team";
	public static final String FLURRY_EVENT_ACTION_THREE_ODDS_REMOVETEAM = "Action-Remove Three Odds Team";	
	
	public static final String FLURRY_EVENT_ACTION_SUPPORTTEAM = "Action-Support Team";
	public static final String FLURRY_EVENT_ACTION_TEAMCHANGE = "Action-Team Change";
	
	public static final String FLURRY_PARAMETER_ACTION_TEAMCHANGE_NUMOFTEAM = "Num Of Selected Team";
	
	public static final String FLURRY_EVENT_ACTION_BOOKMARK = "Action-Bookmark";
	public static final String FLURRY_EVENT_ACTION_UNBOOKMARK = "Action-UnBookmark";
	
	public static final String FLURRY_PARAMETER_ACTION_MATCHLIST_TYPE = "type";
	public static final String FLURRY_PARAMETER_ACTION_MATCHLIST_TYPE_PULL = "pull";
	public static final String FLURRY_PARAMETER_ACTION_MATCHLIST_TYPE_BUTTON = "button";
	
	public static final String FLURRY_EVENT_ACTION_MATCHLIST_REFRESH = "Action-MatchList Refresh";
	
	public static final String FLURRY_EVENT_ACTION_MATCHNEWS = "Action-Match Detail-MatchNews";
	public static final String FLURRY_EVENT_ACTION_MATCHNEWS_DETAIL = "Action-Match Detail-MatchNews Detail";
	
	public static final String FLURRY_EVENT_ACTION_MATCHHIGHLIGHT = "Action-Match Highlight";
	
	public static final String FLURRY_EVENT_MATCHLIST_SLIDEMENU = "Action-MatchList Slide Menu";
	public static final String FLURRY_EVENT_NEW_LEAGUE_SELECTION = "Action-New League Selection";
	
	
	public static final String FLURRY_ACTION_CHOOSE_USER = "Action-Choose User";
	public static final String FLURRY_PARAMETER_ACTION_CHOOSE_USER_TYPE = "User Type";
	public static final String FLURRY_PARAMETER_VALUE_CHOOSE_USER_TYPE_HOME = "Home";
	public static final String FLURRY_PARAMETER_VALUE_CHOOSE_USER_TYPE_AWAY = "Away";
	public static final String FLURRY_PARAMETER_VALUE_CHOOSE_USER_TYPE_FD = "Friends";
	
	public static final String FLURRY_ACTION_CHOOSE_PK_SIDE = "Action-Choose PK Side";
	public static final String FLURRY_PARAMETER_ACTION_CHOOSE_PK_HDC = "HDC";
	public static final String FLURRY_PARAMETER_ACTION_CHOOSE_PK_SIDE = "Side";
	public static final String FLURRY_PARAMETER_VALUE_CHOOSE_PK_SIDE_HOME = "Home";
	public static final String FLURRY_PARAMETER_VALUE_CHOOSE_PK_SIDE_AWAY = "Away";
	
	public static final String FLURRY_ACTION_SUBMIT_PK = "Action-Submit PK";
	public static final String FLURRY_PARAMETER_ACTION_SUBMIT_PK_BETITEM = "Bet Item";
	public static final String FLURRY_PARAMETER_VALUE_SUBMIT_PK_BETITEM_FIX = "Fix";
	public static final String FLURRY_PARAMETER_VALUE_SUBMIT_PK_BETITEM_PROMO = "Promotion";
	public static final String FLURRY_PARAMETER_VALUE_SUBMIT_PK_BETITEM_USER = "Choose Photo";
	
	public static final String FLURRY_ACTION_SHARE_PK = "Action-Share PK";
	public static final String FLURRY_PARAMETER_ACTION_SHARE_PK_TARGET = "Target";
	public static final String FLURRY_PARAMETER_VALUE_SHARE_PK_TARGET_FACEBOOK = "Facebook";
	public static final String FLURRY_PARAMETER_VALUE_SHARE_PK_TARGET_EMAIL = "Email";
	public static final String FLURRY_PARAMETER_VALUE_SHARE_PK_TARGET_WHATSAPP = "Whatsapp";
	public static final String FLURRY_PARAMETER_VALUE_SHARE_PK_TARGET_LINE= "Line";
	public static final String FLURRY_PARAMETER_VALUE_SHARE_PK_TARGET_WECHAT= "Wechat";
	public static final String FLURRY_PARAMETER_VALUE_SHARE_PK_TARGET_WEIBO= "Weibo";
	
	public static final String FLURRY_ACTION_CLICK_CHALLENGE = "Action-Click Challenge";
	public static final String FLURRY_PARAMETER_ACTION_CLICK_CHALLENGEFROM = "From";
	public static final String FLURRY_PARAMETER_VALUE_ACTION_CLICK_FROM_FAVTEAM = "FavTeam";
	public static final String FLURRY_PARAMETER_VALUE_ACTION_CLICK_FROM_MATCHLIST = "MatchList";
	public static final String FLURRY_PARAMETER_VALUE_ACTION_CLICK_FROM_MATCHDETAIL = "MatchDetail";
	
	public static final String FLURRY_ACTION_INVITE_FD = "Action-Invite Friend";
	public static final String FLURRY_PARAMETER_ACTION_INVITE_FD_TARGET = "Target";
	public static final String FLURRY_PARAMETER_VALUE_INVITE_FD_FACEBOOK = "Facebook";
	public static final String FLURRY_PARAMETER_VALUE_INVITE_FD_WHATSAPP = "Whatsapp";
	public static final String FLURRY_PARAMETER_VALUE_INVITE_FD_LINE= "Line";
	public static final String FLURRY_PARAMETER_VALUE_INVITE_FD_WECHAT= "Wechat";
	public static final String FLURRY_PARAMETER_VALUE_INVITE_FD_WEIBO= "Weibo";
	
	public static final String FLURRY_ACTION_CLICK_HOME = "Action-Click Home Fans Tab";
	public static final String FLURRY_ACTION_CLICK_AWAY = "Action-Click Away Fans Tab";
	public static final String FLURRY_ACTION_CLICK_FD = "Action-Click Friends Tab";
	
	public static final String FLURRY_EVENT_MATCHDETAIL_LIVESCORE_REFRESH = "Action-MatchDetail Livescore Refresh";
	public static final String FLURRY_EVENT_MATCHDETAIL_LINEUP_REFRESH = "Action-MatchDetail Lineup Refresh";
	
	public static final String FLURRY_EVENT_CHAT_REFRESH = "Action-Chat Refresh";
	public static final String FLURRY_EVENT_CHAT_LOADMORE = "Action-Chat Load More Chat";
	public static final String FLURRY_EVENT_CHAT_KOBANNER = "Action-Chat KO Banner";
	
	public static final String FLURRY_ACTION_TEAM_MATCHCHAT = "Action-Team Detail-NextMatchChatroom";
	public static final String FLURRY_ACTION_TEAM_TEAMCHAT = "Action-Team Detail-TeamChatroom";
	public static final String FLURRY_ACTION_TEAM_NEXTMATCH = "Action-Team Detail-NextMatch";
	public static final String FLURRY_ACTION_TEAM_NEWS = "Action-Team Detail-TeamNews";
	
	public static final String FLURRY_ACTION_TEAM_SETTING_MATCHPUSH = "Action-Team Setting-MatchPush";
	public static final String FLURRY_ACTION_TEAM_SETTING_NEWSPUSH = "Action-Team Setting-NewsPush";
	public static final String FLURRY_ACTION_TEAM_SETTING_CHATPUSH = "Action-Team Setting-ChatPush";
	
	public static final String FLURRY_PARAMETER_ACTION_TEAM_TEAMID = "Team";
	
	public static final String FLURRY_ACTION_CHAT_PHOTO = "Action-Chat PhotoChat";
	public static final String FLURRY_ACTION_CHAT_CAMERA = "Action-Chat Camera";
	public static final String FLURRY_ACTION_CHAT_GALLERY = "Action-Chat Photo Album";
	
	public static final String FLURRY_ACTION_CHAT_WHATSCAP = "Action-Chat Whatscap";
	
	public static final String FLURRY_ACTION_CHAT_PUSH = "Action-SetChat Push";
	public static final String FLURRY_ACTION_CHAT_PUSHALL = "Action-SetChat Push All";
	public static final String FLURRY_ACTION_CHAT_PUSHTAG= "Action-SetChat Push Tag";
	
	public static final String FLURRY_ACTION_CLICK_USER_CHALLENGE = "Action - Click User Challenge";
	public static final String FLURRY_ACTION_CLICK_USER_TROPHY = "Action - Click User Trophy";
	
	
	public static final String FLURRY_ACTION_HKJC_BANNER_CLICK = "Action - HKJC Banner Click";
	
	public static final String FLURRY_ACTION_SUBMIT_KO = "Action - Submit KO Challenge";
	
	/**
	 * Created at the end of the constructor, unlike facebookRT and weiboRT, which wait for
	 * initFacebookAndWeiboPlugin.
	 */
	protected WeChatRTPlugin wechatRT;
	public static final String WECHATAPPID = "YOUR_WECHAT_APP_ID";
	public static final String WECHATAPPDLURL = "https://play.google.com/store/apps/details?id=com.tencent.mm";
	
	
	
	
	
	
	/**
	 * Stays null until initFacebookAndWeiboPlugin runs, as does weiboRT below; every Facebook or
	 * Weibo helper dereferences these fields.
	 */
	protected FacebookRTPlugin facebookRT; 
	protected WeiboRTPlugin weiboRT;
	public ImageWorker imageLoader;
	/**
	 * Both files are opened with mode 0 (private) in the constructor. setting_other holds
	 * remove-ads and THREE login values; setting_user holds league, team, tutorial and push
	 * choices.
	 */
	protected SharedPreferences setting_other; //for default setting of the app
    protected SharedPreferences setting_user; //for user setting
    protected SEPassportRTPlug passportRT;
    
    /**
     * Held in memory only, keyed by match, news or challenge id; nothing here loads or saves them,
     * so they start empty in each process.
     */
    private Map<String,MatchLikedBean> mpMatchLikedBean = new HashMap<String,MatchLikedBean>();  
    private Map<String,LikeInfoBean> mpLikeInfoBean = new HashMap<String,LikeInfoBean>();
    private Map<String,ChallengeLikeInfoBean> mpChallengeLikeInfoBean = new HashMap<String,ChallengeLikeInfoBean>();
	
	/**
	 * Created on first use and bound to whichever plugin instance existed at that moment; the same
	 * holds for the other three social takers.
	 */
	MyInfoTaker fbMyInfoTaker = null; 
	MyFriendListTaker fbMyFriendListTaker = null; 
	
	WeiboMyInfoTaker weiboMyInfoTaker = null; 
	WeiboMyFriendListTaker wbMyFriendListTaker = null; 
	
	/**
	 * Caches one taker per key, created on first request; no method in this class removes an
	 * entry.
	 */
	Map<Integer,TeamListTaker> mpTeamListTaker = new HashMap<Integer,TeamListTaker>();	
	
	Map<String,LeagueTeamListTaker> mpLeagueTeamListTaker = new HashMap<String,LeagueTeamListTaker>();
	
	Map<Integer,MatchEventListTaker> mpMatchEventListTaker = new HashMap<Integer,MatchEventListTaker>();
	
	Map<Integer,MatchTeamLineUpListTaker> mpMatchTeamLineUpTaker = new HashMap<Integer,MatchTeamLineUpListTaker>();
	
	Map<Integer,Head2HeadTaker> mpHead2HeadTaker = new HashMap<Integer,Head2HeadTaker>();
	
	Map<Integer,OddsTaker> mpOddsTaker = new HashMap<Integer,OddsTaker>();
	
	Map<Integer,TeamRankingListTaker> mpTeamRankingListTaker = new HashMap<Integer,TeamRankingListTaker>();
	
	Map<Integer,TeamHomeRankingListTaker> mpTeamRankingHomeListTaker = new HashMap<Integer,TeamHomeRankingListTaker>();
	
	Map<Integer,TeamAwayRankingListTaker> mpTeamRankingAwayListTaker = new HashMap<Integer,TeamAwayRankingListTaker>();
	
	Map<Integer,PlayerRankingListTaker> mpTopSoccerListTaker = new HashMap<Integer,PlayerRankingListTaker>();
	
	Map<Integer,PlayerRankingListTaker> mpTopBookingListTaker = new HashMap<Integer,PlayerRankingListTaker>();
	
	Map<Integer,PlayerRankingListTaker> mpTopRedListTaker = new HashMap<Integer,PlayerRankingListTaker>();
	
	Map<Integer,PlayerRankingListTaker> mpTopAssistListTaker = new HashMap<Integer,PlayerRankingListTaker>();
	
	Map<Integer,RoundMatchListTaker> mpRoundMatchListTaker = new HashMap<Integer,RoundMatchListTaker>();
	
	
	/**
	 * All ad takers are built in the constructor, and the getters return them unchanged.
	 */
	ADTaker adTaker;
	ADSourceTaker adSourcetaker;
	ADSourceTaker crazyAdSourcetaker;
	CrazyADTaker crazyAdtaker;
	ADSourceTaker megaAdSourcetaker;
	ADSourceTaker matchAdSourcetaker;
	ADSourceTaker megaAdHKPLSourcetaker;
	
	VersionCheckTaker versionCheckTaker;
	SettingTaker settingTaker;
	LeagueListTaker leagueListTaker;
	
	RegionLeagueListTaker regionLeagueListTaker;
	
	TeamListTaker teamListTaker;
	MatchDateListTaker matchDateListTaker;
	MatchFullListTaker matchFullListTaker;
	SelectedTeamTaker selectedTeamTaker;
	SelectedMatchTaker selectedMatchTaker;
	ProfileMatchListTaker profileMatchListTaker;
	NewsListTaker newsListTaker;
	NewsDetailTaker newsTaker;
	ThreeLoginTaker threeLoginTaker;
	OddsSmsSubLeagueListTaker oddsSmsSubLeagueListTaker;
	
	CustomMatchListTaker customMatchListTaker;
	
	ThreeOddsSMSOperationTaker threeOddsSMSOperationTaker;
	ThreeGoalSMSOperationTaker threeGoalSMSOperationTaker;
	
	KOHighLightResponseTaker koHighLightResponseTaker;
	KODetailTaker koDetailTaker;
	KOStatusTaker koStatusTaker;
	KOFullLsitTaker koFullListTaker;
	
	FavLeagueListTaker favLeagueListTaker;
	
	TeamHighlightListResponseTaker teamHighlightListResponseTaker;	
	TeamNextMatchListResponseTaker teamNextMatchListResponseTaker;
	TeamNextMatchResponseTaker teamNextMatchResponseTaker;
	TeamPlayerListResponseTaker teamPlayerListResponseTaker;
	TeamSettingResponseTaker teamSettingResponseTaker;
	HistoryMatchDetailListResponseTaker historyMatchDetailListResponseTaker;
	
	UserEventListTaker userEventListTaker;
	PendingEventTaker pendingEventTaker;
	
	RelatedChallengeListTaker relatedChallengeListTaker;
	
	/**
	 * In-memory copy of the stored remove-ads status; setRemoveAdsStatusToPreferences is its only
	 * writer in this class.
	 */
	public Boolean bnRemoveAds = false;
	public String strTransactionId = null;
	/**
	 * Starts null in every process. checkRemoveAdsExpire treats null the same as expired, then
	 * sets the field through setExpiredToPreferences.
	 */
	public Boolean bnExpired;
	/**
	 * Only setTransactionStatusToPreferences assigns this in the class, and checkRemoveAdsStatus
	 * reads the field, not the stored preference, so after a restart it stays null until that
	 * setter runs again.
	 */
	public String strTransStatus;
	/**
	 * Overwritten from preferences at the start of each checkRemoveAdsStatus call, and possibly
	 * replaced there by the server date.
	 */
	public String strExpireTime;
	public String strTransId;
	public boolean bnPostToWall = false;
	public boolean bnShowTvSchList = true;
	
	/**
	 * Changed only through the four ad-position accessors and never saved, so the values 2 and 7
	 * come back after every restart.
	 */
	private int intAdStartPosition = 2;
	private int intAdPerItem = 7;
	
	/**
	 * Cached by setTokentoPreferences and setUsernametoPreferences but never read inside this
	 * class; the getters read preferences instead.
	 */
	private String strToken;
	private String strUsername;
	
	private LogTool logTool = null;
	
	/**
	 * Registered on every FacebookRTPlugin created by initFacebookAndWeiboPlugin.
	 */
	private SessionCallback callback = new SessionCallback();
	
	//google gcm
	private GCMRegister gcmRegister;
	/**
	 * Built once from HTTPAPI_DOMAIN during field initialization, so a later
	 * setMtelSoccerAPIDomain call does not change the push registration URL.
	 */
	public String HTTPAPI_REGISTER_PUSH = HTTPAPI_DOMAIN + "/java/SoccerExpressAPI/apis/pp/user/push.json"; 
	
	/**
	 * Keys in setting_user, except for the remove-ads and THREE keys, which setting_other uses.
	 */
	public static final String PREFS_SOUND_EFFECT = "SOUNDEFFECT";
    public static final String PREFS_USEREVENT_LASTTIME = "PREFS_USEREVENT_LASTTIME";
    /**
     * A prefix: setMsgLastTime appends the match id, giving one key per match.
     */
    public static final String PREFS_MSG_LASTTIME = "PREFS_MSG_LASTTIME_";
    public static final String PREFS_MSG_LASTTIME_TEAM = "PREFS_MSG_LASTTIME_TIME";
    private static final String PREFS_SETTING_PROMOCONVOY = "PREFS_SETTING_PROMOCONVOY";
    private static final String PREFS_SETTING_SHOWNTUTMAIN = "PREFS_SETTING_SHOWNTUTMAIN";
	private static final String PREFS_SETTING_SHOWNTUTCHALLENGEMAIN = "PREFS_SETTING_SHOWNTUTCHALLENGEMAIN";
	private static final String PREFS_SETTING_SHOWNTUTLEAUGE = "PREFS_SETTING_SHOWNTUTLEAUGE";
	private static final String PREFS_SETTING_SHOWNTUTKOMAIN = "PREFS_SETTING_SHOWNTUTKOMAIN";
	private static final String PREFS_SETTING_SHOWNTUTKOBET = "PREFS_SETTING_SHOWNTUTKOBET";
	
    private static final String PREFS_SETTING_SETDEFAULTPUSHSETTING = "PREFS_SETTING_SETDEFAULTPUSHSETTING";
    private static final String PREFS_SETTING_SETDEFAULTPUSHSETTING_PHASE_2 = "PREFS_SETTING_SETDEFAULTPUSHSETTING_PHASE_2";
    
    public static final String PREFS_VERSION_DATE = "PREFS_VERSION_DATE";    
    public static final String PREFS_PAST_VERSION = "PREFS_VERSION";    
	
	public static final String PREFS_FAVTEAM_TEAMA = "FAVTEAMA";
	public static final String PREFS_FAVTEAM_TEAMB = "FAVTEAMB";
	public static final String PREFS_FAVTEAM_TEAMC = "FAVTEAMC";
	
	/**
	 * File names for the two SharedPreferences opened in the constructor.
	 */
	private static final String PREFSNAME_SETTING_USER = "PREFSNAME_SETTING_USER";
	public static final String PREFSNAME_SETTING_OTHER_NAME = "Setting_Other";
	private static final String PREFS_SETTING_FIRSTINIT = "FIRSTINIT";
	private static final String PREFS_SETTING_FIRSTPHASE5INIT = "FIRSTPHASE5INIT";
	private static final String PREFS_SETTING_PHASE6_FIRSTTIME = "PHASE6_FIRSTTIME";
	private static final String PREFS_SETTING_PHASE7_FIRSTTIME = "PHASE7_FIRSTTIME";
	private static final String PREFS_SETTING_PHASE7_FIRSTTIME_2 = "PHASE7_FIRSTTIME_2";
	/**
	 * These remove-ads values are stored in setting_other as strings, including the Boolean flags,
	 * whose text is true, false or null.
	 */
	public static final String PREFS_SETTING_EXPIRETIME = "REMOVE_ADS_EXPIRY";
	public static final String PREFS_SETTING_EXPIRED = "EXPIRED";
	public static final String PREFS_SETTING_REMOVEADSSTATUS = "REMOVE_ADS_STATUS";
	public static final String PREFS_SETTING_TRANSSTATUS = "TRANSACTION_STATUS";
	public static final String PREFS_SETTING_TRANSID = "TRANSACTION_ID";
	public static final String PREFS_SETTING_FACEBOOKPOSTTOWALL = "FACEBOOKPOSTTOWALL";
	public static final String PREFS_SETTING_THREEDATEKEY = "THREE_KEY";
	public static final String PREFS_SETTING_THREETOKEN = "THREE_TOKEN";
	public static final String PREFS_SETTING_THREEUSERNAME = "THREE_USERNAME";
	public static final String PREFS_SETTING_LEAGUEID = "LEAGUEID";
	private static final String PREFS_SETTING_LEAGUEIDS = "PREFS_SELECTED_LEAGUEIDS";
	public static final String PREFS_SETTING_INITAPPS = "INITAPPS";
	public static final String PREFS_SETTING_OTHER_NAME = PREFSNAME_SETTING_OTHER_NAME;
	private static final String PREFS_SETTING_SHOWFIRSTTIMETUTORIAL = "SHOWFIRSTTIMETUTORIAL";
	private static final String PREFS_SETTING_SHOWFIRSTTIMESELECTTEAM = "SHOWFIRSTTIMESELECTTEAM";
	private static final String PREFS_SETTING_SHOWFIRSTTIMESELECTTEAM_VER7 = "SHOWFIRSTTIMESELECTTEAM_VER7";
	private static final String PREFS_SETTING_SHOWFIRSTTIMESELECTLANG = "PREFS_SETTING_SHOWFIRSTTIMESELECTLANG";
	
	private static final String PREFS_SETTING_SHOWFIRSTTIMESELECTLEAGUE = "SHOWFIRSTTIMESELECTLEAGUE";
	private static final String PREFS_SETTING_NEWS_NEWS = "PREFS_SETTING_NEWS_NEWS";
	private static final String PREFS_SETTING_NEWS_ARTICLE = "PREFS_SETTING_NEWS_ARTICLE";
	private static final String PREFS_SETTING_NEWS_FRIEND = "PREFS_SETTING_NEWS_FRIEND";
	
	private static final String PREFS_SETTING_SHOWSELECTEDMATCH = "PREFS_SETTING_SHOWSELECTEDMATCH";
	private static final String PREFS_SETTING_SHOWSELECTEDTEAM = "PREFS_SETTING_SHOWSELECTEDMATCH";
	
	
	/**
	 * Under getDataDir(obj), the text matchlist serves both as the directory created in the
	 * constructor and as the name of the saved object.
	 */
	private static final String OBJTOOLS_FILEPATH = "obj";
	private static final String OBJTOOLS_FILEPATH_CUSTOMMATCHLIST = "custommatches";
	private static final String OBJTOOLS_FILENAME_CUSTOMMATCHLIST = "matchlist";
	
	
	
	/**
	 * A process-wide raw list shared by every user of the class; nothing in this class fills it.
	 */
	public static List ltNewsBean = new ArrayList();
	
	SerializableObjectTools customMatchesObjTools;
	
	/*kick off*/
	public static final String APPID_KICKOFF_INTL = "YOUR_PASSPORT_INTL_APP_ID";
	public static final String APPID_KICKOFF_CHN = "YOUR_PASSPORT_CHN_APP_ID";
	/**
	 * Reassigned by the constructor from isHKVersion; getAppId and updateUserSetting read whatever
	 * value it holds at that moment.
	 */
	public static String PASSBOOKAPPID = "YOUR_PASSPORT_INTL_APP_ID";
	/**
	 * Recomputed from the package name in the constructor; it picks the passport app id.
	 */
	public static boolean isHKVersion = true;
	
	
	
	
	
	
	/**
	 * Activity request and result codes. Each feature uses its own block of hundreds (2000s,
	 * 2100s, 2200s, 2300s, 2400), so no two values clash.
	 */
	public static final int REQUESTCODE_SELECTLEAGES = 2000;
	public static final int RESULTCODE_UPDATELEAGUES = 2001;
	
	public static final int REQUESTCODE_SELECTSINGLELEAGUE = 2100;
	public static final int RESULTCODE_SELECTSINGLELEAGUE = 2101;
	
	public static final int REQUESTCODE_THREELOGIN = 2200;
	public static final int RESULTCODE_THREELOGIN_SUCCESS = 2201;
	public static final int RESULTCODE_THREELOGOUT_SUCCESS = 2202;
	
	public static final int REQUESTCODE_SELECTNEWS = 2300;
	public static final int RESULTCODE_SELECTNEWS_UPDATE = 2301;
	
	public static final int REQUESTCODE_LOGIN = 2400;
	
	/**
	 * Version of the terms the user must have accepted; it is compared as a number in
	 * isUserAcceptedLatestTerms.
	 */
	public static final String TERMSVERSION_CURRENT = "2";
	public static final String PREFS_SETTING_ACCEPTEDTERMSVERSION = "ACCEPTEDTERMSVERSION";
	
	
	/**
	 * Static slots shared across the process; this class never assigns them.
	 */
	public static LeagueList leagueList;
	public static RegionLeagueList regionLeagueList;
	
	
	/**
	 * CURRENT_PHASE equals PHASE_2.
	 */
	public static final int CURRENT_PHASE = 2;
	public static final int PHASE_1 = 1;
	public static final int PHASE_2 = 2;
	
	public static final String PASSBOOK_POINTACTION_LOGIN = "LOGIN";
	
	/**
	 * Runs once per process through getInstance, and several steps depend on their order.
	 * CACHEBASEPATH must be set before the two image-cache paths built from it, strUserAgent
	 * before NetUtil.setUseragent, and both preference files before any setting accessor is used.
	 */
	protected ResourceTaker(Context ctx) {
		super(ctx);	
		
		// A package name that contains .cn selects the CHN passport id further down; any other
		// package name keeps the INTL id.
		isHKVersion = !ctx.getPackageName().contains(".cn");
		
		// Stores the external cache directory as text in the static CACHEBASEPATH; every cache
		// path built later starts from it.
		CACHEBASEPATH = "" + GetCacheDir.wrap(ctx).getExternalCacheDir();

		// Combines the SDK level, device brand and model, the superclass's strVersion and the
		// screen size; for example, a 720x1280 screen makes the string end with SS/720x1280 LT/WC.
		strUserAgent = "Mozilla/1.0 (Linux; Java; android; Android SDK "
				+ Build.VERSION.SDK_INT + "; " + Build.BRAND	+ "-" 
				+ Build.MODEL + "; Mobile Safari; Soccer Express " 
				+ strVersion + ") NetUtil/2.0 HTTPCore/1.0 SS/"
				+ intScreenWidth + "x" + intScreenHeight + " LT/WC";
		
		// IMAGECACHEPATH has no leading slash, so a slash is inserted, giving
		// CACHEBASEPATH/imgcache.
		imgCache = new CacheUtil(this, CACHEBASEPATH + 
				(IMAGECACHEPATH.startsWith("/") ? "" : "/") + 
				IMAGECACHEPATH);
		
		imgUtil = ImageUtil.getInstance(this);
		// A second, separate ImageUtil for thumbnails; imgUtil is the shared instance returned by
		// getInstance.
		imgUtilLQ = new ImageUtil(this, 1);
		
		// Sixty percent of the screen width using integer math; for example, 720 gives 432. Only
		// the branch for SDK levels below 9 uses it.
		int intNormalQ = getScreenWidth() * 6 / 10;
		
		// Below SDK 9, full images target 432 by 1296 on a 720-wide screen and thumbnails 80 by
		// 80. Newer devices use the full width (720 by 2160) and 120-pixel thumbnails. In both
		// cases the height target is three times the width.
		if (Build.VERSION.SDK_INT < 9) {
			if (ISDEBUG)
				Log.d(getClass().getName(), "Init: setting normal Q to Width " + intNormalQ);
			imgUtil.setTargetWidth(intNormalQ);
			imgUtil.setTargetHeight(intNormalQ * 3);
			imgUtilLQ.setTargetWidth(80);
			imgUtilLQ.setTargetHeight(80);
		} else {
			int intNormalQ1 = getScreenWidth();
			if (ISDEBUG)
				Log.d(getClass().getName(), "Init: setting normal Q to Width "  + intNormalQ1);
			imgUtil.setTargetWidth(intNormalQ1);
			imgUtil.setTargetHeight(intNormalQ1 * 3);
			imgUtilLQ.setTargetWidth(120);
			imgUtilLQ.setTargetHeight(120);
		}
		
		AQUtility.setDebug(ISDEBUG);
		// Points AQUtility at the same imgcache directory that imgCache uses, so both libraries
		// cache under one folder.
		File fileCacheDir = new File(CACHEBASEPATH + 
				(IMAGECACHEPATH.startsWith("/") ? "" : "/") + 
				IMAGECACHEPATH);
		AQUtility.setCacheDir(fileCacheDir);
		
		
		
		cacheParams = new ImageCache.ImageCacheParams(ctx, IMAGECACHEPATH);
		cacheParams.initDiskCacheOnCreate = true;
		// 1024*1024*10 = 10,485,760 bytes of disk cache.
		cacheParams.diskCacheSize=1024*1024*10;
		// 3*1024*1024*16 is 50,331,648 bytes (48 MiB). Only devices at or below Honeycomb whose
		// heap limit is under that drop to a 10 percent memory cache; all others get 25 percent.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && Runtime.getRuntime().maxMemory() < 3 * 1024 * 1024 * 16) {
			cacheParams.setMemCacheSizePercent(ctx, 0.1f); // Set memory cache to 10% of app memory
		} else {
			cacheParams.setMemCacheSizePercent(ctx, 0.25f); // Set memory cache to 25% of app memory	        	
		}
		
		// The heap limit in KiB divided by eight; for example, a 64 MiB heap gives 65536 / 8 =
		// 8192. The value is only logged.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		
		if (ISDEBUG)
			Log.d(getClass().getName(), "cacheSize: "+cacheSize);
		
		NetUtil.setUseragent(getUserAgent());
		// A single BasicCookieStore is handed to NetUtil here; no other code in this class creates
		// or replaces it.
		CookieStore cookieStore = new BasicCookieStore();
		NetUtil.enableCookie(cookieStore);
		
		// The ad takers share two endpoints and differ only in app id: ADTaker and CrazyADTaker
		// use the banner endpoint, and every ADSourceTaker uses the source endpoint.
		adTaker = new ADTaker(this, HTTPAPI_MTELAD, MTELAD_APPID);
		adSourcetaker = new ADSourceTaker(this, MTEL_ADSOURCE_API, MTELAD_APPID);
		crazyAdSourcetaker = new ADSourceTaker(this, MTEL_ADSOURCE_API, MTELAD_CRAZYAPPID);
		crazyAdtaker = new CrazyADTaker(this, HTTPAPI_MTELAD, MTELAD_CRAZYAPPID);
		
		
		megaAdSourcetaker = new ADSourceTaker(this, MTEL_ADSOURCE_API, MTELAD_MEGAAPPID);
		
		
		matchAdSourcetaker = new ADSourceTaker(this, MTEL_ADSOURCE_API, MTELAD_MATCHAPPID);
		
		megaAdHKPLSourcetaker = new ADSourceTaker(this, MTEL_ADSOURCE_API, MTELAD_HKPLAPPID);
		
		// Each fixed taker receives this instance. Those also given DATACACHEPATH get the shared
		// cache folder name; the others are built without one.
		versionCheckTaker = new VersionCheckTaker(this);
		settingTaker = new SettingTaker(this);
		leagueListTaker = new LeagueListTaker(this, DATACACHEPATH);	
		regionLeagueListTaker = new RegionLeagueListTaker(this, DATACACHEPATH);
		mpTeamListTaker = new HashMap<Integer,TeamListTaker>();
		mpLeagueTeamListTaker = new HashMap<String,LeagueTeamListTaker>();
		matchDateListTaker = new MatchDateListTaker(this);
		matchFullListTaker = new MatchFullListTaker(this);
		selectedTeamTaker = new SelectedTeamTaker(this, DATACACHEPATH);
		selectedMatchTaker = new SelectedMatchTaker(this, DATACACHEPATH);
		profileMatchListTaker = new ProfileMatchListTaker(this);
		newsListTaker = new NewsListTaker(this, DATACACHEPATH);
		newsTaker = new NewsDetailTaker(this, DATACACHEPATH);
		threeLoginTaker = new ThreeLoginTaker(this);
		oddsSmsSubLeagueListTaker = new OddsSmsSubLeagueListTaker(this, DATACACHEPATH);
		customMatchListTaker = new CustomMatchListTaker(this, DATACACHEPATH);
		
		threeOddsSMSOperationTaker = new ThreeOddsSMSOperationTaker(this);
		threeGoalSMSOperationTaker = new ThreeGoalSMSOperationTaker(this);
		
		koHighLightResponseTaker = new KOHighLightResponseTaker(this, DATACACHEPATH);
		
		koDetailTaker = new KODetailTaker(this, DATACACHEPATH);
		
		koStatusTaker = new KOStatusTaker(this, DATACACHEPATH);
		
		koFullListTaker = new KOFullLsitTaker(this, DATACACHEPATH);
		
		
		favLeagueListTaker = new FavLeagueListTaker(this, DATACACHEPATH);
		
		teamHighlightListResponseTaker = new TeamHighlightListResponseTaker(this, DATACACHEPATH);
		
		teamNextMatchListResponseTaker = new TeamNextMatchListResponseTaker(this, DATACACHEPATH);
		
		teamNextMatchResponseTaker = new TeamNextMatchResponseTaker(this, DATACACHEPATH);
		
		teamPlayerListResponseTaker = new TeamPlayerListResponseTaker(this, DATACACHEPATH);
		
		teamSettingResponseTaker = new TeamSettingResponseTaker(this, DATACACHEPATH);
		
		historyMatchDetailListResponseTaker = new HistoryMatchDetailListResponseTaker(this, DATACACHEPATH);
		
		userEventListTaker = new UserEventListTaker(this, DATACACHEPATH);
		
		pendingEventTaker = new PendingEventTaker(this);
		
		relatedChallengeListTaker = new RelatedChallengeListTaker(this);
		
		
		// Both preference files are usable only from this point. Every preference getter and
		// setter below dereferences one of them, and getUserSetting returns null before it.
		setting_user = ctx.getSharedPreferences(PREFSNAME_SETTING_USER, 0);		
        setting_other = ctx.getSharedPreferences(PREFSNAME_SETTING_OTHER_NAME, 0);
        
        
        // Picks the passport app id from isHKVersion and publishes it in the static PASSBOOKAPPID,
        // which getAppId and updateUserSetting read.
        if (isHKVersion) {
        	PASSBOOKAPPID = APPID_KICKOFF_INTL;
        	passportRT = new SEPassportRTPlug(this, APPID_KICKOFF_INTL);
        } else {
        	PASSBOOKAPPID = APPID_KICKOFF_CHN;
        	passportRT = new SEPassportRTPlug(this, APPID_KICKOFF_CHN);
        }            
        
        // The auth listener syncs friend lists after passport logins; the logout listener's three
        // callbacks are empty.
        MPassportSessionEvents.addAuthListener(new MPassportFacebookFriendsSyncListener());
        MPassportSessionEvents.addLogoutListener(new MPassportSessionEvents.LogoutListener(){

			@Override
			public void onLogoutBegin(_InterfaceMPassportRT mpp) {
			}

			@Override
			public void onLogoutFinish(_InterfaceMPassportRT mpp) {
			}

			@Override
			public void onLogoutError(_InterfaceMPassportRT mpp,
					Exception error) {
			}
        	
        });
        
        
        // Push registration uses HTTPAPI_REGISTER_PUSH as it was built from the default domain at
        // field initialization, and checkGCMRegId runs right away during construction.
        gcmRegister = GCMRegister.getInstance(ctx, this, GCM_SENDER_ID, HTTPAPI_REGISTER_PUSH );
		gcmRegister.checkGCMRegId();
		
		

		
		
		// Sets up the serialized store for the custom match list under the obj folder of the data
		// directory.
		if (customMatchesObjTools == null) {
			if (ISDEBUG)
				Log.i(getClass().getName(), "objTools is null");
			
			File fleSDPath = getDataDir(OBJTOOLS_FILEPATH);
			
			if (ISDEBUG)
				Log.i(getClass().getName(), "fleSDPath.getAbsolutePath(): " + fleSDPath.getAbsolutePath());
			
			// The obj/matchlist path is created as a directory, and SerializableObjectTools
			// receives it with a trailing slash as the file prefix and .bin as the suffix.
			File fleCachePath = new File(fleSDPath.getAbsolutePath() + "/" + OBJTOOLS_FILENAME_CUSTOMMATCHLIST);
			
			if (ISDEBUG)
				Log.i(getClass().getName(), "fleCachePath.getAbsolutePath(): " + fleCachePath
					.getAbsolutePath());
			
			// mkdirs also creates a missing obj parent, and on later runs the existing directory
			// is reused as is.
			if (!fleCachePath.exists()) {
				fleCachePath.mkdirs();
				
				if (ISDEBUG)
					Log.i(getClass().getName(), "fleCachePath.mkdirs()");
			}
			
			customMatchesObjTools = new SerializableObjectTools(fleCachePath.getAbsolutePath() + "/", 
					".bin");
			
			if (ISDEBUG)
				Log.i(getClass().getName(), "objTools: " + ((customMatchesObjTools == null) ? "objTools is null" : "objTools not null"));

		}		
		
		// Created last and unconditionally, with the application Context rather than an Activity.
		wechatRT = new WeChatRTPlugin(this, ctx, WECHATAPPID);
		
	}
	
	/**
	 * Needs an Activity, so it runs after getInstance. Until it does, facebookRT and weiboRT are
	 * null, and every Facebook or Weibo helper below would throw NullPointerException. A second
	 * call replaces both plugins, but the social takers already built keep the old ones. The
	 * Facebook app id comes from the fb_app_id string resource.
	 */
	public void initFacebookAndWeiboPlugin(Activity activity, Bundle savedInstanceState, 
			CallbackManager callbackManager) {
		facebookRT = new FacebookRTPlugin(activity, this, savedInstanceState,
				getResources().getString(R.string.fb_app_id), 
				FACEBOOKAPP_READ_PERMISSION, FACEBOOKAPP_PUBLISH_PERMISSION, callbackManager);
		facebookRT.addCallback(callback);
		
		weiboRT = new WeiboRTPlugin(activity, this, WEIBOAPP_APPKEY, WEIBOAPP_REDIRECT_URL
				, WEIBOAPP_PERMISSION);
	}

	/**
	 * Returns the single shared instance held in the superclass's static _self, building it on the
	 * first call. The method is synchronized, so two threads racing on the first call cannot both
	 * construct one. Only the first caller's Context is used; later ctx arguments are ignored.
	 */
	public static synchronized ResourceTaker getInstance(Context ctx) {
		if (_self != null) {
			return (ResourceTaker)_self;
		}
		
		_self = new ResourceTaker(ctx);
		return (ResourceTaker)_self;
	}

    @Override
    public String getApplicationName() {
    	return getResources().getString(R.string.app_name);
    }

    @Override
    public String getApplicationVersion() {
    	return getResources().getString(R.string.app_version);
    }

    /**
     * Falls back to 1 when the package manager cannot find this package.
     */
    @Override
    public int getApplicationCode() {
    	int i = 1;
    	
		try {
			PackageInfo pinfo = getContext().getPackageManager()
	            	.getPackageInfo(getContext().getPackageName(), 0);
			i = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return i;
    }

    /**
     * The order matters, because getDefaultLanguage returns index 0, which is zh_TW.
     */
    @Override
    public String[] getSupportedLanguage() {
    	return new String[] { "zh_TW", "en_US", "zh_CN" };
    }

    @Override
    public String getDefaultLanguage() {
    	return this.getSupportedLanguage()[0];
    }
    
    /**
     * Returns the static passport id chosen by the constructor: the CHN id when the package name
     * contains .cn, otherwise the INTL id.
     */
    public String getAppId() {
    	return ResourceTaker.PASSBOOKAPPID;
    }
    
    public String getCurrentLang() {
    	return super.getCurrentLang();
    }
    
    public ImageUtil getDefImageUtil() {
    	return this.imgUtil;
    }
    
    public ImageUtil getLowQImageUtil() {
    	return this.imgUtilLQ;
    }
    
    /**
     * Maps a URL to its file in the imgcache-rooted CacheUtil built in the constructor.
     */
    public File getCachedDownloadFile(String strUrl) {
    	return this.imgCache.getFile(strUrl);
    }
    
    public GCMRegister getGCMRegister() {
		return gcmRegister;
	}
    
    public ImageCache.ImageCacheParams getImageCacheParams() {
    	return this.cacheParams;
    }
    
    public ADTaker getADTaker() {
    	return adTaker;
    }
    
    public ADSourceTaker getADSourceTaker() {
    	return adSourcetaker;    	
    }
    
    public ADSourceTaker getCrazyADSourceTaker() {
    	return crazyAdSourcetaker;
    }
    
    public CrazyADTaker getCrazyADTaker() {
    	return crazyAdtaker;
    }
    
    public ADSourceTaker getMegaADSourceTaker() {
    	return megaAdSourcetaker;
    }
    
    public ADSourceTaker getMatchADSourceTaker() {
    	return matchAdSourcetaker;
    }
    
    public ADSourceTaker getMegaHKPLADSourceTaker() {
    	return megaAdHKPLSourcetaker;
    }
	
	/**
	 * lang must not be null, because equals is called on it. zh_TW and zh_CN get a weekday table
	 * made of a fixed nine-entry array; any other value, including en_US, gets plain US English
	 * symbols.
	 */
	public SimpleDateFormat getSimpleDateFormatLocale(String lang, 
			String strDateFormat) {
		SimpleDateFormat shortDateWWeekdaySDF; 
		
		if (lang.equals("zh_TW") || lang.equals("zh_CN")) {
			// SimpleDateFormat looks weekday names up by Calendar.DAY_OF_WEEK, so only indexes 1
			// (SUNDAY) through 7 (SATURDAY) are read. For example, a Monday formats as 一 under
			// pattern E.
			DateFormatSymbols dfs = new DateFormatSymbols(java.util.Locale.TRADITIONAL_CHINESE) 
					{
			@Override
			public String[] getShortWeekdays() {
				return new String[] { "六", "日", "一", "二", "三", "四", "五", "六", "日" };
			}

			@Override
			public String[] getWeekdays() {
				return new String[] { "六", "日", "一", "二", "三", "四", "五", "六", "日" };
			}
				};
			// Both the overriding getters and these setters supply the same array, so formatting
			// sees it whichever accessor DateFormatSymbols uses.
			dfs.setShortWeekdays(new String[] { "六", "日", "一", "二", "三", "四", "五", "六", "日" });
			dfs.setWeekdays(new String[] { "六", "日", "一", "二", "三", "四", "五", "六", "日" });
			shortDateWWeekdaySDF 
				= new SimpleDateFormat(strDateFormat, dfs);
		} else
			shortDateWWeekdaySDF 
				= new SimpleDateFormat(strDateFormat, 
						new Locale("en", "US"));
		
		return shortDateWWeekdaySDF;		
	}
    
	
	/**
	 * Replaces the instance domain returned by getMtelSoccerAPIDomain and marks the network as
	 * checked. HTTPAPI_REGISTER_PUSH was built earlier and keeps the old domain.
	 */
	public void setMtelSoccerAPIDomain(String domain) {
		
		if (!ISCHECKEDNETWORK) {
		}
		
		ISCHECKEDNETWORK = true;
		
    	HTTPAPI_DOMAIN = domain;
		
		if (ISDEBUG)
			Log.d(getClass().getName(), "final soccerapi domain: " + HTTPAPI_DOMAIN);
	}
	
	public String getMtelSoccerAPIDomain() {
		return HTTPAPI_DOMAIN;
	}
	
	/**
	 * Appends the id of the zone from getTimeZone to the superclass's common parameters; for
	 * example, a zone id of Asia/Hong_Kong adds &timezone=Asia/Hong_Kong.
	 */
	public String getCommonParameterWithTimeZone() {
		return getCommonParameter() + "&timezone=" + getTimeZone().getID();
	}
	
	
    public FacebookRTPlugin getFacebookPlug(){
    	return this.facebookRT;
    }   
    
    /**
     * Like the other Facebook delegates around it, this requires initFacebookAndWeiboPlugin to
     * have run, since it calls straight into facebookRT.
     */
    public String getAccessToken() {
    	return this.facebookRT.getAccessToken();
    }

    public AccessToken getRawAccessToken() {
    	return this.facebookRT.getRawAccessToken();
    }
    
    public boolean isSessionValid() {
    	return this.facebookRT.isSessionValid();
    }
    
    public String[] getFacebookReadPermissions() {
    	return this.facebookRT.getFacebookReadPermissions();
    }
    
    public String[] getFacebookPublishPermissions() {
    	return this.facebookRT.getFacebookPublishPermissions();
    }
    
    public void facebookLogin(Activity activity) {
    	this.facebookRT.facebookLogin(activity);
    }
    
    public void facebookLogout(Activity activity) {
    	this.facebookRT.facebookLogout(activity);
    }
    
    /**
     * Passed to each new FacebookRTPlugin through addCallback; all three of its callbacks are
     * empty.
     */
    private class SessionCallback implements FacebookRTPlugin.LoginCallBack {

		@Override
		public void onSuccess(LoginResult result) {
		}
		
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException exception) {
		}
        
    }	
    
    /**
     * Builds the taker once from the current facebookRT and reuses it afterwards. The boolean
     * returned is whatever MyInfoTaker.getData reports, and the data itself arrives on cb.
     */
    public boolean facebookGetMyInfo(BasicCallBack<MyInfoBean> cb) {
    	if (fbMyInfoTaker == null) {
    		fbMyInfoTaker = 
    			new MyInfoTaker(this, this.facebookRT);    		
    	}
    	
    	return fbMyInfoTaker.getData(cb);
    }

    public boolean facebookGetMyFriendList(BasicCallBack<List<FriendBean>> cb) {
    	if (fbMyFriendListTaker == null) {
    		fbMyFriendListTaker = 
    			new MyFriendListTaker(this, this.facebookRT);    		
    	}
    	
    	return fbMyFriendListTaker.getData(cb);
    }
    
    public WeiboRTPlugin getWeiboPlug(){
    	return this.weiboRT;
    } 
    
    public boolean weiboGetMyInfo(BasicCallBack<WBMyInfoBean> cb) {
    	if (weiboMyInfoTaker == null) {
    		weiboMyInfoTaker = 
    			new WeiboMyInfoTaker(this, this.weiboRT);    		
    	}
    	
    	return weiboMyInfoTaker.getData(cb);

    }
    
    /**
     * One taker serves every page; the page number is passed with each call rather than fixed at
     * creation.
     */
    public boolean weiboGetMyFriendList(Integer page, BasicCallBack<WBFriendBean> cb) {
    	if (wbMyFriendListTaker == null) {
    		wbMyFriendListTaker = 
    			new WeiboMyFriendListTaker(this, this.weiboRT);    		
    	}
    	
    	return wbMyFriendListTaker.getData(page, cb);

    }
    
    public WeChatRTPlugin getWeChat() {
    	return wechatRT;
    }
    
	public SEPassportRTPlug getPassport() {
		return this.passportRT;
	}    
	
    public SettingTaker getSettingTaker() {
    	return settingTaker;
    }
    
    public VersionCheckTaker getVersionCheckTaker() {
    	return versionCheckTaker;
    }
    
    public RegionLeagueListTaker getRegionLeagueListTaker() {
    	return regionLeagueListTaker;
    }
    
    public LeagueListTaker getLeagueListTaker() {
    	return leagueListTaker;
    }
    
    public TeamListTaker getTimeListTaker() {
    	return teamListTaker;
    }
    
    /**
     * One TeamListTaker per league id. The first request creates it with DATACACHEPATH and stores
     * it, and later requests for the same id return that instance.
     */
    public TeamListTaker getTeamListTaker(Integer intLeagueId) {	
    	TeamListTaker teamListTaker = null;
    	
    	if (mpTeamListTaker.get(intLeagueId) != null) {
    		teamListTaker = mpTeamListTaker.get(intLeagueId);
    	} else {
    		teamListTaker = new TeamListTaker(this, DATACACHEPATH, intLeagueId);    		
	    	mpTeamListTaker.put(intLeagueId, teamListTaker);    		
    	}
    	
    	return teamListTaker;
    }
    
    /**
     * Keys the cache by the ids joined with commas in list order. For example, [100, 625] gives
     * 100,625, while [625, 100] gives 625,100 and so a second taker; an empty list gives the empty
     * key. A null list throws NullPointerException in the loop.
     */
    public LeagueTeamListTaker getLeagueTeamListTaker(List<Integer> leagueIdsList) {
    	LeagueTeamListTaker taker = null;
    	
    	String strLeagueIds = "";
    	
    	for (Integer id : leagueIdsList) {
    		if (strLeagueIds.length() > 0)
    			strLeagueIds += ",";
    		
    		strLeagueIds += id.toString();
    	}
    	
    	if (mpLeagueTeamListTaker.get(strLeagueIds) != null) {
    		taker = mpLeagueTeamListTaker.get(strLeagueIds);
    	} else {
    		taker = new LeagueTeamListTaker(this, DATACACHEPATH, strLeagueIds);    		
    		mpLeagueTeamListTaker.put(strLeagueIds, taker);    		
    	}
    	
    	return taker;
    }
    
    public MatchDateListTaker getMatchDateListTaker() {
    	return matchDateListTaker;
    }
    
    public MatchFullListTaker getMatchFullListTaker() {
    	return matchFullListTaker;
    }
    
    public SelectedTeamTaker getSelectedTeamTaker() {
    	return selectedTeamTaker;
    }
    
    public SelectedMatchTaker getSelectedMatchTaker() {
    	return selectedMatchTaker;
    }

	/**
	 * Cached per match id, like the lineup, head-to-head and odds getters that follow. Only the
	 * head-to-head taker is built with DATACACHEPATH.
	 */
	public MatchEventListTaker getMatchEventListTaker(Integer intMatchId) {	
		MatchEventListTaker taker = mpMatchEventListTaker.get(intMatchId);
    	
    	if (taker == null) {
    		taker = new MatchEventListTaker(
    				this, intMatchId
    				);    		
    		mpMatchEventListTaker.put(intMatchId, taker);    		
    	}
    	
    	return taker;
    }
	
	public MatchTeamLineUpListTaker getMatchTeamLineUpListTaker(Integer intMatchId) {		
		MatchTeamLineUpListTaker taker = mpMatchTeamLineUpTaker.get(intMatchId);
    	
    	if (taker == null) {
    		taker = new MatchTeamLineUpListTaker(
    				this, intMatchId
    				);    		
    		mpMatchTeamLineUpTaker.put(intMatchId, taker);    		
    	}
    	
    	return taker;
    }
	
	public Head2HeadTaker getHead2HeadTaker(Integer intMatchId) {		
		Head2HeadTaker taker = mpHead2HeadTaker.get(intMatchId);
    	
    	if (taker == null) {
    		taker = new Head2HeadTaker(
    				this, DATACACHEPATH, intMatchId
    				);    		
    		mpHead2HeadTaker.put(intMatchId, taker);    		
    	}
    	
    	return taker;
    }
	
	public OddsTaker getOddsTaker(Integer intMatchId) {		
		OddsTaker taker = mpOddsTaker.get(intMatchId);
    	
    	if (taker == null) {
    		taker = new OddsTaker(
    				this, intMatchId
    				);    		
    		mpOddsTaker.put(intMatchId, taker);    		
    	}
    	
    	return taker;
    }
	
	/**
	 * Total, home and away rankings are kept in three separate maps, so one league can hold three
	 * ranking takers at once.
	 */
	public TeamRankingListTaker getTeamRankingListTaker(int intLeagueId) {
		TeamRankingListTaker teamRankingListTaker = mpTeamRankingListTaker.get(intLeagueId);
    	
    	if (teamRankingListTaker == null) {
    		teamRankingListTaker = new TeamRankingListTaker(this, DATACACHEPATH, intLeagueId);    		
    		mpTeamRankingListTaker.put(intLeagueId, teamRankingListTaker);    		
    	}
    	
    	return teamRankingListTaker;
	}
	
	public TeamHomeRankingListTaker getTeamHomeRankingListTaker(int intLeagueId) {
		TeamHomeRankingListTaker teamHomeRankingListTaker = mpTeamRankingHomeListTaker.get(intLeagueId);
    	
    	if (teamHomeRankingListTaker == null) {
    		teamHomeRankingListTaker = 
    				new TeamHomeRankingListTaker(this, DATACACHEPATH, intLeagueId);    		
    		mpTeamRankingHomeListTaker.put(intLeagueId, teamHomeRankingListTaker);    		
    	}
    	
    	return teamHomeRankingListTaker;
	}
	
	public TeamAwayRankingListTaker getTeamAwayRankingListTaker(int intLeagueId) {
		TeamAwayRankingListTaker teamAwayRankingListTaker = mpTeamRankingAwayListTaker.get(intLeagueId);
    	
    	if (teamAwayRankingListTaker == null) {
    		teamAwayRankingListTaker = 
    				new TeamAwayRankingListTaker(this, DATACACHEPATH, intLeagueId);    		
    		mpTeamRankingAwayListTaker.put(intLeagueId, teamAwayRankingListTaker);    		
    	}
    	
    	return teamAwayRankingListTaker;
	}
	
	/**
	 * The four player rankings share PlayerRankingListTaker and differ only by the category string
	 * (score, yellowcard, redcard or assist). Each is cached in its own map by league id.
	 */
	public PlayerRankingListTaker getTopSoccerListTaker(int intLeagueId) {
		PlayerRankingListTaker playerRankingListTaker = mpTopSoccerListTaker.get(intLeagueId);
    	
    	if (playerRankingListTaker == null) {
    		playerRankingListTaker = new PlayerRankingListTaker(this, DATACACHEPATH, intLeagueId, "score");    		
    		mpTopSoccerListTaker.put(intLeagueId, playerRankingListTaker);    		
    	}
    	
    	return playerRankingListTaker;
	}
	
	public PlayerRankingListTaker getTopBookingListTaker(int intLeagueId) {
		PlayerRankingListTaker playerRankingListTaker = mpTopBookingListTaker.get(intLeagueId);
    	
    	if (playerRankingListTaker == null) {
    		playerRankingListTaker = new PlayerRankingListTaker(this, DATACACHEPATH, intLeagueId, "yellowcard");    		
    		mpTopBookingListTaker.put(intLeagueId, playerRankingListTaker);    		
    	}
    	
    	return playerRankingListTaker;
	}
	
	public PlayerRankingListTaker getTopRedListTaker(int intLeagueId) {
		PlayerRankingListTaker playerRankingListTaker = mpTopRedListTaker.get(intLeagueId);
    	
    	if (playerRankingListTaker == null) {
    		playerRankingListTaker = new PlayerRankingListTaker(this, DATACACHEPATH, intLeagueId, "redcard");    		
    		mpTopRedListTaker.put(intLeagueId, playerRankingListTaker);    		
    	}
    	
    	return playerRankingListTaker;
	}
	
	public PlayerRankingListTaker getTopAssistListTaker(int intLeagueId) {
		PlayerRankingListTaker playerRankingListTaker = mpTopAssistListTaker.get(intLeagueId);
    	
    	if (playerRankingListTaker == null) {
    		playerRankingListTaker = new PlayerRankingListTaker(this, DATACACHEPATH, intLeagueId, "assist");    		
    		mpTopAssistListTaker.put(intLeagueId, playerRankingListTaker);    		
    	}
    	
    	return playerRankingListTaker;
	}
	
	/**
	 * Cached per league id and built without DATACACHEPATH.
	 */
	public RoundMatchListTaker getRoundMatchListTaker(int intLeagueId) {
		RoundMatchListTaker matchListTaker = mpRoundMatchListTaker.get(intLeagueId);
    	
    	if (matchListTaker == null) {
    		matchListTaker = new RoundMatchListTaker(this, intLeagueId);    		
    		mpRoundMatchListTaker.put(intLeagueId, matchListTaker);    		
    	}
    	
    	return matchListTaker;
	}
	
	public ProfileMatchListTaker getProfileMatchListTaker() {
    	return profileMatchListTaker;
    }
	
	public NewsListTaker getNewsListTaker() {
    	return newsListTaker;
    }

	public NewsDetailTaker getNewsDetailTaker() {
    	return newsTaker;
    }
	
	public OddsSmsSubLeagueListTaker getOddsSmsSubLeagueListTaker() {
		return oddsSmsSubLeagueListTaker;
	}
	
	public CustomMatchListTaker getCustomMatchListTaker() {
		return customMatchListTaker;
	}
	
	public ThreeLoginTaker getThreeLoginTaker() {
		return threeLoginTaker;
	}
	
	public ThreeOddsSMSOperationTaker getThreeOddsSMSOperationTaker() {
		return threeOddsSMSOperationTaker;
	}
	
	public ThreeGoalSMSOperationTaker getThreeGoalSMSOperationTaker() {
		return threeGoalSMSOperationTaker;
	}
	
	/**
	 * Maps league ids to a country flag drawable; for example, 625, 626 and 692 all give
	 * flag_germany. Any id not listed returns -1, which callers have to treat as having no banner.
	 */
	public int getLeagueBannerInResource(int intLeagueId) {
    	int leaguebanner = -1;
    	
    	switch (intLeagueId) {
    	case 100:
    	case 300:
    	case 101:
    	case 301:
    	case 302:
    	case 400:
    		leaguebanner = R.drawable.flag_england;
    		break;
    	case 625:
    	case 626:
    	case 692:
    		leaguebanner = R.drawable.flag_germany;
    		break;
    	case 635:
    	case 636:
    		leaguebanner = R.drawable.flag_italy;
    		break;
    	case 650:
    	case 651:
    		leaguebanner = R.drawable.flag_spain;
    		break;
    	
    	}
    	
    	return leaguebanner;
	}
	
	public FavLeagueListTaker getFavLeagueListTaker() {
		return favLeagueListTaker;
	}
	
	public TeamHighlightListResponseTaker getTeamHighlightListResponseTaker() {
		return teamHighlightListResponseTaker;
	}
	
	public TeamNextMatchListResponseTaker getTeamNextMatchListResponseTaker(){
		return teamNextMatchListResponseTaker;
	}
	
	public TeamPlayerListResponseTaker getTeamPlayerListResponseTaker(){
		return teamPlayerListResponseTaker;
	}
	
	public TeamNextMatchResponseTaker getTeamNextMatchResponseTaker() {
		return teamNextMatchResponseTaker;
	}
	
	public TeamSettingResponseTaker getTeamSettingResponseTaker() {
		return teamSettingResponseTaker;
	}

	public KOHighLightResponseTaker getKOHighLightResponseTaker() {
		return koHighLightResponseTaker;
	}
	
	public HistoryMatchDetailListResponseTaker getHistoryMatchDetailListResponseTaker() {
		return historyMatchDetailListResponseTaker;
	}
	
	public KODetailTaker getKODetailTaker() {
		return koDetailTaker;
	}
	
	public KOStatusTaker getKOStatusTaker() {
		return koStatusTaker;
	}

	public KOFullLsitTaker getKOFullListTaker() {
		return koFullListTaker;
	}
	
	public UserEventListTaker getUserEventListTaker() {
		return userEventListTaker;
	}
	
	public PendingEventTaker getPendingEventTaker() {
		return pendingEventTaker;
	}
	
	public RelatedChallengeListTaker getRelatedChallengeListTaker() {
		return relatedChallengeListTaker;
	}
	
	/**
	 * Uses the literal key THREE_TOKEN, the same text as PREFS_SETTING_THREETOKEN, and keeps a
	 * copy in strToken. getTokenFromPreferences reads the stored value, not that field.
	 */
	public void setTokentoPreferences(String strToken) {
		SharedPreferences.Editor editor = setting_other.edit();
		editor.putString("THREE_TOKEN",strToken);
		editor.commit();
		
		this.strToken = strToken;

	}
	
	/**
	 * Returns null when no token has been saved; both SMS operation methods encrypt whatever this
	 * returns.
	 */
	public String getTokenFromPreferences() {		
		return setting_other.getString("THREE_TOKEN", null);	
	}
	
	public void setUsernametoPreferences(String strUsername) {
		SharedPreferences.Editor editor = setting_other.edit();
		editor.putString("THREE_USERNAME",strUsername);
		editor.commit();
		
		this.strUsername = strUsername;

	}
	
	public String getUsernameFromPreferences() {		
		return setting_other.getString("THREE_USERNAME", null);	
	}
	
	/**
	 * Serializes the list under the name matchlist in the store set up by the constructor.
	 * Failures are swallowed and logged only when ISDEBUG is set.
	 */
	public void storeCustomMatchList(MatchList matchList) {
		try {
			customMatchesObjTools.saveObject(matchList, OBJTOOLS_FILENAME_CUSTOMMATCHLIST);
		} catch (Exception ex) {
			if (ISDEBUG)
				Log.e(this.getClass().getName(), "save object error", ex);
		}		
	}
	
	/**
	 * Returns null when nothing has been saved or the read fails, so callers must handle a missing
	 * list.
	 */
	public MatchList getCustomMatchList() {
		MatchList ml = null;
		
		try {
			ml = (MatchList) customMatchesObjTools.getObjectQuiet(OBJTOOLS_FILENAME_CUSTOMMATCHLIST);
			ml = (ml != null) ? ml : null;
		} catch (Exception ex) {
			if (ISDEBUG)
				Log.e(this.getClass().getName(), "retrieve object error", ex);
		}
		
		return ml;
	}
	
	/**
	 * Builds a per-minute key, encrypts the stored token with it, and hands the request to
	 * ThreeOddsSMSOperationTaker, which delivers the result to bc.
	 */
	public void getOddsSelectedTeamListOperation(String strOperation, Vector<String> vtTeamId,
			Vector<String> vtLeagueId, int intLeagueId,
			BasicCallBack<OddsTeamList> bc) {
		
		// A ten-digit yyMMddHHmm stamp in GMT+8 whatever the device's zone; for example, 01:30 UTC
		// is written with hour 09 and minute 30. The key therefore changes every minute.
		SimpleDateFormat keysdf = new SimpleDateFormat("yyMMddHHmm");
		keysdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
		GregorianCalendar gcNow = new GregorianCalendar();
		String strDateKey = keysdf.format(gcNow.getTime());
		String strKey = THREE_FIXED_KEY + strDateKey;
		
		// The key bytes are THREE_FIXED_KEY followed by the stamp, encoded with the platform
		// default charset.
		AesEcbEncrypt AESEncrypt = new AesEcbEncrypt(strKey.getBytes()); 
		String strEncryptToken = "";
		
		// If encryption throws ExcryptException, the token stays an empty string and the request
		// is still sent.
		try {
			String strToken = getTokenFromPreferences();
			strEncryptToken = AESEncrypt.encrypt(strToken);
			
		} catch (ExcryptException e) {
			e.printStackTrace();
		}
		
		// strTM carries the same stamp that was appended to the key, alongside the operation name
		// and the team and league ids.
		ThreeKeyBean keyBean = new ThreeKeyBean();
		keyBean.strEncryptToken = strEncryptToken;
		keyBean.strTM = strDateKey;
		keyBean.strOperation = strOperation;
		keyBean.vtTeamId = vtTeamId;
		keyBean.vtLeagueId = vtLeagueId;
		keyBean.intLeagueId = intLeagueId;
		
		
		getThreeOddsSMSOperationTaker().getData(keyBean, bc);
	}
	
	/**
	 * Builds the key and token exactly as getOddsSelectedTeamListOperation does; only the taker
	 * and the result type differ.
	 */
	public void getGoalSelectedTeamListOperation(String strOperation, Vector<String> vtTeamId,
			Vector<String> vtLeagueId, int intLeagueId,
			BasicCallBack<GoalTeamList> bc) {
		
		SimpleDateFormat keysdf = new SimpleDateFormat("yyMMddHHmm");
		keysdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
		GregorianCalendar gcNow = new GregorianCalendar();
		String strDateKey = keysdf.format(gcNow.getTime());
		String strKey = THREE_FIXED_KEY + strDateKey;
		
		AesEcbEncrypt AESEncrypt = new AesEcbEncrypt(strKey.getBytes()); 
		String strEncryptToken = "";
		
		try {
			String strToken = getTokenFromPreferences();
			strEncryptToken = AESEncrypt.encrypt(strToken);
			
		} catch (ExcryptException e) {
			e.printStackTrace();
		}
		
		ThreeKeyBean keyBean = new ThreeKeyBean();
		keyBean.strEncryptToken = strEncryptToken;
		keyBean.strTM = strDateKey;
		keyBean.strOperation = strOperation;
		keyBean.vtTeamId = vtTeamId;
		keyBean.vtLeagueId = vtLeagueId;
		keyBean.intLeagueId = intLeagueId;
		
		
		getThreeGoalSMSOperationTaker().getData(keyBean, bc);
	}
	
	
	/**
	 * Runs checkRemoveAdsStatus and compares its result with the state cached in bnExpired to
	 * decide whether to show an expiry notification, then saves the new expired flag. It inherits
	 * that method's blocking network call.
	 */
	public void checkRemoveAdsExpire(final Context ctx) {
		
		if (ISDEBUG)
			Log.i(this.getClass().getName(), "bnExpired: "+bnExpired);
		
		Boolean bnPrevRemoveAdsStatus;
		
		// Works out the status before this check from bnExpired: false means ads were removed,
		// while true or null (not yet checked in this process) count as not removed.
		if (bnExpired != null) {
			if (bnExpired) {
				bnPrevRemoveAdsStatus = false;	
			} else {
				bnPrevRemoveAdsStatus = true;	
			}
		} else {
			bnPrevRemoveAdsStatus = false;
		}
		
		// The fresh status; this call also refreshes strExpireTime and the stored remove-ads
		// status.
		Boolean bnNowRemoveAdsStatus = checkRemoveAdsStatus(ctx);
		
		if (ISDEBUG)
			Log.i(this.getClass().getName(), "bnPrevRemoveAdsStatus: "+bnPrevRemoveAdsStatus);
		if (ISDEBUG)
			Log.i(this.getClass().getName(), "bnNowRemoveAdsStatus: "+bnNowRemoveAdsStatus);
		
		// Notifies only on a change from removed to not removed. For example, bnExpired false
		// followed by a false result shows the notification, while a first check with bnExpired
		// null never does.
		if (bnPrevRemoveAdsStatus != null && bnPrevRemoveAdsStatus && !bnNowRemoveAdsStatus) {
			
			// new Handler() binds to the calling thread's Looper, so the caller must run on a
			// thread that has one; the runnable then runs later on that same thread.
			Handler _handler = new Handler();
		      _handler.post(new Runnable() {
		        @Override
		        public void run() {
		        	String EXTRA_NOTIFI = "NOTFID";
					// Id 25 differs from the 75 used in checkRemoveAdsStatus, so the expiry and
					// failure notifications appear separately. Request code 6 keeps this
					// PendingIntent distinct from the one with code 5 there. The id also travels
					// to LoadingActivity under the NOTFID extra.
					int notiId = 25;					
					
					NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					
					Notification notification = new Notification(
							R.drawable.ic_launcher, 
							ctx.getResources().getString(R.string.app_name), 
							System.currentTimeMillis());
					
					Intent intent = new Intent(ctx,LoadingActivity.class);
					intent.putExtra(EXTRA_NOTIFI, notiId);
				
					PendingIntent contentIntent = PendingIntent.getActivity(ctx, 6, intent, 0);
				
					notification.setLatestEventInfo(ctx, 
							ctx.getResources().getString(R.string.app_name), 
							ctx.getResources().getString(R.string.remove_ads_expired), contentIntent);		
				
					mNM.notify(notiId, notification);
		        }
		      });			
			
			
		}				
		
		// bnExpired becomes the inverse of the fresh status. It is saved through
		// setExpiredToPreferences, which also updates the field read at the start of the next
		// call.
		if (bnNowRemoveAdsStatus) {
    		bnExpired = false;
		} else {
			bnExpired = true;
		}
		
		setExpiredToPreferences(bnExpired);
	}
	
	/**
	 * Queries the purchase-check endpoint on the calling thread. It then decides, from the reply's
	 * success flag, the cached strTransStatus and the stored expiry date, whether ads stay
	 * removed. Every return path writes its result with setRemoveAdsStatusToPreferences. The
	 * expired branches also post a notification through a new Handler, so the caller needs a
	 * Looper.
	 */
	public Boolean checkRemoveAdsStatus(final Context ctx) {		

		// Expiry dates are stored as yyyy-MM-dd; the second format is used only for debug logging.
		SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		// Reloads the field from preferences, discarding any value left by an earlier call.
		strExpireTime = getRemoveAdsExpireTimeFromPreferences();
		
		// Stays at the moment of creation if parsing fails. The later after(new Date()) check
		// compares it with a later or equal instant, so a missing or malformed expiry counts as
		// expired.
		Date dtExpire = new Date();
		
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "strExpireTime: "+strExpireTime);
		
		String strCheckExpiryURL;
		
		// Uses the current domain, so a domain set through setMtelSoccerAPIDomain applies here; no
		// time zone is added to the common parameters.
		strCheckExpiryURL = getMtelSoccerAPIDomain()+HTTPAPI_REMOVEADSCHECKEXPIRY + "?"+ this.getCommonParameter();
		
		if (ISDEBUG)
			Log.i(this.getClass().getName(), "strCheckExpiryURL: " + strCheckExpiryURL);
		
		String strResult = "";
		QuickReaderJDOM qr;
		String strSuccess = "";
		String strServerExpiry = "";
		String strServerIsExpired = "";
		
		try {
			// Fetches the reply as UTF-8 with the superclass's HTTP_TIMEOUT and this user agent. A
			// timeout or parse error jumps to the catch and leaves the three reply strings as
			// empty strings.
			strResult = NetUtil.getResult(strCheckExpiryURL, null, HTTP_TIMEOUT, null, null, "UTF-8", strUserAgent);
					
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strResult: " + strResult);
			
			qr = new QuickReaderJDOM(strResult);
			
			// The reply is read through QuickReaderJDOM with the tag paths exactly as spelled,
			// including expirty and isexpiried.
			strSuccess = qr.getTagText("items.item.success");
			strServerExpiry = qr.getTagText("items.item.expirty");
			
			strServerIsExpired = qr.getTagText("items.item.isexpiried");
			
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strSuccess: "+strSuccess);
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strServerExpiry: "+strServerExpiry);			
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strServerIsExpired: "+strServerIsExpired);
			
		} catch (Exception e) {
			// Always logged, even when ISDEBUG is off; processing continues with the empty
			// strings, which leads to the final false.
			Log.e(this.getClass().getName(), "Error: " + e);			
		}	
		
		if (ISDEBUG)
			Log.i(this.getClass().getName(), "strTransStatus: "+((strTransStatus!=null) ? strTransStatus : "null"));
		
		// A success of true takes this branch and false takes the next; an empty string, null or
		// any other text falls through to the final false.
		if (strSuccess!=null && strSuccess.equals("true")) {
			
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strSuccess == true");
			
			// A transaction status of sent relies on the expiry date stored on the device rather
			// than the one in the server reply.
			if (strTransStatus != null && strTransStatus.equals("sent")) {
				
				try {
					// A null or malformed stored date throws inside parse and is caught, leaving
					// dtExpire at its earlier value.
					dtExpire = datesdf.parse(strExpireTime);
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
				if (ISDEBUG)
					Log.d(this.getClass().getName(), "dtExpire: "+(sdf.format(dtExpire)));	
				if (ISDEBUG)
					Log.d(this.getClass().getName(), "now: " + (sdf.format(new Date())));	
					
				// yyyy-MM-dd parses to midnight at the start of that day in the default time zone.
				// An expiry equal to today's date is therefore already past, and ads return on
				// that day.
				if (dtExpire.after(new Date())) {
										
					if (ISDEBUG)
						Log.d(this.getClass().getName(), "bnRemoveAds = true");
					
					setRemoveAdsStatusToPreferences(true);
					return true;
				} else {
					
					// Reports the failed purchase. The false status below is written at once,
					// before this runnable runs.
					Handler _handler = new Handler();
				      _handler.post(new Runnable() {
				        @Override
				        public void run() {
				        	
				        	String EXTRA_NOTIFI = "NOTFID";
							// Uses the same id 75 as the matching block in the success-false
							// branch, so a second failure notification replaces the first.
							int notiId = 75;					
							
							NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
							
							Notification notification = new Notification(
									R.drawable.ic_launcher, 
									ctx.getResources().getString(R.string.app_name), 
									System.currentTimeMillis());
							
							Intent intent = new Intent(ctx,LoadingActivity.class);
							intent.putExtra(EXTRA_NOTIFI, notiId);
						
							PendingIntent contentIntent = PendingIntent.getActivity(ctx, 5, intent, 0);
						
							notification.setLatestEventInfo(ctx, 
									ctx.getResources().getString(R.string.app_name), 
									ctx.getResources().getString(R.string.remove_ads_fail), contentIntent);		
							
							// Runs inside the posted runnable, so the status reset to not init
							// happens on the Handler's thread after this method has returned
							// false.
							setTransactionStatusToPreferences("not init");
							
							mNM.notify(notiId, notification);
				        }
				      });
					
					setRemoveAdsStatusToPreferences(false);
					return false;
				}
			} else {
				
				if (ISDEBUG)
					Log.i(this.getClass().getName(), "bnExpired: "+bnExpired);
				
				// When the server reports the purchase expired and the device already considers
				// itself expired, the server date replaces the stored one.
				if (strServerIsExpired!=null 
						&& strServerIsExpired.equals("true") 
						&& bnExpired != null
						&& bnExpired) {
					
					strExpireTime = strServerExpiry;
					
					setRemoveAdsExpireTimeToPreferences(strExpireTime);
				}
				
					// Any mismatch, including having no stored date, also adopts the server date.
					// After these two blocks, strExpireTime always equals strServerExpiry.
					if (strExpireTime==null || !strExpireTime.equals(strServerExpiry)) {
						
						if (ISDEBUG)
							Log.i(this.getClass().getName(), "update apps expire time to server expiry time");
						
						strExpireTime = strServerExpiry;
						
						setRemoveAdsExpireTimeToPreferences(strExpireTime);					
					}
				
				try {
					// A null server date reaches parse as null, throws, and is caught, so dtExpire
					// stays at its default.
					dtExpire = datesdf.parse(strExpireTime);
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
				if (ISDEBUG)
					Log.d(this.getClass().getName(), "dtExpire: "+(sdf.format(dtExpire)));	
				if (ISDEBUG)
					Log.d(this.getClass().getName(), "now: "+(sdf.format(new Date())));
				
				// A future date restores the purchase and clears the transaction status to not
				// init. A past one leaves this branch and ends at the final false below.
				if (dtExpire.after(new Date())) {					
					
					if (ISDEBUG)
						Log.d(this.getClass().getName(), "bnRemoveAds = true");
					
					setTransactionStatusToPreferences("not init");
					setRemoveAdsStatusToPreferences(true);
					return true;
				} 
			}
		} else if (strSuccess!=null 
	    	    	&& strSuccess.equals("false")) {
			
			// Here the server did not confirm; only a pending sent transaction with a future
			// stored date can still keep ads removed.
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strSuccess == false");
			
			if (ISDEBUG)
				Log.i(this.getClass().getName(), "strTransStatus: "+strTransStatus);			
			
			// Same handling of a sent transaction as in the success-true branch, including the id
			// 75 failure notification.
			if (strTransStatus != null && strTransStatus.equals("sent")) {
				
				try {
					dtExpire = datesdf.parse(strExpireTime);
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
				if (ISDEBUG)
					Log.d(this.getClass().getName(), "dtExpire: "+(sdf.format(dtExpire)));	
				if (ISDEBUG)
					Log.d(this.getClass().getName(), "now: " + (sdf.format(new Date())));	
					
				if (dtExpire.after(new Date())) {
										
					if (ISDEBUG)
						Log.d(this.getClass().getName(), "bnRemoveAds = true");
					
					setRemoveAdsStatusToPreferences(true);
					return true;
				} else {
					
					Handler _handler = new Handler();
				      _handler.post(new Runnable() {
				        @Override
				        public void run() {
				        	
				        	String EXTRA_NOTIFI = "NOTFID";
							int notiId = 75;					
							
							NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
							
							Notification notification = new Notification(
									R.drawable.ic_launcher, 
									ctx.getResources().getString(R.string.app_name), 
									System.currentTimeMillis());
							
							Intent intent = new Intent(ctx,LoadingActivity.class);
							intent.putExtra(EXTRA_NOTIFI, notiId);
						
							PendingIntent contentIntent = PendingIntent.getActivity(ctx, 5, intent, 0);
						
							notification.setLatestEventInfo(ctx, 
									ctx.getResources().getString(R.string.app_name), 
									ctx.getResources().getString(R.string.remove_ads_fail), contentIntent);		
							
							setTransactionStatusToPreferences("not init");
							
							mNM.notify(notiId, notification);
				        }
				      });
					
					setRemoveAdsStatusToPreferences(false);
					return false;
				}
			} else {
				// No pending transaction: reports and saves false without a notification.
				setRemoveAdsStatusToPreferences(false);
				return false;				
			}			
		}	
		// Reached when the reply was missing or unreadable, or when the success-true branch found
		// a past expiry.
		setRemoveAdsStatusToPreferences(false);
		return false; 
	}
		    
    /**
     * Stores the Boolean as text, so true, false and null become the strings true, false and null.
     * It also refreshes the cached bnExpired that checkRemoveAdsExpire reads.
     */
    public void setExpiredToPreferences(Boolean bnExpired) {
    	SharedPreferences.Editor editor = setting_other.edit();
		
		editor.putString(PREFS_SETTING_EXPIRED, bnExpired + "");
		
		editor.commit();	
		
		this.bnExpired = bnExpired;
		
    }
	
	/**
	 * Returns null only when nothing is stored; the string true gives true, and anything else,
	 * including a stored null string, gives false.
	 */
	public Boolean getExpiredFromPreferences() {
		String strExpired =  setting_other.getString(PREFS_SETTING_EXPIRED, null);
		
		if (strExpired != null) {
			if (strExpired.equals("true")) {
				return true;
			} else {
				return false;
			}
		}
			
		return null;		
	}
		
	/**
	 * Stores the status as text, like setExpiredToPreferences, and keeps bnRemoveAds in step for
	 * code that reads the field directly.
	 */
	public void setRemoveAdsStatusToPreferences(Boolean bnRemoveStatus) {
		SharedPreferences.Editor editor = setting_other.edit();
		
		editor.putString(PREFS_SETTING_REMOVEADSSTATUS, bnRemoveStatus + "");
		
		editor.commit();	
		bnRemoveAds = bnRemoveStatus;
	}
	
	/**
	 * Unlike getExpiredFromPreferences, a missing value gives false, not null.
	 */
	public Boolean getRemoveAdsStatusFromPreferences() {
		String strRemoveStatus = setting_other.getString(PREFS_SETTING_REMOVEADSSTATUS, null);
		
		if (strRemoveStatus != null) {
			if (strRemoveStatus.equals("true")) {
				return true;
			} else {
				return false;
			}
		}
			
		return false;		
	}
	
	/**
	 * Writes the yyyy-MM-dd expiry that checkRemoveAdsStatus reads back, and copies it into
	 * strExpireTime.
	 */
	public void setRemoveAdsExpireTimeToPreferences(String strExpireTime) {
		SharedPreferences.Editor editor = setting_other.edit();
		
		editor.putString(PREFS_SETTING_EXPIRETIME, strExpireTime);
		
		editor.commit();
		this.strExpireTime = strExpireTime;
	}
	
	public String getRemoveAdsExpireTimeFromPreferences() {		
		return setting_other.getString(PREFS_SETTING_EXPIRETIME, null);	
	}
	/**
	 * Values used in this class are sent and not init; checkRemoveAdsStatus acts only on sent.
	 */
	public void setTransactionStatusToPreferences(String strTransStatus) {
		SharedPreferences.Editor editor = setting_other.edit();		
		editor.putString(PREFS_SETTING_TRANSSTATUS,strTransStatus);		
		
		editor.commit();
		this.strTransStatus = strTransStatus;
	}
	
	public String getTransactionStatusFromPreferences() {		
		return setting_other.getString(PREFS_SETTING_TRANSSTATUS, null);	
	}
	
	public void setTransactionIdtoPreferences(String strTransId) {
		SharedPreferences.Editor editor = setting_other.edit();
		editor.putString(PREFS_SETTING_TRANSID,strTransId);
		editor.commit();
		
		this.strTransId = strTransId;

	}
	
	public String getTransactionIdFromPreferences() {		
		return setting_other.getString(PREFS_SETTING_TRANSID, null);	
	}	
	
	/**
	 * Stores a THREE_KEY value; the two SMS operation methods compute their own stamp and never
	 * read this one.
	 */
	public void setDateKeyPreferences(String strDateKey) {
		SharedPreferences.Editor editor = setting_other.edit();
		editor.putString(PREFS_SETTING_THREEDATEKEY,strDateKey);
		editor.commit();
	}	
	
	public String getDateKeyPreferences() {		
		return setting_other.getString(PREFS_SETTING_THREEDATEKEY, null);	
	}	
	
	/**
	 * Kept in memory only, so it reads false after every restart.
	 */
	public Boolean getAllowFacebookPostToWall() {	
		return bnPostToWall;			
	}
	
	public void setAllowFacebookPostToWall(Boolean bnAllow) {
		bnPostToWall = bnAllow;
	}
	
	/**
	 * Kept in memory only, so it reads true after every restart.
	 */
	public Boolean getAllowShowTvSchList() {	
		return bnShowTvSchList;
	}
	
	public void setAllowShowTvSchList(Boolean bnAllow) {
		bnShowTvSchList = bnAllow;
	}	

	public int getAdStartPosition() {
		return this.intAdStartPosition;
	}
	
	public int getAdPerItem() {
		return this.intAdPerItem;
	}
	
	public void setAdStartPosition(int start) {
		this.intAdStartPosition = start;
	}
	
	public void setAdPerItem(int peritem) {
		this.intAdPerItem = peritem;
	}
	
	/**
	 * Returns the stored comma-separated list exactly as saved, or 100 (DEFAULT_LEAGUEID) when
	 * nothing is stored.
	 */
	public String getUserSelectedLeagueIdsInString() {
		String strLeagueId = setting_user.getString(PREFS_SETTING_LEAGUEIDS, String.valueOf(DEFAULT_LEAGUEID)); 
		
		return strLeagueId;
	}
	
	/**
	 * Splits on commas with CommonUtil.token2ListArray and sorts the pieces numerically; for
	 * example, a stored 650,100 gives [100, 650].
	 */
	public List<String> getUserSelectedLeagueIdsInList() {
		List<String> leaguelist = new ArrayList<String>();
		
		leaguelist = CommonUtil.token2ListArray(getUserSelectedLeagueIdsInString(), ",");
		
		sortUserSelectedLeagueIds(leaguelist); 
		
		return leaguelist;
	}
	
	/**
	 * Stores the string as given, without checking or sorting; the list overload below is the one
	 * that filters and orders.
	 */
	public void setUserSelectedLeagueIds(String strLeagueIds) {	
		SharedPreferences.Editor editor = setting_user.edit();
		editor.putString(PREFS_SETTING_LEAGUEIDS,strLeagueIds);			
		
		editor.commit();		
	}
	
	
	/**
	 * Sorts the caller's own list in place, then joins the trimmed entries that are not empty and
	 * parse to zero or more. For example, [650, 100] is stored as 100,650.
	 */
	public void setUserSelectedLeagueIds(List<String> ltLeagueIds) {
		String strLeagueIds = "";
		
		sortUserSelectedLeagueIds(ltLeagueIds);
		
		for (String leagueid: ltLeagueIds) {
			if (!TextUtils.isEmpty(leagueid) 
					&& CommonUtil.parseInt(leagueid.trim(), -1) >= 0) {
				if (!TextUtils.isEmpty(strLeagueIds))
					strLeagueIds += ",";
				
				strLeagueIds += leagueid.trim();					
			}
		}
		
		setUserSelectedLeagueIds(strLeagueIds);
	}
	
	/**
	 * Sorts in ascending numeric order using CommonUtil.parseInt with -1 as the fallback, so
	 * entries that fail to parse sort before all valid ids.
	 */
	public void sortUserSelectedLeagueIds(List<String> leagueList) {
		Collections.sort(leagueList, new Comparator<String> () {

			@Override
			public int compare(String lhs, String rhs) {
				int lhs_id = CommonUtil.parseInt(lhs, -1);
				int rhs_id = CommonUtil.parseInt(rhs, -1);
				
				return lhs_id - rhs_id;
			}
			
		});
	}
	
	public void setIsShowSelectedMatch(boolean bnShow) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWSELECTEDMATCH, bnShow);		
		
		editor.commit();	
	}
	
	public boolean getIsShowSelectedMatch() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWSELECTEDMATCH, false);
	}
	
	public void setIsShowSelectedTeam(boolean bnShow) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWSELECTEDMATCH, bnShow);
		
		editor.commit();		
	}
	
	public boolean getIsShowSelectedTeam() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWSELECTEDMATCH, false);
	}
	
	/**
	 * Sends an add operation for one match id through the shared SelectedMatchTaker; the updated
	 * list arrives on bc.
	 */
	public void addSelectedMatch(String strMatchId, BasicCallBack<SelectedMatchList> bc) {
		SelectedMatchKeyBean key = new SelectedMatchKeyBean("add", strMatchId);
		
		getSelectedMatchTaker().getData(key, bc);
		
	}
	
	/**
	 * The first-run flags from here down default to false when never written, so each reads false
	 * until its setter stores true.
	 */
	public boolean getIsFirstTime() {
		return getUserSetting().getBoolean(PREFS_SETTING_FIRSTINIT, false);
	}
	
	public void setIsFirstTime(boolean bnFirstInit) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_FIRSTINIT, bnFirstInit);		
		
		editor.commit();		
	}
	
	public boolean getIsShowFirstTimeSelectTeam() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTTEAM, false);
	}
	
	public void setIsShowFirstTimeSelectTeam(boolean bnFirstInit) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTTEAM, bnFirstInit);		
		
		editor.commit();		
	}
	
	public boolean getIsShowFirstTimeSelectTeam_ver7() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTTEAM_VER7, false);
	}
	
	public void setIsShowFirstTimeSelectTeam_ver_7(boolean bnFirstInit) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTTEAM_VER7, bnFirstInit);		
		
		editor.commit();		
	}
	
	public boolean getIsShowFirstTimeSelectLeague() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTLEAGUE, false);
	}
	
	public void setIsShowFirstTimeSelectLeague(boolean bnFirstInit) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTLEAGUE, bnFirstInit);		
		
		editor.commit();		
	}

	public boolean getIsShowFirstTimeSelectLang() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTLANG, false);
	}
	
	public void setIsShowFirstTimeSelectLang(boolean bnFirstInit) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWFIRSTTIMESELECTLANG, bnFirstInit);		
		
		editor.commit();		
	}
	
	public boolean getIsShowFirstTimeTutorial() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWFIRSTTIMETUTORIAL, false);
	}
	
	public void setIsShowFirstTimeTutorial(boolean bnFirstInit) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWFIRSTTIMETUTORIAL, bnFirstInit);		
		
		editor.commit();		
	}
	
    /**
     * The three news feed switches default to true, so every feed type is on until the user turns
     * it off.
     */
    public boolean isNewsEnable() {
    	return getUserSetting().getBoolean(PREFS_SETTING_NEWS_NEWS, true);
    }
    
    public void setIsNewsEnable(boolean bnSwicth) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_NEWS_NEWS, bnSwicth);		
		
		editor.commit();    	
    }

    public boolean isArticleEnable() {
    	return getUserSetting().getBoolean(PREFS_SETTING_NEWS_ARTICLE, true);
    }
    
    public void setIsArticleEnable(boolean bnSwitch) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_NEWS_ARTICLE, bnSwitch);		
		
		editor.commit();    	
    }
    
    public boolean isFriendActivityEnable() {
    	return getUserSetting().getBoolean(PREFS_SETTING_NEWS_FRIEND, true);
    }
    
    public void setIsFriendActivityEnable(boolean bnSwitch) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_NEWS_FRIEND, bnSwitch);		
		
		editor.commit();    	
    }

	
	/**
	 * The favourite team slots hold raw team ids; the getters below return 0 for an empty slot.
	 */
	public void setFavTeamAPreferences(int intTeamId) {		
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putInt(PREFS_FAVTEAM_TEAMA,intTeamId);
		editor.commit();
	}
	
	public void setFavTeamBPreferences(int intTeamId) {		
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putInt(PREFS_FAVTEAM_TEAMB,intTeamId);
		editor.commit();
	}
	
	public void setFavTeamCPreferences(int intTeamId) {		
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putInt(PREFS_FAVTEAM_TEAMC,intTeamId);
		editor.commit();
	}
	
	public void setSoundEffectPreferences(boolean bnSwitch) {		
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SOUND_EFFECT,bnSwitch);
		editor.commit();
	}
	
	/**
	 * Defaults to true when the user has never changed it.
	 */
	public boolean getSoundEffectPreferences() {		
		return getUserSetting().getBoolean(PREFS_SOUND_EFFECT, true);
	}
	
	public int getFavTeamAPreferences() {
		return getUserSetting().getInt(PREFS_FAVTEAM_TEAMA, 0);
	}
	
	public int getFavTeamBPreferences() {
		return getUserSetting().getInt(PREFS_FAVTEAM_TEAMB, 0);
	}
	
	public int getFavTeamCPreferences() {
		return getUserSetting().getInt(PREFS_FAVTEAM_TEAMC, 0);
	}
	
	public void setLeagueIdtoPreferences(int intLeagueId) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putInt(PREFS_SETTING_LEAGUEID, intLeagueId);
		editor.commit();
	}
	
	/**
	 * Defaults to 100, the same value as LEAGUEID_BPL and DEFAULT_LEAGUEID.
	 */
	public int getLeagueIdFromPreferences() {
		
		return getUserSetting().getInt(PREFS_SETTING_LEAGUEID, 100);
	}
	
	/**
	 * Returns setting_user directly; it is null only before the constructor's getSharedPreferences
	 * calls.
	 */
	public SharedPreferences getUserSetting() {
		return setting_user;
	}
	
	/**
	 * Returns the map itself, not a copy, so entries added by callers are seen by later readers;
	 * this and the two similar getters below behave the same way.
	 */
	public Map<String,MatchLikedBean> getUserLikedMatchMap() {
		return mpMatchLikedBean;
	}
	
	public void putUserLikedMatchBean(String strMatchId, MatchLikedBean bean) {
		this.mpMatchLikedBean.put(strMatchId, bean);
	}
	
	public Map<String,LikeInfoBean> getUserLikedInfoMap() {
		return mpLikeInfoBean;
	}
	
	public void putUserLikedInfoBean(String strNewsId, LikeInfoBean bean) {
		this.mpLikeInfoBean.put(strNewsId, bean);
	}
	
	public Map<String,ChallengeLikeInfoBean> getUserChallengeLikedInfoMap() {
		return mpChallengeLikeInfoBean;
	}
	
	public void putUserChallengeLikedInfoBean(String strChallengeId, ChallengeLikeInfoBean bean) {
		this.mpChallengeLikeInfoBean.put(strChallengeId, bean);
	}
	
	
    
    /**
     * Registered in the constructor. After a passport login through FACEBOOK or WEIBO, it asks the
     * passport plugin to sync friends from the matching social plugin. Any other media type does
     * nothing, and failures are ignored. The plugin passed is whichever one
     * initFacebookAndWeiboPlugin created last.
     */
    private class MPassportFacebookFriendsSyncListener 
		implements MPassportSessionEvents.AuthListener {

		public void onAuthSucceed(_InterfaceMPassportRT mpp, String mediaType) {
			if (mediaType.equals("FACEBOOK")) {
				getPassport()
					.syncFriendList(getFacebookPlug());
			} else if (mediaType.equals("WEIBO")) {
				getPassport()
					.syncFriendList(getWeiboPlug());
			}
		}
		
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error) {
		}           
    }
    
	
	public void setPromoConvoy(boolean bnPromo) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_PROMOCONVOY, bnPromo);
		editor.putBoolean(PREFS_SETTING_PROMOCONVOY, false);
		editor.commit();
	}
	
	public boolean getPromoConvoy() {
		return getUserSetting().getBoolean(PREFS_SETTING_PROMOCONVOY, false);
	}

	public void setShownTutMain(boolean bnPromo) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWNTUTMAIN, bnPromo);
		editor.commit();
	}
	
	public boolean getShownTutMain() {
		setShownTutMain(true);
		return true;
	}
	
	public void setShownTutLeague(boolean bnPromo) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWNTUTLEAUGE, bnPromo);
		editor.commit();
	}
	
	public boolean getShownTutLeague() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWNTUTLEAUGE, false);
	}
	
	
	public boolean getShownChallengeMain() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWNTUTCHALLENGEMAIN, false);
	}
	
	public void setShownChallengeMain(boolean isShown) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWNTUTCHALLENGEMAIN, isShown);
		editor.commit();
	}	
	
	public boolean getShownKOMain() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWNTUTKOMAIN, false);
	}
	
	public void setShownKOMain(boolean isShown) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWNTUTKOMAIN, isShown);
		editor.commit();
	}		

	public boolean getShownKOBet() {
		return getUserSetting().getBoolean(PREFS_SETTING_SHOWNTUTKOBET, false);
	}
	
	public void setShownKOBet(boolean isShown) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SHOWNTUTKOBET, isShown);
		editor.commit();
	}

	
	/**
	 * Returns the stored text as given, or null when nothing is set.
	 */
	public String getUserEventLastTime() {
		return getUserSetting().getString(PREFS_USEREVENT_LASTTIME, null);
	}
	
	public void setUserEventLastTime(String lasttime) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putString(PREFS_USEREVENT_LASTTIME, lasttime);
		editor.commit();
	}
	
	/**
	 * Returns the minute stamp that setMsgLastTime wrote for that match, or an empty string when
	 * none was written.
	 */
	public String getMsgLastTime(String matchId) {
		return getUserSetting().getString(PREFS_MSG_LASTTIME + matchId, "");
	}
	
	/**
	 * Records the current time as a ten-digit yyMMddHHmm stamp in GMT+08:00 under a per-match key;
	 * for example, match 123 uses PREFS_MSG_LASTTIME_123. Two calls within one minute write the
	 * same value.
	 */
	public void setMsgLastTime(String matchId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String strTM = sdf.format(new Date());
		
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putString(PREFS_MSG_LASTTIME + matchId, strTM);
		editor.commit();
	}
	
	/**
	 * Team stamps use the PREFS_MSG_LASTTIME_TIME prefix; for example, team 45 is stored under
	 * PREFS_MSG_LASTTIME_TIME45, with the same GMT+08:00 minute format as the match stamps.
	 */
	public String getTeamMsgLastTime(String teamId) {
		return getUserSetting().getString(PREFS_MSG_LASTTIME_TEAM + teamId, "");
	}
	
	public void setTeamMsgLastTime(String teamId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String strTM = sdf.format(new Date());
		
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putString(PREFS_MSG_LASTTIME_TEAM + teamId, strTM);
		editor.commit();
	}
	
	/**
	 * Two independent markers for whether default push settings were applied; both read false
	 * until set.
	 */
	public void setDefaulPushSetting(boolean bnPromo) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SETDEFAULTPUSHSETTING, bnPromo);
		editor.commit();
	}
	
	public boolean isSetDefaulPushSetting() {
		return getUserSetting().getBoolean(PREFS_SETTING_SETDEFAULTPUSHSETTING, false);
	}
	
	public void setDefaulPushSetting_Phase2(boolean bnPromo) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_SETDEFAULTPUSHSETTING_PHASE_2, bnPromo);
		editor.commit();
	}
	
	public boolean isSetDefaulPushSetting_Phase2() {
		return getUserSetting().getBoolean(PREFS_SETTING_SETDEFAULTPUSHSETTING_PHASE_2, false);
	}
	
	/**
	 * Returns an empty string when the user has never accepted any terms.
	 */
	public String getAcceptedTermsVersion() {
		return getUserSetting().getString(PREFS_SETTING_ACCEPTEDTERMSVERSION , "");
	}
	
	/**
	 * Records TERMSVERSION_CURRENT. Raising that constant makes isUserAcceptedLatestTerms return
	 * false again until this runs.
	 */
	public void updatedAcceptedTermsVersion() {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putString(PREFS_SETTING_ACCEPTEDTERMSVERSION, ResourceTaker.TERMSVERSION_CURRENT);
		editor.commit();
	}
	
	/**
	 * Compares as numbers, with 0 as the parse fallback: nothing stored gives 0 against 2, so
	 * false, while a stored 2 or higher gives true.
	 */
	public boolean isUserAcceptedLatestTerms() {
		
		int acceptedVersion  = CommonUtil.parseInt(getAcceptedTermsVersion(), 0);
		int latestVersion = CommonUtil.parseInt(TERMSVERSION_CURRENT, 0);
		
		return acceptedVersion >= latestVersion ? true : false;
	}
	
	/**
	 * Picks the first onboarding screen still needed: the terms page if the latest terms are not
	 * accepted, otherwise team selection if either the original or the ver7 team flag is still
	 * false. Returns null when both are done, so the caller must check for null before starting
	 * it.
	 */
	public Intent getMainActivityIntentOrFirstInitIntent(Context activity) {
		Intent intent = null;
		
		if (!isUserAcceptedLatestTerms()) {
			intent = new Intent(activity, TextInfoActivity.class);
			
			intent.putExtra("EXTRA_FROM", "FROM_FIRSTINIT");
			intent.putExtra("EXTRA_TITLE", activity.getResources().getString(R.string.setting_tnc));
			// The terms page receives the common parameters after a question mark, and EXTRA_FROM
			// marks the first-run path.
			intent.putExtra("EXTRA_URL",
					"http://game.example/fb/soccerexpress/tnc.go?" + getCommonParameter());			
			
		} else if (!getIsShowFirstTimeSelectTeam() || !getIsShowFirstTimeSelectTeam_ver7()) {
			intent = new Intent(activity, SelectCustomMainTeamActivity.class);
			
			intent.putExtra("EXTRA_FROM", "EXTRADATA_FROM_LOADING");
		}
		
		return intent;		
	}
	
	
      /**
       * Returns an intent that opens a fixed installed app by package name when it has a launch
       * entry. Otherwise, or if the lookup throws, it returns a VIEW intent for a fixed web page.
       */
      public  Intent gotoHKJC(Context context)
       {
           Intent intent;
           try{
               Intent intent1 = context.getPackageManager().getLaunchIntentForPackage("com.hkjc.bet");
               if (intent1 != null) {
                   intent = intent1;
               }
               else
               {
                   intent = new Intent("android.intent.action.VIEW", Uri.parse("http://android.hkjc.com"));
               }
           }catch(Exception e){
               intent = new Intent("android.intent.action.VIEW", Uri.parse("http://android.hkjc.com"));
           }
           return intent;
       }
	
	  /**
	   * Returns true only when the package has a launch intent. An installed package without one,
	   * or any exception during the lookup, reports false.
	   */
	  public  boolean checkPackageExit(Context context, String packageName)
	    {
	    	boolean z = false;
	    	try
	    	{
	    		Intent intent;
	    		PackageManager pm = context.getPackageManager();
	    		
	    		intent = pm.getLaunchIntentForPackage(packageName);
	    		
	    		if (intent != null)
	    		    z = true;
	       
	    	}catch(Exception e) {
		    }
		    
	    	return z;
	    }
	  
	  
	  /**
	   * Posts the four push switches to the setting endpoint on a new thread for each call and
	   * returns at once. Each Boolean is sent as TRUE, FALSE or NULL; for example, (true, null,
	   * false, null) sends pushfdact=TRUE, pushcallenge=NULL, pushlsteam=FALSE and
	   * pushlsmatch=NULL. bc, when not null, is called on that background thread, not on the UI
	   * thread.
	   */
	  public void updateUserSetting(
			  final Boolean bnPushFDAct, final Boolean bnPushChlg,
			  final Boolean bnPushLsTeam, final Boolean bnPushLsMatch,
			  final BasicCallBack<UpdateSettingResponse> bc) {
		  Thread t = new Thread() {
				 public void run() {		        
					 
					 // Reads the domain when the thread runs, not when updateUserSetting was
					 // called.
					 String strTargetUrl = getMtelSoccerAPIDomain() + HTTPAPI_SETTING;
					
					 Map<String, String> queryString 
						= new HashMap<String, String>();
					 
			    	 // Identity values go in the query string, and the switches go in the POST
			    	 // body; appid is the passport id chosen in the constructor.
			    	 queryString.put("appid", PASSBOOKAPPID);
			    	 queryString.put("lang", getCurrentLang());
			    	 queryString.put("UDID", getDeviceId());
			    	 queryString.put("dt", "android");
			    	 
			    	 Map parameter = new HashMap();
			    	 
			    	 parameter.put("pushfdact", (bnPushFDAct == null) ? "NULL" : (bnPushFDAct == true) ? "TRUE" : "FALSE");
			    	 parameter.put("pushcallenge", (bnPushChlg == null) ? "NULL" : (bnPushChlg == true) ? "TRUE" : "FALSE");
			    	 parameter.put("pushlsteam", (bnPushLsTeam == null) ? "NULL" : (bnPushLsTeam == true) ? "TRUE" : "FALSE");
			    	 parameter.put("pushlsmatch", (bnPushLsMatch == null) ? "NULL" : (bnPushLsMatch == true) ? "TRUE" : "FALSE");
			    	 
			    	 try {
			    		// Network errors and Gson parse errors both land in the catch below and
			    		// reach bc.onFail.
			    		String strResult = NetUtil.getPostResult(strTargetUrl, queryString,
										parameter, HTTP_TIMEOUT);
						
						if (ISDEBUG)
							Log.d(getClass().getName(),
									"updateUserSetting result: " + strResult);
						
						// The anonymous TypeToken subclass captures UpdateSettingResponse as the
						// target type for Gson.
						Type type = new TypeToken<UpdateSettingResponse>(){}.getType();
		            	
		            	Gson gson = new Gson();            	
		            	UpdateSettingResponse result = gson.fromJson(strResult, type);
		            	
		            	// Whatever Gson produced is passed on unchecked, so recivedData must
		            	// handle a null response.
		            	if (bc != null)
		            		bc.recivedData(result);	            	
		            	
			    	 } catch (Exception ex) {
			    		 if (bc != null)
			       			 bc.onFail(ex);
			    	 }
				 }
			 };
		 
		 t.start();
	}
	
	/**
	 * Opens the Facebook login screen, finishes the caller if asked, and then sets the slide-in
	 * transition. overridePendingTransition only affects a startActivity or finish that came just
	 * before it, so it stays last.
	 */
	public static void gotoFBLoginActivity(final Activity act, 
			final boolean isFinish) {
		Intent i = new Intent(act, FBUserLoginActivity.class);
		act.startActivity(i);
		
		if (isFinish)
			act.finish();
		
		act.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				
	}
	
	/**
	 * Same steps as the overload above, but launched through startActivityForResult under
	 * requestCode.
	 */
	public static void gotoFBLoginActivity(final Activity act, 
			int requestCode, final boolean isFinish) {
		Intent i = new Intent(act, FBUserLoginActivity.class);
		act.startActivityForResult(i, requestCode);
		
		if (isFinish)
			act.finish();
		
		act.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				
	}
	
	/**
	 * The phase first-time flags read true until their setter runs, and each setter only writes
	 * false, so every flag can change just once.
	 */
	public boolean getIsPhase5FirstTime() {
		return getUserSetting().getBoolean(PREFS_SETTING_FIRSTPHASE5INIT, true);
	}
	
	public void setIsPhase5FirstTime() {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_FIRSTPHASE5INIT, false);
		
		editor.commit();		
	}
	
	public boolean getIsPhase6FirstTime() {
		return getUserSetting().getBoolean(PREFS_SETTING_PHASE6_FIRSTTIME, true);
	}
	
	public void setIsPhase6FirstTime() {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_PHASE6_FIRSTTIME, false);
		
		editor.commit();		
	}

	public boolean getIsPhase7FirstTime() {
		return getUserSetting().getBoolean(PREFS_SETTING_PHASE7_FIRSTTIME, true);
	}
	
	public void setIsPhase7FirstTime() {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_PHASE7_FIRSTTIME, false);
		
		editor.commit();		
	}
	/**
	 * Unlike the phase 5 to 7 flags above, this pair is declared in a supertype, so code holding
	 * the base type can read and set it.
	 */
	@Override
	public boolean getIsPhase7FirstTime2() {
		return getUserSetting().getBoolean(PREFS_SETTING_PHASE7_FIRSTTIME_2, true);
	}
	@Override
	public void setIsPhase7FirstTime2() {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putBoolean(PREFS_SETTING_PHASE7_FIRSTTIME_2, false);
		
		editor.commit();		
	}
	
	/**
	 * A millisecond timestamp, or 0 if it was never set.
	 */
	public long getVersionDate() {
		return getUserSetting().getLong(PREFS_VERSION_DATE, 0);
	}

	/**
	 * Stores the current time in milliseconds, taken from Calendar.
	 */
	public void setVersionDate() {
		setVersionDate(Calendar.getInstance().getTimeInMillis());
	}
	
	public void setVersionDate(long date) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putLong(PREFS_VERSION_DATE, date);
		
		editor.commit();		
	}
	
	public long getPastVersion() {
		return getUserSetting().getLong(PREFS_PAST_VERSION, 0);
	}

	/**
	 * Widens the int to long for storage; getPastVersion reads it back as a long, or 0 when unset.
	 */
	public void setPastVersion(int Version) {
		SharedPreferences.Editor editor = getUserSetting().edit();
		editor.putLong(PREFS_PAST_VERSION, (int)Version);
		
		editor.commit();		
	}
}
