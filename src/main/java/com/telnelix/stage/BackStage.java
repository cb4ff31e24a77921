/*
 * Runs a Box2D world with zero gravity behind the scene2d actors. init builds four static walls
 * around a 12.5 by 12.5 unit area, a scaled grid layer and one bouncing circle body per ball of
 * the level, and each body carries its BallActor as user data. Every act call copies each body's
 * centre into its actor's bottom-left position and then steps the world, so the camera, which
 * shows exactly that square, draws the balls where physics put them. The stage is also the world's
 * contact listener and plays a sound when a contact ends. init must run before act or onPass,
 * since both walk the body array it creates.
 */
package com.telnelix.stage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.telnelix.actor.BallActor;
import com.telnelix.actor.GridActor;
import com.telnelix.entity.Ball;
import com.telnelix.entity.Level;
import com.telnelix.manager.SoundManager;

/**
 * 初始游戏后台进行物理游戏的舞台
 * 
 * 
 */
public class BackStage extends Stage implements ContactListener {

	// The size of the scene
	private static final float SCENE_HEIGHT = 400;

	private static final float SCENE_WIDTH = 400;

	/**
	 * Side of the square physics area in world units; the camera viewport and the walls use the
	 * same size, so the walls lie on the view's edges.
	 */
	private final float UNIT_WIDTH = 12.5f;

	private final float UNIT_HEIGTH = 12.5f;

	/**
	 * Created in the constructor with zero gravity and disposed in dispose; the ball and wall
	 * bodies live here, not in the actor tree.
	 */
	private World _world;

	/**
	 * Indexed [ball type 0-4][frame 0-1]; filled in the constructor and handed whole to every
	 * BallActor.
	 */
	private TextureRegion[][] _ballRegions;

	private TextureRegion _gridRegion;

	private TextureAtlas _atlas;

	/**
	 * 每个球的Body
	 */
	Body[] mBallBodys;

	/**
	 * 初始化舞台包括物理世界
	 */
	public BackStage() {
		_world = new World(new Vector2(0, 0), false);
		getCamera().viewportWidth = UNIT_WIDTH;
		getCamera().viewportHeight = UNIT_HEIGTH;
		// Centring the camera on (6.25, 6.25) with a 12.5 unit viewport makes world coordinates 0
		// to 12.5 on both axes fill the view.
		getCamera().position.set(UNIT_WIDTH / 2, UNIT_HEIGTH / 2, 0);

		_atlas = new TextureAtlas("test/main.atlas");

		// ball
		_ballRegions = new TextureRegion[5][2];
		// Each ball region is cut into 95 by 95 pixel tiles, and only the first two tiles of its
		// top row are kept.
		TextureRegion[][] aBall = _atlas.findRegion("a_ball").split(95, 95);
		_ballRegions[0][0] = aBall[0][0];
		_ballRegions[0][1] = aBall[0][1];
		TextureRegion[][] bBall = _atlas.findRegion("b_ball").split(95, 95);
		_ballRegions[1][0] = bBall[0][0];
		_ballRegions[1][1] = bBall[0][1];
		TextureRegion[][] cBall = _atlas.findRegion("c_ball").split(95, 95);
		_ballRegions[2][0] = cBall[0][0];
		_ballRegions[2][1] = cBall[0][1];
		TextureRegion[][] dBall = _atlas.findRegion("d_ball").split(95, 95);
		_ballRegions[3][0] = dBall[0][0];
		_ballRegions[3][1] = dBall[0][1];
		TextureRegion[][] eBall = _atlas.findRegion("e_ball").split(95, 95);
		_ballRegions[4][0] = eBall[0][0];
		_ballRegions[4][1] = eBall[0][1];

		// grid
		_gridRegion = _atlas.findRegion("square");
	}

	/**
	 * 创建一条线
	 * 
	 * @param mEdgeShape
	 * @param mBodyDef
	 *            static
	 * @param x1
	 *            first.x
	 * @param y1
	 *            first.y
	 * @param x2
	 *            second.x
	 * @param y2
	 *            second.y
	 */
	private void createBoundary(EdgeShape mEdgeShape, BodyDef mBodyDef,
			float x1, float y1, float x2, float y2) {
		mEdgeShape.set(x1, y1, x2, y2);
		Body mBody = _world.createBody(mBodyDef);
		// Restitution 1 with zero friction makes a ball leave a wall with the same speed it hit it
		// with.
		Fixture mFixture = mBody.createFixture(mEdgeShape, 1);
		mFixture.setRestitution(1);
		mFixture.setFriction(0);
	}

	/**
	 * 创建矩形边框
	 */
	private void createWorldBoundaries() {
		EdgeShape edgeShape = new EdgeShape();
		BodyDef mBoxDef = new BodyDef();
		// Static bodies never move and are not pushed by the balls.
		mBoxDef.type = BodyDef.BodyType.StaticBody;
		// bottom
		createBoundary(edgeShape, mBoxDef, 0, 0, UNIT_WIDTH, 0);
		// left
		createBoundary(edgeShape, mBoxDef, 0, UNIT_HEIGTH, 0, 0);
		// top
		createBoundary(edgeShape, mBoxDef, UNIT_WIDTH, UNIT_HEIGTH, 0,
				UNIT_HEIGTH);
		// right
		createBoundary(edgeShape, mBoxDef, UNIT_WIDTH, 0, UNIT_WIDTH,
				UNIT_HEIGTH);
		// Box2D copies the shape into each fixture, so one template serves all four walls and can
		// be disposed once they exist.
		edgeShape.dispose();
	}

