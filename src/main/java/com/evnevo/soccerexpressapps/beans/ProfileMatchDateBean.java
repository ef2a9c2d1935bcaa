/*
 * Groups one day's matches: the item's date is read once and handed to every ProfileMatchBean, so
 * all matches of the group carry that day.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of the match picker with its matches (items/item of matchchoice.api).
 */
public class ProfileMatchDateBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public List<ProfileMatchBean> list = new ArrayList<ProfileMatchBean>();

	public ProfileMatchDateBean(_AbstractSubData qr) throws ParseException {
		super(qr);
		String strTargetDate = qr.getTagText("date");
		for (_AbstractSubData sd : qr.getItems("matches", "match")) {
			// A bad match date throws out of this constructor, so one faulty match fails the whole
			// day.
			list.add(new ProfileMatchBean(sd, strTargetDate));
		}
	}
}
