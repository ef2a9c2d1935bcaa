/*
 * Parses a league node into display fields: id, names, photo and banner URLs, the league system
 * string, mix-system stage names, visibility flags and nested SubLeagueBean entries. Visibility
 * flags default to true and are overridden only when their tag is present, then compared
 * case-insensitively with "true". freeMemory releases the photo drawable held by the bean.
 */
package com.evnevo.soccerexpressapps.beans;

import android.graphics.drawable.Drawable;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.List;

public class LeagueBean extends _AbstractBean {
	private static final long serialVersionUID = -5513802265995655026L;
	
    /**
     * Known values of strSystem as read from the "leaguesystem" tag; the constructor stores the
     * raw text without checking it against these.
     */
    public static final String LEAGUESYSTEM_LOOPSYSTEM="loop_system";
    public static final String LEAGUESYSTEM_KNOCKOUTSYSTEM="out_system";
    public static final String LEAGUESYSTEM_WCSYSTEM="wc_system";
    public static final String LEAGUESYSTEM_BASESYSTEM="base_system";
    public static final String LEAGUESYSTEM_MIXSYSTEM="mix_system";


	public int intLeagueId=0;

	public String strName=null;

	public String strShortName=null;

	public String strPhotoUrl=null;
	
	public String strBannerUrl=null;
    
	public String strSystem=null;
	
	public String strMixSystem_TeamMatchName=null;
	
	public String strMixSystem_KnockName=null;	
	
	public boolean bnShowHomeAwayRankTable=false;	
	
	public Boolean bnShow=true;

	public Boolean bnShowCustom=true;

	public Boolean bnShowHomeAwayRank=true;

	public List<SubLeagueBean> subLeagueList = new ArrayList<SubLeagueBean>();
	public List<Integer> subLeagueIdList = new ArrayList<Integer>();
	
	protected Drawable dwPhoto;
	
	protected BasicCallBack<Drawable> cb;
	
	public LeagueBean(_AbstractSubData qr) {
		super(qr);
		
		intLeagueId=parseInt(qr.getTagText("leagueid"),-1);
		
		strName=qr.getTagText("leaguename");
		
		strShortName=qr.getTagText("leagueshortname");
		
		strPhotoUrl=qr.getTagText("leaguephoto");
		
		strBannerUrl=qr.getTagText("leaguebanner");	
		
		strSystem=qr.getTagText("leaguesystem");
		
		strMixSystem_TeamMatchName=qr.getTagText("teammatch");
		strMixSystem_KnockName=qr.getTagText("knockmatch");
		
		// This flag is derived from the "knockmatch" tag, the same one stored in
		// strMixSystem_KnockName, and is true only for "true" in any letter case.
		bnShowHomeAwayRankTable=(qr.getTagText("knockmatch")!=null && qr.getTagText("knockmatch").toLowerCase().equals("true"))?true:false;
		
		if(qr.getTagText("show")!=null) {
			bnShow=qr.getTagText("show").toLowerCase().equals("true");
		}

		if(qr.getTagText("showinselectteam")!=null) {
			bnShowCustom=qr.getTagText("showinselectteam").toLowerCase().equals("true");
		}
		
		if(qr.getTagText("showhomeawayranking")!=null) {
			bnShowHomeAwayRank=qr.getTagText("showhomeawayranking").toLowerCase().equals("true");
		}
		
		// Each "subitem" under "subitems" becomes one SubLeagueBean, appended in document order.
		if (qr.getItems("subitems", "subitem") != null) {
			List<_AbstractSubData> subItemList = qr.getItems("subitems", "subitem");
				for (_AbstractSubData sd : subItemList) {
				subLeagueList.add(new SubLeagueBean(sd));
			}
		}
	}
	
	/**
	 * Releases the photo drawable through freeDrawableMemory and drops the reference so it can be
	 * garbage collected.
	 */
	@Override
	public void freeMemory() {
		freeDrawableMemory(dwPhoto);
		
		dwPhoto=null;
	}

}
