/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/** What a room is made with: its listeners, the players invited or the invitation accepted. */
public final class RoomConfig {
    /**
     * These fields are public and mutable here so the fake service can read them, whereas the
     * library's RoomConfig exposes getters instead.
     */
    public final RoomUpdateListener roomUpdateListener;
    public RealTimeMessageReceivedListener messageReceivedListener;
    public RoomStatusUpdateListener roomStatusUpdateListener;
    public ArrayList<String> playersToInvite;
    public String invitationId;
    public Bundle autoMatchCriteria;

    private RoomConfig(RoomUpdateListener listener) {
        roomUpdateListener = listener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(new RoomConfig(listener));
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomConfig config;

        private Builder(RoomConfig config) {
            this.config = config;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            config.playersToInvite = playerIds;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatchCriteria = criteria;
            return this;
        }

        public RoomConfig build() {
            return config;
        }
    }
}
