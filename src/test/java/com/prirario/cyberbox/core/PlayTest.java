/*
 * Plays whole games through the harness: the classic mode with each room's written solution, the
 * story mode from a saved room, and a lost classic game leading to share and leader board. The
 * expected points follow the game's rule of 200 minus the moves for each room won, plus 50 for
 * each retry left. The tests also check the scores, achievements and events the client recorded.
 */
package com.prirario.cyberbox.core;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.common.api.GoogleApiClient;
import com.prirario.cyberbox.android.cyberbox.CyberBoxApplication;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameHarness {
	/**
	 * The classic leader board's id, under which the score must be recorded and with which the
	 * leader board must be opened.
	 */
	static final String LEADERBOARD = "CgkI3eqCgYMREAIQAg";

	@Test
	public void classicModeScoresEveryRoomAndTheRetriesLeft() throws Exception {
		signIn();
		tap(228, 314);
		List<List<String>> rooms = solutions("classic-levels.txt");
		int expected = 0;
		// The texture count with the first room shown; every later room must find the same count,
		// so the room left has been disposed.
		int textures = onGdx(Texture::getNumManagedTextures);
		for (List<String> moves : rooms) {
			GameScreen room = gameScreen();
			assertEquals("the room left is released", textures, (int) onGdx(Texture::getNumManagedTextures));
			play(moves);
			// For example, a room solved in 20 moves adds 180.
			expected += 200 - moves.size();
			// A tap leaves the won room, and the next screen must be a new one.
			tap(400, 240);
			assertNotSame(room, onGdx(() -> game.getScreen()));
		}
		// No retry was used, so the 4 classic retries add 4 x 50 = 200 at the end.
		expected += 4 * 50;
		PointsScreen points = onGdx(() -> (PointsScreen) game.getScreen());
		assertEquals(expected, points.points);
		GoogleApiClient client = client();
		// The total goes on the leader board. Of the three achievement ids, the first two must be
		// unlocked and the third must not. One event must count each room won and another must
		// count once.
		assertEquals(expected, (long) client.scores.get(LEADERBOARD));
		assertTrue(client.achievements.contains("CgkI3eqCgYMREAIQBA"));
		assertTrue(client.achievements.contains("CgkI3eqCgYMREAIQBg"));
		assertFalse(client.achievements.contains("CgkI3eqCgYMREAIQCA"));
		assertEquals(rooms.size(), (int) client.events.get("CgkI3eqCgYMREAIQCQ"));
		assertEquals(1, (int) client.events.get("CgkI3eqCgYMREAIQDA"));
	}

	@Test
	public void storyModeStartsAtTheSavedRoomAndSavesAWin() throws Exception {
		// Saves story room 1 before the story game starts, so play begins at the second room.
		onGdx(() -> { game.getPreferences().putInteger(CyberBoxGame.STORY_LEVEL, 1).flush(); return null; });
		tap(572, 314);
		GameScreen room = gameScreen();
		// The restart corner shows one interstitial and keeps the same room screen, as story mode
		// has unlimited restarts.
		tap(16, 464);
		assertEquals(1, app.interstitial.shown);
		assertEquals(room, onGdx(() -> game.getScreen()));
		play(solutions("story-levels.txt").get(1));
		waitFor(() -> game.getScreen() instanceof PointsScreen);
		List<String> moves = solutions("story-levels.txt").get(1);
		// The win scores 200 minus the moves, and the saved room advances to 2.
		assertEquals(200 - moves.size(), ((PointsScreen) onGdx(() -> game.getScreen())).points);
		assertEquals(2, (int) onGdx(() -> game.getPreferences().getInteger(CyberBoxGame.STORY_LEVEL)));
	}

	@Test
	public void losingTheClassicGameShowsItsPointsToShare() throws Exception {
		signIn();
		tap(228, 314);
		// Four restarts spend the 4 classic retries. Only three interstitials show; the fourth
		// ends the game with 0 points and an event counted once.
		for (int restart = 0; restart < 4; restart++)
			tap(16, 464);
		assertEquals(3, app.interstitial.shown);
		PointsScreen points = onGdx(() -> (PointsScreen) game.getScreen());
		assertEquals(0, points.points);
		assertEquals(1, (int) client().events.get("CgkI3eqCgYMREAIQCg"));

		// The share button starts a chooser with REQUEST_SHARE, and even a cancelled result counts
		// a share event, as onActivityResult registers every share result while logged in.
		tap(432, 332);
		Intent chooser = answer(CyberBoxApplication.REQUEST_SHARE, Activity.RESULT_CANCELED, new Intent());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have realized 0 at CyberBox 3D classic mode"));
		assertEquals(1, (int) client().events.get("CgkI3eqCgYMREAIQCw"));

		// The leader board tap returns to the main screen. The flag clears as the main screen
		// opens the leader board with the classic board's id.
		tap(200, 100);
		waitFor(() -> game.getScreen() instanceof MainScreen && !((MainScreen) game.getScreen()).isShowLeaderBoard());
		Intent leaderboard = answer(GoogleConnector.REQUEST_LEADERBOARD, Activity.RESULT_CANCELED, new Intent());
		assertEquals(LEADERBOARD, leaderboard.getStringExtra("leaderboard"));
	}
}
