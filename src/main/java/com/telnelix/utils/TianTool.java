/*
 * Static helpers shared across the game. They provide the fixed 800x480 logical screen size, a
 * press-feedback fade action, logging tagged with a class name, centring an actor's origin, and
 * minutes:seconds formatting.
 */
package com.telnelix.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class TianTool {

	/**
	 * Fixed logical resolution that other code can lay out against.
	 */
	public final static int GAME_WIDTH = 800;
	public final static int GAME_HEIGHT = 480;

	public final static boolean mSwitch = true;

	/**
	 * Builds a new 0.2-second sequence on each call: fade to half alpha, then back to full. Each
	 * actor therefore gets its own action instance.
	 */
	public static Action getClick() {
		Action mClick = Actions.sequence(Actions.alpha(0.5f, 0.1f),
				Actions.alpha(1f, 0.1f));
		return mClick;
	}

	/**
	 * The class's full name becomes the log tag, so messages group by the calling class.
	 */
	public static void Log(Class mClass, String message) {
		Gdx.app.log(mClass.getName(), message);
	}

	public static void Log(Class mClass, int message) {
		Gdx.app.log(mClass.getName(), "" + message);
	}

	public static void Log(Class mClass, float message) {
		Gdx.app.log(mClass.getName(), "" + message);
	}

	public static void Log(Class mClass, Vector2 message) {
		Gdx.app.log(mClass.getName(), "" + message.toString());
	}

	public static void Log(Class mClass, Vector3 message) {
		Gdx.app.log(mClass.getName(), "" + message.toString());
	}

	/**
	 * Centring the origin makes rotation and scaling pivot around the middle of the actor.
	 */
	public static void setOrigin(Actor actor) {
		actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
	}

	/**
	 * Splits seconds into minutes and seconds and zero-pads each to two digits; 125 gives "02:05".
	 * Minutes are not capped at 59, so 3725 gives "62:05".
	 */
	public static String getTimeFormat(int time) {
		String string = "";
		// A one-character minute count gets a leading zero.
		if (String.valueOf(time / 60).length() == 1) {
			string += "0" + time / 60;
		} else {
			string += time / 60;
		}
		string += ":";
		if (String.valueOf(time % 60).length() == 1) {
			string += "0" + time % 60;
		} else {
			string += time % 60;
		}
		return string;
	}
	

}
