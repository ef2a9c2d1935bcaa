/*
 * Serializable holder for one promotion banner entry; its ordering and ids default to 0.
 */
package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

public class TeamHighlightPromotionBean implements Serializable {
	public Long teamhighlightid = 0L;
	public String bannerurl = null;
	public String target = null;
	public Long targetid = 0L;
	public String weburl = null;
	public Integer ordering = 0;
}
