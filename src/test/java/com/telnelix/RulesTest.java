/*
 * Checks the rules under the game's jobs piece by piece: DataManager's saved times, progress and
 * sound flag, the time format, LevelItem's digit images, the JSON wrappers, which levels the level
 * select opens, TA_ScrollView's paging and the win check. Objects are either built directly on the
 * test thread or, where they need GL or the game's assets, inside gl on the render thread; the
 * game from TestGame supplies the loaded atlas and the level-1 board.
 */
package com.telnelix;

import static com.telnelix.JobsTest.*;
import static com.telnelix.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.telnelix.actor.DrogActor;
import com.telnelix.entity.LevelItem;
import com.telnelix.libjson.JSONArray;
import com.telnelix.libjson.JSONException;
import com.telnelix.main.MainGame;
import com.telnelix.manager.DataManager;
import com.telnelix.stage.ChangeStage;
import com.telnelix.utils.TianTool;
import com.telnelix.view.TA_ScrollView;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	static TextureAtlas atlas() {
		// Read from MainGame's static asset manager, which the started game has already loaded.
		return MainGame.mAssetManager.get("test/main.atlas", TextureAtlas.class);
	}

	static TextureRegion region(Actor image) {
		// Assumes the actor is an Image whose drawable is a TextureRegionDrawable; anything else
		// fails the cast.
		return ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion();
	}

	@Test
	public void dataManagerKeepsTheBestTimesRaisesProgressAndFlipsSound() throws Exception {
		DataManager data = DataManager.getInstance();
		// Saving 55, 40, 70 and 50 keeps the three lowest in ascending order, 40, 50, 55; 70 is
		// dropped when 50 arrives.
		for (int time : new int[] {55, 40, 70, 50}) {
			data.saveLeveData(30, time);
		}
		assertEquals(new Array<Integer>(new Integer[] {40, 50, 55}), data.getLevelData(30));

		// Progress is cleared first so that a higher value left by another test cannot hide the
		// rule: 5 then 3 stays 5, since progress only rises.
		data.clear();
		data.setComplete(5);
		data.setComplete(3);
		assertEquals(5, data.getComplete());

		boolean sound = data.getSound();
		// Two flips restore the flag, so the shared store ends as it began.
		data.setSound();
		assertEquals(!sound, data.getSound());
		data.setSound();
		assertEquals(sound, data.getSound());
	}

	@Test
	public void timeFormatPadsMinutesAndSeconds() {
		assertEquals("00:00", TianTool.getTimeFormat(0));
		// 125 seconds is 2 minutes 5 seconds, each padded to two digits; 6000 seconds is 100
		// minutes, so minutes are not capped at two digits.
		assertEquals("02:05", TianTool.getTimeFormat(125));
		assertEquals("100:00", TianTool.getTimeFormat(6000));
	}

	@Test
	public void levelItemShowsOneOrTwoDigits() throws Exception {
		gl(() -> {
			LevelItem seven = new LevelItem(atlas());
			seven.setNum(7);
			// Child 0 is not a digit; one digit adds one image at index 1, and two digits add tens
			// then ones at 1 and 2, the ones placed against the tens' right edge.
			assertEquals(2, seven.getChildren().size);
			assertSame(atlas().findRegion("Number7"), region(seven.getChildren().get(1)));

			LevelItem twelve = new LevelItem(atlas());
			twelve.setNum(12);
			Actor tens = twelve.getChildren().get(1), ones = twelve.getChildren().get(2);
			assertSame(atlas().findRegion("Number1"), region(tens));
			assertSame(atlas().findRegion("Number2"), region(ones));
			assertEquals(tens.getRight(), ones.getX(), 0);
		});
	}

	@Test
	public void jsonThatIsNotJsonOrLacksAKeyThrows() throws Exception {
		assertEquals(2, new JSONArray("[{\"rows\":2},{}]").getJSONObject(0).getInt("rows"));
		try {
			// Text that is not a JSON array fails either in the parse or in the array check; both
			// give JSONException.
			new JSONArray("rows: 2");
			fail();
		} catch (JSONException e) {
			assertNotNull(e.getMessage());
		}
		try {
			new JSONArray("[{}]").getJSONObject(0).getJSONArray("balls");
			fail();
		} catch (JSONException e) {
			// The message names the missing key.
			assertTrue(e.getMessage().contains("balls"));
		}
	}

	@Test
	public void levelSelectOpensLevelsFromSavedProgress() throws Exception {
		for (int complete : new int[] {0, 5, 48}) {
			DataManager.getInstance().clear();
			DataManager.getInstance().setComplete(complete);
			// Built directly instead of through the game, so each value of saved progress gets a
			// fresh stage; one act(1) runs a second of its actions before the checks.
			ChangeStage stage = gl(() -> new ChangeStage(480, 800, MainGame.mAssetManager));
			TA_ScrollView pages = field(stage, "mScrollView");
			gl(() -> stage.act(1));
			for (int level = 1; level <= 48; level++) {
				LevelItem item = pages.findActor(level + "");
				// Levels open up to progress plus one, and at least level 1: progress 5 opens 1 to
				// 6 and stars 1 to 5, and progress 48 opens and stars all 48.
				boolean open = level <= Math.max(complete + 1, 1);
				boolean starred = level <= complete;
				assertEquals(complete + ": " + level, open, item.getColor().a == 1);
				assertEquals(complete + ": " + level, starred,
						region(item.getChildren().peek()) == atlas().findRegion("star_complete"));
			}
			if (complete == 5) {
				// mNextState is set to CHANGE first, so any other state after the tap shows the
				// tap acted.
				gl(() -> game.mNextState = MainGame.GAME_STATE.CHANGE);
				gl(() -> stage.onHitForScroll(pages.findActor("7")));
				tapAnimation(stage);
				// Level 7 is locked at progress 5, so its tap changes nothing.
				assertEquals(MainGame.GAME_STATE.CHANGE, state());
				gl(() -> stage.onHitForScroll(pages.findActor("6")));
				tapAnimation(stage);
				assertNotEquals("level 6 starts", MainGame.GAME_STATE.CHANGE, state());
				assertEquals(6, game.getCurrLevel());
			}
		}
	}

	/** The tap animation of a level takes three steps before it acts. */
	static void tapAnimation(ChangeStage stage) throws Exception {
		gl(() -> {
			for (int i = 0; i < 3; i++) {
				// Each act(1) moves the animation on by a whole second.
				stage.act(1);
			}
		});
	}

	@Test
	public void scrollViewSnapsToTheNearestPageAndStopsAtTheEnds() {
		// Three pages of 480 by 800 in a 480-wide view; with auto snapping on, a drag from x 400
		// to x 100 (300 units left) ends on page 1 after one act.
		TA_ScrollView view = new TA_ScrollView(480, 800);
		view.setAutoMin(true);
		Group[] pages = new Group[3];
		for (int i = 0; i < 3; i++) {
			pages[i] = new Group();
			pages[i].setSize(480, 800);
			view.addActor(pages[i]);
		}
		view.touchDown(400, 400, 0);
		view.touchDragged(100, 400, 0);
		view.touchUp(100, 400, 0);
		view.act(1);
		assertEquals(1, view.minNum);
		assertEquals(0, pages[1].getX(), 0.01);

		// next and last start a move and return false, or return true when already at the end;
		// each move settles after one act(1), so last needs two steps back from page 2.
		assertFalse(view.next());
		view.act(1);
		assertTrue("already on the last page", view.next());
		assertEquals(2, view.minNum);
		assertEquals(0, pages[2].getX(), 0.01);
		assertFalse(view.last());
		view.act(1);
		assertFalse(view.last());
		view.act(1);
		assertTrue("already on the first page", view.last());
		assertEquals(0, view.minNum);
		assertEquals(0, pages[0].getX(), 0.01);

		// On page 0, a drag to the right pulls past the first page.
		view.touchDown(100, 400, 0);
		view.touchDragged(105, 400, 0);
		view.touchDragged(110, 400, 0);
		assertEquals("a drag past the first page is slowed, never sped up", 10, pages[0].getX(), 0.01);
	}

	@Test
	public void levelPassesOnlyWhenEverySquareHoldsItsOwnPiece() throws Exception {
		startLevel(1);
		Array<DrogActor> loose = new Array<DrogActor>();
		for (DrogActor piece : pieces()) {
			if (!onSquare(piece, squareOf(piece))) {
				loose.add(piece);
			}
		}
		// A piece put on its square and taken off again leaves that square empty.
		DrogActor first = loose.first();
		move(first, centre(squareOf(first)));
		move(first, new Vector2(240, 100));
		for (DrogActor piece : loose) {
			if (piece != first) {
				move(piece, centre(squareOf(piece)));
			}
		}
		// mDialog stays null until every square holds its own piece.
		assertNull(field(game, "mDialog"));
		move(first, centre(squareOf(first)));
		assertNotNull(field(game, "mDialog"));
	}
}
