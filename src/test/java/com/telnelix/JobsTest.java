/*
 * Drives the running game through its screens from the test thread, using TestGame's one shared
 * instance. Each test sets mNextState or starts a level and waits some frames. It then sends taps,
 * drags and Back presses and checks the state, actors found by name or by reflected field, and the
 * calls logged on the handler. All tests share one game and one preferences store, so each test
 * opens the screen it needs first, and progress saved in one test can show in another.
 */
package com.telnelix;

import static com.telnelix.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telnelix.actor.BallActor;
import com.telnelix.actor.DrogActor;
import com.telnelix.actor.SquareActor;
import com.telnelix.main.MainGame;
import com.telnelix.main.MainGame.GAME_STATE;
import com.telnelix.manager.DataManager;
import com.telnelix.stage.BackStage;
import com.telnelix.stage.ChangeStage;
import com.telnelix.stage.MenuStage;
import com.telnelix.utils.TianTool;
import com.telnelix.view.TA_ScrollView;

import org.junit.BeforeClass;
import org.junit.Test;

/** One test for each job of the game, run through the game as the desktop launcher starts it. */
public class JobsTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	/**
	 * Reads MainGame's private mStage by reflection on the test thread, not inside gl.
	 */
	static Stage stage() throws Exception {
		return field(game, "mStage");
	}

	/**
	 * Copies the children of pieceLayer into a typed list, so a later toFront that reorders the
	 * layer cannot disturb a loop over the result; a child that is not a DrogActor fails the cast.
	 */
	static Array<DrogActor> pieces() throws Exception {
		Group layer = field(game, "pieceLayer");
		Array<DrogActor> pieces = new Array<DrogActor>();
		for (Actor actor : layer.getChildren()) {
			pieces.add((DrogActor) actor);
		}
		return pieces;
	}

	/**
	 * A piece's home is the square with the same row and column numbers; no match fails the test.
	 */
	static SquareActor squareOf(DrogActor piece) {
		for (SquareActor square : game.mSquares) {
			if (square.getmRows() == piece.getRows() && square.getmColumns() == piece.getColumns()) {
				return square;
			}
		}
		throw new AssertionError("no square for the piece");
	}

	/**
	 * Exact float equality: a piece counts as placed only when its position was set to the
	 * square's, not merely near it.
	 */
	static boolean onSquare(DrogActor piece, SquareActor square) throws Exception {
		return gl(() -> piece.getX() == square.getX() && piece.getY() == square.getY());
	}

	/** Drags a piece by its centre to the point, as a finger would. */
	static void move(DrogActor piece, Vector2 to) throws Exception {
		// Brought to the front first so that the stage's hit test at the centre picks this piece,
		// not another one lying over it.
		gl(() -> piece.toFront());
		drag(stage(), centre(piece), to);
	}

	@Test
	public void startOpensTheMainMenu() throws Exception {
		// Set on the render thread; the two frames give the game a frame to act on it before the
		// checks.
		gl(() -> game.mNextState = GAME_STATE.MAINMENU);
		frames(2);
		assertEquals(480, Gdx.graphics.getWidth());
		assertEquals(800, Gdx.graphics.getHeight());
		MenuStage menu = (MenuStage) input();
		Actor logo = menu.getRoot().findActor("iv_logo");
		Actor play = menu.getRoot().findActor("iv_play");
		seconds(1.2f);
		// After 1.2 seconds the logo's drop has ended at y 520, and the play button carries
		// exactly one action.
		assertEquals("the logo has dropped to its place", 520, logo.getY(), 0.01);
		assertEquals("the play button pulses", 1, play.getActions().size);
	}

	@Test
	public void mainMenuPlayOpensLevelSelectAndBackLeaves() throws Exception {
		gl(() -> game.mNextState = GAME_STATE.MAINMENU);
		frames(2);
		MenuStage menu = (MenuStage) input();
		tap(menu, menu.getRoot().findActor("iv_play"));
		assertEquals(GAME_STATE.CHANGE, state());
		// calls is cleared only after the menu is back, so the check below sees only what this
		// Back caused.
		gl(() -> game.mNextState = GAME_STATE.MAINMENU);
		frames(2);
		calls.clear();
		back();
		// Back on the main menu calls outgame; the TestGame proxy records it without ending the
		// application.
		assertTrue(calls.contains("outgame"));
	}

	@Test
	public void levelSelectOpensOnlyOpenLevelsAndTurnsPages() throws Exception {
		gl(() -> game.mNextState = GAME_STATE.CHANGE);
		frames(2);
		ChangeStage levels = (ChangeStage) input();
		TA_ScrollView pages = field(levels, "mScrollView");
		Image[] dots = field(levels, "mSelectState");
		Image background = field(levels, "mBg");

		// No test completes level 15: level 16 is locked.
		tap(levels, (Actor) pages.findActor("16"));
		assertEquals(GAME_STATE.CHANGE, state());

		// A 250-unit drag to the left turns to page 1, which lights the second dot and changes the
		// background; the drag to the right returns to page 0.
		drag(levels, new Vector2(400, 400), new Vector2(150, 400));
		assertEquals(1, pages.minNum);
		assertSame(field(levels, "mDrawableOn"), dots[1].getDrawable());
		assertSame(field(levels, "mBg_afternoon"), background.getDrawable());
		drag(levels, new Vector2(100, 400), new Vector2(400, 400));
		assertEquals(0, pages.minNum);
		assertSame(field(levels, "mBg_morning"), background.getDrawable());

		calls.clear();
		tap(levels, (Actor) field(levels, "mFeedBack"));
		assertTrue(calls.contains("startFeedBack"));

		// Equal managed-status strings before leaving and after rebuilding show that the rebuild
		// disposed as many textures as it loaded.
		String textures = gl(() -> Texture.getManagedStatus());
		back();
		assertEquals(GAME_STATE.MAINMENU, state());
		gl(() -> game.mNextState = GAME_STATE.CHANGE);
		frames(2);
		assertEquals("the level select built again frees the last one's pictures", textures,
				gl(() -> Texture.getManagedStatus()));
		// levels and pages still name the stage fetched before Back; tap uses them only to work
		// out screen coordinates, and the touch goes to the current input processor. The three
		// frames cover the tap animation.
		tap(levels, (Actor) pages.findActor("1"));
		frames(3);
		assertEquals(GAME_STATE.RUNNING, state());
		assertEquals(1, game.getCurrLevel());
	}

	@Test
	public void playingALevelShowsBoardPiecesBallsAndClock() throws Exception {
		startLevel(1);
		assertEquals(GAME_STATE.RUNNING, state());
		// Level 1 has a 2 by 2 board: four squares and four pieces, one of them placed at the
		// start by the level's hint.
		assertEquals(4, game.mSquares.size());
		Array<DrogActor> pieces = pieces();
		assertEquals(4, pieces.size);
		int placed = 0;
		for (DrogActor piece : pieces) {
			placed += onSquare(piece, squareOf(piece)) ? 1 : 0;
		}
		assertEquals("the level's one hint piece sits on its square", 1, placed);

		BackStage back = field(game, "mBackStage");
		// The last actor of the back stage is a ball and the first is the grid; a ball that moved
		// in 1.2 seconds shows the balls are animated.
		BallActor ball = (BallActor) back.getActors().peek();
		float x = gl(() -> ball.getX());
		seconds(1.2f);
		assertNotEquals("the ball moves", x, gl(() -> ball.getX()), 0.001);
		Label time = field(game, "mTime");
		assertNotEquals("00:00", gl(() -> time.getText().toString()));
		Actor grid = back.getActors().first();
		Vector2 corner = gl(() -> ((Group) grid).getChildren().first().localToStageCoordinates(
				new Vector2(400, 400)));
		assertEquals("the grid covers the 12.5 units the balls move in", 12.5f, corner.x, 0.01);

		// Starting the level again frees what the last start took.
		String textures = gl(() -> Texture.getManagedStatus());
		String buffers = gl(() -> GLFrameBuffer.getManagedStatus());
		startLevel(1);
		assertEquals(textures, gl(() -> Texture.getManagedStatus()));
		assertEquals(buffers, gl(() -> GLFrameBuffer.getManagedStatus()));
	}

	@Test
	public void aPieceSnapsOntoAFreeSquareOnly() throws Exception {
		startLevel(1);
		Array<DrogActor> free = new Array<DrogActor>();
		for (DrogActor piece : pieces()) {
			// An x of -1 marks a piece that sits on no square; with one hint piece this leaves
			// three free pieces, so indexes 0 to 2 below exist.
			if (piece.currRowColimns.x == -1) {
				free.add(piece);
			}
		}
		SquareActor target = null, hinted = null;
		for (SquareActor square : game.mSquares) {
			// hasActor marks occupied squares; with one hint, hinted ends as the occupied square
			// and target as the last free one in the list.
			if (MainGame.hasActor[square.getmRows()][square.getmColumns()]) {
				hinted = square;
			} else {
				target = square;
			}
		}
		Vector2 centre = centre(target);
		move(free.get(0), centre);
		assertTrue(onSquare(free.get(0), target));
		assertTrue(MainGame.hasActor[target.getmRows()][target.getmColumns()]);

		// Taken off onto an occupied square, it stays where it was dropped.
		move(free.get(0), centre(hinted).add(20, 20));
		// The piece's centre lands 20 right of the square's centre, so its x equals the square's x
		// plus 20 only if both have the same width; the tolerance of 1 covers the rounding of
		// screen coordinates to ints.
		assertEquals(hinted.getX() + 20, free.get(0).getX(), 1);
		// Moving free piece 0 off target emptied that square, so piece 1 can now snap onto it.
		move(free.get(1), centre);
		assertTrue(onSquare(free.get(1), target));
		move(free.get(0), new Vector2(240, 100));
		// free piece 0 was first moved well away, so only piece 1, which now holds target, stands
		// in the way of piece 2.
		move(free.get(2), centre.cpy().add(20, 20));
		assertEquals("an occupied square refuses a piece", target.getX() + 20, free.get(2).getX(), 1);
		assertSame(free.get(1), target.getmDrogActor());
	}

	static void finish() throws Exception {
		// Pieces already home are skipped, so the hint pieces stay put and each move goes to an
		// empty square.
		for (DrogActor piece : pieces()) {
			if (!onSquare(piece, squareOf(piece))) {
				move(piece, centre(squareOf(piece)));
			}
		}
	}

	@Test
	public void finishingALevelSavesItAndOffersTheNextOne() throws Exception {
		// Level 4 is chosen because the test expects an interstitial ad request on every fourth
		// level.
		startLevel(4);
		calls.clear();
		finish();
		Stage stage = stage();
		assertTrue(stage.getRoot().findActor("p_dialog").isVisible());
		assertTrue(calls.contains("finishLevel 4"));
		assertTrue("every 4th level asks for an interstitial ad", calls.contains("showChaAd true"));
		// At least 4 rather than exactly 4, since other tests share the saved progress.
		assertTrue(DataManager.getInstance().getComplete() >= 4);
		// Entry 0 is the best time, because the saved times are kept lowest first, as RulesTest
		// checks.
		int best = DataManager.getInstance().getLevelData(4).get(0);
		assertEquals(TianTool.getTimeFormat(best),
				((Label) stage.getRoot().findActor("currentscore")).getText().toString());
		BackStage back = field(game, "mBackStage");
		for (Actor ball : back.getActors()) {
			if (ball instanceof BallActor) {
				assertTrue("balls turn happy", field(ball, "happy"));
			}
		}

		// The level select it leads to shows the progress just saved.
		tap(stage, stage.getRoot().findActor("iv_menu"));
		assertEquals(GAME_STATE.CHANGE, state());
		ChangeStage levels = (ChangeStage) input();
		// Level 5 is open because finishing level 4 raised progress to at least 4, and levels open
		// up to progress plus one.
		tap(levels, (Actor) ((TA_ScrollView) field(levels, "mScrollView")).findActor("5"));
		frames(3);
		assertEquals(5, game.getCurrLevel());
		assertEquals(GAME_STATE.RUNNING, state());

		finish();
		tap(stage, stage.getRoot().findActor("iv_next"));
		frames(3);
		assertEquals(6, game.getCurrLevel());
		assertEquals(GAME_STATE.RUNNING, state());
		// canTouch true shows the next level takes drags again after the win dialog.
		assertTrue(MainGame.canTouch);
	}

	@Test
	public void backPausesTheLevel() throws Exception {
		startLevel(1);
		// 1.2 seconds lets the clock pass one second before the pause, so the later check on
		// mTimeNumber is meaningful.
		seconds(1.2f);
		back();
		assertEquals(GAME_STATE.PASS, state());
		Stage stage = stage();
		boolean sound = DataManager.getInstance().getSound();
		tap(stage, stage.getRoot().findActor("iv_sound"));
		// The sound button flips the saved flag at once, not only the picture.
		assertEquals(!sound, DataManager.getInstance().getSound());

		tap(stage, stage.getRoot().findActor("iv_play"));
		assertEquals(GAME_STATE.RUNNING, state());
		int clocks = 0;
		for (Actor actor : stage.getActors()) {
			clocks += actor instanceof Label ? 1 : 0;
		}
		assertEquals("the restarted clock replaces the old one", 1, clocks);
		// The clock state is the private float mTimeNumber, read by reflection.
		assertTrue("and goes on from the paused time", (float) field(game, "mTimeNumber") >= 1);

		back();
		tap(stage, stage.getRoot().findActor("iv_menu"));
		assertEquals(GAME_STATE.CHANGE, state());
		// A larger level chosen there gets pieces of its own size.
		startLevel(9);
		assertEquals(GAME_STATE.RUNNING, state());
		assertEquals(6, pieces().size);

		back();
		// The first Back pauses, as above; a Back while paused leads to the main menu.
		back();
		assertEquals(GAME_STATE.MAINMENU, state());
		startLevel(1);
		assertTrue("pieces can be dragged in the next level", MainGame.canTouch);
	}

	@Test
	public void progressTimesAndSoundSurviveARestart() throws Exception {
		DataManager data = DataManager.getInstance();
		boolean sound = data.getSound();
		gl(() -> {
			// Done on the render thread so that the writes and their flushes happen where the game
			// does its own.
			data.setComplete(7);
			data.saveLeveData(7, 42);
			data.setSound();
		});
		// A restart reads the preferences from disk again.
		gl(() -> ((ObjectMap<?, ?>) field(Gdx.app, "preferences")).clear());
		// Built after the cache is cleared, so its Preferences are read back from the flushed
		// files.
		DataManager restarted = gl(() -> new DataManager());
		assertTrue(restarted.getComplete() >= 7);
		assertEquals(42, (int) restarted.getLevelData(7).get(0));
		assertEquals(!sound, restarted.getSound());
	}
}
