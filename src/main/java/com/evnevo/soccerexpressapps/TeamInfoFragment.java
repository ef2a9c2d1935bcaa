package com.evnevo.soccerexpressapps;

/**
 * Description: This fragment is for team info
 */
public class TeamInfoFragment extends _AbstractFragment {
	
}
