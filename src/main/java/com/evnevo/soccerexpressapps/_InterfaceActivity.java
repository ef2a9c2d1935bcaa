package com.evnevo.soccerexpressapps;

/**
 * Screens that build their views, ask for their data, and go on once every request has answered.
 */
public interface _InterfaceActivity {

	public void buildLayout();

	public void initialData();

	public void checkCompleted();
}
