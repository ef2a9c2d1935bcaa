package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One news or column item of the XML news feeds (items/item of smaglist3.api and news.api). Not
 * the JSON team-news bean of sepp.bean.
 */
public class NewsBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when newsid is missing or not a number.
	 */
	public long intNewsId = -1;
	public String strTitle = null;
	/**
	 * "" when content is missing.
	 */
	public String strContent = "";
	/**
	 * publish_time read as "yyyy-MM-dd HH:mm:ss" GMT+8; the epoch when missing or bad, so the item
	 * sorts last.
	 */
	public Date publish_time = new Date(0);
	public List<String> lstPhotos = new ArrayList<String>();
	/**
	 * "news" or "columns"; "news" when missing.
	 */
	public String source_type = "news";
	public String source_name = null;
	public String source_icon = null;
	/**
	 * Comment count as text; "0" when missing.
	 */
	public String commentarticle = "0";
	/**
	 * Like count as text; "0" when missing.
	 */
	public String lickarticle = "0";

	public NewsBean(_AbstractSubData qr) {
		super(qr);
		intNewsId = parseLong(qr.getTagText("newsid"), -1);
		strTitle = qr.getTagText("title");
		strContent = checkStringNull(qr.getTagText("content"), "");
		String strTime = qr.getTagText("publish_time");
		if (strTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			try {
				publish_time = sdf.parse(strTime);
			} catch (Exception e) {
			}
		}
		for (_AbstractSubData sd : qr.getItems("photos", "photo")) {
			lstPhotos.add(sd.getText());
		}
		source_type = checkStringNull(qr.getTagText("source_type"), "news");
		source_name = qr.getTagText("source_name");
		source_icon = qr.getTagText("source_icon");
		commentarticle = checkStringNull(qr.getTagText("commentarticle"), "0");
		lickarticle = checkStringNull(qr.getTagText("lickarticle"), "0");
	}
}
