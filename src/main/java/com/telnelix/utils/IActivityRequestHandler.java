/*
 * Declares requests the game can make: feedback, ad display, exiting, and level events keyed by an
 * event id.
 */
package com.telnelix.utils;

public interface IActivityRequestHandler
{
	void startFeedBack();
	void showAds(boolean show);
	void outgame();
	
	void startLevel(String eventid);
	void finishLevel(String eventid);
	void failLevel(String eventid);
	void showChaAd(boolean show);
}
