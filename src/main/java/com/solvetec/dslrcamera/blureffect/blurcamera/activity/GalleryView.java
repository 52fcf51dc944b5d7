/*
 * Lists every file in the Pictures/SolveTec folder on external storage as a three-column grid of
 * square thumbnails, and opens GalleryFullView for a tapped cell. onCreate fills arListGallery
 * through loadGalleryFiles and reverses it. It then either shows the empty view or attaches
 * GalleryAdapter, which reads the same list for its count, thumbnails and the file name it passes
 * on. The home icon leads back to MainActivity, showing an AdMob interstitial first when one is
 * loaded; closing that ad performs the same navigation.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityHelper;
import unnamed.AdConfig;
import unnamed.AdapterHelper;

/**
 * Three-column grid of every file in Pictures/SolveTec; tapping a cell opens
 * GalleryFullView for that file name.
 */
public class GalleryView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled once in onCreate; adapter positions index into it directly, so its order and size
     * must stay fixed once the adapter is set.
     */
    public ArrayList<ImageItem> arListGallery;
    private RecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView.Adapter adapter;
    LinearLayout emptyView;
    /**
     * Full display width in pixels, used to size each cell at a third of it.
     */
    int screenWidth;
    Activity hostActivity;

    /**
     * The name is passed on to GalleryFullView, and the Uri loads the thumbnail.
     */
    class ImageItem {
        String fileName;
        Uri fileUri;
    }

    /**
     * Static, so the dialog reference is shared across instances.
     */
    public static ProgressDialog dialog;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_view);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        ImageView shareIcon = findViewById(R.id.imgButtonImage);
        shareIcon.setImageResource(R.drawable.ic_home);
        shareIcon.setOnClickListener(this);
        shareIcon.setPadding(15, 15, 15, 15);

        TextView headerName = findViewById(R.id.txtHeaderName);

        hostActivity = GalleryView.this;
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);

        AdView adView = new AdView(GalleryView.this, AdConfig.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_Intertitital_full_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // The ad sits between the home tap and MainActivity, so closing it completes that
                // navigation.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                loadInterstitialRequest();
            }
        });
        loadInterstitialRequest();
        emptyView = findViewById(R.id.LL_NoDataFound);
        emptyView.setOnClickListener(this);
        showProgress();
        arListGallery = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadGalleryFiles();
        // This flips whatever order listFiles returned, and listFiles itself promises no order.
        Collections.reverse(arListGallery);
        // loadGalleryFiles may already have shown the empty view through its NullPointerException
        // catch; an empty list shows it here either way.
        if (arListGallery.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            dismissProgress();
        } else {
            emptyView.setVisibility(View.GONE);

            adapter = new GalleryAdapter();
            recyclerView.setAdapter(adapter);
            dismissProgress();
        }
    }

    // set up interstitial ads request
    private void loadInterstitialRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    // Load all gallery files from local
    private void loadGalleryFiles() {
        // listFiles returns null when the folder does not exist or cannot be read, so reading
        // length throws NullPointerException, caught below.
        try {
            File folder = new File(Environment.getExternalStorageDirectory().toString()

                    + "/Pictures/SolveTec");

            File[] listOfFiles;
            listOfFiles = folder.listFiles();
            if (listOfFiles.length > 0) {
                // Every entry in the folder is added, with no check of file type.
                for (int i = 0; i < listOfFiles.length; i++) {

                    try {
                        ImageItem item = new ImageItem();

                        item.fileName = listOfFiles[i].getName();
                        item.fileUri = Uri.fromFile(listOfFiles[i]);
                        arListGallery.add(item);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NullPointerException e) {
            emptyView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(GalleryView.this, MainActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.LL_NoDataFound:
                startActivity(new Intent(GalleryView.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.imgButtonImage:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(GalleryView.this, MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
        }
    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

        public GalleryAdapter() {
            new ActivityHelper(GalleryView.this);
            new AdapterHelper(GalleryView.this);
        }

        @Override
        public GalleryAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_view_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            Log.e("position", "" + position);
            // Cells are square at a third of the screen width; for example, a width of 1080 px
            // gives 360 by 360.
            holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 3, screenWidth / 3));
            if (position == 4) {
                holder.thumbnail.setImageURI(arListGallery.get(position).fileUri);
            } else {
                holder.thumbnail.setImageURI(arListGallery.get(position).fileUri);
            }
            // The position is stored as a string tag, and the holder's click listener parses it
            // back into a list index.
            holder.thumbnail.setTag("" + position);
        }

        @Override
        public int getItemCount() {
            return arListGallery.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public ImageViewHolder(final View view) {
                super(view);
                thumbnail = view.findViewById(R.id.ThemePreviewImage);
                // Set once per holder; reading the tag at click time keeps it correct as the
                // holder is rebound to other positions.
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(GalleryView.this, GalleryFullView.class);
                        // The full view rebuilds the file path from this name, so only the name is
                        // sent.
                        intent.putExtra("FileName", "" + arListGallery.get(Integer.parseInt(v.getTag().toString())).fileName);
                        startActivity(intent);
                        hostActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    }
                });
            }
        }
    }

    //Show progressbar
    public void showProgress() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading ...");
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Dismiss the loading popup if the progress dialog is currently visible
     */
    public void dismissProgress() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
