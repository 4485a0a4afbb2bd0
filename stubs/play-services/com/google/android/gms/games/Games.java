/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;

import java.util.ArrayList;

/** The games service: each call needs a connected client and works on what that client holds. */
public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final String EXTRA_PLAYER_IDS = "players";
    static final String PLAYER_ID = "me";

    private static GoogleApiClient connected(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client;
    }

    /** Google's own screens are plain intents whose action names the screen. */
    private static Intent screen(GoogleApiClient client, String name) {
        connected(client);
        return new Intent("com.google.android.gms.games." + name);
    }

    public static final class Leaderboards {
        /** The leaderboard keeps the player's best score. */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            connected(client).scores.merge(leaderboardId, score, Math::max);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return screen(client, "SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            connected(client).achievements.add(id);
        }
    }

    public static final class Events {
        public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            connected(client).events.merge(eventId, incrementAmount, Integer::sum);
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            connected(client);
            // This stub always gives the same id, while the library gives the signed-in player's
            // own id.
            return PLAYER_ID;
        }
    }

    public static final class Quests {
        /** Every quest held is loaded; a claimed quest is no longer held. */
        public static PendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult> load(
                GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
            // Here the selectors, sort order and forceReload are ignored and every quest held is
            // returned. The library loads only quests in the selected states.
            final QuestBuffer buffer = new QuestBuffer(connected(client).quests);
            return new PendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult>(() -> buffer);
        }

        public static void claim(GoogleApiClient client, String questId, String milestoneId) {
            connected(client).quests.removeIf(q -> q.getQuestId().equals(questId));
        }

        public static Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
            return screen(client, "SHOW_QUESTS");
        }

        public static void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
            connected(client).questListener = listener;
        }
    }

    public static final class Invitations {
        public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            connected(client).invitationListener = listener;
        }

        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            return screen(client, "SHOW_INVITATIONS");
        }
    }

    public static final class RealTimeMultiplayer {
        public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
            return screen(client, "SELECT_OPPONENTS");
        }

        public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
            return screen(client, "SHOW_WAITING_ROOM").putExtra("room", room.getRoomId());
        }

        /** Creates a room with this player and the invitees, and answers onRoomCreated. */
        public static void create(GoogleApiClient client, RoomConfig config) {
            connected(client).roomConfig = config;
            // Here the callback runs with status 0 before create returns, and every invitee is
            // already joined. The library answers later and lists invitees as invited until they
            // accept.
            config.roomUpdateListener.onRoomCreated(0, room(config.playersToInvite));
        }

        /** Joins the invitation's room, and answers onJoinedRoom. */
        public static void join(GoogleApiClient client, RoomConfig config) {
            connected(client).roomConfig = config;
            config.roomUpdateListener.onJoinedRoom(0, room(new ArrayList<String>()));
        }

        public static void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
            connected(client).roomConfig = null;
            listener.onLeftRoom(0, roomId);
        }

        public static int sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData,
                String roomId, String recipientParticipantId) {
            connected(client).messageRecipients.add(recipientParticipantId);
            client.messages.add(messageData.clone());
            // Nothing is delivered and the callback is ignored. The return is the count of stored
            // messages, where the library returns a token for this message.
            return client.messages.size();
        }

        private static Room room(ArrayList<String> playerIds) {
            ArrayList<Participant> participants = new ArrayList<Participant>();
            participants.add(new Participant("p-" + PLAYER_ID, new Player(PLAYER_ID, PLAYER_ID), Participant.STATUS_JOINED));
            if (playerIds != null)
                for (String id : playerIds)
                    participants.add(new Participant("p-" + id, new Player(id, id), Participant.STATUS_JOINED));
            return new Room("room-" + System.nanoTime(), participants);
        }
    }
}
