/*
 * Serves as the home screen: it loads a banner ad and a row of native ads, asks for the storage
 * permissions when they are missing, and sends the user to one of three image editors or to a
 * gallery screen. Three buttons open a one-item pick dialog that starts the system content
 * chooser. The request code carried through showPickDialog, launchPicker and onActivityResult is
 * what openEditor later uses to choose the editor. Starting an editor or the gallery finishes this
 * activity, and leaving by back needs a second press within two seconds.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import unnamed.AdConfig;
import unnamed.PermissionUtils;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Intent extra key under which the picked image is handed to the editors; ShapeBlurActivity
     * reads it back through this same constant.
     */
    public static final String PATH = "path";
    /**
     * One listener shared by all four menu buttons, dispatching on the clicked view id.
     */
    private View.OnClickListener clickListener = new MenuClickListener();
    /**
     * Path used by request codes 4 to 6 in onActivityResult; those cases do nothing while it is
     * null or empty.
     */
    private String pendingPath = null;
    String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Set by the first back press and cleared two seconds later, so only a second press inside
     * that window exits.
     */
    boolean exitPending = false;
    private NativeAdsManager adsManager;
    private NativeAdScrollView adScrollView;
    private AdView adView;
    public AppCompatActivity activity;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        activity = this;
        // Runtime permission requests exist only from API 23, so older devices skip this. If
        // either permission is missing, both are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionUtils.checkPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(storagePermissions, 100);
            }
        }
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Requests up to five native ads; the scroll view is built only once they arrive, and a
        // load error leaves the container empty.
        adsManager = new NativeAdsManager(this, AdConfig.FACEBOOK_NATIVE_ID, 5);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Built here rather than in onCreate because the scroll view fills itself from the
                // manager's loaded ads.
                adScrollView = new NativeAdScrollView(MainActivity.this,
                        adsManager, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = findViewById(R.id.hscrollContainer);
                nativeAdContainer.addView(adScrollView);
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        adsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);

        findViewById(R.id.btn_effect).setOnClickListener(clickListener);
        findViewById(R.id.btn_shape_blur).setOnClickListener(clickListener);
        findViewById(R.id.btn_clear_bg).setOnClickListener(clickListener);
        findViewById(R.id.btn_edited).setOnClickListener(clickListener);
    }

    /**
     * Broadcasts a media-scan request for a file URI built from the plain path, so the system
     * media store indexes the file.
     */
    private void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * The dialog's only item is the gallery; choosing it (index 0) launches the picker with type
     * plus one as the request code, so types 0, 1 and 2 become request codes 1, 2 and 3.
     */
    private void showPickDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_image);
        builder.setItems(new String[]{getString(R.string.gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (which == 0) {
                            launchPicker(type + 1);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, new CancelDialogListener());
        builder.show();
    }

    /**
     * The request code passes through unchanged and comes back in onActivityResult, where it
     * decides which editor opens.
     */
    private void launchPicker(int type) {
        Intent showImageIntent = new Intent();
        showImageIntent.setType("image/*");
        showImageIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(showImageIntent, "Select Picture"), type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode + "===" + resultCode);
        // A cancelled or failed pick returns without opening anything.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 1-3: image picked from the gallery, 4-6: image given by a file path
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        openEditor(requestCode, imageUri);
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
                if (!TextUtils.isEmpty(pendingPath)) {
                    openEditor(requestCode, Uri.parse(pendingPath));
                    scanMediaFile(pendingPath);
                }

        }
    }



    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(MainActivity.this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();

            // After 2000 ms the flag resets, so a later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Maps a request code to its editor: 1 or 4 to BlurActivity, 2 or 5 to
     * DeleteBackgroundActivity, 3 or 6 to ShapeBlurActivity; any other code starts nothing. The
     * image goes in as a Parcelable Uri under PATH, and this activity finishes so it is not left
     * on the back stack.
     */
    private void openEditor(int requestCode, Uri uri) {
        if (requestCode == 1 || requestCode == 4) {
            Intent intent = new Intent(MainActivity.this, BlurActivity.class);
            intent.putExtra(PATH, uri);
            startActivity(intent);
            finish();
        } else if (requestCode == 2 || requestCode == 5) {
            Intent intent = new Intent(MainActivity.this, DeleteBackgroundActivity.class);
            intent.putExtra(PATH, uri);
            startActivity(intent);
            finish();
        } else if (requestCode == 3 || requestCode == 6) {
            Intent intent = new Intent(MainActivity.this, ShapeBlurActivity.class);
            intent.putExtra(PATH, uri);
            startActivity(intent);
            finish();
        }


    }

    class CancelDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The effect, clear-background and shape-blur buttons pass types 0, 1 and 2, which
            // become request codes 1, 2 and 3. For example, shape blur passes 2, the picker runs
            // with code 3, and a picked image opens ShapeBlurActivity. The edited button goes
            // straight to GalleryView.
            switch (v.getId()) {
                case R.id.btn_effect:
                    showPickDialog(0);
                    break;
                case R.id.btn_shape_blur:
                    showPickDialog(2);
                    break;
                case R.id.btn_clear_bg:
                    showPickDialog(1);
                    break;
                case R.id.btn_edited:
                    Intent intent = new Intent(MainActivity.this, GalleryView.class);
                    startActivity(intent);
                    finish();
            }
        }
    }
}
