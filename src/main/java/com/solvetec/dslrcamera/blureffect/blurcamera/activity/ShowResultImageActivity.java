/*
 * Shows a saved result image, fitted into a zoomable view, from the path passed in the launching
 * intent, along with a banner ad and buttons to share the image or open the store page. Share and
 * rate both go through an interstitial ad. A click records the wanted action in pendingAction and
 * shows the ad if one is loaded; the action then runs when the ad is dismissed, and with no loaded
 * ad it runs at once. Back and the toolbar arrow both reopen MainActivity and finish this screen.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import unnamed.ActivityHelper;
import unnamed.AdConfig;
import unnamed.AppUtils;

public class ShowResultImageActivity extends AppCompatActivity {
    public AppCompatActivity activity;
    private InterstitialAd interstitialAd ;

    private String imagePath;
    /**
     * Action to run after the interstitial closes: 1 means rate and 2 means share. It keeps its
     * last value between clicks.
     */
    int pendingAction;

    private View.OnClickListener clickListener = new ButtonClickListener();

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share:
                    pendingAction =2;
                    // With a loaded ad, the share runs only later from onInterstitialDismissed,
                    // not here, so one click shares once.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }else{
                        shareApp();
                    }
                    break;
                case  R.id.btn_rate:
                    pendingAction =1;
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }else{
                        rateApp();
                    }
                    break;
            }
        }
    }
    private void rateApp() {
        AppUtils.goToStore(this,getPackageName());
    }
    private void shareApp() {
        // Skipped when the intent carried no path, so the share button then does nothing.
        if (!TextUtils.isEmpty(imagePath)) {
            AppUtils.shareImage(this, imagePath);
        }
    }
    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly rather than returning to whatever screen launched this
        // one.
        startActivity(new Intent(ShowResultImageActivity.this,MainActivity.class));
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),
                        MainActivity.class));
                finish();

            }
        });
        activity = this;
        new ActivityHelper(this);

        RelativeLayout topLayout = findViewById(R.id.adViewContainer);
        AdView adView = new AdView(this, AdConfig.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        topLayout.addView(adView);
        adView.loadAd();
        interstitialAd = new InterstitialAd(this, AdConfig.FACEBOOK_INTRESTITIAL_ID);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Runs the action chosen by the last click. The branches and the final line all
                // call loadAd, so a fresh ad is requested after every dismissal.
                if (pendingAction == 1) {
                    rateApp();
                    interstitialAd.loadAd();
                }
                if (pendingAction == 2) {
                    shareApp();
                    interstitialAd.loadAd();
                }
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });interstitialAd.loadAd();
        ImageViewTouchBase imageView = findViewById(R.id.img1);
        findViewById(R.id.btn_share).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_rate).setOnClickListener(this.clickListener);
        // Path of the saved image, passed under MainActivity.PATH. If it is empty or missing, the
        // image and title stay unset.
        this.imagePath = getIntent().getStringExtra(MainActivity.PATH);
        if (!TextUtils.isEmpty(this.imagePath)) {
            // The title is the path from "Blur" onward, e.g. "/storage/Pictures/Blur_01.png" gives
            // "Blur_01.png". A path starting with "Blur" (index 0) or without it keeps the default
            // title.
            int idx = this.imagePath.indexOf("Blur");
            if (idx > 0) {
                try {
                    getSupportActionBar().setTitle(this.imagePath.substring(idx, this.imagePath.length()));
                } catch (NullPointerException e) {
                    Log.e("error", "setTitle: " + e.getMessage());
                }
            }
            try {
                // decodeFile returns null for an unreadable file, which leaves the view empty. A
                // bitmap too big for memory is caught below and reported by a toast.
                Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
                imageView.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e2) {
                Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
