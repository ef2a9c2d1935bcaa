/*
 * Turns a parsed response node into a list of FBTopCountBean, one per "data" child with a
 * non-empty "uid". It also keeps the request id (-1 when absent) and, on failure, the "err_string"
 * text.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;

public class FBTopCountBeanList extends ArrayList<FBTopCountBean> {
	public Boolean bnSuccess = false;

	public int intRequestId;

	public String strError;

	public FBTopCountBeanList(_AbstractSubData qr) {
		intRequestId=parseInt(qr.getTagText("request_id"),-1);
		
		if(qr.getTagText("success")!=null && qr.getTagText("success").equals("1")) {
			bnSuccess=true;
			
			ArrayList<_AbstractSubData> itemList=qr.getItems("", "data");
			
			if(itemList!=null && itemList.size()>0) {
				for (_AbstractSubData sd : itemList) {
					// Rows lacking a uid are dropped, so size() can be smaller than the number of
					// data children.
					if(sd.getTagText("uid")!=null && !sd.getTagText("uid").equals(""))
						add(new FBTopCountBean(sd));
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
