package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the older news list screen (items/item of smaglist3.api); the date is shown as sent.
 */
public class TempNewsBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public String strTitle = null;
	public String strContent = null;
	public String strDate = null;
	public List<String> lstPhotos = new ArrayList<String>();

	public TempNewsBean(_AbstractSubData qr) {
		super(qr);
		strTitle = qr.getTagText("title");
		strContent = qr.getTagText("content");
		strDate = qr.getTagText("publish_time");
		for (_AbstractSubData sd : qr.getItems("photos", "photo")) {
			lstPhotos.add(sd.getText());
		}
	}
}
