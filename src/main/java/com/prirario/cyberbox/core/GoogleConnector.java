/*
 * Wraps one GoogleApiClient for the Plus and Games services and handles sign-in, reconnection and
 * the game's leaderboard, achievement and event calls. The constructor builds the client, and
 * login connects it, after which the client calls back onConnected or onConnectionFailed.
 * automaticLogin decides whether a failed connection stays silent or starts the resolution screen.
 * That screen's result, like the leaderboard screen's, reaches this class only when the owner
 * forwards it to onActivityResult. Each successful connection resets the suspend retry count and
 * creates a fresh GooglePlayMultiPlayer.
 */
package com.prirario.cyberbox.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.prirario.cyberbox.android.cyberbox.CyberBoxApplication;

public class GoogleConnector implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;

    /**
     * True until a connection succeeds or login(false) is called; while it is true, failed
     * connections start no resolution screen.
     */
    private boolean automaticLogin=true;
    private int retries=0;
    CyberBoxApplication app;

    public GoogleApiClient getAPI() {
        return mGoogleApiClient;
    }

    public void create(CyberBoxApplication app) {
        mGoogleApiClient = new GoogleApiClient.Builder(app)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)

                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

    }

    public GoogleConnector(CyberBoxApplication app) {
        this.app=app;
        create(app);
    }

    public void login(boolean automatic) {
        automaticLogin = automatic;
        if (mGoogleApiClient!=null)
            mGoogleApiClient.connect();
    }

    public void logout() {
        if (mGoogleApiClient!=null)
            mGoogleApiClient.disconnect();

    }

    /**
     * The score goes in only while the client is connected; otherwise it is dropped.
     */
    public void recordClassicGameLeaderBoard(int score) {
        if (mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, "CgkI3eqCgYMREAIQAg", score);
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // Allows at most 10 reconnects between successful connections, since onConnected sets
        // retries back to 0.
        if (retries<10) {
            mGoogleApiClient.connect();
            retries++;
        }
    }

    public GooglePlayMultiPlayer googleMultiPlayer;

    @Override
    public void onConnected(Bundle bundle) {
        retries=0;
        // A new instance is made on every connection, replacing the previous one.
        googleMultiPlayer=new GooglePlayMultiPlayer(this);
        googleMultiPlayer.onConnected(bundle);
        automaticLogin=false;
    }

    public boolean logged() {
        // True only once onConnected has run at least once and the client is connected now.
        return mGoogleApiClient!=null && googleMultiPlayer!=null && mGoogleApiClient.isConnected();
    }

    public static final int CONNECTOR_RELOGIN = 20002;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The resolution screen is started under CONNECTOR_RELOGIN; if its intent cannot be sent,
        // a plain reconnect is tried instead.
        if (!automaticLogin) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(app, CONNECTOR_RELOGIN);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Not an Activity callback itself: the owner must forward results here for re-login and
     * leaderboard handling to happen.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // A cancelled screen starts no reconnect.
        if (responseCode!=Activity.RESULT_CANCELED)
            switch (requestCode) {
                case CONNECTOR_RELOGIN:
                    mGoogleApiClient.connect();
                    break;
            }
        if (requestCode==REQUEST_LEADERBOARD) {
            // the games service asks for a reconnect
            if (responseCode==GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
                logout();
        }
    }

    public static final int REQUEST_LEADERBOARD = 20003;

    public void showClassicLeaderBoard() {
        app.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, "CgkI3eqCgYMREAIQAg"), REQUEST_LEADERBOARD);
    }

    public void unlockLevelWon() {
        Games.Achievements.unlock(mGoogleApiClient, "CgkI3eqCgYMREAIQBA");
        Games.Achievements.unlock(mGoogleApiClient, "CgkI3eqCgYMREAIQBQ");
        Games.Achievements.unlock(mGoogleApiClient, "CgkI3eqCgYMREAIQBw");
        Games.Events.increment(mGoogleApiClient, "CgkI3eqCgYMREAIQCQ",1);
    }

    public void registerShare() {
        Games.Events.increment(mGoogleApiClient,"CgkI3eqCgYMREAIQCw",1);
    }

    public void recordLostGame() {
        Games.Events.increment(mGoogleApiClient,"CgkI3eqCgYMREAIQCg",1);
    }

    public void unlockClassic() {
        Games.Achievements.unlock(mGoogleApiClient,"CgkI3eqCgYMREAIQBg");
    }

    public void unlockClassic2000() {
        Games.Achievements.unlock(mGoogleApiClient,"CgkI3eqCgYMREAIQCA");
    }

    public void registerFinishedClassicMode() {
        Games.Events.increment(mGoogleApiClient,"CgkI3eqCgYMREAIQDA",1);
    }
}
