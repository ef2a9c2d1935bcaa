/*
 * Exposes the soccer app's passport-backed HTTP endpoints as asynchronous calls that return typed
 * response beans. The request methods share one path. Each builds a query map, usually adds the
 * login token with addTokenParameter or addTokenParameterOptional, and fills an endpoint template
 * by String.replace on its ===name=== placeholders or by concatenation. It then appends "?" plus
 * rat.getCommonParameter(), often followed by "&ver=" and the application code, and passes the
 * request to the inherited callAPI, callPostAPI or callMultipartPostAPI. A small anonymous
 * callback parses the returned text with Gson into the method's bean and forwards it to the
 * caller's BasicCallBack; the caller's onFail receives both transport failures and most exceptions
 * thrown while the request is built. Several match and team chatroom calls also update per-room
 * last-message times on the shared ResourceTaker after the result is delivered.
 */
package com.evnevo.soccerexpressapps.sepp;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.Tools.Net.NetUtil.ByteArrayFile;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.ChallengeLikeInfoResponse;
import com.evnevo.soccerexpressapps.response.KOAdditionalInfoSubmitResponse;
import com.evnevo.soccerexpressapps.response.KOBetSubmitResponse;
import com.evnevo.soccerexpressapps.sepp.bean.AcceptChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeDetailResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeItemListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatDeltaResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatEventResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconDeltaResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconPostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSupportResponse;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LiveMatchChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchChallengeListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchHighlightListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikeListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchUserListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.NewsCommentSummaryResponse;
import com.evnevo.soccerexpressapps.sepp.bean.NewsListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PendingMatchChatroomResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PendingTeamChatroomResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PostCommentResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PreChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.RejectChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.RelatedChallengeListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.SEProfileResponse;
import com.evnevo.soccerexpressapps.sepp.bean.SETrophyListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateMatchSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import com.evnevo.soccerexpressapps.takers.ChatIconTaker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds on MPassportRTPlug, which supplies the members used throughout: rat, strMPassportAppId,
 * the two token helpers and the three call methods. This subclass adds only endpoint templates,
 * one ChatIconTaker and one public method per endpoint. Calls hold no shared mutable state apart
 * from that taker and whatever rat keeps, so two requests can be in flight at once.
 */
public class SEPassportRTPlug extends MPassportRTPlug {

    /**
     * Endpoint strings are relative paths; the base domain goes to the superclass in the
     * constructor. Some, like this one, are bare prefixes that a method completes by concatenation
     * (likeMatch appends "matchId/teamId.json"). Others carry ===name=== placeholders that a
     * method fills with String.replace.
     */
    public static final String HTTPAPI_LIKEAPI = "pp/match/like/";
    public static final String HTTPAPI_LIKE_BYID_API = "pp/match/like/byid.json";
    public static final String HTTPAPI_LIKE_YOU_BYID_API = "pp/match/like/you/byid.json";
    /**
     * String.replace swaps every literal occurrence and is case-sensitive, so the placeholder text
     * here must match the replace call exactly. If they differ, the literal ===matchid=== stays in
     * the path that is sent.
     */
    public static final String HTTPAPI_USERLIST_BYMATCHID_API = "pp/match/userlist/===matchid===.json";
    public static final String HTTPAPI_USERLIST_BYID_API = "pp/match/userlist/byid.json";


    /**
     * Prefix used by likeNews, which appends the news id and "/doLike.json". The byids path beside
     * it is complete and takes its ids as a query entry instead.
     */
    public static final String HTTPAPI_NEWSLIKE_API = "pp/like/news/";
    public static final String HTTPAPI_NEWSLIKE_BYID_API = "pp/like/news/you/byids.json";

    /**
     * Challenge-like paths mirror the news-like pair: a prefix finished by likeChallenge and a
     * fixed batch path used by getLikeByChallengeIDs.
     */
    public static final String HTTPAPI_CHALLENGELIKE_API = "pp/like/challenge/";
    public static final String HTTPAPI_CHALLENGELIKE_BYID_API = "pp/like/challenge/you/byids.json";

    /**
     * Challenge templates carry up to three placeholders. For example, challengeCreate with type
     * FIXED, match 123 and bet type b1 turns HTTPAPI_CHALLENGE_CREATE_API into
     * pp/challenge/create/FIXED/123/b1.json.
     */
    public static final String HTTPAPI_CHALLENGE_ITEM_API = "pp/challenge/challengeitem/===matchid===/list.json";
    public static final String HTTPAPI_CHALLENGE_CREATE_API = "pp/challenge/create/===itemtype===/===matchid===/===bettype===.json";
    public static final String HTTPAPI_CHALLENGE_LIST_API = "pp/challenge/list/===matchid===/===page===.json";
    public static final String HTTPAPI_CHALLENGE_LIST_BYUSER_API = "pp/challenge/list/byuid/===userid===/===page===.json";
    public static final String HTTPAPI_CHALLENGE_DETAIL_API = "pp/challenge/detail/===challengeid===.json";
    public static final String HTTPAPI_COUNTER_PROPOSE_API = "pp/challenge/counterpropose/===challengeid===.json";
    public static final String HTTPAPI_COUNTER_PROPOSE_USER_API = "challenge/counterpropose/USER/===challengeid===.json";
    public static final String HTTPAPI_CHALLENGE_ACCPET_API = "pp/challenge/accept/===challengeid===.json";
    public static final String HTTPAPI_CHALLENGE_ACCPET_USER_API = "pp/challenge/accept/USER/===challengeid===.json";
    public static final String HTTPAPI_CHALLENGE_REJECT_API = "pp/challenge/reject/===challengeid===.json";

    public static final String HTTPAPI_CHALLENGE_RELATED_LIST_API = "pp/challenge/list/related/===page===.json";

    /**
     * The precreate template has the same three placeholders as the create template, so
     * challengePreCreate fills it in the same way. The remaining pre-challenge templates are keyed
     * by ===prechallengeid===, a different token from ===challengeid===.
     */
    public static final String HTTPAPI_PRECHALLENGE_CREATE_API = "pp/challenge/precreate/===itemtype===/===matchid===/===bettype===.json";
    public static final String HTTPAPI_PRECHALLENGE_ACCPET_API = "pp/challenge/prechallenge/===prechallengeid===/accept.json";
    public static final String HTTPAPI_PRECHALLENGE_ACCPET_USER_API = "pp/challenge/prechallenge/===prechallengeid===/accept/USER.json";
    public static final String HTTPAPI_PRECHALLENGE_DETAIL_API = "pp/challenge/prechallenge/===prechallengeid===/detail.json";
    public static final String HTTPAPI_PRECHALLENGE_EXTERNALLINK_API = "pp/challenge/prechallenge/===prechallengeid===/externallink.json";

    /**
     * These three are a post prefix, a list prefix and a fixed summary path, used by commentPost,
     * commentList and commentSummary. The templates below use upper-case ===NEWSID===,
     * ===CHALLENGEID===, ===KOID=== and ===PAGE=== placeholders instead.
     */
    public static final String HTTPAPI_COMMENT_POST_API = "pp/comment/news/";
    public static final String HTTPAPI_COMMENT_LIST_API = "pp/comment/news/list/";
    public static final String HTTPAPI_COMMENT_SUMMARY_API = "pp/comment/news/summary.json";

    /**
     * This template expands to the same path that commentPost builds by concatenation. The summary
     * path beside it equals HTTPAPI_COMMENT_SUMMARY_API.
     */
    public static final String HTTPAPI_COMMENT_NEWS_POST = "pp/comment/news/===NEWSID===/post.json";
    public static final String HTTPAPI_COMMENT_NEWS_LIST = "pp/comment/news/list/===NEWSID===/===PAGE===.json";
    public static final String HTTPAPI_COMMENT_NEWS_SUMMARY = "pp/comment/news/summary.json";

    public static final String HTTPAPI_COMMENT_CHALLENGE_POST = "pp/comment/challenge/===CHALLENGEID===/post.json";
    public static final String HTTPAPI_COMMENT_CHALLENGE_LIST = "pp/comment/challenge/list/===CHALLENGEID===/===PAGE===.json";
    public static final String HTTPAPI_COMMENT_CHALLENGE_SUMMARY = "pp/comment/challenge/summary.json";

    public static final String HTTPAPI_COMMENT_KO_POST = "pp/comment/ko/===KOID===/post.json";
    public static final String HTTPAPI_COMMENT_KO_LIST = "pp/comment/ko/list/===KOID===/===PAGE===.json";
    public static final String HTTPAPI_COMMENT_KO_SUMMARY = "pp/comment/ko/summary.json";

