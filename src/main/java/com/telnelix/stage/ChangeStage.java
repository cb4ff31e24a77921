/*
 * Shows the level selection screen: three pages of 16 level buttons (levels 1 to 48) inside a
 * TA_ScrollView, three page dots, a changing background and an animated ball. The stored count of
 * completed levels decides which buttons are dimmed, marked complete or left as the next open
 * level. Raw touch events are unprojected into stage coordinates and passed to the scroll view;
 * after each touch up, the scroll view's page index picks the lit dot and the morning, afternoon
 * or evening background. Tapping an unlocked level runs a click action and then asks MainGame to
 * start that level.
 */
package com.telnelix.stage;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.telnelix.entity.LevelItem;
import com.telnelix.main.MainGame;
import com.telnelix.manager.DataManager;
import com.telnelix.utils.TianTool;
import com.telnelix.view.TA_ScrollView;

/**
 * 关卡选择界面
 */
public class ChangeStage extends Stage implements TA_ScrollView.TA_IScrollView {

	private TA_ScrollView mScrollView;
	private Image mBg;
	private Image[] mSelectState;
	private TextureAtlas mAtlas;
	private TextureRegionDrawable mDrawableOn;
	private TextureRegionDrawable mDrawableOff;
	private TextureRegionDrawable mBg_morning;
	private TextureRegionDrawable mBg_afternoon;
	private TextureRegionDrawable mBg_evening;
	private TextureRegion mControlRegion;
	/**
	 * Reused for every touch event, so converting screen coordinates allocates nothing.
	 */
	private Vector3 temp3 = new Vector3();
	private Image mBall;
	private Image mFeedBack;
	/**
	 * Number of completed levels, read once in the constructor; it drives both the button states
	 * and which taps start a level.
	 */
	private int complete;
	/**
	 * Page index last read from the scroll view, 0 to 2 for the three pages.
	 */
	private int currNum = 1;

	public ChangeStage(final int width, final int heigth,
			final AssetManager mAssetManager) {
		setViewport(new StretchViewport(width, heigth));
		mAtlas = mAssetManager.get("test/main.atlas", TextureAtlas.class);

		mBg = new Image(new Texture("test/bg_morning.png"));
		addActor(mBg);

		mControlRegion = mAtlas.findRegion("control_level");
		// The control_level region holds two 32 by 33 frames; the first is used for unlit dots and
		// the second for the lit one.
		TextureRegion[][] mRegions = mControlRegion.split(32, 33);
		mDrawableOff = new TextureRegionDrawable(mRegions[0][0]);
		mDrawableOn = new TextureRegionDrawable(mRegions[0][1]);

		mSelectState = new Image[3];

		mBall = new Image(mAtlas.findRegion("bolita_negra"));
		mBall.setPosition(40, 75);
		addActor(mBall);

		complete = DataManager.getInstance().getComplete();

		mBall.setOrigin(mBall.getWidth() / 2, mBall.getHeight() / 2);
		// Loops forever: two seconds moving right 300 pixels while turning to -360 degrees, then
		// two seconds back while turning to +360; since rotateTo is absolute, each later
		// half-cycle spins 720 degrees.
		Action mBallActions = Actions.forever(Actions.sequence(Actions.parallel(
				Actions.rotateTo(-360, 2), Actions.moveBy(300, 0, 2)),
				Actions.parallel(Actions.moveBy(-300, 0, 2),
						Actions.rotateTo(360, 2))));
		mBall.addAction(mBallActions);

		show();

	}

