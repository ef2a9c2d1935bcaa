/*
 * Fetches the logged-in user's Facebook friends through the Graph API and turns each returned
 * entry into a FriendBean. It plugs into _AbstractTaker: loadData does the network work, while
 * loadingData returns null and isExpired always returns true. The bnCalling flag keeps one request
 * in flight, and callers that arrive meanwhile only have their callback queued in vtCallBack.
 * Every result path clears the flag and reports through processCompleted or processFail.
 */
package com.evnevo.AndroidApp.FB.Taker;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.FriendBean;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._AbstractTaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendListTaker extends _AbstractTaker<List<FriendBean>> {

    public MyFriendListTaker(_AbstractResourceTaker rt, _InterfaceFacebookRT ft) {
        super(rt);
        fbt = ft;
    }
    final String TAG = getClass().getName();

    _InterfaceFacebookRT fbt = null;

    @Override
    protected String getDataKeyPrefix() {
        // The key embeds the current token string, so data stored for one login is kept apart from
        // another's; with no token, string concatenation appends the text null.
        return "FACEBOOK_MYFRIENDLIST_"+fbt.getAccessToken();
    }

    @Override
    protected List<FriendBean> loadingData(String strLang) throws Exception {
        return null;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        // Any stored friend list is reported expired, whatever its creation time.
        return true;
    }

    @Override
    protected boolean isRequiredLang() {
        return false;
    }

    @Override
    protected void loadData(final BasicCallBack<List<FriendBean>> cb) {

        // Only the first caller starts a request; the else branch just queues the callback to wait
        // for the request already running.
        if (!bnCalling) {
            bnCalling = true;
            vtCallBack.add(cb);

            Bundle params = new Bundle();
            // Limit 2000 asks for up to that many friends in one response; this code reads only
            // that response and requests no further page.
            params.putString("fields", "name, picture, email, birthday, gender");
            params.putInt("limit", 2000);
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    fbt.getRawAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {

                        @Override
                        public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                            // There are three outcomes: data with no error, an error reported by
                            // Facebook, or anything else. Anything else includes a null response,
                            // or a null array without an error, and it becomes an empty-data
                            // failure.
                            if (response != null && jsonArray != null && response.getError() == null) {

                                try {
                                    if(ISDEBUG) Log.d(getClass().getName(),"response: "+response);

                                    List<FriendBean> newDataList = new ArrayList<FriendBean>();

                                    if (jsonArray != null && jsonArray.length() > 0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject user = jsonArray.getJSONObject(i);
                                            // getString throws JSONException when an entry has no
                                            // id, which sends the whole load to the catch below
                                            // instead of skipping that one friend.
                                            if (user.getString("id") != null) {

                                                FriendBean bean = new FriendBean(user);
                                                newDataList.add(bean);
                                            }

                                        }

                                        // Both branches store and report the list, so an empty
                                        // array completes successfully with an empty list instead
                                        // of failing.
                                        setCurrentData(newDataList);

                                        processCompleted(newDataList);
                                    } else {
                                        setCurrentData(newDataList);
                                        processCompleted(newDataList);
                                    }
                                } catch (JSONException e) {
                                    if(ISDEBUG) Log.e(getClass().getName(),"load Facebook data fail",e);
                                    rt.setLastError(e);

                                    onError(e);
                                    processFail(e);
                                } finally {
                                    // Cleared in finally so a parse failure does not leave later
                                    // loadData calls only queueing.
                                    bnCalling = false;
                                }
                            } else if (response != null && response.getError()!=null){
                                FacebookException fbe = response.getError().getException();
                                if(ISDEBUG) Log.e(getClass().getName(),"load Facebook data fail",fbe);
                                rt.setLastError(fbe);

                                // The message joins Facebook's error code and error type with a
                                // dash and keeps the SDK exception as the cause.
                                Exception e = new Exception("Facebook Error: "+response.getError().getErrorCode()+" - "+response.getError().getErrorType(),fbe);

                                onError(e);
                                processFail(e);

                                bnCalling = false;
                            }else {

                                Exception e = new Exception("Facebook Error: empty data");

                                onError(e);
                                processFail(e);
                                bnCalling = false;
                            }
                        }
                    });
             try{
                 request.setParameters(params);
                 final GraphRequestBatch batch = new GraphRequestBatch( request);
                 // If building or starting the batch throws, the same request is sent on its own.
                 batch.executeAsync();
             }catch(Exception e){
                // fall back to running the single request directly
                request.executeAsync();
             }

        } else {
            vtCallBack.add(cb);
        }

    }




}