	/**
	 * 重置世界（无重力）
	 * 
	 * @param world
	 */
	private void resetWorld(World world) {
		world.setGravity(new Vector2(0, 0));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		updatePhysics(delta);
	}

	/**
	 * 更新小球的,PS: 完全根据物理位置
	 * 
	 * @param delta
	 */
	private void updatePhysics(float delta) {
		for (int i = 0; i < mBallBodys.length; i++) {
			BallActor mBallActor = (BallActor) mBallBodys[i].getUserData();
			// Box2D positions are body centres while actor positions are bottom-left corners, so
			// half the actor size is subtracted; a body at (5, 5) with a 2 by 2 actor puts the
			// actor at (4, 4).
			mBallActor.setPosition(
					mBallBodys[i].getPosition().x - mBallActor.getWidth() / 2,
					mBallBodys[i].getPosition().y - mBallActor.getHeight() / 2);
		}
		// Actors are moved before the step, so what is drawn is the position from the previous
		// step; each step runs 8 velocity and 3 position iterations.
		_world.step(delta, 8, 3);
	}

	@Override
	public void draw() {
		getCamera().update();
		super.draw();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The world and the atlas were both created by this stage, so it releases them here.
		_world.dispose();
		_atlas.dispose();
	}

	/**
	 * 初始化游戏
	 */
	public void init(Level level) {
		resetWorld(_world);
		createWorldBoundaries();
		GridActor mGridActor = new GridActor(level.getRows(), level.getCols(),
				_gridRegion);
		mGridActor.setWidth(SCENE_WIDTH);
		mGridActor.setHeight(SCENE_HEIGHT);
		// The grid is laid out in the scene's 400 x 400 pixels; its layer scales it to the 12.5 x
		// 12.5 units the camera shows.
		Group mGridLayer = new Group();
		mGridLayer.setScale(UNIT_WIDTH / SCENE_WIDTH, UNIT_HEIGTH / SCENE_HEIGHT);
		mGridLayer.addActor(mGridActor);
		addActor(mGridLayer);
		mBallBodys = new Body[level.getBall().length];
		for (int i = 0; i < level.getBall().length; i++) {
			CircleShape mCircleShape = new CircleShape();
			// Radius 1 matches the 2 by 2 unit actor size set below.
			mCircleShape.setRadius(1f);
			BodyDef mBodyDef = new BodyDef();
			// Set our body's starting position in the world
			mBodyDef.type = BodyDef.BodyType.DynamicBody;
			// MathUtils.random() is in [0, 1), so start x and y fall in [2.5, 11.5), a radius away
			// from the top and right walls.
			mBodyDef.position.x = 2.5f + 9f * MathUtils.random();
			mBodyDef.position.y = 2.5f + 9f * MathUtils.random();
			// Every ball starts at (6, 8), a speed of 10 units per second; with no gravity,
			// friction or damping and elastic walls it keeps that speed.
			mBodyDef.linearVelocity.set(6, 8);
			// Create our body in the world using our body definition
			mBallBodys[i] = _world.createBody(mBodyDef);
			// 设置不碰撞
			Filter filter = new Filter();
			// Fixtures sharing a negative group index never collide with each other, so balls pass
			// through one another but still bounce off the walls, which keep the default group 0.
			filter.groupIndex = -1;
			// Density 0; the shape can be disposed right after because the fixture holds its own
			// copy.
			Fixture mFixture = mBallBodys[i].createFixture(mCircleShape, 0.0f);
			mCircleShape.dispose();
			mFixture.setFriction(0);
			mFixture.setRestitution(1);
			mFixture.setFilterData(filter);
			Ball mBall = level.getBall()[i];
			BallActor mBallActor = new BallActor(mBall, _ballRegions);
			mBallActor.setWidth(2f);
			mBallActor.setHeight(2f);
			// This link is how updatePhysics and onPass reach the actor from the body.
			mBallBodys[i].setUserData(mBallActor);
			addActor(mBallActor);
		}
		// Collision Listener
		_world.setContactListener(this);
	}

	@Override
	public void beginContact(Contact contact) {

	}

	@Override
	public void endContact(Contact contact) {
		// Walls cannot touch each other and balls are filtered apart, so this fires only when a
		// ball separates from a wall.
		SoundManager.playDrop();
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {

	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {

	}

	/**
	 * 关卡通过，设置小球状态
	 */
	public void onPass() {
		// Needs init to have filled mBallBodys; marks every ball actor happy.
		for (int i = 0; i < mBallBodys.length; i++) {
			((BallActor) mBallBodys[i].getUserData()).setHappy(true);
		}
	}
}
