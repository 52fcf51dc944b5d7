/*
 * Stand-in for the Google Mobile Ads service (not rebuilt here): only the members the app calls.
 * No ad ever loads, so every action that waits behind an ad runs at once.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
