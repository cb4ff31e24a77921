/*
 * Mutable record tying a Box2D body to a type, an alpha and a color code.
 */
package com.telnelix.entity;

import com.badlogic.gdx.physics.box2d.Body;

public class Ball {
	public static final int COLOR_BLUE = 0, COLOR_GREEN = 1,
			COLOR_ORANGE = 2, COLOR_PINK = 3, COLOR_RED = 4;

	public Body body;
	public int type;
	public float alpha = 1f;
	public int color = 0;
}
