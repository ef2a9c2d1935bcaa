/*
 * Lets the user pick up to three favourite teams, league by league, and sends the choice to the
 * server. onCreate reads which screen opened this one and any ids and names already chosen, builds
 * the views, then requests the league list; once it arrives, checkCompleted titles the league tabs
 * and shows the first league. selectedTeamIdList is the shared state: the team check boxes, the
 * two name labels and the finish button all read or change it, and updateSelectedTeam redraws the
 * labels after each change. Finishing posts the ids as one comma-joined parameter, stores the
 * returned teams in preferences and moves on to a screen chosen by strFrom.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.imageloader.ImageFetcher;
import com.evnevo.AndroidApp.imageloader.ImageWorker;
import com.evnevo.soccerexpressapps.beans.FavLeagueListResponse;
import com.evnevo.soccerexpressapps.beans.FavTeamBean;
import com.evnevo.soccerexpressapps.beans.FavTeamListBean;
import com.evnevo.soccerexpressapps.beans.SelectedTeamBean;
import com.evnevo.soccerexpressapps.beans.SelectedTeamList;
import com.evnevo.soccerexpressapps.beans.TeamBean;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SelectCustomTeamActivity
  extends _AbstractADFragmentActivity implements _InterfaceActivity  
{
    /**
     * Only index 0 is used, for the league-list request started in initialData: isCalling holds
     * what getData returned and is cleared on receipt, while isCalled turns true when the data
     * arrives and is what checkCompleted tests.
     */
    boolean[] isCalling = {false,false,false};
    boolean[] isCalled = {false,false,false};
    /**
     * Set only in the success callback of initialData; checkCompleted and bulidLeagueTeamList both
     * read it, so neither may run before that response arrives.
     */
    FavLeagueListResponse favLeagueListResponse;
    List<FavTeamBean> favTeamBeanList = new ArrayList<FavTeamBean>();
    
    LayoutInflater inflater;
    
    View btnBack;
    TextView btnFinish;
    
    TextView txtTeamA;
    TextView txtTeamB;
    
    CheckedTextView btnMain;
    CheckedTextView btnBPL;
    CheckedTextView btnLaLiga;
    CheckedTextView btnSerieA;
    CheckedTextView btnBundesliga;
    CheckedTextView btnOthers;
    
    LinearLayout llTeamList;
    
    /**
     * One shared listener instance, attached to every team check box that bulidLeagueTeamList
     * builds.
     */
    TeamOnCheckedChangeListener teamOCCL;
   
    
    
    /**
     * The league tab currently shown as checked. The tab click handler compares against it to
     * ignore a click on the active tab, and unchecks it when another tab is chosen. Starts as
     * btnMain in buildLayout.
     */
    CheckedTextView btnLastChecked = null;

    /**
     * Tells which screen opened this one; it is compared with EXTRADATA_FROM_LOADING and
     * EXTRADATA_FROM_TEAM to pick the finish button text and the screen shown after submitting.
     * Stays empty when no extra is given.
     */
    String strFrom = "";
    public static final String EXTRA_FROM = "EXTRA_FROM";
    public static final String EXTRA_SELECTED_LIST = "EXTRA_SELECTED";
    public static final String EXTRA_SELECTED_NAME_LIST = "EXTRA_SELECTED_NAME";
    public static final String EXTRADATA_FROM_LOADING = "EXTRADATA_FROM_LOADING";
    public static final String EXTRADATA_FROM_TEAM = "EXTRADATA_FROM_TEAM";
    /**
     * Ordered ids of the chosen teams, at most three through the check boxes. Position matters:
     * entry 0 is shown locked in the team list and gets no label, entries 1 and 2 go to txtTeamA
     * and txtTeamB, and this order is the order sent to the server.
     */
    List<String> selectedTeamIdList = new ArrayList<String>();
    /**
     * Names matching selectedTeamIdList by index; read only once, in checkCompleted, to seed
     * mpTeamBean.
     */
    List<String> selectedTeamNameList = new ArrayList<String>();
    List<Integer> otherLeagueId = new ArrayList<Integer>();
    SelectedTeamList selectedTeamList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater=getLayoutInflater();
        
        // Extras are optional; without them strFrom stays empty and both lists keep their empty
        // defaults.
        if (getIntent().getExtras() != null) {
            Bundle extra = getIntent().getExtras();
            if (extra.getString(EXTRA_FROM) != null) {
                strFrom = extra.getString(EXTRA_FROM);
            }
        }
        // A list passed in keeps its order, so its first id becomes the locked team in the list.
        if (getIntent().getStringArrayListExtra(EXTRA_SELECTED_LIST) != null) {
        	selectedTeamIdList = getIntent().getStringArrayListExtra(EXTRA_SELECTED_LIST);
        }
        if (getIntent().getStringArrayListExtra(EXTRA_SELECTED_NAME_LIST) != null) {
        	selectedTeamNameList = getIntent().getStringArrayListExtra(EXTRA_SELECTED_NAME_LIST);
        }
        
        strFrom = CommonUtil.stringRefill(strFrom);
    
        ((ImageFetcher)imageLoader).setImageSize(
        		rat.getScreenWidth(),(int) (rat.getScreenWidth()/6.16));
        // The size set just above gives fetched images the full screen width and a height of width
        // / 6.16; for example, 1080 px wide gives 1080 / 6.16 = 175.3, cast to 175. While a banner
        // loads it shows the same drawable used for a league with no banner URL.
        imageLoader.setLoadingImage(R.drawable.flag_awards);
        
        // Views must exist before initialData, because the request callbacks and checkCompleted
        // write into the league tabs and the team list.
        buildLayout();
        initialData();
    }
    
    @Override
    public void buildLayout() {
        super.setContentView(R.layout.activity_selectcustomteam);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnFinish = (TextView)findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) { 
            	// Sends the selection as it stands, even if fewer than three teams are picked;
            	// navigation happens later, in the request callback.
            	submitSelectedTeam(selectedTeamIdList);
            	overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        
        txtTeamA = (TextView)findViewById(R.id.txtTeamA);
        txtTeamB = (TextView)findViewById(R.id.txtTeamB);
    
        btnMain = (CheckedTextView)findViewById(R.id.btnMain);
        btnBPL = (CheckedTextView)findViewById(R.id.btnBPL);
        btnLaLiga = (CheckedTextView)findViewById(R.id.btnLaLiga);
        btnSerieA = (CheckedTextView)findViewById(R.id.btnSerieA);
        btnBundesliga = (CheckedTextView)findViewById(R.id.btnBundesliga);
        btnOthers = (CheckedTextView)findViewById(R.id.btnOthers);
        llTeamList = (LinearLayout)findViewById(R.id.llTeamList);
        
        btnMain.setChecked(true);
        btnLastChecked = btnMain;
        
        // Tapping a name label removes that team. The label's tag holds its id, set by
        // updateSelectedTeam; a label with an empty tag, or an id no longer selected, does
        // nothing. Matching check boxes are unchecked first, which fires
        // TeamOnCheckedChangeListener and removes the id there. The explicit remove below still
        // drops the id when no box in ltTeamCheckBox carries it.
        View.OnClickListener teamNameOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((v.getTag() != null)
                        &&(v.getTag() instanceof String)){
                    String strTeamIdToRemove = (String) v.getTag();
                    if(selectedTeamIdList.contains(strTeamIdToRemove)){
                        for(CheckBox teamCheckBox : ltTeamCheckBox){
                            if((teamCheckBox.getTag() != null)
                                    && (teamCheckBox.getTag() instanceof FavTeamBean)) {
                                FavTeamBean favteam = (FavTeamBean) teamCheckBox.getTag();
                                String teamId = ""+favteam.teamid;
                                if(teamId.equals(strTeamIdToRemove)){
                                    teamCheckBox.setChecked(false);
                                }
                            }
                        }
                        
                        selectedTeamIdList.remove(strTeamIdToRemove);
                        // Posted to _Handler, so the labels are redrawn after this click handler
                        // returns.
                        _Handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSelectedTeam();
                            }
                        });
                    }
                }
                
            }
        };
        txtTeamA.setOnClickListener(teamNameOCL);
        txtTeamB.setOnClickListener(teamNameOCL);
        
        // Switches the league tab. The work is posted to _Handler. A click on the already checked
        // tab is ignored; otherwise the new tab is checked, the old one unchecked, and the list is
        // rebuilt for that tab's league id. These ids must match the leagueid values that
        // checkCompleted uses to title the tabs.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                _Handler.post(new Runnable() {                    
                    @Override
                    public void run() {
                        final CheckedTextView clickView  = (CheckedTextView) v;
                        if(clickView.getId()!=btnLastChecked.getId()){
                            ((CheckedTextView)v).toggle();
                            btnLastChecked.toggle();
                            btnLastChecked = (CheckedTextView) v;
                            int clcikViewId = clickView.getId();
                            // Stays 0, the same id as btnMain, if the clicked view matches none of
                            // the six tabs.
                            int intLeuageId = 0;
                            if(clcikViewId==R.id.btnMain){
                                intLeuageId = 0;
                            }else if(clcikViewId==R.id.btnBPL){
                                intLeuageId = 100;
                            }else if(clcikViewId==R.id.btnLaLiga){
                                intLeuageId = 650;
                            }else if(clcikViewId==R.id.btnSerieA){
                                intLeuageId = 635;
                            }else if(clcikViewId==R.id.btnBundesliga){
                                intLeuageId = 625;
                            }else if(clcikViewId==R.id.btnOthers){
                                intLeuageId = -1;
                            }
                            bulidLeagueTeamList(intLeuageId);
                        }
                    }
                });       
            }
        };
        btnMain.setOnClickListener(ocl);
        btnBPL.setOnClickListener(ocl);
        btnLaLiga.setOnClickListener(ocl);
        btnSerieA.setOnClickListener(ocl);
        btnBundesliga.setOnClickListener(ocl);
        btnOthers.setOnClickListener(ocl);
        //set OnCheckedListener
        teamOCCL = new TeamOnCheckedChangeListener();
        
        //to next from loading
        if(strFrom.equals(EXTRADATA_FROM_LOADING)){
            btnFinish.setText(getResources().getString(R.string.btnNext));
        }
    }

    @Override
    public void initialData() {
        // This dialog stays up until the failure callback dismisses it or checkCompleted replaces
        // it with the processing message.
        showLoading(
                getResources().getString(R.string.loading_win_title),
                getResources().getString(R.string.loading_msg_downloadserver), 
                null);
        isCalling[0] = rat.getFavLeagueListTaker().getData(
                new BasicCallBack<FavLeagueListResponse>() {
                    @Override
                    public void recivedData(FavLeagueListResponse response) {
                        if (ResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "favLeagueListResponse got");                        
                        favLeagueListResponse = response;
                        isCalling[0] = false;
                        isCalled[0] = true;
                        checkCompleted();
                    }
                    // Maps the exception type to a message: timeouts and socket errors show the
                    // timeout text, an unknown host shows the no-network text, and anything else
                    // shows the unknown-error text. Cancelling the dialog closes the screen,
                    // because nothing can be drawn without the league list.
                    @Override
                    public void onFail(Exception ex) {
                        if (_AbstractResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "get league list fail", ex);
                        String strMessage = 
                                getResources().getString(R.string.error_unknown);
                        if (ex instanceof SocketTimeoutException)
                            strMessage = 
                            getResources().getString(R.string.error_network_timeout);
                        else if (ex instanceof UnknownHostException)
                            strMessage = 
                            getResources().getString(R.string.error_no_network);
                        else if (ex instanceof SocketException)                    
                            strMessage = 
                                getResources().getString(R.string.error_network_timeout);
                        else if (ex instanceof ConnectTimeoutException)                    
                            strMessage = 
                                getResources().getString(R.string.error_network_timeout);
                        else if (ex instanceof HttpHostConnectException)                    
                            strMessage = 
                                getResources().getString(R.string.error_server_maintain);
                        dismissLoading();
                        showError("", strMessage, new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) {
                               finish();
                            }
                        });
                    }
                });
        
    }
    
    @Override
    public void checkCompleted() {
        // Only the league-list flag is tested. This runs from the success callback, so the setup
        // below runs once per received response.
        if(isCalled[0]) {    
            showLoading(
                    getResources().getString(R.string.loading_win_title),
                    getResources().getString(R.string.loading_msg_process), 
                    null);
            // The loop titles the tabs from the response, so a tab keeps its layout text when no
            // entry has its id. btnMain takes a title only from an entry with id 0 in the very
            // first position. Every entry is also put in mpLeagueMap keyed by league id; with
            // duplicate ids, the later entry replaces the earlier one.
            _Handler.post(new Runnable() {
                public void run() {
                    int position = 0;      
                    for (FavTeamListBean favlist:favLeagueListResponse.favleaguelist) {
                        if ( favlist.leagueid == 0 && position == 0){
                        	btnMain.setText(favlist.leagueshortname);
                        }
                        if ( favlist.leagueid == 100) {
                        	btnBPL.setText(favlist.leagueshortname);
                        }                        
                        if ( favlist.leagueid == 650) {
                        	btnLaLiga.setText(favlist.leagueshortname);
                        }                                 
                        if ( favlist.leagueid == 635) {
                        	btnSerieA.setText(favlist.leagueshortname);
                        }                        
                        if ( favlist.leagueid == 625) {
                        	btnBundesliga.setText(favlist.leagueshortname);
                        }                                 
                        if ( favlist.leagueid == -1){  
                        	btnOthers.setText(favlist.leagueshortname);
                        }                                 
                        position++;
                        mpLeagueMap.put(favlist.leagueid,favlist);
                    }
                    
                    // The first league shown is id 0, matching btnMain, which buildLayout already
                    // checked.
                    bulidLeagueTeamList(0);
                    
                  //init team id / team name map
                    int i = 0;
                    // Seeds the id-to-name map from the ids and names passed in, pairing them by
                    // index, so the name list needs an entry for every id or get(i) throws. Teams
                    // picked later add their own names in TeamOnCheckedChangeListener.
                    for (String strTeamId : selectedTeamIdList) {
                    	String strTeamName = selectedTeamNameList.get(i);
                    	mpTeamBean.put(strTeamId, selectedTeamNameList.get(i));
                    	i++;
                    }
                    // Labels are drawn only after the map is filled, because updateSelectedTeam
                    // looks names up in mpTeamBean.
                    updateSelectedTeam();
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Team id to display name, read by updateSelectedTeam; filled from the passed-in names and
     * from each box that gets checked.
     */
    Map<String,String> mpTeamBean = new HashMap<String, String>();
    /**
     * Filled by checkCompleted; bulidLeagueTeamList skips a league with no entry here.
     */
    Map<Long,FavTeamListBean> mpLeagueMap = new HashMap<Long,FavTeamListBean>();
    /**
     * Team check boxes built so far, searched by the name-label handler to uncheck a removed team.
     * Each rebuild appends its boxes to this list.
     */
    List<CheckBox> ltTeamCheckBox = new ArrayList<CheckBox>();

    /**
     * Rebuilds the team list for one league: it removes the old rows, cancels pending banner
     * loads, then adds a league title and rows of three team check boxes. Only the first response
     * entry whose leagueid equals intLeagueId is used, but its data comes from mpLeagueMap, so
     * with duplicate ids the last entry's banner, name and teams are shown. An id with no entry
     * leaves the list empty.
     */
    private void bulidLeagueTeamList(int intLeagueId){
        for (int intIndex=llTeamList.getChildCount()-1;intIndex>=0;intIndex--) {//re new layout
            llTeamList.removeViewAt(intIndex);
        }
          
          // Pending loads for the previous build's banners are cancelled and their drawables
          // dropped; the list is then reset to collect this build's banners.
          if(alImageViewNeedRecycle != null &&  alImageViewNeedRecycle.size() > 0){
              for(ImageView vwImage : alImageViewNeedRecycle){
                  ImageWorker.cancelWork(vwImage);
                  vwImage.setImageDrawable(null);
              }
          }
          alImageViewNeedRecycle.clear();
          
          int position = 0;
          for (FavTeamListBean favlist:favLeagueListResponse.favleaguelist) {//new league team by filter league id  
              if (favlist.leagueid == intLeagueId) {
                  if(mpLeagueMap.get(favlist.leagueid) ==null)
                      continue;
                  //assign data
                  FavTeamListBean leagueBean = mpLeagueMap.get(favlist.leagueid);
      
                  View leagueTitle = inflater.inflate(R.layout.layout_leaguetitle, null);
      
                  ImageView imgLeagueBanner = (ImageView) leagueTitle.findViewById(R.id.imgLeagueBanner);
                   // A non-empty banner URL is fetched through imageLoader and its view is
                   // recorded for the next rebuild's cancel step; otherwise a local drawable is
                   // set directly.
                   if((leagueBean.bannerurl != null) && (leagueBean.bannerurl.length()>0)){
                       imageLoader.loadImage(leagueBean.bannerurl, imgLeagueBanner);
                       if(!alImageViewNeedRecycle.contains(imgLeagueBanner))
                           alImageViewNeedRecycle.add(imgLeagueBanner);
                   }
                   else {
                       imgLeagueBanner.setImageResource(R.drawable.flag_awards);
                   }
                  TextView txtLeagueName = (TextView)leagueTitle.findViewById(R.id.txtLeagueName);
                  txtLeagueName.setText(leagueBean.leaguefullname);
                  llTeamList.addView(leagueTitle);
      
                  // Teams fill rows of three. index counts the filled slots in the current row;
                  // when it reaches 3, the full row is added and a fresh one inflated. For 7
                  // teams, rows are added after teams 3 and 6, and team 7 sits in slot 0 of a
                  // third row. index ends at 1, slots 1 and 2 are hidden, and that row is added
                  // after the loop.
                  int index = 0;
                  View row = inflater.inflate(R.layout.row_select_team, null);          
                  View[] button = getRadioButton(row, 3);
                  for(FavTeamBean team : leagueBean.favteamlist){//team
                      if(index==3){
                          llTeamList.addView(row);
                          row = inflater.inflate(R.layout.row_select_team, null);
                          button = getRadioButton(row, 3);
                          index = 0;
                      }
      
                      CheckBox cbTeam = getCheckBox(button[index]);
                      cbTeam.setText(team.teamname);
                      String strTeamId = team.teamid+"";
                      cbTeam.setTag(team);
                      // A team already selected starts checked. The state is set before the
                      // listener is attached, so drawing the list never adds or removes ids.
                      if(selectedTeamIdList.contains(strTeamId)){
                          cbTeam.setChecked(true);
                          // The first selected id is locked: its box is disabled and greyed, so it
                          // cannot be unchecked here.
                          if(selectedTeamIdList.get(0).equals(strTeamId)){
                              cbTeam.setEnabled(false);
                              cbTeam.setTextColor(Color.GRAY);
                          }
                              
                      }else{
                          cbTeam.setChecked(false);
                      }    
                      cbTeam.setOnCheckedChangeListener(teamOCCL);
                      ltTeamCheckBox.add((CheckBox)cbTeam);
                      index++;
                  }
                  // With zero teams, all three slots of the single row are hidden and the empty
                  // row is still added.
                  for(int intAddIndex = index ; intAddIndex < 3 ; intAddIndex ++){//hide unused slots in the last row
                      CheckBox cbTeam = getCheckBox(button[intAddIndex]);
                      cbTeam.setVisibility(View.INVISIBLE);
                  }
                  llTeamList.addView(row);
                  // Stops after the first matching league, so at most one title and one set of
                  // rows are built.
                  break;
              }
        }
    }


    /**
     * Returns the first intViewSize slot views of a row, found by fixed ids; intViewSize must be
     * at most 3, the length of rid.
     */
    private View[] getRadioButton(View parent, int intViewSize ){
        View[] view = new View[intViewSize];
         int[] rid = {R.id.item_1,R.id.item_2,R.id.item_3};//max size is 3
         for(int intIndex = 0; intIndex < intViewSize; intIndex++){
            view[intIndex] = (View) parent.findViewById(rid[intIndex]);
        }
        return view;
    }

    /**
     * Each slot view holds its check box under the same id.
     */
    private CheckBox getCheckBox(View parent ){
        return (CheckBox) parent.findViewById(R.id.btnSelectItem);
    }

    /**
     * Shows selected teams two and three in txtTeamA and txtTeamB, with their ids as tags for the
     * removal click handler; the first selected team gets no label. Slots past the end of the list
     * are blanked with empty text and an empty tag. For ids [a, b], b goes to txtTeamA, then the
     * second loop starts at 2 and clears txtTeamB.
     */
    private void updateSelectedTeam(){
        if(ResourceTaker.ISDEBUG)
            Log.d(getClass().getName(),"selectedTeamIdList size: "+selectedTeamIdList.size());
        int intIndex = 0;
        for(String strTeamId : selectedTeamIdList){
            String strTeamName = mpTeamBean.get(strTeamId);
            switch (intIndex) {
            case 1:
                txtTeamA.setText(strTeamName);
                txtTeamA.setTag(strTeamId);
                break;
            case 2:
                txtTeamB.setText(strTeamName);
                txtTeamB.setTag(strTeamId);
                break;
            default:
                break;
            }
            intIndex++;
        }
        for(int intAdd = intIndex ; intAdd < 3 ; intAdd ++){//clear the remaining team slots
            switch (intAdd) {
            case 1:
                txtTeamA.setText("");
                txtTeamA.setTag("");
                break;
            case 2:
                txtTeamB.setText("");
                txtTeamB.setTag("");
                break;
            default:
                break;
            }
        }

    }

    /**
     * Keeps selectedTeamIdList in step with the boxes. Checking adds the id and its name unless
     * three are already selected; in that case the box is unchecked again, which re-enters this
     * method with isChecked false, and that remove finds nothing to drop. Unchecking removes the
     * id. The labels are redrawn on every call.
     */
    private class TeamOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The tag is the FavTeamBean set in bulidLeagueTeamList; ids are compared as decimal
            // strings, as everywhere else in this class.
            FavTeamBean favTeamBean = (FavTeamBean)buttonView.getTag();
            String teamId = ""+favTeamBean.teamid;
            if(isChecked){
                if(selectedTeamIdList.size() >= 3) {
                    buttonView.setChecked(false);
                }else {
                    selectedTeamIdList.add(teamId);                    
                    mpTeamBean.put(teamId, favTeamBean.teamname);
                }
                
            }else{
                selectedTeamIdList.remove(teamId);                
            }
            updateSelectedTeam();
        }
    }
    
    /**
     * Sends the selection with PARAMETER_ACTION set to set and PARAMETER_TEAMID holding the ids
     * joined by commas in list order. For example, [12, 34, 7] gives 12,34,7, and an empty list
     * gives an empty string. The count is logged to Flurry before the request.
     */
    private void submitSelectedTeam(final List<String> selectedId) {
    	showLoading(                    
        		getResources().getString(R.string.loading_win_title),
        		getResources().getString(R.string.loading_msg_downloadserver), 
        		null);
    	
    	Map<String,String> mpKey = new HashMap<String, String>();
        mpKey.put("PARAMETER_ACTION", "set");
        String strTeamIds = "";
        
        Map<String ,String > parameter = new HashMap<String, String>();
        parameter.put("Num Of Selected Team", ""+selectedId.size());
        FlurryAgent.logEvent("Action-Team Change",parameter);
        for(String id : selectedId) {
        	if(!strTeamIds.equals("")) {
        		strTeamIds += ",";
        	}
        	strTeamIds += (id);
        }
        mpKey.put("PARAMETER_TEAMID", strTeamIds);
        rat.getSelectedTeamTaker().getData(mpKey, new BasicCallBack<SelectedTeamList>() {

            @Override
            public void recivedData(SelectedTeamList selectedTeams) {
                
                // Both first-time flags are set on success and on failure alike.
                rat.setIsShowFirstTimeSelectTeam(true);    
                rat.setIsShowFirstTimeSelectTeam_ver_7(true);  
                int i = 0;
                // The three stored favourites are reset to 0 first, so a team missing from the
                // response does not keep its old value. The first three returned teams then fill
                // A, B and C in response order, and any further teams are ignored. Each long id is
                // narrowed to int.
                rat.setFavTeamAPreferences(0);
                rat.setFavTeamBPreferences(0);
                rat.setFavTeamCPreferences(0);
                for(SelectedTeamBean selectedTeam : selectedTeams) {
                    int intTeamId = (int) selectedTeam.intTeamId;
                    switch (i) {
                        case 0:
                            rat.setFavTeamAPreferences(intTeamId);
                            break;
                        case 1:
                            rat.setFavTeamBPreferences(intTeamId);
                            break;
                        case 2:
                            rat.setFavTeamCPreferences(intTeamId);
                            break;
                        default:
                            break;
                    }
                    i++;
                }
                // The next screen depends on strFrom. The team screen goes on to FansPageActivity.
                // The loading screen goes to the intent from
                // getMainActivityIntentOrFirstInitIntent or, when that is null, to MainActivity
                // with a marker extra. Any other value just closes this screen.
                dismissLoading();
                if(strFrom.equals(SelectCustomTeamActivity.EXTRADATA_FROM_TEAM)) {
                    Intent iNew = new Intent(_self,FansPageActivity.class);
                    startActivity(iNew);
                    finish();
                }else if (strFrom.equals(EXTRADATA_FROM_LOADING)) {
                    
                    Intent intent = rat.getMainActivityIntentOrFirstInitIntent(_self);
                    if(intent != null){
                        startActivity(intent);
                        finish();
                    }else{
                        Intent MainActivityIntent = new Intent(_self,MainActivity.class);
                        MainActivityIntent.putExtra(EXTRA_FROM, "FROM_LOADING");
                        startActivity(MainActivityIntent);
                        finish();
                    }
                }else{
                    finish();
                }
            }

            @Override
            public void onFail(Exception ex) {   
                // On failure, the stored favourites are left unchanged; only the first-time flags
                // are set.
                rat.setIsShowFirstTimeSelectTeam(true);    
                rat.setIsShowFirstTimeSelectTeam_ver_7(true);  
                
                if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get team list fail",ex);
                String strMessage = getResources().getString(R.string.error_unknown);
                if (ex instanceof SocketTimeoutException)
                    strMessage = getResources().getString(R.string.error_network_timeout);
                else if (ex instanceof UnknownHostException)
                    strMessage = getResources().getString(R.string.error_no_network);
                else if (ex instanceof SocketException)
                    strMessage = getResources().getString(R.string.error_network_timeout);
                else if (ex instanceof ConnectTimeoutException)
                    strMessage = getResources().getString(R.string.error_network_timeout);
                else if (ex instanceof HttpHostConnectException)
                    strMessage = getResources().getString(R.string.error_server_maintain);
                dismissLoading();
                // The mapped network message is followed by a note that the update failed.
                // Cancelling the dialog leads to the same screen that a success would.
                String strDetailError = 
                        strMessage+", "+getResources().getString(R.string.select_error_fail_to_update);
                showError("", strDetailError, new DialogInterface.OnCancelListener() {                   
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(strFrom.equals(SelectCustomTeamActivity.EXTRADATA_FROM_TEAM)) {
                            Intent iNew = new Intent(_self,FansPageActivity.class);
                            startActivity(iNew);
                            finish();
                        }else if (strFrom.equals(EXTRADATA_FROM_LOADING)) {
                            Intent intent = rat.getMainActivityIntentOrFirstInitIntent(_self);
                            if(intent != null){
                                startActivity(intent);
                                finish();
                            }else{
                                Intent MainActivityIntent = new Intent(_self,MainActivity.class);
                                MainActivityIntent.putExtra(EXTRA_FROM, "FROM_LOADING");
                                startActivity(MainActivityIntent);
                                finish();
                            }
                        }else{
                            finish();
                        }    
                    }
                });
            }
        });        
    }
    
    @Override
    public void onBackPressed() {
        // Returns to SelectCustomMainTeamActivity and passes strFrom on, so that screen keeps the
        // same origin. The slide animation is applied after the back step and again after the new
        // screen starts.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        Intent intent = new Intent(_self,SelectCustomMainTeamActivity.class);
        intent.putExtra(EXTRA_FROM, strFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
