/*
 * Turns a parsed response node into a list of FBFriendInfoBean, one per "data" child, and records
 * the request id (-1 when absent or not numeric). The list counts as successful only when
 * "success" reads "1" and the first data child has an "id" tag.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;

public class FBFriendInfoBeanList extends ArrayList<FBFriendInfoBean> {
	public Boolean bnSuccess = false;

	public int intRequestId;

	public String strError;

	public FBFriendInfoBeanList(_AbstractSubData qr) {
		intRequestId=parseInt(qr.getTagText("request_id"),-1);
		
		if(qr.getTagText("success")!=null && qr.getTagText("success").equals("1")) {
			bnSuccess=true;
			
			_AbstractSubData dtt=qr.getItems("", "data").isEmpty() ? null : qr.getItems("", "data").get(0);
			
			// A successful response whose first data child lacks an id is still marked failed, but
			// strError is left null in that case.
			if(dtt!=null && dtt.getTagText("id")!=null) {
				ArrayList<_AbstractSubData> itemList=qr.getItems("", "data");

				for (_AbstractSubData sd : itemList) {
					add(new FBFriendInfoBean(sd));
				}
			} else
				bnSuccess=false;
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
