/*
 * Runs a libgdx picture puzzle as a state machine: render copies mNextState into mState, and
 * update runs the branch for that state, so a state asked for during one frame takes effect on the
 * next. Starting a level goes STARTING, LOADING, RUNNING. The stage is cleared and sized from the
 * level data read in create, then a grid of target squares and a BackStage are built. Each RUNNING
 * frame draws the BackStage into a 400 x 400 framebuffer whose texture is sliced into one piece
 * per cell. Pieces get this object as their listener, and canCheck runs the pass check, which
 * saves the time and shows a result dialog whose buttons replay, go on, or return to the level
 * select. The back key opens a pause dialog and moves to PASS; inStance, canTouch, hasActor,
 * checkNum and mAssetManager are public and static.
 */
package com.telnelix.main;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.telnelix.actor.DrogActor;
import com.telnelix.actor.SquareActor;
import com.telnelix.entity.Ball;
import com.telnelix.entity.CompleteListener;
import com.telnelix.entity.Level;
import com.telnelix.libjson.JSONArray;
import com.telnelix.libjson.JSONException;
import com.telnelix.libjson.JSONObject;
import com.telnelix.manager.DataManager;
import com.telnelix.manager.SoundManager;
import com.telnelix.stage.BackStage;
import com.telnelix.stage.ChangeStage;
import com.telnelix.stage.MenuStage;
import com.telnelix.utils.IActivityRequestHandler;
import com.telnelix.utils.TianTool;

import java.util.ArrayList;
import java.util.Random;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;

/**
 * Serves as the application listener, as the CompleteListener handed to every piece, and as the
 * first input processor during play.
 */
public class MainGame implements ApplicationListener, CompleteListener, InputProcessor {

	// 背景图片资源
	private TextureRegionDrawable mBg_morning, mBg_afternoon, mBg_evening;

	/**
	 * Pieces indexed [row][column]. A null slot means that piece has not been built yet, which is
	 * how initPieceLayer tells the first RUNNING frame of a level from later ones.
	 */
	private DrogActor[][] mDragTemp;

	// 时钟和时间
	private Image mClock;
	/**
	 * Clock label; every initTime call replaces it with a new label and font.
	 */
	private Label mTime;

	/**
	 * Result dialog of the current pass. While it is non-null, check builds no second one;
	 * clearData sets it back to null.
	 */
	private Group mDialog;

	// 检查完成状态
	public static int checkNum;
	// 矩阵布局
	public static boolean[][] hasActor;

	/**
	 * Off-screen target the BackStage is drawn into on each RUNNING frame; the board cell size and
	 * every piece region come from its size and color texture.
	 */
	private FrameBuffer mFrameBuffer;
	// 当前级数
	private int currLevel;
	/**
	 * Parsed once in create and indexed by currLevel - 1, because currLevel counts from 1.
	 */
	private Level[] mLevels;

	private GAME_STATE mState;
	/**
	 * Requested state. Only render copies it into mState, so writes from listeners, keyUp or
	 * update itself take effect at the start of the next frame.
	 */
	public GAME_STATE mNextState;
	private GAME_STATE mPrevState;

	/**
	 * Grid size of the current level, set in init and used to divide the 400-pixel framebuffer
	 * into cells.
	 */
	private int rows;
	private int columns;

	// 用来指定屏幕颜色
	private float _colorR, _colorG, _colorB;
	/**
	 * Play stage with a 480 x 800 stretch viewport, created in resize. Each STARTING frame clears
	 * it, and the board, background, pieces and dialogs are then added again.
	 */
	private Stage mStage;
	private TextureAtlas mAtlas;
	public static AssetManager mAssetManager;
	private BackStage mBackStage;
	public static MainGame inStance;

	// 用来检测每关的正确状态
	public ArrayList<SquareActor> mSquares;

	private MenuStage mMenuStage;
	private ChangeStage mChangeStage;

	// 上一个时间
	private float mTimeNumberPre = 0;
	// 背景图
	private Image mBg;

	/**
	 * Platform bridge for level start and finish reports and for ads. It must be non-null, since
	 * the first MAINMENU frame already calls it.
	 */
	public IActivityRequestHandler mHandler;

	// 用来布局放在上面的格子中的组合
	// 背景的board
	private Group boardLayer;
	// 摆放碎片的board
	private Group pieceLayer;

	/** 状态 */
	public enum GAME_STATE {
		/** 主菜单 */
		MAINMENU,
		/** 选择关卡的界面 */
		CHANGE,
		/** 正式进入游戏 */
		STARTING,
		/** 进入loading */
		LOADING,
		/** 游戏进行时 */
		RUNNING,
		/** 显示对话框时 */
		PASS,
	}

	/** 是否能点击 */
	public static boolean canTouch = true;

	public MainGame(IActivityRequestHandler handler) {
		this.mHandler = handler;
	}

