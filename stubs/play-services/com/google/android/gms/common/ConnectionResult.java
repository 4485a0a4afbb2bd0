/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/** A failed connect: the player has not signed in yet, which the sign-in screen resolves. */
public class ConnectionResult {
    private final GoogleApiClient client;

    public ConnectionResult(GoogleApiClient client) {
        this.client = client;
    }

    /**
     * Always true; the real one needs a resolution to exist.
     */
    public boolean hasResolution() {
        return true;
    }

    /** Starts the sign-in screen; from then on the player counts as signed in and a connect succeeds. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        client.signedIn = true;
        activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
    }
}
