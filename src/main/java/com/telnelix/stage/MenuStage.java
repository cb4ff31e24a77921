/*
 * Builds the main menu from a CocoStudio export: a full-screen background texture, then the
 * exported UI group, whose images come from the shared atlas. The logo found by name drops in from
 * y = 800 with a bounce. The play image pulses, and clicking it switches MainGame to the level
 * selection state. The back key asks the platform handler to leave the game.
 */
package com.telnelix.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.telnelix.main.MainGame;

import java.util.ArrayList;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;

public class MenuStage extends Stage {
	private TextureAtlas mAtlas;
	/**
	 * Loaded directly rather than through the AssetManager, so dispose frees it.
	 */
	private Texture mBg;
	boolean show;
	public MenuStage(final int width, final int heigth, final AssetManager mAssetManager) {
		setViewport(new StretchViewport(width, heigth));
		mAtlas = mAssetManager.get("test/main.atlas", TextureAtlas.class); 
		show();
	}

	private void show() {
		mBg = new Texture("test/bigbg.png");
		Image mImage = new Image(mBg);
		addActor(mImage);
		
		//test:cocoStudioEditor
		ArrayList<TextureAtlas> mArrayList = new ArrayList<TextureAtlas>();
		mArrayList.add(mAtlas);
		CocoStudioUIEditor editor=new CocoStudioUIEditor(Gdx.files.internal("test/mainmenu.ExportJson"),mArrayList);
		Group mGroup = editor.createGroup();
		addActor(mGroup);
		
		
		// test: begin logo
		Image mLogo = ((Image) editor.findActor("iv_logo"));
		float Y = mLogo.getY();
		// The first moveTo has no duration and jumps the logo to y = 800; it then falls back to
		// its laid-out y over one second with a bounce.
		Action mAction = Actions.sequence(Actions.moveTo(mLogo.getX(), 800),
				Actions.moveTo(mLogo.getX(), Y, 1, Interpolation.bounceOut));
		mLogo.addAction(mAction);
		// test: end logo

		// test: begin play
		Image mPlay = ((Image) editor.findActor("iv_play"));
		// Shrinks by 0.2 over half a second and grows back, looping forever.
		mPlay.addAction(Actions.forever(Actions.sequence(Actions.scaleBy(-0.2f, -0.2f, 0.5f),
				Actions.scaleBy(0.2f, 0.2f, 0.5f))));
		mPlay.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MainGame.inStance.mNextState = MainGame.GAME_STATE.CHANGE;
				super.clicked(event, x, y);
			}
		});
		// test: end play
		
	}

	@Override
	public boolean keyUp(int keyCode) {
		if (keyCode == Keys.BACK) {
			MainGame.inStance.mHandler.outgame();
		}
		return super.keyUp(keyCode);
	}

	@Override
	public void dispose() {
		super.dispose();
		mBg.dispose();
	}

}
