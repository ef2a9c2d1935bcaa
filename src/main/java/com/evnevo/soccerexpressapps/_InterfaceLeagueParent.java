package com.evnevo.soccerexpressapps;

/**
 * The league page that its panels drive: they push the content view of a type (standings,
 * leaders, matches...) for the current league or a sub-league.
 */
public interface _InterfaceLeagueParent {

	public void pushView(int intViewType);

	public void pushView(int intViewType, int intSubLeagueId);

	public int getCurrentView();

	public void setViewLeagueId(int intLeagueId);

	public void setLeagueId(int intLeagueId);
}
