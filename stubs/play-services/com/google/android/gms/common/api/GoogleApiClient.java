/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The connection to the games service, and what the service recorded for this player. */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        /**
         * The API and scope are ignored here. The library differs: its build needs at least one
         * API added.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private volatile boolean connected;
    public volatile boolean signedIn;

    public final Map<String, Long> scores = new HashMap<String, Long>();
    public final Set<String> achievements = new HashSet<String>();
    public final Map<String, Integer> events = new HashMap<String, Integer>();
    public final List<Quest> quests = new ArrayList<Quest>();
    public final List<String> messageRecipients = new ArrayList<String>();
    public final List<byte[]> messages = new ArrayList<byte[]>();
    public OnInvitationReceivedListener invitationListener;
    public QuestUpdateListener questListener;
    public RoomConfig roomConfig;

    /** Fails with a resolvable result until the player has signed in, then connects. */
    public void connect() {
        // In this stub the listener or callbacks run on the calling thread before connect returns.
        // The library's connect returns at once, connects in the background and calls back later.
        if (!signedIn) {
            failedListener.onConnectionFailed(new ConnectionResult(this));
        } else if (!connected) {
            connected = true;
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
