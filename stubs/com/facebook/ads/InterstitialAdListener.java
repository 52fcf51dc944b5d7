/*
 * Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members the
 * app calls. No ad ever loads, so every action that waits behind an ad runs at once.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
