package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A day that has matches (items/item of matchdate.api).
 */
public class MatchDateBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * "yyyy-MM-dd".
	 */
	public String strDate = null;
	public Date dtDate = null;

	/**
	 * Throws ParseException when date is present but not "yyyy-MM-dd".
	 */
	public MatchDateBean(_AbstractSubData qr) throws ParseException {
		super(qr);
		strDate = qr.getTagText("date");
		if (strDate != null) {
			dtDate = new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
		}
	}
}
