/*
 * Turns a parsed response node into a list of FBPlayerBetBean, one per "data" child. bnSuccess is
 * true only when "success" reads "1"; otherwise strError takes the "err_string" text and the list
 * stays empty.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;

public class FBPlayerBetBeanList extends ArrayList<FBPlayerBetBean>{
	
	public Boolean bnSuccess = false;

	public int intRequestId;

	public String strError;
	
	public FBPlayerBetBeanList(_AbstractSubData qr) {
		intRequestId=parseInt(qr.getTagText("request_id"),-1);
		
		if(qr.getTagText("success")!=null && qr.getTagText("success").equals("1")) {
			bnSuccess=true;
			
			// An empty or missing "data.id" yields a successful but empty list rather than a
			// failure.
			if(qr.getTagText("data.id")!=null && !qr.getTagText("data.id").equals("")) {
				ArrayList<_AbstractSubData> itemList=qr.getItems("", "data");
				
				if(itemList!=null && itemList.size()>0) {
					for (_AbstractSubData sd : itemList) {
						add(new FBPlayerBetBean(sd));
					}
				}
			}
		} else {
			bnSuccess=false;
			
			strError=qr.getTagText("err_string");
		}
	}
	
	public static int parseInt(String strData, int intDef) {
		int intResult = intDef;

		try {
			intResult = Integer.parseInt(strData);
		} catch (Exception e) {
		}

		return intResult;
	}

}
