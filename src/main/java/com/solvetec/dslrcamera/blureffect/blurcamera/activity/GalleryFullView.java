/*
 * Displays one saved image full screen. The image is read from Pictures/SolveTec on external
 * storage, under the name given in the FileName extra. A progress dialog opens at the start of
 * onCreate and closes once loadImage has run, whether or not the file exists. A row of native ads
 * is added when the ad manager finishes loading. The done button shares the file through a
 * chooser, and each press on the image slides the header out or back in, with headerHidden
 * tracking which state it is in.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

import java.io.File;

import unnamed.AdConfig;

/**
 * Shows one saved image from Pictures/SolveTec, named by the "FileName" extra. It offers
 * sharing, and tapping the image toggles the header.
 */
public class GalleryFullView extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {
    /**
     * Intent extras; loadImage and shareImage both read FileName from here, so this must be set
     * before either runs.
     */
    Bundle extras;
    ImageView galleryImage;

    LinearLayout doneButton;
    public ProgressDialog dia;
    TextView headerName;
    View headerView;
    ImageView shareIcon;

    /**
     * 0 while the header is showing, 1 after it has slid out.
     */
    int headerHidden = 0;


    private NativeAdsManager adsManager;
    private NativeAdScrollView adScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_fullview);
        showProgress();
        // Requests 5 native ads; they appear in hscrollContainer only if onAdsLoaded fires.
        adsManager = new NativeAdsManager(this, AdConfig.FACEBOOK_NATIVE_ID, 5);

        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Create native UI using the ad metadata.
                adScrollView = new NativeAdScrollView(GalleryFullView.this, adsManager,
                        NativeAdView.Type.HEIGHT_300);

                LinearLayout nativeAdContainer = findViewById(R.id.hscrollContainer);

                nativeAdContainer.addView(adScrollView);
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });

        adsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
        doneButton = findViewById(R.id.LL_Done);
        headerName = findViewById(R.id.txtHeaderName);
        shareIcon = findViewById(R.id.imgButtonImage);
        doneButton.setVisibility(View.VISIBLE);
        headerName.setText("My Gallery ");
        headerName.setTextSize(16);
        headerName.setGravity(Gravity.CENTER);
        shareIcon.setImageResource(R.drawable.ic_share);
        extras= getIntent().getExtras();
        galleryImage = findViewById(R.id.imgGallerImageView);
        headerView = findViewById(R.id.header);
        loadImage();
        doneButton.setOnClickListener(this);
        galleryImage.setOnTouchListener(this);

    }

    private void loadImage() {

        // shareImage builds the same path, so the two must change together.
        File imgFile = new File(Environment
                .getExternalStorageDirectory().toString() + "/Pictures/SolveTec/" + extras.get("FileName"));

        // A missing file leaves the ImageView empty, with no message shown.
        if (imgFile.exists()) {
            Uri imageUri = Uri.fromFile(imgFile);
            galleryImage.setImageURI(imageUri);
        }
        // This runs in both cases, so the progress dialog does not stay up after onCreate.
        dismissProgress();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.LL_Done:
                // The done button, given a share icon in onCreate, shares the image instead of
                // closing the screen.
                shareImage();
                break;
        }
    }

    private void shareImage() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory().toString()+"/Pictures/SolveTec/" + extras.get("FileName")));
        share.setData(uri);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "Download App From here : https://play.google.com/store/apps/details?id=" + getPackageName());
        // The image reaches the receiving app through EXTRA_STREAM, with the text extra sent
        // alongside it.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Via"));

    }
    /**
     * This field is static and shared by every instance; each slide replaces it, and the end
     * callback clears its own listener.
     */
    private static Animation headerAnimation;
    public void SingleHeaderIn(final View container) {
        headerAnimation = AnimationUtils.loadAnimation(GalleryFullView.this, R.anim.header_bottom_fast);
        // A GONE view runs no animation, so the header is shown as it starts to slide in.
        container.setVisibility(View.VISIBLE);
        container.startAnimation(headerAnimation);
        headerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                headerAnimation.setAnimationListener(null);
                container.clearAnimation();
                container.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * Slides the header out; it stays visible while animating and becomes GONE only in
     * onAnimationEnd, so the slide can be seen.
     */
    public void SingleHeaderOut(final View container) {

        headerAnimation = AnimationUtils.loadAnimation(GalleryFullView.this, R.anim.header_bottom_back_fast);
        container.startAnimation(headerAnimation);
        headerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerAnimation.setAnimationListener(null);
                container.clearAnimation();
                // The animation is cleared before GONE so that no leftover animation is still
                // attached to the hidden view.
                container.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN toggles the header, so one press flips it once.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if(headerHidden!=0)
                {
                    SingleHeaderIn(headerView);
                    headerHidden=0;

                }
                else
                {
                    SingleHeaderOut(headerView);
                    headerHidden=1;
                }
                break;
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    //Show progressbar
    public void showProgress() {
        // Neither Back nor a tap outside closes this dialog; only dismissProgress does.
        dia = new ProgressDialog(this);
        dia.setMessage("Loading ...");
        dia.setIndeterminate(false);
        dia.setCancelable(false);
        dia.setCanceledOnTouchOutside(false);
        dia.show();
    }

    /**
     * Dismiss the loading popup if the progress dialog is currently visible
     */
    public void dismissProgress() {
        // This assumes showProgress has already created dia, and it does nothing if the dialog is
        // already gone.
        if (dia.isShowing())
            dia.dismiss();
    }
}
