package com.prirario.cyberbox.android.cyberbox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.InterstitialAd;
import com.prirario.cyberbox.core.CyberBoxGame;
import com.prirario.cyberbox.core.GoogleConnector;
import com.prirario.cyberbox.core.GooglePlayMultiPlayer;

/**
 * The main activity: starts the game, signs in silently, shows the ads and hands every activity
 * result to the Google connector and the multiplayer handler.
 */
public class CyberBoxApplication extends AndroidApplication {
	/** PointsScreen's request code for the share chooser. */
	public static final int REQUEST_SHARE = 101012;

	public CyberBoxGame game;
	GooglePlayMultiPlayer multiplayer;
	public InterstitialAd interstitial;
	/**
	 * Deadline in System.currentTimeMillis() time, 0 holding nothing back. Volatile because
	 * showAds is called from the game thread while the deadline is set elsewhere.
	 */
	private volatile long adsDisabledUntil = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = new CyberBoxGame();
		game.androidApp = this;
		game.googleConnector = new GoogleConnector(this);
		interstitial = new InterstitialAd(this);
		// The game's fields are set before initialize, which starts the loop that calls create().
		initialize(game, new AndroidApplicationConfiguration());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Silent sign-in on every start; it starts no activity.
		game.googleConnector.login(true);
	}

	public void setMultiplayer(GooglePlayMultiPlayer multiplayer) {
		this.multiplayer = multiplayer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The connector sees every result first; the multiplayer handler sees them only once it
		// has been set.
		game.googleConnector.onActivityResult(requestCode, resultCode, data);
		if (multiplayer != null)
			multiplayer.onActivityResult(requestCode, resultCode, data);
		// A share counts whatever the result code, so a cancelled chooser still registers it, but
		// only when signed in.
		if (requestCode == REQUEST_SHARE && game.isLoggedIn())
			game.googleConnector.registerShare();
	}

	public void disableAdsUntil(long until) {
		adsDisabledUntil = until;
	}

	/** Shows the interstitial on the UI thread, unless a quest has disabled the ads until later. */
	public void showAds() {
		// Checked on the calling thread, so a withheld ad never reaches the UI thread.
		if (System.currentTimeMillis() < adsDisabledUntil)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitial.show();
			}
		});
	}

	public void questUnlocked() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CyberBoxApplication.this, "Quest completed: no ads for a while!", Toast.LENGTH_LONG).show();
			}
		});
	}
}
