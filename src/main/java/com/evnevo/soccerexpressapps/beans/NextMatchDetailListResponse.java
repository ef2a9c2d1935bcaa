/*
 * Response carrying a list of NextMatchDetailBean entries plus a separately set count that nothing
 * here derives from the list size.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class NextMatchDetailListResponse extends BasicResponse implements Serializable {
	public ArrayList<NextMatchDetailBean> matchlist = new ArrayList<NextMatchDetailBean>();
	public Integer count = 0;
}