	/**
	 * False while the result dialog is up, so the back key then does nothing;
	 * clearCompleteDialogData sets it again.
	 */
	private boolean canShowBackDialog = true;
	/**
	 * True while the pause dialog is showing; cleanDialog and every LOADING frame clear it.
	 */
	private boolean showBackDialog;

	@Override
	public void create() {
		MainGame.inStance = this;

		// Assets load synchronously: finishLoading blocks until the atlas and the four drop sounds
		// are ready, so the get below and SoundManager.init later can use them at once.
		mAssetManager = new AssetManager();
		mAssetManager.load("test/main.atlas", TextureAtlas.class);
		mAssetManager.load("test/music/drop01.mp3", Sound.class);
		mAssetManager.load("test/music/drop02.mp3", Sound.class);
		mAssetManager.load("test/music/drop03.mp3", Sound.class);
		mAssetManager.load("test/music/drop.mp3", Sound.class);
		mAssetManager.finishLoading();

		mBg_morning = new TextureRegionDrawable(
				new TextureRegion(new Texture("test/bg_morning.png")));
		mBg_afternoon = new TextureRegionDrawable(new TextureRegion(
				new Texture("test/bg_afternoon.png")));
		mBg_evening = new TextureRegionDrawable(new TextureRegion(new Texture(
				"test/bg_evening.png")));
		// Starting clear color for the framebuffer, the same as the morning colors initBg sets for
		// levels below 16.
		_colorR = 0.86f;
		_colorG = 0.74f;
		_colorB = 0.23f;
		mAtlas = mAssetManager.get("test/main.atlas", TextureAtlas.class);
		DataManager.getInstance();

		// 初始化关卡数据
		initLevelData();

		// Start on the main menu; this also replaces the LOADING request made at the end of
		// initLevelData.
		mNextState=mState = GAME_STATE.MAINMENU;

		// 来监听backkey
		Gdx.input.setCatchBackKey(true);
	}

	/** 默认第一个时间是00:00 **/
	private float mTimeNumber = 0;

	/**
	 * Per-start setup. It reports this.currLevel (the number, not the parameter) as started, sizes
	 * the shared check arrays, and makes a fresh square list and board group. It must run before
	 * initBg and the LOADING branch, which read rows, columns, mSquares and mFrameBuffer.
	 */
	private void init(Level currLevel) {
		mHandler.startLevel(this.currLevel + "");

		TianTool.Log(getClass(), "初始化一些数组");
		this.columns = currLevel.getCols();
		this.rows = currLevel.getRows();
		// 检查数量
		checkNum = rows * columns;

		// 判定布局数组
		hasActor = new boolean[rows][columns];

		mSquares = new ArrayList<SquareActor>();

		// 初始化 把stage里面的内容先加进来
		// 先加背景
		boardLayer = new Group();

		// A new 400 x 400 framebuffer is made on each start in place of the previous one; board
		// cells and piece slices are sized from it.
		if (mFrameBuffer != null) {
			mFrameBuffer.dispose();
		}
		mFrameBuffer = new FrameBuffer(Pixmap.Format.RGB565, 400, 400, false);

		SoundManager.init(mAssetManager);
	}

	/** 初始化目标矩阵格子 */
	private void initBoardLayer(Level currLevel) {
		// 计算每个方格应该span多少
		int wlen = mFrameBuffer.getWidth() / columns;
		// Cell size comes from integer division of the 400-pixel framebuffer. With 4 columns and 5
		// rows, wlen is 100 and hlen is 80; any remainder is left unused.
		int hlen = mFrameBuffer.getHeight() / rows;

		// 画方格
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {

				// The outer loop walks columns and the inner loop walks rows, and SquareActor(j,
				// i) gets row j and column i. Rows stack upward from y 360 because stage y grows
				// upward.
				float x = i * wlen;
				float y = j * hlen;

				// 构造actor
				SquareActor mSquareActor = new SquareActor(j, i,
						mAtlas.findRegion("square"));
				// Each square is 2 pixels smaller than its cell, leaving a gap. In the 4 x 5
				// example a square is 98 x 78 at (40 + 100i, 360 + 80j), so the board spans x 40
				// to 440 and y 360 to 760.
				mSquareActor.setWidth(wlen - 2);
				mSquareActor.setHeight(hlen - 2);
				// 更改坐标
				mSquareActor.setPosition(40 + x, 360 + y);

				// 落区actor
				mSquareActor.setTouchable(Touchable.disabled);

				// 保存
				boardLayer.addActor(mSquareActor);

				// 加入到总的square数组中
				mSquares.add(mSquareActor);
			}
		}

