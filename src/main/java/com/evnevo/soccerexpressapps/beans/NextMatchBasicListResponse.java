/*
 * Response carrying a count and a list of NextMatchBasicBean entries; count is set separately and
 * is not derived from the list here.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class NextMatchBasicListResponse extends BasicResponse implements Serializable{
	public Integer count = 0;
	public ArrayList<NextMatchBasicBean> matchlist = new ArrayList<NextMatchBasicBean>();

}
