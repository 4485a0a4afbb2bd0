/*
 * Drives the Google Play paths through the harness: sign-in, quests, invitations and real-time
 * rooms. Each test signs in with the main screen's tap at (400, 190). It answers the activities
 * the game starts for a result and fires the listeners held by the client that client() returns.
 * Then it checks what that client recorded and what the screens show.
 */
package com.prirario.cyberbox.core;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.utils.ScreenUtils;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GooglePlayTest extends GameHarness {

	@Test
	public void signInFailsUntilItsScreenThenSurvivesASuspension() throws Exception {
		// The silent login from onStart has already run, and another silent try must neither sign
		// in nor start a sign-in activity. Only the tap inside signIn logs the game in.
		game.googleConnector.login(true);
		assertFalse(game.isLoggedIn());
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		signIn();
		// Once signed in, the same tap must not start a second sign-in activity.
		tap(400, 190);
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		// Disconnecting the client and reporting a suspension must leave the game logged in.
		client().disconnect();
		game.googleConnector.onConnectionSuspended(1);
		assertTrue(game.isLoggedIn());
	}

	@Test
	public void completedQuestsAreClaimedAndRewarded() throws Exception {
		// Each milestone carries its reward command as UTF-8 text; the test covers one command of
		// each kind.
		Quest noAds = new Quest("q1", new Milestone("m1", "DISABLE-ADS 600000".getBytes(StandardCharsets.UTF_8)));
		Quest unlock = new Quest("q2", new Milestone("m2", "UNLOCK-STORY-LEVEL 1".getBytes(StandardCharsets.UTF_8)));
		client().quests.addAll(Arrays.asList(noAds, unlock));
		signIn();
		// The bottom-left corner, with y growing upward, opens the quest list with request code 0,
		// and here it is cancelled.
		tap(16, 16);
		assertEquals("com.google.android.gms.games.SHOW_QUESTS", answer(0, Activity.RESULT_CANCELED, new Intent()).getAction());

		// Completing both quests must claim them, so the client's list empties. It must also show
		// the no-ads toast and save story room 1 as reached.
		client().questListener.onQuestCompleted(noAds);
		client().questListener.onQuestCompleted(unlock);
		assertTrue(client().quests.isEmpty());
		assertEquals("Quest completed: no ads for a while!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) onGdx(() -> game.getPreferences().getInteger(CyberBoxGame.STORY_LEVEL)));
		// Opening the story game and tapping its restart corner would show an interstitial, but
		// the disabled ads keep the shown count at 0.
		tap(572, 314);
		tap(16, 464);
		assertEquals(0, app.interstitial.shown);
	}

	@Test
	public void anInvitationLeadsIntoARoomThatAPeerLeaves() throws Exception {
		signIn();
		// Starts a classic game, so the invitation arrives while a game screen is shown.
		tap(228, 314);
		Participant me = new Participant("p-me", new Player("me", "Me"), Participant.STATUS_JOINED);
		Participant friend = new Participant("p-friend", new Player("friend", "Friend"), Participant.STATUS_JOINED);
		Invitation invitation = new Invitation("inv-1", friend);
		GameScreen screen = gameScreen();
		// Renders a frame and reads back a 300x40 strip of the frame buffer at (250, 360).
		// Comparing the strips from before and after the invitation proves the notice is drawn,
		// not only queued.
		Callable<byte[]> noticeArea = () -> { screen.render(0); return ScreenUtils.getFrameBufferPixels(250, 360, 300, 40, false); };
		byte[] before = onGdx(noticeArea);
		// The listener runs on the game's thread, where the screen's particles are read and drawn.
		onGdx(() -> { client().invitationListener.onInvitationReceived(invitation); return null; });
		assertTrue(texts(screen.particles).contains("New invitation to play from: Friend"));
		assertFalse("the notice shows", Arrays.equals(before, onGdx(noticeArea)));

		// Back home, the top-right corner starts request 10001. Returning the invitation must
		// build a room config with its id and clear the pending invitation.
		onGdx(() -> { game.backHome(); return null; });
		tap(784, 464);
		answer(10001, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		assertEquals("inv-1", client().roomConfig.invitationId);
		assertFalse(onGdx(() -> game.hasInvitation()));
		// Answering the next activity, request 10002, must send nothing before a room connects.
		answer(10002, Activity.RESULT_OK, new Intent());
		assertTrue(client().messages.isEmpty());

		// Once connected to a room holding both players, a message from the friend must be
		// answered to the friend alone, with a first byte of 'A'.
		Room room = new Room("room-1", new ArrayList<Participant>(Arrays.asList(me, friend)));
		client().roomConfig.roomStatusUpdateListener.onConnectedToRoom(room);
		client().roomConfig.messageReceivedListener.onRealTimeMessageReceived(
				new RealTimeMessage("p-friend", new byte[] { 'S', 0, 0, 0, 14, 0, 0, 0 }));
		assertEquals(Arrays.asList("p-friend"), client().messageRecipients);
		assertEquals('A', client().messages.get(0)[0]);

		// A new classic game must then show a notice when the friend leaves the room.
		tap(228, 314);
		onGdx(() -> { client().roomConfig.roomStatusUpdateListener.onPeerLeft(room, Arrays.asList("p-friend")); return null; });
		assertTrue(texts(gameScreen().particles).contains("The other player left the game"));
	}
}
