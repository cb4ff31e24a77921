/*
 * Launches the game once per JVM on a daemon thread, as DesktopLauncher does, and wraps its
 * handler in a proxy that logs each call into calls. The test thread then posts all work to the
 * render thread with gl and waits for it, so frames, seconds and input all step the game in whole
 * frames. input sends touches in screen coordinates to whatever processor is current, and field
 * reads private state by reflection.
 */
package com.telnelix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.brirator.trackball.DesktopLauncher;
import com.telnelix.main.MainGame;
import com.telnelix.utils.IActivityRequestHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game once for the whole run, as DesktopLauncher starts it, and drives it from the
 * test thread: work runs on the render thread between frames, and input goes to the current
 * input processor in screen coordinates.
 */
public final class TestGame {
	/** Each call the game made on its IActivityRequestHandler, as "name argument". */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * Set once by start and shared by every test class.
	 */
	public static MainGame game;

	public interface Job<T> {
		T run() throws Exception;
	}

	public interface Step {
		void run() throws Exception;
	}

	public static synchronized MainGame start() throws Exception {
		// The lock and the null test let both test classes call start while the game launches only
		// once.
		if (game == null) {
			// Deleting that preferences file before launch makes every run begin with no saved
			// progress.
			new File(System.getProperty("user.home"), ".prefs/xxoo").delete();
			Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]));
			// main stays in the application loop; as a daemon thread it cannot keep the JVM alive
			// after the tests.
			thread.setDaemon(true);
			thread.start();
			while (MainGame.inStance == null) {
				Thread.sleep(20);
			}
			game = MainGame.inStance;
			final IActivityRequestHandler real = game.mHandler;
			// The handler is swapped on the render thread; the log records only the first
			// argument, so showAds(true) becomes "showAds true".
			gl(() -> game.mHandler = (IActivityRequestHandler) Proxy.newProxyInstance(
					TestGame.class.getClassLoader(), new Class[] {IActivityRequestHandler.class},
					(proxy, method, args) -> {
						calls.add(method.getName() + (args == null ? "" : " " + args[0]));
						// outgame would end the application that the whole run shares.
						return method.getName().equals("outgame") ? null : method.invoke(real, args);
					}));
			// Three frames let the game settle on its first screen before any test runs.
			frames(3);
		}
		return game;
	}

	/** Runs the job on the render thread, between two frames, and returns its result. */
	public static <T> T gl(Job<T> job) throws Exception {
		// Exceptions thrown by the job come back wrapped in an ExecutionException, and a render
		// thread that stalls for 20 seconds gives a TimeoutException.
		FutureTask<T> task = new FutureTask<T>(() -> job.run());
		Gdx.app.postRunnable(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	public static void gl(Step job) throws Exception {
		gl(() -> {
			job.run();
			return null;
		});
	}

	public static void frames(int count) throws Exception {
		// Posted runnables run between frames, so each empty job that finishes marks one more
		// frame boundary.
		for (int i = 0; i < count; i++) {
			gl(() -> {
			});
		}
	}

	/** Lets the game run for that many seconds of its own time. */
	public static void seconds(float time) throws Exception {
		// Sleeps in real time, since the game's delta follows the wall clock; the two frames
		// afterwards make sure a frame has seen that time pass.
		Thread.sleep((long) (time * 1000));
		frames(2);
	}

	public static MainGame.GAME_STATE state() throws Exception {
		return gl(() -> game.mNextState);
	}

	public static InputProcessor input() throws Exception {
		return gl(() -> Gdx.input.getInputProcessor());
	}

	/** Starts a level the way the level select does, and waits until it runs. */
	public static void startLevel(int level) throws Exception {
		// Level and state are set in one runnable, so no frame sees one without the other; four
		// frames let the level build.
		gl(() -> {
			game.setCurrLevel(level);
			game.mNextState = MainGame.GAME_STATE.STARTING;
		});
		frames(4);
	}

	/** Presses at from, drags to to and releases there, all in stage coordinates. */
	public static void drag(Stage stage, Vector2 from, Vector2 to) throws Exception {
		gl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			// Copies are passed because stageToScreenCoordinates overwrites the vector it is
			// given.
			Vector2 down = stage.stageToScreenCoordinates(from.cpy());
			Vector2 up = stage.stageToScreenCoordinates(to.cpy());
			input.touchDown((int) down.x, (int) down.y, 0, 0);
			// A drag through the midpoint gives a middle move as well: (100, 400) to (300, 400)
			// passes (200, 400).
			input.touchDragged((int) (down.x + up.x) / 2, (int) (down.y + up.y) / 2, 0);
			input.touchDragged((int) up.x, (int) up.y, 0);
			input.touchUp((int) up.x, (int) up.y, 0, 0);
		});
		// 0.3 seconds lets snaps and tap animations finish.
		seconds(0.3f);
	}

	public static void tap(Stage stage, Actor actor) throws Exception {
		Vector2 at = centre(actor);
		// A tap is a drag of zero length.
		drag(stage, at, at);
	}

	public static Vector2 centre(Actor actor) throws Exception {
		return gl(() -> actor.localToStageCoordinates(
				new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
	}

	public static void back() throws Exception {
		gl(() -> Gdx.input.getInputProcessor().keyUp(com.badlogic.gdx.Input.Keys.BACK));
		frames(2);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Walks up the superclass chain; a name found nowhere runs past Object and fails with a
		// NullPointerException. The read happens on the calling thread.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return (T) field.get(owner);
				}
			}
		}
	}
}
