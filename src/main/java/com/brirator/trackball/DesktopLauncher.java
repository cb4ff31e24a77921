/*
 * Starts the game in a 480 by 800 LWJGL3 window and passes itself to MainGame as the host handler.
 * The anonymous MainGame subclass turns an Escape press into a Back key release before each
 * frame's normal render.
 */
package com.brirator.trackball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.telnelix.main.MainGame;
import com.telnelix.utils.IActivityRequestHandler;

/**
 * Desktop start, in place of the phone activity. The activity's host services (ads, analytics and
 * feedback) are stand-ins here: each call only writes itself to the log. outgame ends the program.
 */
public class DesktopLauncher implements IActivityRequestHandler {
	private static final String TAG = "DesktopLauncher";
	/**
	 * Null until the first showAds call, so that call always logs; after that it holds the last
	 * value logged.
	 */
	private Boolean mAdsShown;

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Ball Puzzle");
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(new MainGame(new DesktopLauncher()) {
			@Override
			public void render() {
				// A desktop has no Back key: Escape stands in for it.
				if (Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
					// Goes straight to the input processor the game has set at that moment, before
					// super.render, so the current screen's own Back handling runs ahead of this
					// frame's drawing.
					Gdx.input.getInputProcessor().keyUp(Keys.BACK);
				}
				super.render();
			}
		}, config);
	}

	@Override
	public void startFeedBack() {
		Gdx.app.log(TAG, "startFeedBack");
	}

	/** Called on every frame of the main menu, so it writes only a change. */
	@Override
	public void showAds(boolean show) {
		// Comparing the Boolean with the boolean unboxes mAdsShown, so the null test must come
		// first; the calls true, true, false log twice.
		if (mAdsShown == null || mAdsShown != show) {
			mAdsShown = show;
			Gdx.app.log(TAG, "showAds " + show);
		}
	}

	@Override
	public void outgame() {
		Gdx.app.log(TAG, "outgame");
		// Asks libGDX to close the application; the test harness's proxy never passes this call
		// on.
		Gdx.app.exit();
	}

	@Override
	public void startLevel(String eventid) {
		Gdx.app.log(TAG, "startLevel " + eventid);
	}

	@Override
	public void finishLevel(String eventid) {
		Gdx.app.log(TAG, "finishLevel " + eventid);
	}

	@Override
	public void failLevel(String eventid) {
		Gdx.app.log(TAG, "failLevel " + eventid);
	}

	@Override
	public void showChaAd(boolean show) {
		Gdx.app.log(TAG, "showChaAd " + show);
	}
}
