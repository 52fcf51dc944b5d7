/*
 * Stand-in for the Google Mobile Ads service (not rebuilt here): only the members the app calls.
 * No ad ever loads, so every action that waits behind an ad runs at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty view, declared in the layouts, where the banner would be. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // no ad is ever shown: the view takes no room
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
