package com.prirario.cyberbox.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bridges Google Play Games real-time multiplayer, invitations and quests to the game. One
 * instance registers itself with the app in the constructor and receives every room, message,
 * invitation and quest callback.
 */
public class GooglePlayMultiPlayer implements
		RealTimeMessageReceivedListener, RoomStatusUpdateListener,
		RoomUpdateListener, OnInvitationReceivedListener, QuestUpdateListener {
	/**
	 * Request codes let onActivityResult tell the launched screens apart. They must not clash with
	 * other codes the activity uses; showQuests uses 0, which no case here handles.
	 */
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_INVITATION_INBOX = 10001;
	final static int RC_WAITING_ROOM = 10002;
	GoogleConnector connector;
	private GameObserver observer = null;
	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	String mRoomId = null;
	// The participants in the currently active game
	ArrayList<Participant> mParticipants = null;

	// My participant ID in the currently active game
	String mMyId = null;

	// If non-null, this is the id of the invitation we received via the
	// invitation listener
	String mIncomingInvitationId = null;

	// Message buffer for sending messages
	byte[] mMsgBuf = new byte[8];
	Texture remotePlayer = null;

	String mode;
	WebTexture[] textures;

	/**
	 * True when the flow began from the invitation inbox, false when this player picked the
	 * opponent. Only the non-invited side sends the start message once the waiting room closes.
	 */
	boolean invited = true;
	final boolean multiplayerSupported = false;
	private boolean hasQuests = false;

	public GooglePlayMultiPlayer(GoogleConnector connector) {
		this.connector = connector;
		connector.app.setMultiplayer(this);
	}

	public void setGameObserver(GameObserver observer) {
		this.observer = observer;
	}

	// is there an invitation?
	public boolean hasInvitation() {
		return mIncomingInvitationId != null;
	}

	/**
	 * The room is always exactly two players, because minimum and maximum opponents are both 1.
	 * The mode is stored before the selection result arrives.
	 */
	public void selectOpponent(String mode) {
		// launch the player selection screen
		// minimum: 1 other player; maximum: 1 other player
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(
				connector.getAPI(), 1, 1);
		connector.app.startActivityForResult(intent, RC_SELECT_PLAYERS);
		this.mode = mode;
		invited = false;
	}

	// display invitations
	public void seeInvitations() {
		Intent intent = Games.Invitations.getInvitationInboxIntent(connector
				.getAPI());
		connector.app.startActivityForResult(intent, RC_INVITATION_INBOX);
		invited = true;
	}

	// called from the main activity
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		switch (requestCode) {
		case GooglePlayMultiPlayer.RC_SELECT_PLAYERS:
			// we got the result from the "select players" UI -- ready to
			// create the room
			handleSelectPlayersResult(responseCode, intent);
			break;
		case GooglePlayMultiPlayer.RC_INVITATION_INBOX:
			// we got the result from the "select invitation" UI (invitation
			// inbox). We're
			// ready to accept the selected invitation:
			handleInvitationInboxResult(responseCode, intent);
			break;
		// After the waiting room, only the inviting side sends 'S'. The invited side answers with
		// 'A' in onRealTimeMessageReceived, so each game gets one start and one acknowledgement.
		// Back and leave both mean leaving the room.
		case GooglePlayMultiPlayer.RC_WAITING_ROOM:
			// we got the result from the "waiting room" UI.
			if (responseCode == Activity.RESULT_OK) {
				// ready to start playing
				if (!invited)
					sendStartGame();
			} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				// player indicated that they want to leave the room
				leaveRoom();
			} else if (responseCode == Activity.RESULT_CANCELED) {
				// Dialog was cancelled (user pressed back key, for
				// instance). In our game,
				// this means leaving the room too.
				leaveRoom();
			}
			break;
		}
	}

	// Handle the result of the "Select players UI" we launched when the user
	// clicked the
	// "Invite friends" button. We react by creating a room with those players.
	private void handleSelectPlayersResult(int response, Intent data) {
		// Any result other than OK, including cancel, returns to the home screen on the game
		// thread.
		if (response != Activity.RESULT_OK) {
			// user canceled
			switchToMainScreen();
		} else {

			// get the invitee list
			ArrayList<String> invitees = data
					.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			Bundle autoMatchCriteria = null;

			// get the automatch criteria
			int minAutoMatchPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			// Auto-match criteria are added only when the selection screen reported automatch
			// slots. With both counts 0 the room holds only the chosen invitees. The exclusive
			// mask is 0.
			if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			}

			// create the room
			RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
			rtmConfigBuilder.addPlayersToInvite(invitees);
			rtmConfigBuilder.setMessageReceivedListener(this);
			rtmConfigBuilder.setRoomStatusUpdateListener(this);
			if (autoMatchCriteria != null) {
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			Games.RealTimeMultiplayer.create(connector.getAPI(),
					rtmConfigBuilder.build());
		}
	}

	// Handle the result of the invitation inbox UI, where the player can pick
	// an invitation
	// to accept. We react by accepting the selected invitation, if any.
	private void handleInvitationInboxResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			// user canceled
			switchToMainScreen();
		} else {
			// On RESULT_OK the extras are expected to carry the chosen invitation.
			Invitation inv = data.getExtras().getParcelable(
					Multiplayer.EXTRA_INVITATION);

			// accept invitation
			acceptInviteToRoom(inv.getInvitationId());
		}
	}

	// Accept the given invitation.
	void acceptInviteToRoom(String invId) {
		// accept the invitation
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invId)
				.setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
		Games.RealTimeMultiplayer.join(connector.getAPI(),
				roomConfigBuilder.build());

		// Cleared so hasInvitation() reports false once the invitation has been accepted.
		mIncomingInvitationId = null;
	}

	// Leave the room.
	public void leaveAnyRoom() {
		leaveRoom();
	}

	void leaveRoom() {
		// The null check makes repeated calls harmless: leave() is issued and the observer
		// notified at most once per room. mRoomId is cleared here, before onLeftRoom arrives.
		if (mRoomId != null) {
			Games.RealTimeMultiplayer.leave(connector.getAPI(), this, mRoomId);
			mRoomId = null;
			notifyObserver(false);
		}

	}

	private void notifyObserver(boolean error) {
		if (observer != null)
			observer.multiplayerChange(error);
	}

	// Show the waiting room UI to track the progress of other players as they
	// enter the
	// room and get connected.
	void showWaitingRoom(Room room) {
		// minimum number of players required for our game
		final int MIN_PLAYERS_EASY = 2;
		// The waiting room treats 2 connected players as enough to start, which matches the
		// one-opponent rooms.
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(
				connector.getAPI(), room, MIN_PLAYERS_EASY);
		connector.app.startActivityForResult(i, RC_WAITING_ROOM);
	}

	// Called when we receive an invitation to play a game. We react by
	// passing it on to the observer.
	@Override
	public void onInvitationReceived(Invitation invitation) {
		// We got an invitation to play a game! So, store it in
		// mIncomingInvitationId
		mIncomingInvitationId = invitation.getInvitationId();
		if (observer != null)
			observer.notifyInvitationToUser(invitation);
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		// Only the stored invitation is forgotten; removal of any other id is ignored.
		if (mIncomingInvitationId != null
				&& mIncomingInvitationId.equals(invitationId)) {
			mIncomingInvitationId = null;
		}
	}

	@Override
	public void onQuestCompleted(Quest quest) {
		// claim the quest
		Games.Quests.claim(connector.getAPI(), quest.getQuestId(), quest
				.getCurrentMilestone().getMilestoneId());
		// see what was completed
		String[] completionData = new String(quest.getCurrentMilestone()
				.getCompletionRewardData(), Charset.forName("UTF-8")).split(" ");
		// Reward data is read as UTF-8 text of the form "KEYWORD value" split on single spaces.
		// Anything with fewer than two tokens is ignored.
		if (completionData.length >= 2) {
			// disable ads for a while as requested
			if (completionData[0].equals("DISABLE-ADS")) {
				// The second token is milliseconds added to the current time, e.g. "DISABLE-ADS
				// 3600000" disables ads for one hour from now. A non-numeric token throws
				// NumberFormatException.
				long howLong = Long.parseLong(completionData[1]);
				long until = System.currentTimeMillis() + howLong;
				connector.app.disableAdsUntil(until);
				connector.app.questUnlocked();
			} else if (completionData[0].equals("UNLOCK-STORY-LEVEL")) {
				Preferences pref = connector.app.game.getPreferences();
				// Each claimed quest raises the stored level by one, counting from 0 when the key
				// is absent. flush() persists it immediately.
				pref.putInteger(CyberBoxGame.STORY_LEVEL,
						pref.getInteger(CyberBoxGame.STORY_LEVEL, 0) + 1);
				pref.flush();
			}
		}
	}

	/**
	 * 
	 * @return true is there is at least one quest available
	 */
	public boolean hasQuests() {
		return hasQuests;
	}

	/**
	 * The load is asynchronous. hasQuests keeps its previous value until QuestsEventCallback runs.
	 */
	public void updateQuests() {
		QuestsEventCallback update = new QuestsEventCallback(this);
		PendingResult<Quests.LoadQuestsResult> results = Games.Quests.load(
				connector.getAPI(),
				new int[] { 2, 101, 3, 1 }, 1,
				true);
		results.setResultCallback(update);
	}

	public void onConnected(Bundle connectionHint) {
		Games.Invitations.registerInvitationListener(connector.getAPI(), this);
		Games.Quests.registerQuestUpdateListener(connector.getAPI(), this);
		// load quests
		updateQuests();
	}

	public void showQuests() {
		// The quests screen is started on the Android UI thread. Its result uses request code 0,
		// which onActivityResult ignores.
		connector.app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent questsIntent = Games.Quests.getQuestsIntent(
						connector.getAPI(), Quests.SELECT_ALL_QUESTS);
				connector.app.startActivityForResult(questsIntent, 0);
			}
		});
	}

	class QuestsEventCallback implements ResultCallback<Quests.LoadQuestsResult> {

		GooglePlayMultiPlayer googlePlayMultiPlayer;

		public QuestsEventCallback(GooglePlayMultiPlayer googlePlayMultiPlayer) {
			this.googlePlayMultiPlayer = googlePlayMultiPlayer;
		}

		@Override
		public void onResult(Quests.LoadQuestsResult result) {
			QuestBuffer qb = result.getQuests();
			// The buffer is released right after reading the count, because only the count is
			// kept.
			googlePlayMultiPlayer.hasQuests = qb.getCount() > 0;
			qb.release();
		}

	}

	@Override
	public void onConnectedToRoom (Room room){
		mParticipants = room.getParticipants();
		// The player id is turned into this room's participant id. Other code compares against it
		// to skip sending to itself.
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(connector.getAPI()));
	}

	private String getOtherPlayerId() {
		for (Participant p : mParticipants) {
			String pid = p.getParticipantId();
			if (!pid.equals(mMyId))
				return pid;
		}
		return null;
	}

	// Called when we've successfully left the room (this happens a result of
	// voluntarily leaving
	// via a call to leaveRoom(). If we get disconnected, we get
	// onDisconnectedFromRoom()).
	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		// The list may still be null if no room callback ever set it.
		if (mParticipants != null)
			mParticipants.clear();
		notifyObserver(false);
	}

	private void switchToMainScreen() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				connector.app.game.backHome();
			}
		});
	}

	// Called when we get disconnected from the room. We forget the room and
	// its participants.
	@Override
	public void onDisconnectedFromRoom(Room room) {
		mRoomId = null;
		// Relies on mParticipants having been set by an earlier room callback.
		mParticipants.clear();
		notifyObserver(false);
	}

	// Called when room has been created
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		// A non-zero status means failure. The observer gets error=true and no room id is kept.
		if (statusCode != 0) {
			notifyObserver(true);
		} else {
			// save room ID so we can leave cleanly before the game starts.
			mRoomId = room.getRoomId();
			// show the waiting room UI
			showWaitingRoom(room);
		}
	}

	// Called when room is fully connected.
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != 0) {
			notifyObserver(true);
		} else {
			// save the room ID...
			mRoomId = room.getRoomId();
			// ...and refresh the participants
			updateRoom(room);
		}
	}

	// Called when we have joined a room after accepting an invitation.
	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != 0) {
			notifyObserver(true);
		} else {
			mRoomId = room.getRoomId();
			showWaitingRoom(room);
		}
	}

	@Override
	public void onPeerDeclined(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onP2PDisconnected(String participant) {
	}

	@Override
	public void onP2PConnected(String participant) {
	}

	@Override
	public void onPeerJoined(Room room, List<String> peers) {
		// if peer joined, update room
		updateRoom(room);
		notifyObserver(false);
	}

	// Called when peers left. We drop them from the participant list.
	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		updateRoom(room);
		// The list is first replaced by the room's, then the departed ids are dropped. This way
		// they are gone even if the room still lists them.
		removePeers(peersWhoLeft);
		notifyObserver(false);
	}

	private void removePeers(List<String> peersWhoLeft) {
		for (String p : peersWhoLeft) {
			// Removing through the iterator avoids ConcurrentModificationException and drops every
			// entry with a matching id.
			Iterator<Participant> ite = mParticipants.iterator();
			while (ite.hasNext()) {
				Participant participant = ite.next();
				if (participant.getParticipantId().equals(p))
					ite.remove();
			}
		}
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		updateRoom(room);
	}

	@Override
	public void onRoomConnecting(Room room) {
		updateRoom(room);
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		updateRoom(room);
		removePeers(peers);
		notifyObserver(false);
	}

	// Updates the participant list when changes happen.
	void updateRoom(Room room) {
		// A null room keeps the previous list unchanged.
		if (room != null) {
			mParticipants = room.getParticipants();
		}
	}

	// getters
	public ArrayList<Participant> getParticipants() {
		return mParticipants;
	}

	public int getNParticipants() {
		return mParticipants != null ? mParticipants.size() : 0;
	}

	// Get a shared participant by id
	private Participant getParticipantById(String id) {
		for (Participant p : mParticipants) {
			if (p.getParticipantId().equals(id))
				return p;
		}
		return null;
	}

	/**
	 * Get a remote player's texture
	 * 
	 * @param id
	 *            id of the player
	 * @return the player's texture, or the default remote player texture
	 */
	Texture getParticipantTexture(int id) {
		Texture texture = null;
		// id indexes textures directly, so an out-of-range id throws. The fallback texture is
		// loaded lazily once and then reused.
		if (textures != null && textures[id] != null) {
			texture = textures[id].getTexture();
		}
		if (texture == null) {
			// use old safe texture
			if (remotePlayer == null)
				remotePlayer = new Texture("player_remote.png");
			texture = remotePlayer;
		}
		return texture;
	}

	void startGame(final int mapSize, final int border) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		byte[] buf = rtm.getMessageData();

		// Bytes 4..7 are combined least significant byte first, mirroring the encoding in
		// sendStartGame.
		int time = buf[7] << 24 | buf[6] << 16 | buf[5] << 8
				| buf[4];
		int mapSize, border;
		// Bytes 2 and 3 are taken as absolute values. Map size is raised to at least 3, border is
		// capped at 9, and a border of 0 becomes 7. For example, byte 2 = -5 gives map size 5.
		if (Math.abs(buf[2]) < 3)
			mapSize = 3;
		else
			mapSize = Math.abs(buf[2]);
		if (Math.abs(buf[3]) > 9)
			border = 9;
		else
			border = Math.abs(buf[3]);
		if (border == 0)
			border = 7;
		// 'S' is answered with 'A' before starting, so both sides start. 'A' only starts. Other
		// first bytes are ignored.
		if (buf[0] == 'A') {
			// start game
			startGame(mapSize, border);
		} else if (buf[0] == 'S') {
			// ack start game and start game
			sendAckStartGame();
			startGame(mapSize, border);
		}
	}

	void sendAckStartGame() {
		mMsgBuf[0] = 'A';
		int time = 14;
		// Stored least significant byte first: 14 becomes bytes 14, 0, 0, 0.
		mMsgBuf[4] = (byte) (time);
		mMsgBuf[5] = (byte) (time >> 8);
		mMsgBuf[6] = (byte) (time >> 16);
		mMsgBuf[7] = (byte) (time >> 24);
		sendMsg(mMsgBuf);
	}

	void sendStartGame() {
		mMsgBuf[0] = 'S';
		int time = 14;
		mMsgBuf[4] = (byte) (time);
		mMsgBuf[5] = (byte) (time >> 8);
		mMsgBuf[6] = (byte) (time >> 16);
		mMsgBuf[7] = (byte) (time >> 24);
		sendMsg(mMsgBuf);
	}

	private void sendMsg(byte[] msgBuf) {
		// send messages to all
		for (Participant p : mParticipants) {
			// Sends to every other participant whose status is joined, using a reliable message
			// with no completion callback.
			if (p.getParticipantId().equals(mMyId))
				continue;
			if (p.getStatus() != Participant.STATUS_JOINED)
				continue;
			Games.RealTimeMultiplayer.sendReliableMessage(connector.getAPI(),
					null, msgBuf, mRoomId, p.getParticipantId());
		}
	}
}
