package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.List;

/**
 * One region and the ids of its leagues, in order (items/item of regionleaguelist.api).
 */
public class RegionLeagueBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * "hot", "europe", "asia" or "americas".
	 */
	public String strRegionid = null;
	public List<String> ltLeagueList = new ArrayList<String>();

	public RegionLeagueBean(_AbstractSubData qr) {
		super(qr);
		strRegionid = qr.getTagText("regionid");
		for (_AbstractSubData sd : qr.getItems("leagues", "league")) {
			ltLeagueList.add(sd.getText());
		}
	}
}
