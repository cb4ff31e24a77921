/*
 * Level-select tile built as a group: a frame image that sets the group's size, the level number
 * drawn from per-digit atlas regions, and a star in the top-left corner once completed. setNum and
 * setCompleted add new children on every call, so each is meant to be called once per tile.
 * setName copies the group's name onto its children, so a hit on any child carries the level's
 * name.
 */
package com.telnelix.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;

public class LevelItem extends Group{
	private TextureAtlas mAtlas;
	private int num ;
	private boolean isCompleted;
	public LevelItem(TextureAtlas atlas) {
		mAtlas = atlas;
		Image bg =  new Image(mAtlas.findRegion("level_frame"));
		setWidth(bg.getWidth());
		setHeight(bg.getHeight());
		addActor(bg);
	}
	public void setNum(int num) {
		this.num = num;
		// Values 1 to 9 use one centred image; others use the first two characters of their
		// decimal form, e.g. 12 gives Number1 and Number2 placed side by side and centred as a
		// pair.
		if(num >= 1&&num <10){
			Image mNum = new Image(mAtlas.findRegion("Number"+num));
			mNum.setPosition(getWidth()/2-mNum.getWidth()/2, getHeight()/2-mNum.getHeight()/2);
			this.addActor(mNum);
		}else{
			String str = String.valueOf(num);
			Image mNum1 = new Image(mAtlas.findRegion("Number"+str.charAt(0)));
			Image mNum2 = new Image(mAtlas.findRegion("Number"+str.charAt(1)));
			float x = (getWidth()-mNum1.getWidth()-mNum2.getWidth())/2;
			mNum1.setPosition(x,getHeight()/2-mNum1.getHeight()/2);
			mNum2.setPosition(mNum1.getRight(), getHeight()/2-mNum2.getHeight()/2);
			this.addActor(mNum1);
			this.addActor(mNum2);
			
		}
	}
	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
		if(isCompleted){
			Image mStar = new Image(mAtlas.findRegion("star_complete"));
			// Top-left corner; not touchable, so touches reach the children beneath it.
			mStar.setPosition(0, getHeight()-mStar.getHeight());
			mStar.setTouchable(Touchable.disabled);
			this.addActor(mStar);
		}
	}
	public int getNum() {
		return num;
	}
	@Override
	public void setName(String name) {
		super.setName(name);
		// Only children present now are renamed; ones added later keep their own names.
		SnapshotArray<Actor> mArray = this.getChildren();
		for(Actor mActor:mArray){
			mActor.setName(getName());
		}
	}
	
}
