/*
 * Base activity that fetches ad settings and ad items from two asynchronous sources and then hands
 * the chosen source to the layout's ad view. setContentView binds adView only when the layout
 * holds R.id.adView. initalADData starts both requests, and each callback, on success or failure,
 * marks its slot in isADCalled and calls checkADCompleted, so whichever request finishes last
 * triggers initAD. The lifecycle methods start, stop and destroy the ad view when one was bound.
 */
package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class _AbstractADFragmentActivity extends _AbstractFragmentActivity implements _InterfaceAD {
	
	//======================================
    //		Local Variable 本地變數定義處            
    //====================================== 
    public ADView adView = null;
    public Map<String, String> mpAD = new HashMap<String, String>();
    public List<ADBean> adItems = new ArrayList<ADBean>();
    /**
     * Index 0 tracks the ad-source settings request and index 1 the ad-item request; isADCalling
     * is seeded from each getData return value and cleared in the callbacks.
     */
    public boolean[] isADCalling={false,false};
    public boolean[] isADCalled={false,false};
	//======================================
	//		Override 繼承部份                           
	//======================================    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        callbackManager = CallbackManager.Factory.create();
        rat.initFacebookAndWeiboPlugin(_self,savedInstanceState,callbackManager);

		
    }  
    
    @Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Without an ad view in the layout, adView stays null, and every later ad call in this
		// class is guarded by that null check.
		if(findADView()){
			adView = (ADView)findViewById(R.id.adView);
		    adView.setADTaker(rat.getADTaker());
		}
	}
      
    
	//======================================
    //		AD-init func                               
    //======================================
	
  @Override
  public void initalADData(){
      
      isADCalling[0] = (rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {

          @Override
          public void recivedData(Map<String, String> data) {
              // A null data map leaves mpAD null, so checkADCompleted will not reach initAD.
              mpAD = data;
              
              isADCalling[0]=false;
              isADCalled[0]=true;
              checkADCompleted();
          }

          @Override
          public void onFail(final Exception ex) {
              //取不到就使用預設的 MTELAD
              
              isADCalling[0]=false;
              isADCalled[0]=true;
              // On failure mpAD is replaced with a map holding only ADSOURCE, which keeps it
              // non-null so the completion check can still pass.
              mpAD = new HashMap<String, String>();
              mpAD.put("ADSOURCE", "MTELAD");
              checkADCompleted();
          }
          
      }));
      
      isADCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
          
          @Override
          public void recivedData(List<ADBean> data) {
              // The received list is not stored here; only the completion flags change before the
              // shared check runs.
              isADCalling[1]=false;
              isADCalled[1]=true;
              checkADCompleted();
          }

          @Override
          public void onFail(final Exception ex) {
              isADCalling[1]=false;
              isADCalled[1]=true;
              checkADCompleted();
          }
          
      });
  }
    
    @Override
    public boolean isADCalled(){
        if(rat.ISDEBUG)Log.d(this.getClass().getName(),"isADCalled");
        return isADCalled[0]&&isADCalled[1];
    }
    
    @Override
    public boolean findADView(){
        return findViewById(R.id.adView)!=null;
    }
    
    @Override
    public void checkADCompleted(){
        
        //找不到AD UI 就不初始化
        
        if(isADCalled()&&mpAD!=null
                && findADView() ){
            initAD();
        }
        
    }
    
    @Override
    public void initAD() {
        
        if(rat.ISDEBUG) Log.d(this.getClass().getName(), "initalAD..");
        
        _Handler.post(new Runnable() {
            public void run(){
                ADSourceTaker adsTaker = rat.getADSourceTaker();
                // The source is read from the taker's current data, not from mpAD; when that is
                // null, the literal default source and parameter are used with no setting.
                Map<String, String> mpADS = adsTaker.getCurrentData();
                if(adView!=null){
                    if (mpADS != null) {
                        if(rat.ISDEBUG) Log.d(this.getClass().getName(),"initalAD: "+ mpADS.get("ADSOURCE")+": "+mpADS.get("ADPARAM"));
                        adView.switchADSource(_self, mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
                    } else {
                        //取不到, 使用預設AD
                        
                        if(rat.ISDEBUG) Log.d(this.getClass().getName(),"initalAD: use default: MTELAD: YOUR_AD_APP_ID");
                        adView.switchADSource(_self, "MTELAD", "YOUR_AD_APP_ID", null);
                    }
                }
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(adView!=null){
            // onStart and onResume both start the ad view, so it is restarted after a full stop
            // and also after a pause alone.
            adView.startAD();
        }
    }
    
	@Override
    public void onDestroy() {
        if(adView!=null){
            adView.destroy();
        }
        
        super.onDestroy();
    }

    @Override
	protected void onResume() {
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
