package com.evnevo.soccerexpressapps;

/**
 * Screens and fragments holding an ad banner (R.id.adView): they ask for the ad source and the ad
 * list, and start the banner once both have answered.
 */
public interface _InterfaceAD {

	public void initalADData();

	public boolean isADCalled();

	public boolean findADView();

	public void checkADCompleted();

	public void initAD();
}
