/*
 * Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members the
 * app calls. No ad ever loads, so every action that waits behind an ad runs at once.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