    /**
     * Used only by getMatchPendingStatusNew. Unlike HTTPAPI_MATCH_STATUS it has no .json suffix.
     */
    public static final String HTTPAPI_MATCH_STATUS_NEW = "/pp/match/matchpendingstatus";

    /**
     * Match chatroom templates all take ===matchid===. The list template also takes ===page===,
     * and the two delta-event templates take ===eventid===; each method below fills exactly the
     * placeholders its template has.
     */
    public static final String HTTPAPI_CHATROOM_MATCH_API = "pp/chatroom/match/===matchid===/===page===.json";
    public static final String HTTPAPI_CHATROOM_MATCH_CHAT_API = "pp/chatroom/match/===matchid===/chat.json";
    public static final String HTTPAPI_CHATROOM_MATCH_DELTA_API = "pp/chatroom/match/===matchid===/delta.json";
    public static final String HTTPAPI_CHATROOM_MATCH_DELTA_EVENT_API = "pp/chatroom/match/===matchid===/delta/===eventid===.json";
    public static final String HTTPAPI_CHATROOM_MATCH_EVENT_API = "pp/chatroom/match/===matchid===/event.json";
    public static final String HTTPAPI_CHATROOM_MATCH_ICON_DELTA_API = "pp/chatroom/match/===matchid===/icon/delta.json";
    public static final String HTTPAPI_CHATROOM_MATCH_ICON_DELTA_EVENT_API = "pp/chatroom/match/===matchid===/icon/delta/===eventid===.json";
    public static final String HTTPAPI_CHATROOM_MATCH_ICON_API = "pp/chatroom/match/===matchid===/iconchat.json";
    public static final String HTTPAPI_CHATROOM_MATCH_IMAGE_API = "pp/chatroom/match/===matchid===/imagechat.json";
    public static final String HTTPAPI_CHATROOM_MATCH_IMAGE_WHATSCAP_API = "pp/chatroom/match/===matchid===/imagechat_whatscap.json";
    public static final String HTTPAPI_CHATROOM_MATCH_NEWS_API = "pp/chatroom/match/===matchid===/news.json";
    public static final String HTTPAPI_CHATROOM_MATCH_SETTING_API = "pp/chatroom/match/setting.json";
    public static final String HTTPAPI_CHATROOM_MATCH_SUPPORT_API = "pp/chatroom/match/support/===matchid===.json";

    /**
     * Team chatroom templates are keyed by ===teamid===, and only the list template is paginated.
     * Team methods update the team last-message time rather than the match one.
     */
    public static final String HTTPAPI_CHATROOM_TEAM_API = "pp/chatroom/team/===teamid===/===page===.json";
    public static final String HTTPAPI_CHATROOM_TEAM_CHAT_API = "pp/chatroom/team/===teamid===/chat.json";
    public static final String HTTPAPI_CHATROOM_TEAM_EVENT_API = "pp/chatroom/team/===teamid===/event.json";
    public static final String HTTPAPI_CHATROOM_TEAM_IMAGE_API = "pp/chatroom/team/===teamid===/imagechat.json";
    public static final String HTTPAPI_CHATROOM_TEAM_IMAGE_WHATSCAP_API = "pp/chatroom/team/===teamid===/imagechat_whatscap.json";
    public static final String HTTPAPI_CHATROOM_TEAM_NEWS_API = "pp/chatroom/team/===teamid===/news.json";

    /**
     * The HKPL room has a single fixed room path, so only its list template has a placeholder
     * (===page===).
     */
    public static final String HTTPAPI_CHATROOM_HKPL_API = "pp/chatroom/hkpl/===page===.json";
    public static final String HTTPAPI_CHATROOM_HKPL_CHAT_API = "pp/chatroom/hkpl/chat.json";
    public static final String HTTPAPI_CHATROOM_HKPL_IMAGE_API = "pp/chatroom/hkpl/imagechat.json";
    public static final String HTTPAPI_CHATROOM_HKPL_IMAGE_WHATSCAP_API = "pp/chatroom/hkpl/imagechat_whatscap.json";

    /**
     * Global room templates have no room id; only the list (===page===) and delta-event
     * (===eventid===) ones carry placeholders.
     */
    public static final String HTTPAPI_CHATROOM_GLOBAL_API = "pp/chatroom/global/===page===.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_CHAT_API = "pp/chatroom/global/chat.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_DELTA_API = "pp/chatroom/global/delta.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_DELTA_EVENT_API = "pp/chatroom/global/delta/===eventid===.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_EVENT_API = "pp/chatroom/global/event.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_FRIEND_API = "pp/chatroom/global/friendsearch.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_IMAGE_API = "pp/chatroom/global/imagechat.json";
    public static final String HTTPAPI_CHATROOM_GLOBAL_IMAGE_WHATSCAP_API = "pp/chatroom/global/imagechat_whatscap.json";
    /**
     * Used only by chatIcons, which builds its own query string for it instead of using the common
     * parameters.
     */
    public static final String HTTPAPI_CHATROOM_KEYBOARD_CHATICON_API = "pp/chatroom/chaticon.json";

    /**
     * The general setting path serves both chatroomSetting overloads: a GET for reading and a POST
     * for writing.
     */
    public static final String HTTPAPI_CHATROOM_SETTING_API = "pp/chatroom/setting.json";
    public static final String HTTPAPI_CHATROOM_LIVEMATCH_API = "pp/chatroom/matchlivelist.json";

    /**
     * The KO methods replace ===KOID=== after the common query string has been appended, so the
     * substitution runs over the full URL.
     */
    public static final String HTTPAPI_KO_SUBMIT="pp/ko/submit/===KOID===.json";
    public static final String HTTPAPI_KO_WINFO="pp/ko/submitwinfo/===KOID===.json";

    /**
     * Profile templates use upper-case placeholders, so getUserProfile and getTrophyList replace
     * ===USERID=== and ===PAGE=== in that case.
     */
    public static final String HTTPAPI_PROFILE_USER = "pp/se/profile/user/===USERID===.json";
    public static final String HTTPAPI_PROFILE_TROPHY = "pp/se/profile/throphy/===USERID===/===PAGE===.json";

    /**
     * The first three of these have no pp/ prefix, unlike most templates here; HTTPAPI_TEAM_STATUS
     * and the two setting paths keep it.
     */
    public static final String HTTPAPI_NEWS_MATCH_API = "news/match/===teamid===.json";
    public static final String HTTPAPI_MATCH_STATUS = "match/matchpendingstatus.json";
    public static final String HTTPAPI_MATCH_HIGHLIGHT = "match/highlight.json";
    public static final String HTTPAPI_TEAM_STATUS = "pp/team/teampendingstatus.json";
    public static final String HTTPAPI_MATCH_SETTING_API = "pp/match/===matchid===/setting.json";
    public static final String HTTPAPI_TEAM_SETTING_API = "pp/team/setting.json";

    /**
     * Fixed friend-list path. getFriendList adds bs and, optionally, oby to its query.
     */
    public static final String HTTPAPI_FRIEND_LIST_API = "pp/friend/list.json";

    /**
     * Values for getFriendList's oby argument. The chosen string is sent verbatim as the oby query
     * parameter; no check limits it to these four.
     */
    public static final String FRIEND_OBY_PLAYED = "played";
    public static final String FRIEND_OBY_WINRATE = "winrate";
    public static final String FRIEND_OBY_WIN = "win";
    public static final String FRIEND_OBY_LASTUSERLOGIN = "lastuserlogin";


    /**
     * Created once in the constructor from the same ResourceTaker and returned by
     * getChatIconsTaker. The field is public and not final, so code outside this class can also
     * read or replace it.
     */
    public ChatIconTaker chatIconTaker = null;


    /**
     * The domain comes from rt.getMtelSoccerAPIDomain(), so every relative template above resolves
     * against it; strMeppAppId is also passed to the superclass. rt is dereferenced while the
     * super arguments are evaluated, so a null rt throws NullPointerException out of the
     * constructor.
     */
    public SEPassportRTPlug(ResourceTaker rt, String strMeppAppId) {
        super(rt, rt.getMtelSoccerAPIDomain() , strMeppAppId);
        // The taker is built only after super returns, so the superclass is fully set up when
        // ChatIconTaker receives rt.
        chatIconTaker = new ChatIconTaker(rt);
    }

