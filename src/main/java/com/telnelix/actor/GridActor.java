/*
 * Draws a board of mRows by mColumns tiles from one texture region, splitting the actor's size
 * into equal integer cells. Each frame builds a fresh Image per cell, two pixels smaller than the
 * cell to leave a gap, and draws it directly; these images never join the stage and take no input.
 */
package com.telnelix.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GridActor extends Actor {
	private int mRows,mColumns;
	private TextureRegion mRegion;
	public GridActor(int row, int columns,TextureRegion region) {
		mRows = row;
		mColumns = columns;
		mRegion = region;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Cell sizes are cut to ints, so e.g. width 305 over 3 columns gives 101 each and leaves 2
		// pixels unused at the right.
		int wlen = (int) (getWidth()/mColumns);
		int hlen = (int) (getHeight()/mRows);
		batch.setColor(getColor());
		for (int i = 0; i < mColumns; i++) {
			for (int j = 0; j < mRows; j++) {
				float x = getX() + i * wlen;
				float y = getY() + j *hlen;
				Image mLocalSquare = new Image(mRegion);
				mLocalSquare.setWidth(wlen-2);
				mLocalSquare.setHeight(hlen-2);
				mLocalSquare.setPosition(x,y);
				mLocalSquare.setTouchable(Touchable.disabled);
				mLocalSquare.draw(batch, 2.0f);
			}
		}
	}
}
