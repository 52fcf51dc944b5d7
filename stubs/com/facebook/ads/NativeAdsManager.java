/*
 * Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members the
 * app calls. No ad ever loads, so every action that waits behind an ad runs at once.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int adsCount) {
    }

    public void setListener(Listener listener) {
    }

    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
    }
}