    /**
     * Likes a team in a match with a token-authenticated call to prefix + matchId + "/" + teamId +
     * ".json". For example, match 123 and team 45 give pp/match/like/123/45.json?<common>.
     * Concatenation turns a null id into the text "null" instead of failing.
     */
    public void likeMatch(String strMatchId, String strTeamId, final BasicCallBack<Boolean> bc) {
        try {
            Map mpParameter = new HashMap();
            // If addTokenParameter throws, control jumps to the catch below: bc.onFail receives
            // the exception and no request is made.
            addTokenParameter(mpParameter);
            // The null fourth argument means no post map, only the query map with the token.
            callAPI(HTTPAPI_LIKEAPI + strMatchId + "/" + strTeamId + ".json?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    // The response body is not read. Any success is reported as Boolean true, so
                    // the caller learns only that the call did not fail.
                    bc.recivedData(new Boolean(true));
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown synchronously by the steps above, including by callAPI itself,
            // reach the same onFail as asynchronous failures, so callers handle both in one place.
            bc.onFail(ex);
        }
    }

    /**
     * Fetches like data for several matches in one request. No token is added, unlike
     * getYouLikeByMatchIDs, which hits the you/byid path with the same ids.
     */
    public void getLikeByMatchIDs(String[] strMatchIds, final BasicCallBack<MatchLikeListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            // The whole String array goes under the single key matchids; callAPI decides how an
            // array value is encoded into the query.
            mpParameter.put("matchids", strMatchIds);
            // The anonymous BasicCallBack<String> adapts raw response text to the caller's typed
            // callback. The same adapter is repeated in each method below with only the bean type
            // changed.
            callAPI(HTTPAPI_LIKE_BYID_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    // A new Gson instance parses each response. Malformed text makes Gson throw
                    // JsonSyntaxException inside recivedData, and this callback neither catches it
                    // nor passes it to bc.onFail, so it propagates to whatever invoked
                    // recivedData.
                    MatchLikeListResponse result = (MatchLikeListResponse) new Gson().fromJson(json, new TypeToken<MatchLikeListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Has the same request shape as getLikeByMatchIDs but adds the token and targets
     * pp/match/like/you/byid.json; it is parsed into MatchLikedListResponse.
     */
    public void getYouLikeByMatchIDs(String[] strMatchIds, final BasicCallBack<MatchLikedListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("matchids", strMatchIds);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_LIKE_YOU_BYID_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    MatchLikedListResponse result = (MatchLikedListResponse) new Gson().fromJson(json, new TypeToken<MatchLikedListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Lists users for one match by putting the id into the path. Unlike concatenation,
     * String.replace throws NullPointerException for a null strMatchId, and the catch turns that
     * into bc.onFail.
     */
    public void getUserByMatchID(String strMatchId, final BasicCallBack<MatchUserListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            // For match 123 the request path is pp/match/userlist/123.json?<common>, with the
            // token in the query map.
            callAPI(HTTPAPI_USERLIST_BYMATCHID_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    MatchUserListResponse result = (MatchUserListResponse) new Gson().fromJson(json, new TypeToken<MatchUserListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Batch counterpart of getUserByMatchID. The ids go in the matchids query entry, the path is
     * the fixed byid.json, and a token is required.
     */
    public void getUserLikeByMatchIDs(String[] strMatchIds, final BasicCallBack<MatchRelatedUserListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("matchids", strMatchIds);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_USERLIST_BYID_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    MatchRelatedUserListResponse result = (MatchRelatedUserListResponse) new Gson().fromJson(json, new TypeToken<MatchRelatedUserListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Builds pp/like/news/{newsId}/doLike.json by concatenation. As with likeMatch, the body is
     * ignored and success becomes Boolean true.
     */
    public void likeNews(String strNewsId, final BasicCallBack<Boolean> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_NEWSLIKE_API + strNewsId + "/doLike.json?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    bc.recivedData(new Boolean(true));
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * 10 max
     *
     * @param strNewsIds
     * @param bc
     */
    public void getLikeByNewsIDs(String[] strNewsIds, final BasicCallBack<LikeInfoResponse> bc) throws Exception {
        {
            // The limit check sits before the try, so the checked Exception goes straight to the
            // caller rather than to bc.onFail, and callers must catch it. Ten ids pass and eleven
            // throw; a null array throws NullPointerException here, also to the caller.
            if (strNewsIds.length > 10) {
                throw new Exception("Number of maximum News IDs cannot be more than 10.");
            }
            // From here on, failures follow the usual route to bc.onFail; only the size check
            // above escapes.
            try {
                Map mpParameter = new HashMap();
                mpParameter.put("newsids", strNewsIds);
                // A failure inside addTokenParameter is swallowed here, so the request still goes
                // out with the newsids entry even when the token cannot be added.
                try {
                    addTokenParameter(mpParameter);
                } catch (Exception e) {
                    // continue nologin
                }
                callAPI(HTTPAPI_NEWSLIKE_BYID_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                    @Override
                    public void recivedData(String json) {
                        LikeInfoResponse result = (LikeInfoResponse) new Gson().fromJson(json, new TypeToken<LikeInfoResponse>() {
                        }.getType());
                        bc.recivedData(result);
                    }

                    @Override
                    public void onFail(Exception ex) {
                        bc.onFail(ex);
                    }
                });
            } catch (Exception ex) {
                bc.onFail(ex);
            }
        }
    }

    /**
     * Same shape as likeNews against the challenge-like prefix. The parameter is named strNewsId
     * but is used as the challenge id in the path.
     */
    public void likeChallenge(String strNewsId, final BasicCallBack<Boolean> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_CHALLENGELIKE_API + strNewsId + "/doLike.json?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    bc.recivedData(new Boolean(true));
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * 10 max
     *
     * @param strChallengeIds
     * @param bc
     */
    public void getLikeByChallengeIDs(String[] strChallengeIds, final BasicCallBack<ChallengeLikeInfoResponse> bc) throws Exception {
        {
            // Same ten-id limit as getLikeByNewsIDs, also thrown to the caller before any request
            // is made.
            if (strChallengeIds.length > 10) {
                throw new Exception("Number of maximum Challenge IDs cannot be more than 10.");
            }
            try {
                Map mpParameter = new HashMap();
                // The challenge ids are sent under the key newsids, the same key getLikeByNewsIDs
                // uses.
                mpParameter.put("newsids", strChallengeIds);
                try {
                    addTokenParameter(mpParameter);
                } catch (Exception e) {
                    // continue nologin
                }
                callAPI(HTTPAPI_CHALLENGELIKE_BYID_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                    @Override
                    public void recivedData(String json) {
                        ChallengeLikeInfoResponse result = (ChallengeLikeInfoResponse) new Gson().fromJson(json, new TypeToken<ChallengeLikeInfoResponse>() {
                        }.getType());
                        bc.recivedData(result);
                    }

                    @Override
                    public void onFail(Exception ex) {
                        bc.onFail(ex);
                    }
                });
            } catch (Exception ex) {
                bc.onFail(ex);
            }
        }
    }

    /**
     * Lists the challenge items available for one match. No token is added and the map stays
     * empty, so the request carries only the common query string.
     */
    public void challengeItemList(String strMatchId, final BasicCallBack<ChallengeItemListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            callAPI(HTTPAPI_CHALLENGE_ITEM_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChallengeItemListResponse result = (ChallengeItemListResponse) new Gson().fromJson(json, new TypeToken<ChallengeItemListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fixes the ===itemtype=== segment to FIXED and passes every other argument unchanged to
     * challengeCreate; the PROMOTION wrapper below differs only in that literal.
     */
    public void challengeCreateUsingFixed(String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String challengeItemId, String msg, final BasicCallBack<ChallengeResponse> bc) {
        challengeCreate("FIXED", strMatchId, strBettype, userId, side1, side2, handicap, challengeItemId, msg, bc);
    }

    /**
     * Identical to the FIXED wrapper except for the item type.
     */
    public void challengeCreateUsingPromotion(String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String challengeItemId, String msg, final BasicCallBack<ChallengeResponse> bc) {
        challengeCreate("PROMOTION", strMatchId, strBettype, userId, side1, side2, handicap, challengeItemId, msg, bc);
    }

    /**
     * User-item variant. Instead of a challengeitemid, it uploads a photo and an item name as a
     * multipart POST with item type USER. It must use callMultipartPostAPI because the form holds
     * a ByteArrayFile.
     */
    public void challengeCreateUsingUser(String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String msg, String itemName, byte[] imageData, final BasicCallBack<ChallengeResponse> bc) {
        // The file name is stamped with the device's local time to the second; a call at 14:05:09
        // gives a name ending _140509.png, so two uploads in the same second share a name. These
        // two lines sit outside the try, so an exception from them reaches the caller instead of
        // bc.onFail.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            // The query map carries only the token; all challenge fields, the photo among them,
            // travel in the POST body map.
            Map mpPostParameter = new HashMap();
            mpPostParameter.put("userid", userId);
            mpPostParameter.put("side1", side1);
            mpPostParameter.put("side2", side2);
            mpPostParameter.put("handicap", handicap);
            mpPostParameter.put("msg", msg);
            mpPostParameter.put("itemname", itemName);
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            // Both log lines are guarded by ResourceTaker.ISDEBUG separately, so with the flag off
            // neither JSONObject is built.
            if (ResourceTaker.ISDEBUG)
                Log.d(this.getClass().getSimpleName(), "callPostAPI mpParameter: " + new JSONObject(mpParameter).toString());
            if (ResourceTaker.ISDEBUG)
                Log.d(this.getClass().getSimpleName(), "callPostAPI mpPostParameter: " + new JSONObject(mpPostParameter).toString());
            // Item type is hard-coded to USER. A null strMatchId or strBettype makes replace throw
            // NullPointerException, which the catch passes to bc.onFail.
            callMultipartPostAPI(HTTPAPI_CHALLENGE_CREATE_API.replace("===itemtype===", "USER").replace("===matchid===", strMatchId).replace("===bettype===", strBettype)
                    + "?" + rat.getCommonParameter(),
                    mpParameter, mpPostParameter, new BasicCallBack<String>() {
                        @Override
                        public void recivedData(String json) {
                            ChallengeResponse result = (ChallengeResponse) new Gson().fromJson(json, new TypeToken<ChallengeResponse>() {
                            }.getType());
                            bc.recivedData(result);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Shared body of the FIXED and PROMOTION wrappers. It fills the type, match and bet type into
     * the create template and hands the challenge fields to callAPI as its post map, with the
     * token kept in the query map. Null field values are stored in the HashMap as null.
     */
    public void challengeCreate(String strType, String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String challengeItemId, String msg, final BasicCallBack<ChallengeResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("userid", userId);
            mpPostParameter.put("side1", side1);
            mpPostParameter.put("side2", side2);
            mpPostParameter.put("handicap", handicap);
            mpPostParameter.put("challengeitemid", challengeItemId);
            mpPostParameter.put("msg", msg);
            // For type PROMOTION, match 123 and bet type b1, the path is
            // pp/challenge/create/PROMOTION/123/b1.json?<common>.
            callAPI(HTTPAPI_CHALLENGE_CREATE_API.replace("===itemtype===", strType).replace("===matchid===", strMatchId).replace("===bettype===", strBettype) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChallengeResponse result = (ChallengeResponse) new Gson().fromJson(json, new TypeToken<ChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Paginated by a string page put verbatim into the path. Page 2 of match 123 requests
     * pp/challenge/list/123/2.json, and non-numeric text is not rejected here.
     */
    public void challengeListByMatch(String strMatchId, String strPage, final BasicCallBack<MatchChallengeListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_CHALLENGE_LIST_API.replace("===matchid===", strMatchId).replace("===page===", strPage) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    MatchChallengeListResponse result = (MatchChallengeListResponse) new Gson().fromJson(json, new TypeToken<MatchChallengeListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Same as challengeListByMatch but keyed by user id through the byuid template. Both parse
     * into MatchChallengeListResponse, so one handler can serve either list.
     */
    public void challengeListByUser(String strUserId, String strPage, final BasicCallBack<MatchChallengeListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_CHALLENGE_LIST_BYUSER_API.replace("===userid===", strUserId).replace("===page===", strPage) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    MatchChallengeListResponse result = (MatchChallengeListResponse) new Gson().fromJson(json, new TypeToken<MatchChallengeListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Only ===page=== is filled in the related-list template, so the request carries just the page
     * number and the token from the query map.
     */
    public void getRelatedChallengeList(String strUserId, String strPage, final BasicCallBack<RelatedChallengeListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_CHALLENGE_RELATED_LIST_API.replace("===page===", strPage) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    RelatedChallengeListResponse result = (RelatedChallengeListResponse) new Gson().fromJson(json, new TypeToken<RelatedChallengeListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fetches one challenge by id; the token is required, so an addTokenParameter failure ends in
     * bc.onFail with no request.
     */
    public void getChallengeDetail(String strChallengeId, final BasicCallBack<ChallengeDetailResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_CHALLENGE_DETAIL_API.replace("===challengeid===", strChallengeId) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChallengeDetailResponse result = (ChallengeDetailResponse) new Gson().fromJson(json, new TypeToken<ChallengeDetailResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Accepts a challenge with the caller's side2 choice and message. These go in the post map
     * passed to callAPI, and the token stays in the query map. submitChallengeAcceptByUser is the
     * photo-carrying variant that needs multipart.
     */
    public void submitChallengeAccept(String strChallengeId, String strSide2, String strMsg, final BasicCallBack<AcceptChallengeResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side2", strSide2);
            mpPostParameter.put("msg", strMsg);

            // A challenge id of 88 gives pp/challenge/accept/88.json?<common>.
            callAPI(HTTPAPI_CHALLENGE_ACCPET_API.replace("===challengeid===", strChallengeId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    AcceptChallengeResponse result = (AcceptChallengeResponse) new Gson().fromJson(json, new TypeToken<AcceptChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Photo variant of submitChallengeAccept against the accept/USER template. It sends side2, msg
     * and a photofile part through callMultipartPostAPI.
     */
    public void submitChallengeAcceptByUser(String strChallengeId, String strSide2, String strMsg, byte[] imageData, final BasicCallBack<AcceptChallengeResponse> bc) {
        // As in challengeCreateUsingUser, the timestamped PNG name is built outside the try, so a
        // failure here reaches the caller directly.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side2", strSide2);
            mpPostParameter.put("msg", strMsg);
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            callMultipartPostAPI(HTTPAPI_CHALLENGE_ACCPET_USER_API.replace("===challengeid===", strChallengeId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    AcceptChallengeResponse result = (AcceptChallengeResponse) new Gson().fromJson(json, new TypeToken<AcceptChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Rejection carries no form fields: callPostAPI receives a null post map and only the token
     * query map, so the challenge is identified by the path alone.
     */
    public void submitChallengeReject(String strChallengeId, final BasicCallBack<RejectChallengeResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            callPostAPI(HTTPAPI_CHALLENGE_REJECT_API.replace("===challengeid===", strChallengeId) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    RejectChallengeResponse result = (RejectChallengeResponse) new Gson().fromJson(json, new TypeToken<RejectChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Accepts a pre-challenge by id. It has the same fields and response bean as
     * submitChallengeAccept but uses the ===prechallengeid=== template.
     */
    public void submitPreChallengeAccept(String strPreChallengeId, String strSide2, String strMsg, final BasicCallBack<AcceptChallengeResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side2", strSide2);
            mpPostParameter.put("msg", strMsg);

            callAPI(HTTPAPI_PRECHALLENGE_ACCPET_API.replace("===prechallengeid===", strPreChallengeId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    AcceptChallengeResponse result = (AcceptChallengeResponse) new Gson().fromJson(json, new TypeToken<AcceptChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Multipart pre-challenge acceptance with side2, msg and a timestamped PNG; the photo is built
     * before the try, as in the other USER uploads.
     */
    public void submitPreChallengeAcceptByUser(String strPreChallengeId, String strSide2, String strMsg, byte[] imageData, final BasicCallBack<AcceptChallengeResponse> bc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side2", strSide2);
            mpPostParameter.put("msg", strMsg);
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            callMultipartPostAPI(HTTPAPI_PRECHALLENGE_ACCPET_USER_API.replace("===prechallengeid===", strPreChallengeId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    AcceptChallengeResponse result = (AcceptChallengeResponse) new Gson().fromJson(json, new TypeToken<AcceptChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Parses into ChallengeDetailResponse, the same bean getChallengeDetail returns, so callers
     * can show both through one type.
     */
    public void getPreChallengeDetail(String strPreChallengeId, final BasicCallBack<ChallengeDetailResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_PRECHALLENGE_DETAIL_API.replace("===prechallengeid===", strPreChallengeId) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChallengeDetailResponse result = (ChallengeDetailResponse) new Gson().fromJson(json, new TypeToken<ChallengeDetailResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Builds a URL but makes no call. It returns the relative path plus the common query, for
     * example pp/challenge/prechallenge/77/externallink.json?<common>, with no domain and no
     * token, so an absolute link needs the API domain put in front.
     */
    public String getPreChallengeExternalLink(String strPreChallengeId) {
        return HTTPAPI_PRECHALLENGE_EXTERNALLINK_API.replace("===prechallengeid===", strPreChallengeId) + "?" + rat.getCommonParameter();
    }

    /**
     * Same as challengeCreateUsingFixed but routed to challengePreCreate, so the result is a
     * PreChallengeResponse.
     */
    public void challengePreCreateUsingFixed(String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String challengeItemId, String msg, final BasicCallBack<PreChallengeResponse> bc) {
        challengePreCreate("FIXED", strMatchId, strBettype, userId, side1, side2, handicap, challengeItemId, msg, bc);
    }

    public void challengePreCreateUsingPromotion(String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String challengeItemId, String msg, final BasicCallBack<PreChallengeResponse> bc) {
        challengePreCreate("PROMOTION", strMatchId, strBettype, userId, side1, side2, handicap, challengeItemId, msg, bc);
    }

    /**
     * Multipart pre-create for a user-supplied item. The form has side1, side2, handicap, msg,
     * itemname and photofile, but no userid field, unlike challengeCreateUsingUser.
     */
    public void challengePreCreateUsingUser(String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String msg, String itemName, byte[] imageData, final BasicCallBack<PreChallengeResponse> bc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side1", side1);
            mpPostParameter.put("side2", side2);
            mpPostParameter.put("handicap", handicap);
            mpPostParameter.put("msg", msg);
            mpPostParameter.put("itemname", itemName);
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            if (ResourceTaker.ISDEBUG)
                Log.d(this.getClass().getSimpleName(), "callPostAPI mpParameter: " + new JSONObject(mpParameter).toString());
            if (ResourceTaker.ISDEBUG)
                Log.d(this.getClass().getSimpleName(), "callPostAPI mpPostParameter: " + new JSONObject(mpPostParameter).toString());
            callMultipartPostAPI(HTTPAPI_PRECHALLENGE_CREATE_API.replace("===itemtype===", "USER").replace("===matchid===", strMatchId).replace("===bettype===", strBettype)
                    + "?" + rat.getCommonParameter(),
                    mpParameter, mpPostParameter, new BasicCallBack<String>() {
                        @Override
                        public void recivedData(String json) {
                            PreChallengeResponse result = (PreChallengeResponse) new Gson().fromJson(json, new TypeToken<PreChallengeResponse>() {
                            }.getType());
                            bc.recivedData(result);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Mirrors challengeCreate against the precreate template and returns PreChallengeResponse. Its
     * post map carries side1, side2, handicap, challengeitemid and msg, without the userid that
     * challengeCreate sends.
     */
    public void challengePreCreate(String strType, String strMatchId, String strBettype, String userId, String side1, String side2, String handicap, String challengeItemId, String msg, final BasicCallBack<PreChallengeResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side1", side1);
            mpPostParameter.put("side2", side2);
            mpPostParameter.put("handicap", handicap);
            mpPostParameter.put("challengeitemid", challengeItemId);
            mpPostParameter.put("msg", msg);
            callAPI(HTTPAPI_PRECHALLENGE_CREATE_API.replace("===itemtype===", strType).replace("===matchid===", strMatchId).replace("===bettype===", strBettype) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PreChallengeResponse result = (PreChallengeResponse) new Gson().fromJson(json, new TypeToken<PreChallengeResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Builds pp/comment/news/{newsId}/post.json by concatenation, which is the same path
     * commentNewsPost fills from its template. This method sends only the token and no comment
     * field.
     */
    public void commentPost(String strNewsId, final BasicCallBack<PostCommentResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_POST_API + strNewsId + "/post.json?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostCommentResponse result = (PostCommentResponse) new Gson().fromJson(json, new TypeToken<PostCommentResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Unpaginated list path pp/comment/news/list/{newsId}.json built by concatenation;
     * commentNewsList uses the paginated template instead.
     */
    public void commentList(String strNewsId, final BasicCallBack<CommentsResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_LIST_API + strNewsId + ".json?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    CommentsResponse result = (CommentsResponse) new Gson().fromJson(json, new TypeToken<CommentsResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * The news id travels as the newsid query parameter, not as a path segment.
     * HTTPAPI_COMMENT_SUMMARY_API and HTTPAPI_COMMENT_NEWS_SUMMARY hold the same path, so this and
     * commentNewsSummary send the same request.
     */
    public void commentSummary(String strNewsId, final BasicCallBack<NewsCommentSummaryResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("newsid", strNewsId);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_SUMMARY_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    NewsCommentSummaryResponse result = (NewsCommentSummaryResponse) new Gson().fromJson(json, new TypeToken<NewsCommentSummaryResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Lists live matches for the chatroom screen. Like all chatroom calls except chatIcons, it
     * appends ver set to rat.getApplicationCode() after the common parameters.
     */
    public void matchLiveList(final BasicCallBack<LiveMatchChatListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            // Uses addTokenParameterOptional rather than addTokenParameter, the helper whose
            // failure ends a call in onFail.
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_LIVEMATCH_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    LiveMatchChatListResponse result = (LiveMatchChatListResponse) new Gson().fromJson(json, new TypeToken<LiveMatchChatListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Delegates with a null order, so the request carries no oby entry.
     */
    public void getFriendList(final BasicCallBack<FriendListResponse> bc) {
        getFriendList(null, bc);
    }

    /**
     * bs is always sent as the string "true". The order key is added only when oby is non-null,
     * and the token is required.
     */
    public void getFriendList(String oby, final BasicCallBack<FriendListResponse> bc) {
        // oby: one of the FRIEND_OBY_* values, or null for the default order
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("bs", "true");
            if (oby != null)
                mpParameter.put("oby", oby);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_FRIEND_LIST_API + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    FriendListResponse result = (FriendListResponse) new Gson().fromJson(json, new TypeToken<FriendListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Friend search in the global room by keyword. A null keyword is stored in the map as a null
     * value rather than rejected, and what callAPI does with it is left to callAPI.
     */
    public void chatroomFriend(String strKeyword, final BasicCallBack<FriendListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            mpParameter.put("keyword", strKeyword);
            callAPI(HTTPAPI_CHATROOM_GLOBAL_FRIEND_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    FriendListResponse result = (FriendListResponse) new Gson().fromJson(json, new TypeToken<FriendListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Loads one page of the global room with the optional token. Unlike the match and team list
     * calls, it records no last-message time.
     */
    public void chatroomGlobal(String strPage, final BasicCallBack<ChatListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_GLOBAL_API.replace("===page===", strPage) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatListResponse result = (ChatListResponse) new Gson().fromJson(json, new TypeToken<ChatListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Returns the taker made in the constructor, or whatever has since been assigned to the public
     * field.
     */
    public ChatIconTaker getChatIconsTaker() {
        return chatIconTaker;
    }


    /**
     * Fetches the keyboard chat icons. Unlike the other calls, it builds its query by hand from
     * strMPassportAppId, rat.getCurrentLang(), rat.getDeviceId() and dt=android, passes null for
     * both maps, adds no token and has no try, so an exception while building the URL reaches the
     * caller instead of bc.onFail.
     */
    public void chatIcons(final BasicCallBack<ChatIconBean> bc) {
        // The app id, language and device id are concatenated without URL encoding.
        callAPI(HTTPAPI_CHATROOM_KEYBOARD_CHATICON_API + "?appid=" + strMPassportAppId + "&lang=" + rat.getCurrentLang() + "&UDID=" + rat.getDeviceId() + "&dt=android", null, null, new BasicCallBack<String>() {
            @Override
            public void recivedData(String json) {
                ChatIconBean result = (ChatIconBean) new Gson().fromJson(json, new TypeToken<ChatIconBean>() {
                }.getType());
                bc.recivedData(result);
            }

            @Override
            public void onFail(Exception ex) {
                bc.onFail(ex);
            }
        });
    }

    /**
     * Posts a text message to the global room, with replyid and message in the POST body through
     * callPostAPI. Global posts update no last-message time, unlike match and team posts.
     */
    public void chatroomGlobalChat(String strReplyID, String strMessage, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("replyid", strReplyID);
            mpPostParameter.put("message", strMessage);
            callPostAPI(HTTPAPI_CHATROOM_GLOBAL_CHAT_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Polls global room changes. This call requires the token, whereas the global delta-event and
     * event calls use the optional helper.
     */
    public void chatroomGlobalDelta(final BasicCallBack<ChatDeltaResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_CHATROOM_GLOBAL_DELTA_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatDeltaResponse result = (ChatDeltaResponse) new Gson().fromJson(json, new TypeToken<ChatDeltaResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Delta since a given event id, filled into the ===eventid=== placeholder; event 500 gives
     * pp/chatroom/global/delta/500.json.
     */
    public void chatroomGlobalDeltaEvent(String strEventID, final BasicCallBack<ChatDeltaResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_GLOBAL_DELTA_EVENT_API.replace("===eventid===", strEventID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatDeltaResponse result = (ChatDeltaResponse) new Gson().fromJson(json, new TypeToken<ChatDeltaResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads global room events with the optional token; the response is ChatEventResponse rather
     * than a delta.
     */
    public void chatroomGlobalEvent(final BasicCallBack<ChatEventResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_GLOBAL_EVENT_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatEventResponse result = (ChatEventResponse) new Gson().fromJson(json, new TypeToken<ChatEventResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Overload for raw image bytes, which are uploaded as a multipart photofile part. Here the
     * ByteArrayFile is built inside the try, so a failure while building it goes to bc.onFail.
     */
    public void chatroomGlobalImageChat(byte[] imageData, final BasicCallBack<PostResponse> bc) {
        try {
            // Same timestamped PNG naming as the challenge uploads; the name has one-second
            // resolution.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            callMultipartPostAPI(HTTPAPI_CHATROOM_GLOBAL_IMAGE_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Overload for an image that is already hosted: only its URL is posted, as imageurl, to the
     * imagechat_whatscap endpoint, with no upload. A literal null first argument matches both
     * overloads equally and does not compile.
     */
    public void chatroomGlobalImageChat(String strImageUrl, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("imageurl", strImageUrl);

            callPostAPI(HTTPAPI_CHATROOM_GLOBAL_IMAGE_WHATSCAP_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Loads a page of a match room. After the parsed list reaches bc, setMsgLastTime is called
     * with the match id, so this runs only on a successful response and only after the caller's
     * handler returns. If that handler throws, the time is not updated.
     */
    public void chatroomMatch(String strMatchID, String strPage, final BasicCallBack<ChatListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_API.replace("===matchid===", strMatchID).replace("===page===", strPage) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatListResponse result = (ChatListResponse) new Gson().fromJson(json, new TypeToken<ChatListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    // The instanceof check guards the cast: with any other rat implementation the
                    // step is skipped instead of throwing ClassCastException.
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Posts text to a match room through callPostAPI with replyid and message, then updates the
     * match's last-message time the same way chatroomMatch does.
     */
    public void chatroomMatchChat(String strMatchID, String strReplyID, String strMessage, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("replyid", strReplyID);
            mpPostParameter.put("message", strMessage);
            callPostAPI(HTTPAPI_CHATROOM_MATCH_CHAT_API.replace("===matchid===", strMatchID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    // The caller is notified first and the time is recorded second, so a handler
                    // that reads the stored time sees the value from before this post.
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Delta fetch for a match room with the optional token. Like chatroomMatch, it updates the
     * match's last-message time after delivering the result.
     */
    public void chatroomMatchDelta(String strMatchID, final BasicCallBack<ChatDeltaResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_DELTA_API.replace("===matchid===", strMatchID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatDeltaResponse result = (ChatDeltaResponse) new Gson().fromJson(json, new TypeToken<ChatDeltaResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fills both ===matchid=== and ===eventid===; match 123 and event 500 give
     * pp/chatroom/match/123/delta/500.json, and the time is updated afterwards as well.
     */
    public void chatroomMatchDeltaEvent(String strMatchID, String strEventID, final BasicCallBack<ChatDeltaResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_DELTA_EVENT_API.replace("===matchid===", strMatchID).replace("===eventid===", strEventID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatDeltaResponse result = (ChatDeltaResponse) new Gson().fromJson(json, new TypeToken<ChatDeltaResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads match room events. Unlike the list, delta and post calls, it does not call
     * setMsgLastTime.
     */
    public void chatroomMatchEvent(String strMatchID, final BasicCallBack<ChatEventResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_EVENT_API.replace("===matchid===", strMatchID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatEventResponse result = (ChatEventResponse) new Gson().fromJson(json, new TypeToken<ChatEventResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Icon delta for a match room. It parses into ChatIconDeltaResponse and updates the match's
     * last-message time on success.
     */
    public void chatroomMatchIconDelta(String strMatchID, final BasicCallBack<ChatIconDeltaResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_ICON_DELTA_API.replace("===matchid===", strMatchID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatIconDeltaResponse result = (ChatIconDeltaResponse) new Gson().fromJson(json, new TypeToken<ChatIconDeltaResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Icon delta since an event id. It fills the same two placeholders as chatroomMatchDeltaEvent
     * and also updates the time.
     */
    public void chatroomMatchIconDeltaEvent(String strMatchID, String strEventID, final BasicCallBack<ChatIconDeltaResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_ICON_DELTA_EVENT_API.replace("===matchid===", strMatchID).replace("===eventid===", strEventID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatIconDeltaResponse result = (ChatIconDeltaResponse) new Gson().fromJson(json, new TypeToken<ChatIconDeltaResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Sends a chat icon by numeric id to a match room. The response is ChatIconPostResponse rather
     * than PostResponse, and the match time is updated on success.
     */
    public void chatroomMatchIconChat(String strMatchId, int intChatIconId, final BasicCallBack<ChatIconPostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            // Concatenating with "" turns the int into text; id 7 becomes the form value "7".
            mpPostParameter.put("iconid", intChatIconId + "");
            callPostAPI(HTTPAPI_CHATROOM_MATCH_ICON_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatIconPostResponse result = (ChatIconPostResponse) new Gson().fromJson(json, new TypeToken<ChatIconPostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Uploads image bytes to a match room as a multipart photofile, building the file inside the
     * try, then updates the match's last-message time.
     */
    public void chatroomMatchImageChat(String strMatchId, byte[] imageData, final BasicCallBack<PostResponse> bc) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            callMultipartPostAPI(HTTPAPI_CHATROOM_MATCH_IMAGE_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * URL-only image post for a match room through the imagechat_whatscap endpoint; no bytes are
     * uploaded.
     */
    public void chatroomMatchImageChat(String strMatchId, String strImageUrl, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("imageurl", strImageUrl);

            callPostAPI(HTTPAPI_CHATROOM_MATCH_IMAGE_WHATSCAP_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Shares a news item into a match room: the id goes in the news field and the match time is
     * updated on success.
     */
    public void chatroomMatchNews(String strMatchId, String strNewsId, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("news", strNewsId);
            // message is always sent as an empty string here, so the post carries only the news
            // reference as its content.
            mpPostParameter.put("message", "");

            callPostAPI(HTTPAPI_CHATROOM_MATCH_NEWS_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setMsgLastTime(strMatchId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Two overloads share the support endpoint. This one POSTs an amount and a side; the
     * two-argument one below only reads, with a GET through callAPI.
     */
    public void chatroomMatchSupport(String strMatchId, int intAmount, String strSide, final BasicCallBack<ChatSupportResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);

            Map mpPostParameter = new HashMap();
            // The int is sent as text: 50 becomes "50". Zero or negative amounts are sent
            // unchanged, since nothing here checks them.
            mpPostParameter.put("amount", intAmount + "");
            mpPostParameter.put("side", strSide);
            callPostAPI(HTTPAPI_CHATROOM_MATCH_SUPPORT_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatSupportResponse result = (ChatSupportResponse) new Gson().fromJson(json, new TypeToken<ChatSupportResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads the current support data for a match with the optional token; nothing is posted and no
     * time is updated.
     */
    public void chatroomMatchSupport(String strMatchId, final BasicCallBack<ChatSupportResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_MATCH_SUPPORT_API.replace("===matchid===", strMatchId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatSupportResponse result = (ChatSupportResponse) new Gson().fromJson(json, new TypeToken<ChatSupportResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Team-room counterpart of chatroomMatch. After delivering the page it calls
     * setTeamMsgLastTime with the team id instead of the match-time method.
     */
    public void chatroomTeam(String strTeamID, String strPage, final BasicCallBack<ChatListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_TEAM_API.replace("===teamid===", strTeamID).replace("===page===", strPage) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatListResponse result = (ChatListResponse) new Gson().fromJson(json, new TypeToken<ChatListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    // Same guarded cast as in the match calls; only ResourceTaker instances get
                    // the team time updated.
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setTeamMsgLastTime(strTeamID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Posts text to a team room, then updates the team's last-message time after the caller's
     * handler runs.
     */
    public void chatroomTeamChat(String strTeamID, String strReplyID, String strMessage, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("replyid", strReplyID);
            mpPostParameter.put("message", strMessage);
            callPostAPI(HTTPAPI_CHATROOM_TEAM_CHAT_API.replace("===teamid===", strTeamID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setTeamMsgLastTime(strTeamID);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Multipart image upload to a team room, with the file built inside the try; the team time is
     * updated on success.
     */
    public void chatroomTeamImageChat(String strTeamId, byte[] imageData, final BasicCallBack<PostResponse> bc) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("photofile", baf); // ByteArrayFile

            callMultipartPostAPI(HTTPAPI_CHATROOM_TEAM_IMAGE_API.replace("===teamid===", strTeamId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setTeamMsgLastTime(strTeamId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * URL-only image post to a team room through the whatscap endpoint; the team time is updated
     * on success.
     */
    public void chatroomTeamImageChat(String strTeamId, String strImageUrl, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("imageurl", strImageUrl);

            callPostAPI(HTTPAPI_CHATROOM_TEAM_IMAGE_WHATSCAP_API.replace("===teamid===", strTeamId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setTeamMsgLastTime(strTeamId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Shares a news item into a team room with an empty message; the team time is updated on
     * success.
     */
    public void chatroomTeamNews(String strTeamId, String strNewsId, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("news", strNewsId);
            mpPostParameter.put("message", "");

            callPostAPI(HTTPAPI_CHATROOM_TEAM_NEWS_API.replace("===teamid===", strTeamId) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                    if (rat instanceof ResourceTaker)
                        ((ResourceTaker) rat).setTeamMsgLastTime(strTeamId);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads team room events. It requires the token, unlike chatroomMatchEvent, and updates no
     * time.
     */
    public void chatroomTeamEvent(String strTeamID, final BasicCallBack<ChatEventResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_CHATROOM_TEAM_EVENT_API.replace("===teamid===", strTeamID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatEventResponse result = (ChatEventResponse) new Gson().fromJson(json, new TypeToken<ChatEventResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Loads a page of the HKPL room with the optional token. None of the HKPL calls record a
     * last-message time.
     */
    public void chatroomHKPL(String strPage, final BasicCallBack<ChatListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_CHATROOM_HKPL_API.replace("===page===", strPage) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatListResponse result = (ChatListResponse) new Gson().fromJson(json, new TypeToken<ChatListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Posts text to the HKPL room with replyid and message in the POST body; the token is
     * required.
     */
    public void chatroomHKPLChat(String strReplyID, String strMessage, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("replyid", strReplyID);
            mpPostParameter.put("message", strMessage);
            callPostAPI(HTTPAPI_CHATROOM_HKPL_CHAT_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Multipart image upload to the HKPL room; the ByteArrayFile is built inside the try, so its
     * failures go to bc.onFail.
     */
    public void chatroomHKPLImageChat(byte[] imageData, final BasicCallBack<PostResponse> bc) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            ByteArrayFile baf = new ByteArrayFile(imageData, "image/png", "IMG_" + sdf.format(new Date()) + ".png");
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();

            mpPostParameter.put("photofile", baf); // ByteArrayFile

            callMultipartPostAPI(HTTPAPI_CHATROOM_HKPL_IMAGE_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * URL-only image post to the HKPL room through its whatscap endpoint.
     */
    public void chatroomHKPLImageChat(String strImageUrl, final BasicCallBack<PostResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("imageurl", strImageUrl);

            callPostAPI(HTTPAPI_CHATROOM_HKPL_IMAGE_WHATSCAP_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostResponse result = (PostResponse) new Gson().fromJson(json, new TypeToken<PostResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Writes the pushchat and pushtag values with the optional token. The read overload
     * chatroomSetting(bc) returns ChatSettingResponse, while this write returns
     * UpdateSettingResponse.
     */
    public void chatroomSetting(String strPushChat, String strPushTag, final BasicCallBack<UpdateSettingResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("pushchat", strPushChat);
            mpPostParameter.put("pushtag", strPushTag);

            callPostAPI(HTTPAPI_CHATROOM_SETTING_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    UpdateSettingResponse result = (UpdateSettingResponse) new Gson().fromJson(json, new TypeToken<UpdateSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads the match chatroom setting with the token required. The URL also carries
     * isphase7firsttime from rat.getIsPhase7FirstTime2(), which the write overload below does not
     * send.
     */
    public void chatroomMatchSetting(final BasicCallBack<ChatSettingResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            // The extra flag is appended after ver; for example, a value of true adds
            // "&isphase7firsttime=true" to the query.
            callAPI(HTTPAPI_CHATROOM_MATCH_SETTING_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode()+"&isphase7firsttime=" + rat.getIsPhase7FirstTime2(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatSettingResponse result = (ChatSettingResponse) new Gson().fromJson(json, new TypeToken<ChatSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Writes pushchat and pushtag to the match setting path. The token is required here, while the
     * general chatroomSetting write uses the optional helper.
     */
    public void chatroomMatchSetting(String strPushChat, String strPushTag, final BasicCallBack<UpdateSettingResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("pushchat", strPushChat);
            mpPostParameter.put("pushtag", strPushTag);

            callPostAPI(HTTPAPI_CHATROOM_MATCH_SETTING_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    UpdateSettingResponse result = (UpdateSettingResponse) new Gson().fromJson(json, new TypeToken<UpdateSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads the general chatroom setting with the optional token, using a plain GET through
     * callAPI.
     */
    public void chatroomSetting(final BasicCallBack<ChatSettingResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_CHATROOM_SETTING_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    ChatSettingResponse result = (ChatSettingResponse) new Gson().fromJson(json, new TypeToken<ChatSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Reads team push settings with the optional token. The read and write forms both parse into
     * UpdateTeamSettingResponse.
     */
    public void teamSetting(final BasicCallBack<UpdateTeamSettingResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_TEAM_SETTING_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    UpdateTeamSettingResponse result = (UpdateTeamSettingResponse) new Gson().fromJson(json, new TypeToken<UpdateTeamSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Writes pushmatch, pushnews and pushchat for teams, with the optional token in the query map.
     */
    public void teamSetting(String strPushMatch, String strPushNews, String strPushChat, final BasicCallBack<UpdateTeamSettingResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameterOptional(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("pushmatch", strPushMatch);
            mpPostParameter.put("pushnews", strPushNews);
            mpPostParameter.put("pushchat", strPushChat);

            callPostAPI(HTTPAPI_TEAM_SETTING_API + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    UpdateTeamSettingResponse result = (UpdateTeamSettingResponse) new Gson().fromJson(json, new TypeToken<UpdateTeamSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Passes null for both maps, so no token is attached and the match is identified only by the
     * path.
     */
    public void matchSetting(String strMatchID, final BasicCallBack<UpdateMatchSettingResponse> bc) {
        try {
            callAPI(HTTPAPI_MATCH_SETTING_API.replace("===matchid===", strMatchID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), null, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    UpdateMatchSettingResponse result = (UpdateMatchSettingResponse) new Gson().fromJson(json, new TypeToken<UpdateMatchSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Writes pushdetail and pushchat for one match. The query map is null, so, as in the read
     * form, no token is sent.
     */
    public void matchSetting(String strMatchID, String strPushDetail, String strPushChat, final BasicCallBack<UpdateMatchSettingResponse> bc) {
        try {
            Map mpPostParameter = new HashMap();
            mpPostParameter.put("pushdetail", strPushDetail);
            mpPostParameter.put("pushchat", strPushChat);

            callPostAPI(HTTPAPI_MATCH_SETTING_API.replace("===matchid===", strMatchID) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), null, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    UpdateMatchSettingResponse result = (UpdateMatchSettingResponse) new Gson().fromJson(json, new TypeToken<UpdateMatchSettingResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Places a KO bet with side and bet in the post map passed to callAPI, and the token in the
     * query map.
     */
    public void submitKO(int koid, int side, int bet, final BasicCallBack<KOBetSubmitResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            // String.valueOf converts the ints, so side 1 and bet 100 become "1" and "100".
            mpPostParameter.put("side", String.valueOf(side));
            mpPostParameter.put("bet", String.valueOf(bet));

            // The common query is appended before the KO id is replaced on the full string; koid
            // 42 gives pp/ko/submit/42.json?<common>.
            String api = HTTPAPI_KO_SUBMIT + "?" + rat.getCommonParameter();
            api = api.replace("===KOID===", String.valueOf(koid));

            callAPI(api, mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    KOBetSubmitResponse result = (KOBetSubmitResponse) new Gson().fromJson(json, new TypeToken<KOBetSubmitResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Same as submitKO but against the submitwinfo template, with an extra answers entry; the
     * result is KOAdditionalInfoSubmitResponse.
     */
    public void submitKOWinfo(int koid, int side, int bet, String[] answers, final BasicCallBack<KOAdditionalInfoSubmitResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("side", String.valueOf(side));
            mpPostParameter.put("bet", String.valueOf(bet));
            // The String[] is stored as the map value itself, so how answers is encoded in the
            // request depends on callAPI.
            mpPostParameter.put("answers", answers);
            String api = HTTPAPI_KO_WINFO + "?" + rat.getCommonParameter();
            api = api.replace("===KOID===", String.valueOf(koid));

            callAPI(api, mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    KOAdditionalInfoSubmitResponse result = (KOAdditionalInfoSubmitResponse) new Gson().fromJson(json, new TypeToken<KOAdditionalInfoSubmitResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fetches a profile by filling ===USERID=== (user 9 gives pp/se/profile/user/9.json); the
     * token is required.
     */
    public void getUserProfile(String userId, final BasicCallBack<SEProfileResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_PROFILE_USER.replace("===USERID===", userId) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    SEProfileResponse result = (SEProfileResponse) new Gson().fromJson(json, new TypeToken<SEProfileResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Paginated trophy list. User 9, page 1 gives pp/se/profile/throphy/9/1.json, and the
     * template's spelling must be kept for the path to stay the same.
     */
    public void getTrophyList(String userId, String page, final BasicCallBack<SETrophyListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_PROFILE_TROPHY.replace("===USERID===", userId).replace("===PAGE===", page) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    SETrophyListResponse result = (SETrophyListResponse) new Gson().fromJson(json, new TypeToken<SETrophyListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Posts a challenge comment through callPostAPI with comment in the body. It returns
     * PostCommentResponse, the same bean the news and KO posts use.
     */
    public void commentChallengePost(String strChallengeId, String strComment, final BasicCallBack<PostCommentResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            Map mpPostParameter = new HashMap();
            mpPostParameter.put("comment", strComment);
            callPostAPI(HTTPAPI_COMMENT_CHALLENGE_POST.replace("===CHALLENGEID===", strChallengeId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostCommentResponse result = (PostCommentResponse) new Gson().fromJson(json, new TypeToken<PostCommentResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Paginated comments for a challenge; the id and page are filled into their upper-case
     * placeholders.
     */
    public void commentChallengeList(String strChallengeId, String page, final BasicCallBack<CommentsResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_CHALLENGE_LIST.replace("===CHALLENGEID===", strChallengeId).replace("===PAGE===", page) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    CommentsResponse result = (CommentsResponse) new Gson().fromJson(json, new TypeToken<CommentsResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * challengeid goes in the query rather than the path. The result parses into
     * NewsCommentSummaryResponse, the bean shared by all three summary calls.
     */
    public void commentChallengeSummary(String strChallengeId, final BasicCallBack<NewsCommentSummaryResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("challengeid", strChallengeId);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_CHALLENGE_SUMMARY + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    NewsCommentSummaryResponse result = (NewsCommentSummaryResponse) new Gson().fromJson(json, new TypeToken<NewsCommentSummaryResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Posts a KO comment with the same body shape as the challenge and news comment posts.
     */
    public void commentKOPost(String strKOId, String strComment, final BasicCallBack<PostCommentResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            Map mpPostParameter = new HashMap();
            mpPostParameter.put("comment", strComment);
            callPostAPI(HTTPAPI_COMMENT_KO_POST.replace("===KOID===", strKOId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostCommentResponse result = (PostCommentResponse) new Gson().fromJson(json, new TypeToken<PostCommentResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * The parameter named strChallengeId fills the ===KOID=== placeholder, so callers pass a KO id
     * here.
     */
    public void commentKOList(String strChallengeId, String page, final BasicCallBack<CommentsResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_KO_LIST.replace("===KOID===", strChallengeId).replace("===PAGE===", page) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    CommentsResponse result = (CommentsResponse) new Gson().fromJson(json, new TypeToken<CommentsResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * The KO id is sent as the koid query parameter to the fixed KO summary path.
     */
    public void commentKOSummary(String strKOId, final BasicCallBack<NewsCommentSummaryResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("koid", strKOId);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_KO_SUMMARY + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    NewsCommentSummaryResponse result = (NewsCommentSummaryResponse) new Gson().fromJson(json, new TypeToken<NewsCommentSummaryResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Template-based news comment post. It reaches the same path as commentPost but adds the
     * comment text in the POST body.
     */
    public void commentNewsPost(String strNewsId, String strComment, final BasicCallBack<PostCommentResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);
            Map mpPostParameter = new HashMap();
            mpPostParameter.put("comment", strComment);
            callPostAPI(HTTPAPI_COMMENT_NEWS_POST.replace("===NEWSID===", strNewsId) + "?" + rat.getCommonParameter(), mpParameter, mpPostParameter, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PostCommentResponse result = (PostCommentResponse) new Gson().fromJson(json, new TypeToken<PostCommentResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Paginated news comments. News 55, page 3 gives pp/comment/news/list/55/3.json.
     */
    public void commentNewsList(String strNewsId, String page, final BasicCallBack<CommentsResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            // Only this and getMatchPendingStatusNew add appid explicitly to the query map, in
            // addition to the common parameters.
            mpParameter.put("appid", strMPassportAppId);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_NEWS_LIST.replace("===NEWSID===", strNewsId).replace("===PAGE===", page) + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    CommentsResponse result = (CommentsResponse) new Gson().fromJson(json, new TypeToken<CommentsResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Sends the same request as commentSummary: newsid in the query, the same path and the token
     * required.
     */
    public void commentNewsSummary(String strNewsId, final BasicCallBack<NewsCommentSummaryResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("newsid", strNewsId);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_COMMENT_NEWS_SUMMARY + "?" + rat.getCommonParameter(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    NewsCommentSummaryResponse result = (NewsCommentSummaryResponse) new Gson().fromJson(json, new TypeToken<NewsCommentSummaryResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fetches news for a team. The long id is converted with Long.toString, so 1001 gives
     * news/match/1001.json; there is no token and the map is empty.
     */
    public void getMatchNews(long teamId, final BasicCallBack<NewsListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            callAPI(HTTPAPI_NEWS_MATCH_API.replace("===teamid===", Long.toString(teamId)) + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    NewsListResponse result = (NewsListResponse) new Gson().fromJson(json, new TypeToken<NewsListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fetches match highlights from a fixed path with no token and an empty parameter map.
     */
    public void getMatchHighLight(final BasicCallBack<MatchHighlightListResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            callAPI(HTTPAPI_MATCH_HIGHLIGHT + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    MatchHighlightListResponse result = (MatchHighlightListResponse) new Gson().fromJson(json, new TypeToken<MatchHighlightListResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Sends matchid and lastmsgdated as query entries with the token required.
     * getMatchPendingStatusNew sends the same pair plus appid to its own path with the optional
     * token.
     */
    public void getMatchPendingStatus(String strMatchId, String strLastMsgDated, final BasicCallBack<PendingMatchChatroomResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("matchid", strMatchId);
            mpParameter.put("lastmsgdated", strLastMsgDated);
            addTokenParameter(mpParameter);
            callAPI(HTTPAPI_MATCH_STATUS + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PendingMatchChatroomResponse result = (PendingMatchChatroomResponse) new Gson().fromJson(json, new TypeToken<PendingMatchChatroomResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }


    /**
     * Same query entries as getMatchPendingStatus plus appid, sent to HTTPAPI_MATCH_STATUS_NEW;
     * the token is optional here.
     */
    public void getMatchPendingStatusNew(String strMatchId, String strLastMsgDated, final BasicCallBack<PendingMatchChatroomResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("appid", strMPassportAppId);
            mpParameter.put("matchid", strMatchId);
            mpParameter.put("lastmsgdated", strLastMsgDated);
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_MATCH_STATUS_NEW + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PendingMatchChatroomResponse result = (PendingMatchChatroomResponse) new Gson().fromJson(json, new TypeToken<PendingMatchChatroomResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Team counterpart of the pending-status calls, with the optional token and a
     * PendingTeamChatroomResponse result.
     */
    public void getTeamPendingStatus(String strMatchId, String strLastMsgDated, final BasicCallBack<PendingTeamChatroomResponse> bc) {
        try {
            Map mpParameter = new HashMap();
            // The argument named strMatchId is sent under the teamid key, so callers pass a team
            // id here.
            mpParameter.put("teamid", strMatchId);
            mpParameter.put("lastmsgdated", strLastMsgDated);
            addTokenParameterOptional(mpParameter);
            callAPI(HTTPAPI_TEAM_STATUS + "?" + rat.getCommonParameter() + "&ver=" + rat.getApplicationCode(), mpParameter, null, new BasicCallBack<String>() {
                @Override
                public void recivedData(String json) {
                    PendingTeamChatroomResponse result = (PendingTeamChatroomResponse) new Gson().fromJson(json, new TypeToken<PendingTeamChatroomResponse>() {
                    }.getType());
                    bc.recivedData(result);
                }

                @Override
                public void onFail(Exception ex) {
                    bc.onFail(ex);
                }
            });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }
}
