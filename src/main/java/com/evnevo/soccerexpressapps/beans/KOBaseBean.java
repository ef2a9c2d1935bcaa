package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

/**
 * One KO game as listed in a KO highlight reply (Gson).
 */
public class KOBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int koId;
	public String profileImage;
	public String description;
}
