/*
 * Draws one ball's picture across the actor's bounds, tinted with the actor's colour. The face
 * comes from the ball's colour index and the happy flag.
 */
package com.telnelix.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telnelix.entity.Ball;

/**
 * Draws one ball of the back stage: regions[color][0] is its normal face and regions[color][1]
 * its happy face, shown once the level is passed.
 */
public class BallActor extends Actor {
	private Ball mBall;
	private TextureRegion[][] mRegions;
	private boolean happy;

	public BallActor(Ball ball, TextureRegion[][] regions) {
		mBall = ball;
		mRegions = regions;
	}

	public void setHappy(boolean happy) {
		this.happy = happy;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		// Multiplying by parentAlpha lets a fading parent fade the ball too; the batch colour
		// stays set after the draw.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(mRegions[mBall.color][happy ? 1 : 0], getX(), getY(),
				getWidth(), getHeight());
	}
}