		this.mStage.addActor(boardLayer);
	}

	/**
	 * Picks the background and framebuffer clear color by time of day from currLevel / 16, adds
	 * the background and clock to the newly cleared stage, and starts the clock at 00:00. Levels 1
	 * to 15 give 0 (morning), 16 to 31 give 1 (afternoon), and 32 to 47 give 2 (evening). From 48
	 * on, the default case keeps the drawable and colors set last.
	 */
	private void initBg() {
		// 背景
		if (mBg == null) {
			// The background image is built once and reused; STARTING clears the stage, so it is
			// added again below on each start.
			this.mBg = new Image(mBg_morning);
		}

		// 设置背景，每16关换一个时间段
		switch (currLevel / 16) {
		case 0:
			mBg.setDrawable(mBg_morning);
			_colorR = 0.86f;
			_colorG = 0.74f;
			_colorB = 0.23f;
			break;
		case 1:
			mBg.setDrawable(mBg_afternoon);
			_colorR = 0.61f;
			_colorG = 0.67f;
			_colorB = 0.29f;
			break;
		case 2:
			mBg.setDrawable(mBg_evening);
			_colorR = 0.34f;
			_colorG = 0.52f;
			_colorB = 0.47f;
			break;

		default:
			break;
		}

		// A new clock image on each start, centered on x 330 with its top at y 795. initTime
		// positions the label from it, so this must come first.
		mClock = new Image(this.mAtlas.findRegion("time"));
		mClock.setPosition(330 - mClock.getWidth() / 2, 795
				- mClock.getHeight());

		// 加上去
		mStage.addActor(mBg);
		mStage.addActor(mClock);

		initTime("00:00");
	}

	/**
	 * Replaces the clock label with a new one and resets both counters, so the clock restarts from
	 * zero and runs again.
	 */
	private void initTime(String number) {
		// The new clock always runs, even if the level-pass code had paused the old one.
		if (mPauseTime) {
			mPauseTime = false;
		}

		TianTool.Log(getClass(), "初始化化时间");
		// Each label owns its own BitmapFont, so the old font is disposed before the label is
		// replaced.
		if (this.mTime != null) {
			this.mTime.getStyle().font.dispose();
		}
		this.mStage.getRoot().removeActor(this.mTime);
		// 直接用label
		Label.LabelStyle mStyle = new Label.LabelStyle(new BitmapFont(
				Gdx.files.internal("test/font/font.fnt"),
				Gdx.files.internal("test/font/font.png"), false), Color.BLACK);
		this.mTime = new Label(number, mStyle);
		TianTool.setOrigin(mTime);
		this.mTime.setFontScale(0.5f);
		this.mTime.setScale(0.5f);
		// 左对齐
		this.mTime.setAlignment(Align.left);
		// 放在时钟的右边
		this.mTime.setPosition(mClock.getRight() + 10,
				mClock.getY() - this.mTime.getHeight() / 4);
		// 加Actor
		this.mStage.addActor(this.mTime);

		this.mTimeNumber = 0;
		this.mTimeNumberPre = 0;
	}

	/**
	 * Set when a level is passed so updateTime stops counting; initTime clears it.
	 */
	private boolean mPauseTime;

	/**
	 * Adds frame time in seconds and rewrites the label only when the whole-second count grows.
	 * With mTimeNumberPre 4 and mTimeNumber going from 4.98 to 5.01, (int) 5.01 = 5 is above 4, so
	 * the text becomes the formatted 5 seconds and mTimeNumberPre becomes 5.
	 */
	private void updateTime(float delta) {
		if (this.mTime != null) {
			if (!mPauseTime) {
				mTimeNumber += delta;
				if (this.mTimeNumberPre < (int) this.mTimeNumber) {
					if (this.mTime != null) {
						this.mTime
								.setText(TianTool.getTimeFormat((int) mTimeNumber));
					}
				}
				this.mTimeNumberPre = (int) this.mTimeNumber;
			}
		} else {
			TianTool.Log(getClass(), "updateTime中，mTime为null，不能更新时间");
		}

	}

	/**
	 * Replaces the BackStage that supplies this level's picture and adds an empty piece layer
	 * above the board; initPieceLayer fills it on the first RUNNING frame.
	 */
	private void initBackStage(Level currLevel) {
		TianTool.Log(getClass(), "初始化需要裁减的背景backStage");
		if (this.mBackStage != null) {
			this.mBackStage.dispose();
		}
		this.mBackStage = new BackStage();
		this.mBackStage.init(currLevel);

		// 初始化放置碎片的layer
		pieceLayer = new Group();
		this.mStage.addActor(pieceLayer);
	}

	/**
	 * Clears the screen to black, then promotes the requested state before dispatching, so a state
	 * set during one frame is the one update runs in the next.
	 */
	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mPrevState = mState;
		mState = mNextState;

		update();
	}

	private void update() {
		switch (mState) {
		case STARTING:

			// 初始化一些东西
			if (this.mStage != null) {
				this.mStage.clear();
				TianTool.Log(getClass(), "清除mStage");
			}

			// The game comes first so keyUp sees the back key before the stage. Every handler here
			// returns false, so events still reach the stage.
			InputMultiplexer mInputMultiplexer = new InputMultiplexer();
			mInputMultiplexer.addProcessor(this);
			mInputMultiplexer.addProcessor(this.mStage);

			mHandler.showAds(false);

			// 设置输入
			Gdx.input.setInputProcessor(mInputMultiplexer);

			// 设置一些基本的配置
			// A level picked in the level select may be larger than the one its pieces were sized for.
			clearData();
			init(mLevels[currLevel - 1]);

			// 初始化一下背景
			initBg();

			// 直接更改loading状态
			mNextState = GAME_STATE.LOADING;
			break;
		// The board and BackStage are built one frame after STARTING. showBackDialog is reset here
		// so a pause flag from the last play does not carry over.
		case LOADING:

			// 用来防止连续按backkey
			showBackDialog = false;
			// 初始化摆位矩阵
			initBoardLayer(mLevels[currLevel - 1]);
			// 初始化c背景
			initBackStage(mLevels[currLevel - 1]);

			mNextState = GAME_STATE.RUNNING;
			break;
		// The stage is drawn before this frame's framebuffer pass, so pieces show the picture
		// rendered on the previous frame. The first RUNNING frame draws no pieces yet, because
		// initPieceLayer builds them at the end.
		case RUNNING:

			if (this.mStage != null) {
				// 更新组件状态
				this.mStage.act(Gdx.graphics.getDeltaTime());
				// 绘制
				this.mStage.draw();
			}

			// 更新时间
			updateTime(Gdx.graphics.getDeltaTime());

			// 把组件描绘到framebuffer上
			this.mFrameBuffer.begin();
			// Each time of day clears the framebuffer with its own color before the BackStage is
			// drawn into it.
			Gdx.gl.glClearColor(_colorR, _colorG, _colorB, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// 描绘背景
			this.mBackStage.act(Gdx.graphics.getDeltaTime());
			this.mBackStage.draw();
			// Once the framebuffer is closed, initPieceLayer runs on every frame. It creates
			// pieces once and afterwards only gives them new regions of the fresh texture.
			this.mFrameBuffer.end();

			// 初始化摆位碎片
			initPieceLayer(mLevels[currLevel - 1]);

			break;
		// Shown while the pause dialog is up. Only the stage is updated and drawn, so the clock
		// does not advance and neither the framebuffer nor the piece regions are refreshed.
		case PASS:
			if (this.mStage != null) {
				// 更新组件状态
				this.mStage.act(Gdx.graphics.getDeltaTime());
				// 绘制
				this.mStage.draw();
			}

			TianTool.Log(getClass(), "游戏结束！");
			break;

		case CHANGE:

			// Switches input and shows ads only on entering this state, not on every frame. The
			// level select is built again then, so it shows the progress saved so far.
			if (!Gdx.input.getInputProcessor().equals(mChangeStage)) {
				mChangeStage.dispose();
				mChangeStage = new ChangeStage(480, 800, mAssetManager);
				mChangeStage.getViewport().update(Gdx.graphics.getWidth(),
						Gdx.graphics.getHeight(), true);
				Gdx.input.setInputProcessor(mChangeStage);
				mHandler.showAds(true);
			}

			mChangeStage.act();
			mChangeStage.draw();

			break;
		// Unlike CHANGE, input and ads are set again on every frame spent here.
		case MAINMENU:

			Gdx.input.setInputProcessor(mMenuStage);

			mHandler.showAds(true);

			mMenuStage.act();
			mMenuStage.draw();
			break;

		default:
			break;
		}

	}

	/** 初始化关卡数据 **/
	private void initLevelData() {
		// Reads test/levels.txt as a JSON array with one object per level: rows, cols, hints, and
		// a balls array of color and type values. A JSONException is logged and ends the loop,
		// leaving the remaining mLevels entries null.
		try {
			// 获取游戏关卡数据
			JSONArray mJsonArray = new JSONArray(Gdx.files.internal(
					"test/levels.txt").readString());

			// Allocated only once, sized by the first file read.
			if (mLevels == null) {
				mLevels = new Level[mJsonArray.length()];
			}

			TianTool.Log(getClass(), "levels = " + mJsonArray.length());

			for (int i = 0; i < mJsonArray.length(); i++) {
				// 获取单个关卡的数据
				JSONObject mItem = mJsonArray.getJSONObject(i);
				// 解释单个level数据
				Level mLevel = new Level();
				mLevel.setRows(mItem.getInt("rows"));
				mLevel.setCols(mItem.getInt("cols"));
				mLevel.setHints(mItem.getInt("hints"));

				JSONArray mBalls = mItem.getJSONArray("balls");
				// 新建数据
				Ball[] balls = new Ball[mBalls.length()];

				for (int j = 0; j < mBalls.length(); j++) {
					// 每个格子的GroupItem数据
					JSONObject mBallItem = mBalls.getJSONObject(j);
					// 新建长度
					Ball mBall = new Ball();

					mBall.color = mBallItem.getInt("color");
					mBall.type = mBallItem.getInt("type");

					// 保存到balls
					balls[j] = mBall;
				}

				// 设置数据给Leve；
				mLevel.setBall(balls);

				// 设置数据给mLevels
				mLevels[i] = mLevel;
			}

		} catch (JSONException e) {
			TianTool.Log(getClass(), "initLevelData读取json失败");
			e.printStackTrace();
		}

		// create sets MAINMENU right after this call, so this request has no effect at startup.
		mNextState = GAME_STATE.LOADING;
	}

	/** 初始化放置碎片的板子了 */
	private void initPieceLayer(Level currLevel) {
		// clearData in STARTING normally sets mDragTemp already; this only builds it when it is
		// still null.
		if (this.mDragTemp == null) {
			// 按照行列数确定
			mDragTemp = new DrogActor[currLevel.getRows()][currLevel.getCols()];
		}

		// 获取framebuffer到texture
		Texture mTexture = mFrameBuffer.getColorBufferTexture();
		// Linear filtering smooths the slices, which are drawn 2 pixels smaller than their cells.
		mTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// 根据行列大小来确定间隔值
		int wlen = mFrameBuffer.getWidth() / columns;
		int hlen = mFrameBuffer.getHeight() / rows;

		// 是否是第一次，也是用来随机落地
		boolean canRandom = false;

		ArrayList<DrogActor> mDrogActors = new ArrayList<DrogActor>();

		// 表示刚进游戏，直接先drop到屏幕上
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// 碎片在framebuffer中的坐标
				int x = j * wlen;
				// The source row is read mirrored, as rows - i - 1 cells. With rows 4 and hlen
				// 100, row 0 is cut at y 300 and row 3 at y 0.
				int flippedY = (rows - i - 1) * hlen;

				// 判断有没有吧，不过前提是应该有true
				if (mDragTemp[i][j] == null) {
					// A missing piece is built from its cell's region and given this object as its
					// listener, so its completion calls reach canCheck. It is then dropped at a
					// random spot.
					DrogActor mCard = new DrogActor(i, j,
							new TextureRegion(mTexture, x, flippedY, wlen,
									hlen));
					// 设置过去
					mCard.setListener(this);
					// 设置大小
					mCard.setWidth(wlen - 2);
					mCard.setHeight(hlen - 2);

					Random mRandom = new Random();

					// 随机设置方块的位置
					mCard.setX(mRandom.nextFloat() * (480 - wlen));
					// With wlen 100 and the 400-pixel framebuffer, x falls in [0, 380) and y in
					// [0, 180), since 480 - (400 - 100) = 180.
					mCard.setY(mRandom.nextFloat()
							* (480 - (this.mFrameBuffer.getHeight() - wlen)));

					// 保存起来
					mDragTemp[i][j] = mCard;

					this.pieceLayer.addActor(mCard);

					mDrogActors.add(mCard);

					// 正常掉落
					canRandom = true;
				} else {
					// 替换图片
					TextureRegionDrawable mDrawable = new TextureRegionDrawable(
							new TextureRegion(mTexture, x, flippedY, wlen, hlen));
					// Later frames reach here for every piece and swap in a region of the newly
					// drawn texture, so each piece shows the framebuffer's latest content.
					mDragTemp[i][j].setDrawable(mDrawable);
				}
			}
		}

		// 可以随机有例子掉落的情况下
		if (canRandom) {
			// 随机设置提示
			// 确定需要显示提示的数量
			int hints = currLevel.getHints();

			// Hints apply only on the frame that built pieces. That many distinct pieces, chosen
			// at random, are put straight onto their own square, marked in hasActor and recorded
			// on the square. getValue removes each pick, so no piece is placed twice.
			if (hints != 0) {
				TianTool.Log(getClass(), "hints->" + hints);
				// 循环hints次
				for (int i = 0; i < hints; i++) {
					// 随机确定一个drogactor
					DrogActor mActor = getValue(mDrogActors);

					// 找到一个格子，并使得carad落下
					for (SquareActor mSquareActor : this.mSquares) {
						if (mSquareActor.getmRows() == mActor.getRows()
								&& mSquareActor.getmColumns() == mActor
										.getColumns()) {
							// 直接放在上面
							mActor.setPosition(mSquareActor.getX(),
									mSquareActor.getY());
							// 记录
							mActor.currRowColimns.set(mSquareActor.getmRows(),
									mSquareActor.getmColumns());
							MainGame.hasActor[mActor.getRows()][mActor
									.getColumns()] = true;
							// 记录
							mSquareActor.setmDrogActor(mActor);
							break;
						}
					}
				}
			}
		}

	}

	// 随机获取其中的一个值
	public DrogActor getValue(ArrayList<DrogActor> mArrayList) {
		// Picks a uniformly random index and removes that element, so repeated calls never return
		// the same element. The list must be non-empty, since nextInt needs a positive bound.
		Random mRandom = new Random();
		int index = mRandom.nextInt(mArrayList.size());

		DrogActor value = mArrayList.get(index);

		TianTool.Log(getClass(), "get " + index);

		mArrayList.remove(index);
		return value;
	}

	@Override
	public void pause() {
		TianTool.Log(getClass(), "pause");
	}

	@Override
	public void resume() {
		TianTool.Log(getClass(), "resume");
	}

	@Override
	public void resize(int width, int height) {
		// The stages are built on the first resize, which libgdx calls after create and before the
		// first render, and fitted to the window on every resize. 480 x 800 is the virtual size all
		// layout uses.
		if (this.mMenuStage == null) {
			this.mMenuStage = new MenuStage(480, 800, mAssetManager);
		}
		mMenuStage.getViewport().update(width, height, true);

		if (this.mStage == null) {
			this.mStage = new Stage();
			// 设置camera的viewport
			this.mStage.setViewport(new StretchViewport(480, 800));
		}
		// 更新大小
		this.mStage.getViewport().update(width, height, true);

		if (this.mChangeStage == null) {
			this.mChangeStage = new ChangeStage(480, 800, mAssetManager);
		}
		this.mChangeStage.getViewport().update(width, height, true);
	}

	/**
	 * Called by pieces through CompleteListener; runs the pass check.
	 */
	@Override
	public void canCheck() {
		check();
	}

	/** 检查是否过关 */
	private void check() {
		TianTool.Log(getClass(), "check()开始检查！");

		// 检查是否可以过关
		boolean isPass = true;
		// The level passes only if every square reports correct; an empty square list counts as
		// passed.
		for (SquareActor mActor : mSquares) {
			if (!mActor.isCorrect()) {
				isPass = false;
				break;
			}
		}

		if (isPass) {
			TianTool.Log(getClass(), "check() 经检查游戏合格！");

			// Keeps the pass steps from running twice while the result dialog is up, since
			// canCheck can be called again before clearData resets mDialog.
			if (mDialog == null) {

				// Blocks the back dialog and touches and stops the clock. It then records the
				// completion and the whole-second time before building the dialog, so the stored
				// scores the dialog reads already include this run.
				canShowBackDialog = false;
				MainGame.canTouch = false;
				mPauseTime = true;

				// 弹出curl
				this.mBackStage.onPass();

				// 完成关卡
				this.mHandler.finishLevel(currLevel + "");
				// 设置当前为完成状态
				DataManager.getInstance().setComplete(currLevel);
				DataManager.getInstance().saveLeveData(currLevel,
						(int) mTimeNumber);
				makeDialog();
			}

		} else {
			TianTool.Log(getClass(), "check() 经检查游戏不合格！");
		}

	}

	private void makeDialog() {
		ArrayList<TextureAtlas> mArrayList = new ArrayList<TextureAtlas>();
		mArrayList.add(this.mAtlas);
		// 上述都是固定写法
		CocoStudioUIEditor mEditor = new CocoStudioUIEditor(
				Gdx.files.internal("test/dialog.ExportJson"), mArrayList);
		// 直接获取根节点
		mDialog = mEditor.createGroup();
		mDialog.toFront();
		mStage.addActor(mDialog);

		TianTool.Log(getClass(), "id = " + mDialog.getZIndex());

		// 找到p_dialog
		Group mGroup = (Group) mEditor.findActor("p_dialog");
		// The panel is hidden at once, waits 1.5 seconds, then fades in over half a second.
		mGroup.setVisible(true);

		// 设置动画过程
		mGroup.addAction(Actions.sequence(Actions.fadeOut(0), Actions
				.delay(1.5f), Actions.fadeIn(.5f)));

		// 考虑在这里写逻辑
		Image mMenu = (Image) mEditor.findActor("iv_menu");
		Image mReplay = (Image) mEditor.findActor("iv_retry");
		Image mNext = (Image) mEditor.findActor("iv_next");

		// The next button pulses forever: it shrinks by 0.1 over half a second and grows back.
		mNext.addAction(Actions.forever(Actions.sequence(
				Actions.scaleBy(-0.1f, -0.1f, .5f),
				Actions.scaleBy(0.1f, 0.1f, .5f))));

		// Both labels start with the clock text; score1 is then overwritten below in either
		// branch.
		Label currentScore = (Label) mEditor.findActor("currentscore");
		currentScore.setText(this.mTime.getText());

		Label score1 = (Label) mEditor.findActor("score1");
		score1.setText(this.mTime.getText());

		Label score2 = (Label) mEditor.findActor("score2");
		Label score3 = (Label) mEditor.findActor("score3");

		Array<Integer> mData = DataManager.getInstance().getLevelData(
				currLevel);

		// The three stored times use Integer.MAX_VALUE for an empty slot, which shows as blank. A
		// slot equal to this run's whole seconds bobs up and down 6 units every 0.4 seconds; a
		// 95-second run that matches slot 1 makes score2 bounce.
		if (mData.get(0) != Integer.MAX_VALUE) {
			score1.setText(TianTool.getTimeFormat(mData.get(0)));

			if ((int) mTimeNumber == mData.get(0)) {
				score1.addAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, 6.0f, .2f),
						Actions.moveBy(0, -6.0f, .2f))));

			}
		} else {
			score1.setText("");
		}

		if (mData.get(1) != Integer.MAX_VALUE) {
			score2.setText(TianTool.getTimeFormat(mData.get(1)));

			if ((int) mTimeNumber == mData.get(1)) {
				score2.addAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, 6.0f, .2f),
						Actions.moveBy(0, -6.0f, .2f))));

			}
		} else {
			score2.setText("");
		}

		if (mData.get(2) != Integer.MAX_VALUE) {
			score3.setText(TianTool.getTimeFormat(mData.get(2)));

			if ((int) mTimeNumber == mData.get(2)) {
				score3.addAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, 6.0f, .2f),
						Actions.moveBy(0, -6.0f, .2f))));

			}
		} else {
			score3.setText("");
		}

		mReplay.addListener(new InputListener() {
			// touchDown must return true, or scene2d does not deliver the matching touchUp to this
			// listener.
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				mReplay.addAction(TianTool.getClick());

				return true;
			};

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				RePlayLevel();
				clearCompleteDialogData();
				super.touchUp(event, x, y, pointer, button);
			};
		});
		mNext.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			};

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				GoNextLevel();
				clearCompleteDialogData();
				super.touchUp(event, x, y, pointer, button);
			};
		});
		mMenu.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				mMenu.addAction(TianTool.getClick());

				return true;
			};

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				GoMenu();
				clearCompleteDialogData();
				super.touchUp(event, x, y, pointer, button);
			};
		});

		// 四关显示一次插屏广告
		if (currLevel % 4 == 0) {
			// Interstitial ad on every fourth level: 4, 8, 12 and so on.
			MainGame.inStance.mHandler.showChaAd(true);
		}
	}

	/**
	 * Runs after each result-dialog button: restarts the clock from 00:00 and lets touches and the
	 * back dialog work again.
	 */
	private void clearCompleteDialogData() {
		// 重设一次时间
		this.initTime("00:00");
		this.canShowBackDialog = true;
		MainGame.canTouch = true;
	}

	private void GoNextLevel() {
		// currLevel counts from 1, so this advances only while a higher level exists. With 40
		// levels, 39 becomes 40, but 40 stays unchanged and no state change is requested.
		if (this.currLevel <= mLevels.length - 1) {
			currLevel++;
			// The squares are cleared and clearData runs after the increment, so the new piece
			// array takes the next level's size.
			mSquares.clear();
			clearData();
			mNextState = GAME_STATE.STARTING;
		}
	}

	private void RePlayLevel() {
		clearData();
		mNextState = GAME_STATE.STARTING;
	}

	/**
	 * Goes to the level select, which the CHANGE branch rebuilds on the next frame.
	 */
	private void GoMenu() {
		TianTool.Log(getClass(), "GoMenu");
		clearData();
		mNextState = GAME_STATE.CHANGE;
	}

	private void GoMainMenu() {
		TianTool.Log(getClass(), "GoMenu");
		clearData();
		// Back from the pause dialog skips cleanDialog, which gives touches back.
		MainGame.canTouch = true;
		mNextState = GAME_STATE.MAINMENU;
	}

	/** 把放在上面的pice清楚 */
	private void clearData() {
		// A new all-null array sized for currLevel makes the next RUNNING frame build every piece
		// again and place hints. It needs currLevel of at least 1.
		this.mDragTemp = new DrogActor[mLevels[currLevel - 1].getRows()][mLevels[currLevel - 1]
				.getCols()];

		mDialog = null;
	}

	/**
	 * Releases the play stage, every asset loaded through mAssetManager, and the framebuffer.
	 */
	@Override
	public void dispose() {
		TianTool.Log(getClass(), "dispose");

		if (this.mStage != null) {
			this.mStage.dispose();
		}

		if (mAssetManager != null) {
			mAssetManager.dispose();
		}

		if (mFrameBuffer != null) {
			mFrameBuffer.dispose();
		}
	}

	public int getCurrLevel() {
		return currLevel;
	}

	public void setCurrLevel(int currLevel) {
		this.currLevel = currLevel;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		TianTool.Log(getClass(), keycode);

		// Only the back key is handled, on release. Every path returns false, so the key still
		// passes on to the stage.
		if (keycode == Keys.BACK) {

			TianTool.Log(getClass(), "back键被按下");

			switch (mState) {
			case MAINMENU:
				break;
			case STARTING:
				break;
			case LOADING:
				break;
			case RUNNING:

				// The first press shows the pause dialog, disables touches and moves to PASS. The
				// next press, handled in PASS, goes to the main menu.
				if (canShowBackDialog) {

					if (!showBackDialog) {

						// 表示已经不能点击了
						showBackDialog = true;
						MainGame.canTouch = false;

						// 构造dialog
						buildBackDialog();

						// 直接改为pass
						// 表示已经过关了，不让他可以过关了
						mNextState = GAME_STATE.PASS;

					} else {
						GoMainMenu();
					}

				}
				break;
			case PASS:

				GoMainMenu();

				break;

			default:
				break;
			}
		}
		return false;
	}

	/** 构造按返回键弹出的对话框 **/
	private void buildBackDialog() {
		// Builds the pause dialog from its CocoStudio export on top of the play stage and wires
		// its four buttons. Only the listeners keep the group, and they pass it to cleanDialog.
		ArrayList<TextureAtlas> mArrayList = new ArrayList<TextureAtlas>();
		mArrayList.add(this.mAtlas);
		// 上述都是固定写法
		CocoStudioUIEditor mEditor = new CocoStudioUIEditor(
				Gdx.files.internal("test/backDialog.ExportJson"), mArrayList);
		// 直接获取根节点
		Group mGroup = mEditor.createGroup();
		mStage.addActor(mGroup);

		// 考虑在这里写逻辑
		// 赋予事件
		Image mMenu = (Image) mEditor.findActor("iv_menu");
		Image mSound = (Image) mEditor.findActor("iv_sound");
		Image mReplay = (Image) mEditor.findActor("iv_replay");
		Image mPlay = (Image) mEditor.findActor("iv_play");

		// The sound icon starts out matching the stored setting.
		TextureRegionDrawable mMusicOn = new TextureRegionDrawable(
				this.mAtlas.findRegion("sound_on"));
		TextureRegionDrawable mMusicOff = new TextureRegionDrawable(
				this.mAtlas.findRegion("sound_off"));

		// 设置当前
		if (DataManager.getInstance().getSound()) {
			// 打开的
			mSound.setDrawable(mMusicOn);
		} else {
			mSound.setDrawable(mMusicOff);
		}

		// The play button pulses forever, shrinking by 0.2 and growing back every second.
		mPlay.addAction(Actions.forever(Actions.sequence(
				Actions.scaleBy(-0.2f, -0.2f, .5f),
				Actions.scaleBy(0.2f, 0.2f, .5f))));

		mMenu.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				mMenu.addAction(TianTool.getClick());

				return true;
			};

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Removes the dialog and restores touches before leaving for the level select.
				cleanDialog(mGroup);
				GoMenu();
				super.touchUp(event, x, y, pointer, button);
			};
		});
		mSound.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				mSound.addAction(TianTool.getClick());

				return true;
			};

			// The icon is chosen from the setting as read before setSound is called: sound on
			// shows the off icon.
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// 设置当前
				if (DataManager.getInstance().getSound()) {
					// 打开的
					mSound.setDrawable(mMusicOff);
				} else {
					mSound.setDrawable(mMusicOn);
				}

				DataManager.getInstance().setSound();
				super.touchUp(event, x, y, pointer, button);
			};
		});
		mReplay.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				mReplay.addAction(TianTool.getClick());

				return true;
			};

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				cleanDialog(mGroup);
				RePlayLevel();

				super.touchUp(event, x, y, pointer, button);
			};
		});
		mPlay.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				mPlay.addAction(TianTool.getClick());

				return true;
			};

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Removes the dialog and lets the clock go on before returning to RUNNING.
				cleanDialog(mGroup);
				// 恢复游戏的状态

				mNextState = GAME_STATE.RUNNING;
				super.touchUp(event, x, y, pointer, button);
			};
		});
	}

	/**
	 * Removes the given dialog, clears the pause flag and rebuilds the clock label without losing
	 * time. initTime zeroes mTimeNumber, so the value is saved and put back. Paused at 83.4
	 * seconds, the label starts at the formatted 83 and the counter returns to 83.4;
	 * mTimeNumberPre stays 0, so the next updateTime rewrites the text.
	 */
	private void cleanDialog(Actor mDialog) {
		mStage.getRoot().removeActor(mDialog);

		this.showBackDialog = false;
		// 恢复时间: the new clock goes on from the time shown when the game was paused
		float mTimeNumber = this.mTimeNumber;
		initTime(TianTool.getTimeFormat((int) mTimeNumber));
		this.mTimeNumber = mTimeNumber;
		MainGame.canTouch = true;
	}

	/**
	 * Typed keys, raw touches and mouse events are left unhandled here, so the multiplexer passes
	 * them on to the stage.
	 */
	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
