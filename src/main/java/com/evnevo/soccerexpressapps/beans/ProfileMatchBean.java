package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One match of a day group in the match picker (matches/match of matchchoice.api).
 */
public class ProfileMatchBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public String strMatchId = null;
	/**
	 * The group's day, "yyyy-MM-dd".
	 */
	public String strTargetDate = null;
	/**
	 * "yyyy-MM-dd HH:mm:ss"; a match after midnight starts with the next day.
	 */
	public String strDate = null;
	public Date dtDate = null;
	public String strTitle = null;
	public String strTiming = null;
	public String strTeamA = null;
	public String strTeamB = null;

	/**
	 * Throws ParseException when date is present but does not fit "yyyy-MM-dd HH:mm:ss".
	 */
	public ProfileMatchBean(_AbstractSubData qr, String strTargetDate) throws ParseException {
		super(qr);
		this.strTargetDate = strTargetDate;
		strMatchId = qr.getTagText("id");
		strDate = qr.getTagText("date");
		if (strDate != null) {
			dtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
		}
		strTitle = qr.getTagText("title");
		strTiming = qr.getTagText("timing");
		strTeamA = qr.getTagText("teama");
		strTeamB = qr.getTagText("teamb");
	}
}
