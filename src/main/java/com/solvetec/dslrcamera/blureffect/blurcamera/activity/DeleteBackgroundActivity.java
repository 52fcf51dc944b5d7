/*
 * Hosts an editor where the user erases parts of a picture through DeleteBackgroundLayerView and
 * then saves the result. onCreate scales down the image passed in the MainActivity.PATH extra,
 * gives it to the layer view, and wires four toolbar buttons to one listener. Reset and save go
 * through an interstitial ad first: the listener records the chosen action in pendingAction and
 * shows the ad if one is loaded. The ad's dismiss callback then opens the matching dialog, and
 * with no ad loaded the dialog opens at once. Saving hands a path built from the typed name to the
 * layer view's onSave and then opens ShowResultImageActivity.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.solvetec.dslrcamera.blureffect.blurcamera.widgets.DeleteBackgroundLayerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.AdConfig;
import unnamed.ActivityHelper;
import unnamed.AlertDialogHelper;
import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.ResultCallback;

public class DeleteBackgroundActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate.
     */
    public AppCompatActivity activity;

    private DeleteBackgroundLayerView layerView;
    private Button pointSizeButton;
    private Button undoButton;
    private Button resetButton;
    private Button saveButton;
    private InterstitialAd interstitialAd;
    /**
     * Scaled copy of the opened image; null when decoding fails, which makes onCreate show the
     * error dialog.
     */
    private Bitmap foregroundBitmap = null;

    /**
     * One instance serves all four toolbar buttons and tells them apart by view id.
     */
    View.OnClickListener toolbarListener = new ToolbarClickListener();

    /**
     * Confirms before clearing edits; only the positive button calls layerView.reset(), and cancel
     * just closes the dialog.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm)
                .setMessage(R.string.mss_reset)

                .setNegativeButton(R.string.cancel, new ResetCancelListener())
                .setPositiveButton(R.string.ok, new ResetConfirmListener());
        builder.show();
    }

    /**
     * Asks for a file name, then saves and opens the result screen. The dialog is not cancelable,
     * so only OK or Cancel closes it.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.title_save_file);
        final EditText input = new EditText(this);
        final InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects an insertion when any of its characters is in the forbidden list, so a
                // typed or pasted '/' or space is blocked. Returning "" drops the insertion and
                // null keeps it unchanged.
                if (source != null && AppUtils.containsAnyOf(source, start, end, " |\\?*<\":>+[]/'")) {
                    // The error text lists the same characters as the check above, so both strings
                    // must be edited together.
                    input.setError(getString(R.string.invalid_character_in_name) + " |\\?*<\":>+[]/'");
                    return "";
                } else {
                    input.setError(null);
                }
                return null;
            }
        };
        // Filters run in array order: LengthFilter caps the field at 25 characters, then the
        // character check runs on what it lets through.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), filter});
        // The default name is clear_bg_ followed by 13 millisecond digits, 22 characters in all,
        // which fits under the 25 limit.
        input.setText("clear_bg_" + System.currentTimeMillis());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed and the dialog is closed first; an empty name shows a toast
                // and nothing is saved.
                String name = input.getText().toString().trim();
                dialog.cancel();
                if (!TextUtils.isEmpty(name)) {
                    layerView.onSave(AppUtils.getFilePath(name));
                    // The result screen is started right after onSave returns, with no extra
                    // naming the saved file.
                    Intent intent=new Intent(DeleteBackgroundActivity.this,ShowResultImageActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(DeleteBackgroundActivity.this, R.string.error_invalid_name, Toast.LENGTH_SHORT).show();
                }
            }
        })
                .setNegativeButton(R.string.cancel, new SaveCancelListener());
        builder.show();
    }

    /**
     * Lets the user pick the brush width with a seekbar in an untitled, cancelable dialog.
     */
    private void showPaintWidthDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.seekbar, null);
        final SeekBar seekBar = view.findViewById(R.id.sb);
        // paint width ranges from 10 to 40
        seekBar.setMax(30);
        // Progress is width minus 10, so a width of 25 shows as progress 15, and progress 0 to 30
        // maps back to widths 10 to 40.
        seekBar.setProgress(layerView.getPaintWidth() - 10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width is applied only when the user lets go of the thumb, not at each step
                // of the drag.
                layerView.setPaintWidth(seekBar.getProgress() + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Dialog to open once the interstitial closes: 1 for reset, 2 for save. It starts at 0, which
     * opens nothing.
     */
    int pendingAction;

    /**
     * Undo acts at once, while reset and save may show an ad before their dialog.
     */
    class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.btn_point_size:
                    showPaintWidthDialog();
                    break;
                case R.id.btn_undo:
                    layerView.undo();
                    break;
                case R.id.btn_reset:
                    // This must be set before show(), because onInterstitialDismissed reads it to
                    // pick the dialog.
                    pendingAction = 1;
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        showResetDialog();
                    }
                    break;
                case R.id.btn_save:
                    pendingAction = 2;
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        showSaveDialog();
                    }
                    break;
                default:
                    break;
            }
        }


    }

    class SaveCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }

    }

    class ResetConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            layerView.reset();
        }

    }

    class ResetCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }

    }

    /**
     * Used by the cannot-open-image dialog; pressing OK also finishes the activity, since there is
     * no picture to edit.
     */
    class ErrorDismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; the user's choice arrives in BackConfirmListener.
        AlertDialogHelper.showAlertDialog(this, "", getString(R.string.ask_back), getString(R.string.ask_back_yes), getString(R.string.ask_back_cancel), true,
                new BackConfirmListener());
    }

    class BackConfirmListener implements ResultCallback {
        @Override
        public void callBack(Object object, int whichButton) {
            // Only the result "ok" leaves, finishing this editor and opening MainActivity; any
            // other result keeps the editor open.
            if (String.valueOf(object).equals("ok")) {
                finish();
                startActivity(new Intent(DeleteBackgroundActivity.this, MainActivity.class));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_background);
        activity = this;
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);

        AdView adView = new AdView(this, AdConfig.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        {
            // One interstitial serves both reset and save, and it is loaded again after each
            // dismissal so a later tap can show it.
            interstitialAd = new InterstitialAd(this, AdConfig.FACEBOOK_INTRESTITIAL_ID);
            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    if (pendingAction == 1) {
                        showResetDialog();
                        interstitialAd.loadAd();
                    }
                    if (pendingAction == 2) {
                        showSaveDialog();
                        interstitialAd.loadAd();
                    }
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.loadAd();
        }

        new ActivityHelper(this);

        layerView = findViewById(R.id.delete_background_view);
        // The image arrives as a Uri, and its path is resolved to a file path before decoding.
        Uri uri = getIntent().getParcelableExtra(MainActivity.PATH);
        String path = AppUtils.getRealPath(this, uri.getPath());
        // The decode is given 600 by 600 as its target size.
        foregroundBitmap = BitmapUtils.decodeScaleBitmapFromPath(path, 600, 600);
        // The view receives the bitmap even when it is null; the error dialog below then ends the
        // activity when the user presses OK.
        layerView.setForgroundBitmap(foregroundBitmap);
        if (foregroundBitmap == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error).setMessage(R.string.mss_cannot_open_image);
            // Only OK closes it, so Back or a tap outside can't leave the editor without an image.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new ErrorDismissListener());
            builder.show();
        }
        pointSizeButton = findViewById(R.id.btn_point_size);
        undoButton = findViewById(R.id.btn_undo);
        resetButton = findViewById(R.id.btn_reset);
        saveButton = findViewById(R.id.btn_save);

        // All four buttons share toolbarListener.
        pointSizeButton.setOnClickListener(toolbarListener);
        undoButton.setOnClickListener(toolbarListener);
        resetButton.setOnClickListener(toolbarListener);
        saveButton.setOnClickListener(toolbarListener);
    }
}
