/* Stand-in for the Google Mobile Ads interstitial: it shows no ad, it logs and counts each one it would show. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public int shown;

    public InterstitialAd(Context context) {
    }

    public void show() {
        shown++;
        System.out.println("Interstitial ad shown (" + shown + ")");
    }
}
