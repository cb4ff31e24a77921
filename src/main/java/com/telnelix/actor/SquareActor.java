/*
 * Grid cell that records its own row and column and the piece currently linked to it; DrogActor
 * sets and clears that link while dragging and dropping, and isCorrect reports whether the linked
 * piece's row and column equal the cell's.
 */
package com.telnelix.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.telnelix.utils.TianTool;

/**
 * Drop slot at a fixed row and column. It keeps the DrogActor snapped onto it until that one is
 * picked up again.
 */
public class SquareActor extends Image {
	private int mColumns;
	private int mRows;
	private DrogActor mDrogActor;
	public SquareActor(int row,int columns,TextureRegion mRegion) {
		super(mRegion);
		this.mColumns = columns;
		this.mRows = row;
		mDrogActor = null;
	}
	public int getmColumns() {
		return mColumns;
	}
	public void setmColumns(int mColumns) {
		this.mColumns = mColumns;
	}
	public int getmRows() {
		return mRows;
	}
	public void setmRows(int mRows) {
		this.mRows = mRows;
	}
	public DrogActor getmDrogActor() {
		return mDrogActor;
	}
	public void setmDrogActor(DrogActor mDrogActor) {
		this.mDrogActor = mDrogActor;
	}
	/**
	 * With no piece linked it logs and returns false, so an empty cell never counts as correct.
	 */
	public boolean isCorrect(){
		boolean result = false;
		if(getmDrogActor() == null){
			TianTool.Log(getClass(), "getmDrogActor == null");
			return result;
		}
			
		if(getmDrogActor().getRows() == getmRows()&&getmDrogActor().getColumns() == getmColumns()){
			result = true;
		}
		return result;
	}
}
