package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;

/**
 * The days of the match picker (matchchoice.api): one ProfileMatchDateBean per items/item.
 */
public class ProfileMatchList extends _AbstractBeanList<ProfileMatchDateBean> {
	private static final long serialVersionUID = 1L;

	public ProfileMatchList(_AbstractSubData qr) throws ParseException {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new ProfileMatchDateBean(sd));
		}
	}
}
