/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
    private final String roomId;
    private final ArrayList<Participant> participants;

    public Room(String roomId, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    /** A copy, as each call to the service gives. */
    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(participants);
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants)
            if (p.getPlayer().getPlayerId().equals(playerId))
                return p.getParticipantId();
        return null;
    }
}
