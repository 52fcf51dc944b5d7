/*
 * Stand-in for the Facebook Audience Network ad service (not rebuilt here): only the members the
 * app calls. No ad ever loads, so every action that waits behind an ad runs at once.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view where the banner would be. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // no ad is ever shown: the view takes no room
        setVisibility(GONE);
    }

    public void loadAd() {
    }
}
