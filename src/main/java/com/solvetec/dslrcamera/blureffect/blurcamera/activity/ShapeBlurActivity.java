/*
 * Lets the user apply a blur or mosaic effect through a chosen shape and save what the view shows
 * as a PNG. onCreate decodes the image that MainActivity passed under PATH and gives it to the
 * ShapeBlurView. It then wires the shape list, border checkbox, color swatch and level slider to
 * that view. The mode field and applyMode keep the slider on the level of whichever mode is
 * active, blur or mosaic. Revert and save both pass through pendingAction: if an interstitial is
 * loaded it is shown first and the action runs when it is dismissed; otherwise the action runs at
 * once.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.solvetec.dslrcamera.blureffect.blurcamera.widgets.ShapeBlurView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;


import unnamed.ActivityHelper;
import unnamed.AdConfig;
import unnamed.AlertDialogHelper;
import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.ColorPickerDialog;
import unnamed.ItemClickListener;
import unnamed.LoadingDialog;
import unnamed.ResultCallback;
import unnamed.ShapeAdapter;

public class ShapeBlurActivity extends AppCompatActivity implements View.OnClickListener {
    // 0 = blur, 1 = mosaic
    private int mode = 0;
    /**
     * Shows the active level minus 5 within 0 to 20, so it covers levels 5 to 25.
     */
    private SeekBar levelSeekBar;
    private Button blurButton;
    private Button mosaicButton;
    private Button saveButton;

    /**
     * Decoded copy of the input image; null when decoding failed, in which case an error dialog
     * ends the activity.
     */
    private Bitmap sourceBitmap;

    private ShapeBlurView blurView;
    private AppCompatCheckBox borderCheckBox;

    private RecyclerView shapeList;
    private ShapeAdapter shapeAdapter;
    /**
     * Shape resources in list order. A tapped list position indexes both this array and
     * fill_shapes, so an entry added or moved here must be matched at the same index in
     * fill_shapes and drawableShapeIds.
     */
    private int[] rawShapeIds = new int[]{R.raw.s_1, R.raw.s_3, R.raw.s_4, R.raw.s_12, R.raw.s_9, R.raw.s_5, R.raw.s_27, R.raw.s_28, R.raw.s_26,
            R.raw.s_29, R.raw.s_8, R.raw.s_42, R.raw.s_7, R.raw.s_6, R.raw.s_18, R.raw.s_21,
            R.raw.s_15, R.raw.s_16, R.raw.s_17, R.raw.s_24, R.raw.s_44, R.raw.s_11, R.raw.s_19,
            R.raw.s_20, R.raw.s_22, R.raw.s_30, R.raw.s_38, R.raw.s_39, R.raw.s_43, R.raw.s_47,
            R.raw.s_49, R.raw.s_48, R.raw.s_57, R.raw.s_58, R.raw.s_50, R.raw.s_51, R.raw.s_31,
            R.raw.s_54, R.raw.s_10, R.raw.s_45, R.raw.s_46, R.raw.s_2, R.raw.s_53, R.raw.s_52,
            R.raw.s_13, R.raw.s_14, R.raw.s_25, R.raw.s_23, R.raw.s_33, R.raw.s_37, R.raw.s_34,
            R.raw.s_36, R.raw.s_35, R.raw.s_40, R.raw.s_32, R.raw.s_41, R.raw.s_55, R.raw.s_56,};
    private int[] drawableShapeIds = new int[]{R.drawable.shape_1, R.drawable.shape_3, R.drawable.shape_4,
            R.drawable.shape_12, R.drawable.shape_9, R.drawable.shape_5, R.drawable.shape_27,
            R.drawable.shape_28, R.drawable.shape_26, R.drawable.shape_29, R.drawable.shape_8,
            R.drawable.shape_42, R.drawable.shape_7, R.drawable.shape_6, R.drawable.shape_18,
            R.drawable.shape_21, R.drawable.shape_15, R.drawable.shape_16, R.drawable.shape_17,
            R.drawable.shape_24, R.drawable.shape_44, R.drawable.shape_11, R.drawable.shape_19,
            R.drawable.shape_20, R.drawable.shape_22, R.drawable.shape_30, R.drawable.shape_38,
            R.drawable.shape_39, R.drawable.shape_43, R.drawable.shape_47, R.drawable.shape_49,
            R.drawable.shape_48, R.drawable.shape_57, R.drawable.shape_58, R.drawable.shape_50,
            R.drawable.shape_51, R.drawable.shape_31, R.drawable.shape_54, R.drawable.shape_10,
            R.drawable.shape_45, R.drawable.shape_46, R.drawable.shape_2, R.drawable.shape_53,
            R.drawable.shape_52, R.drawable.shape_13, R.drawable.shape_14, R.drawable.shape_25,
            R.drawable.shape_23, R.drawable.shape_33, R.drawable.shape_37, R.drawable.shape_34,
            R.drawable.shape_36, R.drawable.shape_35, R.drawable.shape_40, R.drawable.shape_32,
            R.drawable.shape_41, R.drawable.shape_55, R.drawable.shape_56};
    /**
     * Decoded on each selection to give the view the bitmap for the tapped shape; being public and
     * static, it can be read without an instance.
     */
    public static int[] fill_shapes = new int[]{R.drawable.s_1, R.drawable.s_3, R.drawable.s_4, R.drawable.s_12, R.drawable.s_9,
            R.drawable.s_5, R.drawable.s_27, R.drawable.s_28, R.drawable.s_26,
            R.drawable.s_29, R.drawable.s_8, R.drawable.s_42, R.drawable.s_7,
            R.drawable.s_6, R.drawable.s_18, R.drawable.s_21, R.drawable.s_15,
            R.drawable.s_16, R.drawable.s_17, R.drawable.s_24, R.drawable.s_44,
            R.drawable.s_11, R.drawable.s_19, R.drawable.s_20, R.drawable.s_22,
            R.drawable.s_30, R.drawable.s_38, R.drawable.s_39, R.drawable.s_43,
            R.drawable.s_47, R.drawable.s_49, R.drawable.s_48, R.drawable.s_57,
            R.drawable.s_58, R.drawable.s_50, R.drawable.s_51, R.drawable.s_31,
            R.drawable.s_54, R.drawable.s_10, R.drawable.s_45, R.drawable.s_46,
            R.drawable.s_2, R.drawable.s_53, R.drawable.s_52, R.drawable.s_13,
            R.drawable.s_14, R.drawable.s_25, R.drawable.s_23, R.drawable.s_33,
            R.drawable.s_37, R.drawable.s_34, R.drawable.s_36, R.drawable.s_35,
            R.drawable.s_40, R.drawable.s_32, R.drawable.s_41, R.drawable.s_55,
            R.drawable.s_56};
    private ImageView colorPickView;
    /**
     * Current stroke color; it starts white and seeds the color picker each time the picker opens.
     */
    private int shapeColor;

    private LoadingDialog progressDialog;
    private InterstitialAd interstitialAd;
    // 1 = revert after the ad, 2 = save after the ad
    int pendingAction;
    public AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_blur);
        activity = this;
        new ActivityHelper(this);
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        // Banner ad added to its container before it starts loading.
        AdView adView = new AdView(this, AdConfig.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        // Interstitial shown in front of revert and save; it is loaded here and again after each
        // dismissal so it can be shown next time.
        interstitialAd = new InterstitialAd(this, AdConfig.FACEBOOK_INTRESTITIAL_ID);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Runs the action that was put off when the ad was shown: 1 reverts the view, 2
                // opens the save dialog. Each button sets pendingAction before showing the ad, so
                // the value left from an earlier action does not matter.
                if (pendingAction == 1) {
                    blurView.revertBlurMode();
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

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();



        progressDialog = new LoadingDialog(this, getString(R.string.save));
        blurView = findViewById(R.id.view);

        borderCheckBox = findViewById(R.id.checkbox);
        colorPickView = findViewById(R.id.btn_pick_color);
        levelSeekBar = findViewById(R.id.sb_level);
        blurButton = findViewById(R.id.btn_blur);
        mosaicButton = findViewById(R.id.btn_mosaic);
        saveButton = findViewById(R.id.btn_save);

        // The Uri comes from MainActivity.openEditor, and only its path part is used to locate the
        // file. The decode goes through BitmapUtils with 600 and 600 passed as the size arguments.
        Uri sourceUri = getIntent().getParcelableExtra(MainActivity.PATH);
        String realPath = AppUtils.getRealPath(this, sourceUri.getPath());
        sourceBitmap = BitmapUtils.decodeScaleBitmapFromPath(realPath, 600, 600);
        blurView.setSrcBitmap(sourceBitmap);
        // A failed decode shows a dialog that back presses and outside taps cannot close; its only
        // button finishes the activity.
        if (sourceBitmap == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error).setMessage(R.string.mss_cannot_open_image);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new ExitDialogListener());
            builder.show();
        }
        borderCheckBox.setChecked(blurView.isUseBorder());
        // The shape list previews use an icon built from the source image; with no image the
        // adapter gets null.
        Bitmap preview = null;
        if (sourceBitmap != null) {
            preview = BitmapUtils.getShapeToolIcon(sourceBitmap);
        }
        borderCheckBox.setOnCheckedChangeListener(new BorderCheckListener());
        findViewById(R.id.btn_revert).setOnClickListener(new RevertClickListener());
        shapeAdapter = new ShapeAdapter(this, rawShapeIds, preview, drawableShapeIds);
        shapeList = findViewById(R.id.rcv_shape);
        shapeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        shapeList.setAdapter(shapeAdapter);
        shapeAdapter.setListener(new ShapeSelectListener());
        shapeColor = Color.WHITE;
        colorPickView.getBackground().setColorFilter(shapeColor, PorterDuff.Mode.SRC_ATOP);
        colorPickView.setOnClickListener(new ColorPickClickListener());
        // Range 0 to 20; with the offset of 5 used in applyMode, the levels run from 5 to 25.
        levelSeekBar.setMax(20);

        // Starts in mode 0 (blur) with applyLevel false, so the slider shows the view's current
        // blur level without setting it again.
        applyMode(mode, false);

    }

    // the seek bar progress is the level minus 5
    private void applyMode(final int modeIndex, boolean applyLevel) {
        // Moves the slider to the stored level of the selected mode. With applyLevel true, that
        // same level is also set again on the view through the matching setter. Example: a mosaic
        // level of 12 puts the slider at 7.
        if (modeIndex == 0) {
            int level = blurView.getBlurLevel();
            levelSeekBar.setProgress(level - 5);
            if (applyLevel)
                blurView.setBlurLevel(level);

        } else {
            int level = blurView.getMosaicLevel();
            levelSeekBar.setProgress(level - 5);
            if (applyLevel)
                blurView.setMosaicLevel(level);
        }

        // Each call installs a new listener that captures modeIndex and replaces the previous one.
        // The view changes only when the user lets go of the thumb, not on every progress step.
        // Example: progress 10 in mosaic mode sets a mosaic level of 15.
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (modeIndex == 0) {
                    blurView.setBlurLevel(seekBar.getProgress() + 5);
                } else {
                    blurView.setMosaicLevel(seekBar.getProgress() + 5);
                }
            }
        });

        // The activity itself handles these three buttons in onClick.
        blurButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        progressDialog = new LoadingDialog(this, getString(R.string.saving));
    }


    private void selectBlurMode() {
        // Does nothing when blur is already active, so a repeat tap does not apply the level
        // again.
        if (mode != 0) {
            mode = 0;
            applyMode(mode, true);
        }

    }

    private void selectMosaicMode() {
        if (mode != 1) {
            mode = 1;
            applyMode(mode, true);
        }

    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation, and only a callback result equal to "ok" leaves. It starts a new
        // MainActivity, because MainActivity finished itself when it opened this editor.
        AlertDialogHelper.showAlertDialog(this, "", getString(R.string.ask_back), getString(R.string.ask_back_yes), getString(R.string.ask_back_cancel),
                true, new ResultCallback() {
                    @Override
                    public void callBack(Object result, int index) {
                        if (String.valueOf(result).equals("ok")) {
                            finish();
                            startActivity(new Intent(ShapeBlurActivity.this, MainActivity.class));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_blur:
                selectBlurMode();
                break;
            case R.id.btn_mosaic:
                selectMosaicMode();
                break;
            case R.id.btn_save:
                // When an interstitial is loaded, the save waits behind it; otherwise the name
                // dialog opens at once.
                pendingAction = 2;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    showSaveDialog();
                }
                break;
        }
    }

    class BorderCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            blurView.changeUseBorder(isChecked);
        }
    }

    class ShapeSelectListener implements ItemClickListener {

        @Override
        public void onClick(int position) {
            // Decodes the filled shape at the tapped position and copies it as a mutable ARGB_8888
            // bitmap. The view also gets the raw resource at the same index.
            blurView.setShapeBitmap(BitmapFactory.decodeResource(getResources(), fill_shapes[position]).copy(Bitmap.Config.ARGB_8888, true));
            blurView.setShapeBitmapResource(rawShapeIds[position]);

        }
    }

    class ColorPickClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog opens on the current color; a chosen color tints the swatch and sets the
            // shape's stroke color.
            new ColorPickerDialog(ShapeBlurActivity.this, shapeColor, new ColorSelectedListener()).show();
        }

        class ColorSelectedListener implements ColorPickerDialog.OnColorSelectedListener {

            @Override
            public void onColorSelected(int color) {
                shapeColor = color;
                colorPickView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                blurView.setShapeStrokeColor(color);
            }
        }
    }

    class RevertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the same ad step as save, but with pendingAction 1, so onInterstitialDismissed
            // reverts instead of saving.
            pendingAction = 1;
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                blurView.revertBlurMode();
            }
        }
    }

    /**
     * Asks for a file name, then renders the view to a PNG on a worker thread and opens the result
     * screen.
     */
    private void showSaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.title_save_file);
        final EditText editText = new EditText(this);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       Spanned dest,
                                       int dstart,
                                       int dend) {
                // An insertion is rejected when any of its characters is in the forbidden string,
                // which includes the space. Returning "" drops the insertion, and null keeps it
                // unchanged.
                if (source != null && AppUtils.containsAnyOf(source, start, end, " |\\?*<\":>+[]/'")) {
                    editText.setError("The file name could not  contain the  char |\\?*<\":>+[]/'");
                    return "";
                } else {
                    editText.setError(null);
                }
                return null;
            }
        };

        // The length filter runs first and caps names at 25 characters; the character filter then
        // rejects insertions that contain forbidden characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), filter});
        // Default name: "shape_blur_" has 11 characters, so a 13-digit millisecond count makes 24,
        // within the 25-character cap, and neither part contains a forbidden character.
        editText.setText("shape_blur_" + System.currentTimeMillis());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lp);
        builder.setView(editText);
        // This OK button sits in the negative slot and runs the save; Cancel, in the positive
        // slot, only closes the dialog.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                final String fileName = editText.getText().toString().trim();
                // A name that is empty after trimming shows an error toast and saves nothing.
                if (TextUtils.isEmpty(fileName)) {
                    Toast.makeText(ShapeBlurActivity.this, R.string.error_invalid_name, Toast.LENGTH_SHORT).show();
                } else {
                    // The work runs off the main thread, and each dialog or toast call is posted
                    // back with runOnUiThread, because views may only be touched on that thread.
                    Thread thread = new Thread(new Runnable() {
                        class ShowProgressTask implements Runnable {

                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        }

                        class DismissProgressTask implements Runnable {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }

                        class ErrorToastTask implements Runnable {

                            @Override
                            public void run() {
                                Toast.makeText(ShapeBlurActivity.this, R.string.error_save_image, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void run() {
                            runOnUiThread(new ShowProgressTask());
                            final String filePath = AppUtils.getFilePath(fileName);
                            // The output bitmap takes the view's current on-screen size, so the
                            // PNG holds what the view shows rather than the decoded source image.
                            Bitmap bitmap = Bitmap.createBitmap(blurView.getWidth(), blurView.getHeight(), Bitmap.Config.ARGB_8888);

                            try {
                                Canvas canvas = new Canvas(bitmap);
                                blurView.draw(canvas);
                                // AppUtils.getFilePath builds the destination from the typed name.
                                // Any exception from drawing or writing lands in the catch and
                                // shows an error toast.
                                BitmapUtils.writePng(bitmap, filePath);

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(ShapeBlurActivity.this, getString(R.string.save_to) + filePath, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The result screen gets the saved path as a String extra under
                                // PATH, not as the Uri that MainActivity passes to the editors.
                                Intent intent = new Intent(ShapeBlurActivity.this, ShowResultImageActivity.class);
                                intent.putExtra(MainActivity.PATH, filePath);
                                startActivity(intent);
                                runOnUiThread(new DismissProgressTask());
                                bitmap.recycle();
                                finish();

                            } catch (Exception e) {
                                runOnUiThread(new ErrorToastTask());
                                e.printStackTrace();
                            } finally {
                                // Runs after either outcome, so the progress dialog also closes
                                // when the write fails.
                                runOnUiThread(new DismissProgressTask());
                                bitmap.recycle();
                            }
                        }
                    });
                    thread.start();
                }
            }
        }).setPositiveButton(R.string.cancel, new CancelDialogListener());
        builder.show();

    }

    class ExitDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the error dialog and ends the activity, since there is no image to edit.
            dialog.cancel();
            finish();
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
