/*
 * Fetches the logged-in user's own Facebook profile with a Graph me request and stores it as a
 * MyInfoBean. As in the friend list taker, bnCalling lets one request run at a time and later
 * callers only queue their callback. loadingData returns null, so the fetch happens in loadData.
 * Unlike that taker, isExpired always returns false, and the creation time is set only when
 * isSetDataCreationTime is not yet true.
 */
package com.evnevo.AndroidApp.FB.Taker;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._AbstractTaker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoTaker extends _AbstractTaker<MyInfoBean> {

    public MyInfoTaker(_AbstractResourceTaker rt, _InterfaceFacebookRT ft) {
        super(rt);
        fbt = ft;
    }

    _InterfaceFacebookRT fbt = null;

    @Override
    protected String getDataKeyPrefix() {
        // Per-token key, so each login keeps separate profile data; with no token the text null is
        // appended.
        return "FACEBOOK_MYINFO_"+fbt.getAccessToken();
    }

    @Override
    protected MyInfoBean loadingData(String strLang) throws Exception {
        return null;
    }

    @Override
    protected boolean isRequiredLang() {
        return false;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        // Stored profile data is never reported expired, whatever its age.
        return false;
    }

    @Override
    protected void loadData(final BasicCallBack<MyInfoBean> cb) {
        if(ISDEBUG) Log.d(getClass().getName(),"loadData: bnCalling:"+bnCalling);
        if(!bnCalling)       {
            bnCalling = true;
            vtCallBack.add(cb);

            final Bundle params = new Bundle();
            // Unlike the friend list request, this field list adds id and location.
            params.putString("fields", "id, name, picture, email, birthday, gender,location");
            GraphRequest request = GraphRequest.newMeRequest(fbt.getRawAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if(ISDEBUG) Log.e(getClass().getName(),"onCompleted: "+response);
                            // A null response, or a null object without an error, falls to the
                            // last branch and fails as empty data.
                            if (response != null && object!=null && response.getError() == null) {
                                MyInfoBean newData ;
                                try {
                                    if(ISDEBUG) Log.d(getClass().getName(),"response: "+response);
                                    if(ISDEBUG) Log.d(getClass().getName(),"object: "+object);

                                    newData= new MyInfoBean(object);

                                    if(ISDEBUG) Log.d(getClass().getName(),"MyInfo: "+newData.strLocation+"--"+newData.strBirthday+"--"+newData.strGender);


                                    // Once isSetDataCreationTime is true this stamp is skipped, so
                                    // a later refresh keeps the earlier time.
                                    if(!isSetDataCreationTime){
                                        setDataCreationTime(Calendar.getInstance());
                                    }
                                    setCurrentData(newData);

                                    processCompleted(newData);
                                } catch (JSONException e) {
                                    if(ISDEBUG) Log.e(getClass().getName(),"load Facebook data fail",e);
                                    rt.setLastError(e);

                                    onError(e);
                                    processFail(e);
                                } finally {
                                    // Reset in finally so a JSONException from MyInfoBean still
                                    // lets the next loadData start a new request.
                                    bnCalling = false;
                                }
                            }else if (response != null && response.getError()!=null){
                                FacebookException fbe = response.getError().getException();
                                if(ISDEBUG) Log.e(getClass().getName(),"load Facebook data fail",fbe);
                                rt.setLastError(fbe);

                                // Wraps the SDK exception, with its error code and type in the
                                // message.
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

            try {
                if(ISDEBUG) Log.d(getClass().getName(),"request.executeAsync");

                request.setParameters(params);
                // executeAsync only starts the request; the result arrives in onCompleted above.
                request.executeAsync();

                if(ISDEBUG) Log.d(getClass().getName(),"request.executeAsync called");

            }catch(Exception e){
                if(ISDEBUG) Log.d(getClass().getName(),"request.executeAsync error",e);

                // A failure to start is reported like a failed response and clears bnCalling, so
                // later callers start a new request instead of only queueing.
                onError(e);
                processFail(e);
                bnCalling = false;
            }
        }else{
            vtCallBack.add(cb);
        }
    }




}
