/*
 * Turns a parsed response node into a list of FBFollowingBean. When "success" reads "1" it takes
 * the first "data" child, reads its total and adds one bean per "list" item under it. Otherwise,
 * or when no data child exists, it flags failure and copies "err_string" into strError.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;

public class FBFollowingBeanList extends ArrayList<FBFollowingBean> {
	public Boolean bnSuccess = false;

	public int intRequestId;

	public String strError;

	public int intTotal;

	public FBFollowingBeanList(_AbstractSubData qr) {
		// Falls back to -1 when the request id tag is missing or not numeric.
		intRequestId=parseInt(qr.getTagText("request_id"),-1);
		
		if(qr.getTagText("success")!=null && qr.getTagText("success").equals("1")) {
			bnSuccess=true;
			
			ArrayList<_AbstractSubData> dataList=qr.getItems("", "data");
			_AbstractSubData dtt=dataList.isEmpty() ? null : dataList.get(0);
			
			if(dtt!=null) {
				intTotal=parseInt(dtt.getTagText("total"),0);
				
				// A total of 0, or one that fails to parse, leaves the list empty while bnSuccess
				// stays true.
				if(intTotal>0) {
					ArrayList<_AbstractSubData> itemList=dtt.getItems("", "list");

					for (_AbstractSubData sd : itemList) {
						add(new FBFollowingBean(sd));
					}
				}
			} else {
				bnSuccess=false;
				
				strError=qr.getTagText("err_string");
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