	private void show() {
		// The morning drawable is taken from the constructor's background Image, so dispose can
		// free its texture along with the other two.
		mBg_morning = (TextureRegionDrawable) mBg.getDrawable();
		mBg_afternoon = new TextureRegionDrawable(new TextureRegion(
				new Texture("test/bg_afternoon.png")));
		mBg_evening = new TextureRegionDrawable(new TextureRegion(new Texture(
				"test/bg_evening.png")));

		mScrollView = new TA_ScrollView(480, 800);
		mScrollView.setAutoMin(true);
		mScrollView.setListener(this);
		// Pages start at levels 1, 17 and 33, giving 48 levels in all.
		mScrollView.addActor(buildLevelPage(1, 16));
		mScrollView.addActor(buildLevelPage(17, 16));
		mScrollView.addActor(buildLevelPage(33, 16));
		addActor(mScrollView);

		for (int i = 0; i < 3; i++) {
			mSelectState[i] = new Image(mDrawableOff);
			if (i == 0) {
				mSelectState[i] = new Image(mDrawableOn);
			}

			// With dot width w the row is centred on x = 240: the dots sit at 240 - 1.5w, 240 -
			// 0.5w and 240 + 0.5w for i = 0, 1, 2.
			mSelectState[i].setPosition(480 / 2 - (mSelectState[i].getWidth())
					/ 2 * 3 + i * mSelectState[i].getWidth(), 240);
			addActor(mSelectState[i]);
		}
		mFeedBack = new Image(mAtlas.findRegion("feedback"));
		TianTool.setOrigin(mFeedBack);
		mFeedBack.setScale(0.6f);
		// Top-right corner with a 10 pixel margin, placed using the unscaled size.
		mFeedBack.setPosition(getWidth() - mFeedBack.getWidth() - 10, 800
				- mFeedBack.getHeight() - 10);
		addActor(mFeedBack);

		mFeedBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MainGame.inStance.mHandler.startFeedBack();
			}
		});

	}

	/**
	 * 生成关卡的界面
	 * 
	 * @param startNum
	 */
	private Group buildLevelPage(int startNum, int nums) {
		Group mGroup = new Group();
		mGroup.setSize(480, 800);
		int y = 385;
		for (int i = 0; i < nums; i++) {
			LevelItem mItem = new LevelItem(mAtlas);
			mItem.setNum(startNum + i);
			// The name carries the level number as text; onHitForScroll parses it back.
			mItem.setName((startNum + i) + "");

			// 在未通关状态下，只有第一关可以进行
			if (complete == 0) {
				// With nothing completed, every level above 1 is dimmed to 0.7 alpha and level 1
				// keeps its default state.
				if (i + startNum > 1) {
					mItem.addAction(Actions.alpha(0.7f));
				}
				// 全部通关，所有关卡标记为完成
			} else if (48 == complete) {
				mItem.setCompleted(true);
				// 可正常使用切换
			} else {
				// 超过下一关的关卡，置灰
				if (mItem.getNum() > complete + 1) {
					mItem.addAction(Actions.alpha(0.7f));
				} else {// 如果只多一关，特殊状态
					// Example with complete = 5: levels 1 to 5 are marked completed, level 6 is
					// the open one with completed false, and levels 7 onward are dimmed.
					if (mItem.getNum() == complete + 1) {
						mItem.setCompleted(false);
					} else {
						mItem.setCompleted(true);
					}
				}
			}

			// 重设Y坐标
			if (i % 4 == 0) {
				// y drops by one item height before items 0, 4, 8 and 12, giving four rows of
				// four.
				y -= mItem.getHeight();
			}
			// The column is i % 4 counted from x = 40; rows sit 300 pixels above y, so the first
			// row's bottom is at 685 minus the item height.
			mItem.setPosition(40 + (i % 4) * mItem.getWidth(), y + 300);
			mGroup.addActor(mItem);
		}
		return mGroup;
	}

	@Override
	public void onHitForScroll(final Actor actor) {
		TianTool.Log(getClass(), actor.getName());
		// The level switch runs only after the action from TianTool.getClick completes.
		Action click = Actions.sequence(TianTool.getClick(), Actions.run(new Runnable() {

			@Override
			public void run() {
				// Only named actors are level buttons; the unlock rule from buildLevelPage is
				// checked again: levels up to complete + 1, or only level 1 when complete is 0.
				if (actor.getName() != null) {
					if (complete != 0
							&& Integer.parseInt(actor.getName()) <= complete + 1) {
						MainGame.inStance.setCurrLevel(Integer.parseInt(actor
								.getName()));
						MainGame.inStance.mNextState = MainGame.GAME_STATE.STARTING;
					}
					if (complete == 0 && 1 == Integer.parseInt(actor.getName())) {
						MainGame.inStance.setCurrLevel(Integer.parseInt(actor
								.getName()));
						MainGame.inStance.mNextState = MainGame.GAME_STATE.STARTING;
					}

				}
			}
		}));

		actor.addAction(click);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		temp3.x = screenX;
		temp3.y = screenY;
		// unproject turns window coordinates, whose y grows downward, into stage coordinates
		// before the scroll view sees them.
		getCamera().unproject(temp3);
		mScrollView.touchDown(temp3.x, temp3.y, pointer);
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		temp3.x = screenX;
		temp3.y = screenY;
		getCamera().unproject(temp3);
		mScrollView.touchUp(temp3.x, temp3.y, pointer);
		// The scroll view's minNum is read as the page now shown and drives the dots and the
		// background.
		currNum = mScrollView.minNum;
		changePic();
		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		temp3.x = screenX;
		temp3.y = screenY;
		getCamera().unproject(temp3);
		mScrollView.touchDragged(temp3.x, temp3.y, pointer);
		return super.touchDragged(screenX, screenY, pointer);
	}


	@Override
	public boolean keyUp(int keyCode) {
		if (keyCode == Keys.BACK) {
			// The back key returns to the main menu by setting MainGame's next state.
			MainGame.inStance.mNextState = MainGame.GAME_STATE.MAINMENU;
		}
		return super.keyUp(keyCode);
	}

	/**
	 * 根据当前页切换指示点和背景
	 */
	private void changePic() {
		// Pages 0, 1 and 2 map to morning, afternoon and evening; any other value leaves the
		// screen unchanged.
		switch (currNum) {
		case 0:
			mSelectState[0].setDrawable(mDrawableOn);
			mSelectState[1].setDrawable(mDrawableOff);
			mSelectState[2].setDrawable(mDrawableOff);
			mBg.setDrawable(mBg_morning);
			break;
		case 1:
			mSelectState[0].setDrawable(mDrawableOff);
			mSelectState[1].setDrawable(mDrawableOn);
			mSelectState[2].setDrawable(mDrawableOff);
			mBg.setDrawable(mBg_afternoon);
			break;
		case 2:
			mSelectState[0].setDrawable(mDrawableOff);
			mSelectState[1].setDrawable(mDrawableOff);
			mSelectState[2].setDrawable(mDrawableOn);
			mBg.setDrawable(mBg_evening);
			break;

		default:
			break;
		}
	}

	@Override
	public void draw() {
		getCamera().update();
		super.draw();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Only the three background textures are freed here; the atlas was fetched from the
		// AssetManager.
		mBg_morning.getRegion().getTexture().dispose();
		mBg_afternoon.getRegion().getTexture().dispose();
		mBg_evening.getRegion().getTexture().dispose();
	}
}
