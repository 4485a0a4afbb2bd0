package com.prirario.cyberbox.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.google.android.gms.common.api.GoogleApiClient;
import com.prirario.cyberbox.android.cyberbox.CyberBoxApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts CyberBoxApplication as the launcher does and drives the game through its own input. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	ActivityController<CyberBoxApplication> controller;
	CyberBoxApplication app;
	CyberBoxGame game;

	@Before
	public void start() throws Exception {
		// setup() runs the activity through create, start and resume, as the launcher would.
		controller = Robolectric.buildActivity(CyberBoxApplication.class).setup();
		app = controller.get();
		game = app.game;
		// create() runs on the game thread, so the main screen appears some time after setup
		// returns.
		waitFor(() -> game.getScreen() instanceof MainScreen);
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	/** Runs on the game's thread and waits for it; then runs what that posted to the UI thread. */
	<T> T onGdx(Callable<T> call) throws Exception {
		// Screens and GL state are touched only on the game thread. get throws TimeoutException
		// after 20 seconds.
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		T result = task.get(20, TimeUnit.SECONDS);
		// Runs what the call posted with runOnUiThread, such as toasts and interstitial.show(),
		// before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	void waitFor(Callable<Boolean> condition) throws Exception {
		// Overall deadline of 30 seconds. Each poll may itself wait up to 20 seconds in onGdx.
		long end = System.currentTimeMillis() + 30000;
		while (!onGdx(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A tap at (x, y) of the 800x480 layout, y growing upward. */
	void tap(float x, float y) throws Exception {
		onGdx(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			// Touch y grows downward, so tap(16, 464) touches the window at (16, 16), the top-left
			// corner.
			input.touchDown((int) x, (int) (480 - y), 0, 0);
			return input.touchUp((int) x, (int) (480 - y), 0, 0);
		});
	}

	/** A drag by (dx, dy) window pixels, y growing downward. */
	void pan(int dx, int dy) throws Exception {
		onGdx(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			// Every drag starts from the centre of the 800x480 window.
			input.touchDown(400, 240, 0, 0);
			input.touchDragged(400 + dx, 240 + dy, 0);
			return input.touchUp(400 + dx, 240 + dy, 0, 0);
		});
	}

	GoogleApiClient client() {
		return game.googleConnector.getAPI();
	}

	/** Answers the next activity started for a result, which must have this request code. */
	Intent answer(int requestCode, int resultCode, Intent data) {
		// If nothing was started, started is null and the next line throws.
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(app).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	void signIn() throws Exception {
		// On the main screen, while signed out, this tap asks for the sign-in screen, which is
		// answered OK.
		tap(400, 190);
		answer(GoogleConnector.CONNECTOR_RELOGIN, Activity.RESULT_OK, new Intent());
		waitFor(() -> game.isLoggedIn());
	}

	GameScreen gameScreen() throws Exception {
		return onGdx(() -> (GameScreen) game.getScreen());
	}

	/** Plays the moves of a room's solution on the game screen shown, one drag each. */
	void play(List<String> moves) throws Exception {
		GameScreen screen = gameScreen();
		for (int i = 0; i < moves.size(); i++) {
			final int done = i;
			// A drag is sent only after the previous move is counted and its animation has run
			// past MAX_ANIMATION_STEPS.
			waitFor(() -> screen.numberMoves == done && screen.animationStatus > screen.MAX_ANIMATION_STEPS);
			switch (moves.get(i)) {
			case "UP": pan(0, -40); break;
			case "DOWN": pan(0, 40); break;
			case "LEFT": pan(-40, 0); break;
			// "RIGHT" and any other word drag right.
			default: pan(40, 0);
			}
		}
		waitFor(() -> screen.numberMoves == moves.size());
	}

	/** The solutions written under the LEVEL lines of a room file. */
	static List<List<String>> solutions(String file) throws IOException {
		List<List<String>> solutions = new ArrayList<List<String>>();
		// The path is relative to the working directory.
		for (String line : Files.readAllLines(Paths.get("src/main/assets", file))) {
			// Each non-empty line belongs to the LEVEL line above it. A non-empty line before the
			// first LEVEL line makes get(-1) throw.
			if (line.startsWith("LEVEL "))
				solutions.add(new ArrayList<String>());
			else if (!line.isEmpty())
				solutions.get(solutions.size() - 1).add(line.trim());
		}
		return solutions;
	}

	/** The texts that a screen's particle manager shows. */
	static List<String> texts(ParticleManager particles) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (Object text : particles.texts) {
			// Reads the private "text" field of each particle by reflection.
			Field field = text.getClass().getDeclaredField("text");
			field.setAccessible(true);
			texts.add((String) field.get(text));
		}
		return texts;
	}
}
