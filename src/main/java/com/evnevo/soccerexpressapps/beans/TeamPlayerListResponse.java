/*
 * Response carrying a list of TeamPlayerBean entries and a count that is set independently of the
 * list.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamPlayerListResponse extends BasicResponse implements Serializable {
	public Integer count = 0;
	public ArrayList<TeamPlayerBean> teamplayerlist = new ArrayList<TeamPlayerBean>();
}
