/*
 * Editing screen that applies blur, mosaic, pencil and erase to one decoded image on a
 * DoubleLayerView and saves the result as a PNG. A horizontal tool list calls back into onClick
 * with positions 0 to 6. Positions 0 to 3 call a canvas method and then selectTool, which swaps in
 * that tool's settings panel and rebinds the seek bars and color button to it. Seek bar listeners
 * push sizes and levels into the canvas when a drag ends. Save goes through an interstitial ad
 * when one is loaded, then a name dialog, then a background thread that renders the view to a
 * bitmap, writes it and opens ShowResultImageActivity.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.solvetec.dslrcamera.blureffect.blurcamera.widgets.DoubleLayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import unnamed.ActivityHelper;
import unnamed.AlertDialogHelper;
import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.ColorPickerDialog;
import unnamed.LoadingDialog;
import unnamed.ResultCallback;
import unnamed.ToolAdapter;
import unnamed.ToolClickListener;
import unnamed.ToolItem;

public class BlurActivity extends AppCompatActivity implements ToolClickListener {


    private DoubleLayerView canvasView;
    private RecyclerView toolRecycler;
    private ArrayList<ToolItem> toolItems;
    private ToolAdapter toolAdapter;

    private LinearLayout toolSettingLayout;
    private LinearLayout.LayoutParams toolLayoutParams;
    /**
     * Settings layout for each tool position 0 to 3; blur and mosaic share one layout, so
     * selectTool must only be given those four positions.
     */
    int[] toolLayoutIds = {R.layout.effect_setting, R.layout.effect_setting, R.layout.pencil_setting, R.layout.erase_setting};
    /**
     * Position whose panel is showing; -1 before the first panel, so the first selectTool call for
     * any position builds one.
     */
    private int currentTool = -1;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Rebound by selectTool to the seek bars inside the panel just inflated, since each panel
     * brings its own views.
     */
    SeekBar sizeSeekBar, levelSeekBar;
    ImageView colorButton;
    /**
     * Pencil color, seeded from a color resource in onCreate and replaced by the color picker.
     */
    private int brushColor;
    private LoadingDialog progressDialog;

    /**
     * Static handle to the latest instance, set in onCreate.
     */
    public static AppCompatActivity activity;

    /**
     * Also called from onAdClosed, so a fresh interstitial is requested after each one is shown.
     */
    private void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
        interstitialAd.loadAd(builder.build());
    }


    /**
     * The canvas call runs before selectTool, so it happens even when the tool is already selected
     * and selectTool returns early.
     */
    private void applyBlur() {
        canvasView.addBlur(canvasView.getBlurLevel());
        this.selectTool(0);
    }

    private void applyMosaic() {
        canvasView.addMosaic(canvasView.getMosaicLevel());

        this.selectTool(1);
    }

    private void applyPencil() {
        canvasView.addPencil();

        this.selectTool(2);
    }

    private void applyErase() {
        canvasView.erase();

        this.selectTool(3);
    }

    /**
     * Builds the initial blur panel directly instead of through selectTool; setting currentTool to
     * 0 here means a later tap on blur keeps this panel instead of rebuilding it.
     */
    private void showBlurTool() {
        this.toolAdapter.setSelected(0);
        this.currentTool = 0;

        if (settingView != null) {
            this.toolSettingLayout.removeView(settingView);
        }

        View contentView = LayoutInflater.from(this).inflate(this.toolLayoutIds[0], null);
        this.toolSettingLayout.addView(contentView, this.toolLayoutParams);
        settingView = contentView;

        sizeSeekBar = settingView.findViewById(R.id.sb_size);
        levelSeekBar = settingView.findViewById(R.id.sb_level);

        sizeSeekBar.setMax(30);
        sizeSeekBar.setOnSeekBarChangeListener(new BlurActivity.BlurSizeSeekListener());



        levelSeekBar.setMax(20);
        // The level slider spans 0 to 20 and stands for level = progress + 5, so a stored level of
        // 12 shows as progress 7.
        levelSeekBar.setProgress(canvasView.getBlurLevel() - 5);
        levelSeekBar.setOnSeekBarChangeListener(new BlurLevelSeekListener());
    }

    private void showResetDialog() {
        // Cancel only closes the dialog; OK closes it and then resets the canvas.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm)
                .setMessage(R.string.mss_reset)
                .setNegativeButton(R.string.cancel, new ResetCancelListener())
                .setPositiveButton(R.string.ok, new ResetConfirmListener());
        builder.show();
    }

    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.title_save_file);

        final EditText nameInput = new EditText(this);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // Inserted text is dropped (return "") when any of its characters appears in this
                // list. The leading space means spaces are rejected too. Returning null keeps the
                // input.
                if (source != null && AppUtils.containsAnyOf(source, start, end, " |\\?*<\":>+[]/'")) {
                    nameInput.setError("The file name could not  contain the  char |\\?*<\":>+[]/'");
                    return "";
                }
                else
                    nameInput.setError(null);
                return null;
            }
        };
        // The length filter caps names at 25 characters and runs before the character filter.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25), filter });
        // The default name is "blur_" plus the current time in milliseconds, so each save suggests
        // a different name.
        nameInput.setText("blur_" + System.currentTimeMillis());
        nameInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(nameInput);

        // The negative slot carries the OK label and does the save; the positive slot carries
        // Cancel.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
                final String s = nameInput.getText().toString().trim();
                // The name is trimmed first, so a name made only of whitespace counts as empty and
                // nothing is saved.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(BlurActivity.this, R.string.error_invalid_name, Toast.LENGTH_SHORT).show();
                } else {
                    // Render and write the image off the UI thread
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Dialog calls are posted to the UI thread because this code runs on
                            // the worker thread.
                            runOnUiThread(new ShowProgressRunnable());

                            final String filePath = AppUtils.getFilePath(s);
                            canvasView.onSave();
                            // The bitmap takes the view's current width and height, so the file
                            // holds the image at on-screen size, not at the source bitmap's size.
                            final Bitmap resultBit = Bitmap.createBitmap(
                                    canvasView.getWidth(), canvasView.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            try {
                                Canvas newCanvas = new Canvas(resultBit);
                                canvasView.draw(newCanvas);
                                BitmapUtils.writePng(resultBit, filePath);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(BlurActivity.this, getString(R.string.save_to) + filePath, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // Start and finish are reached only after writePng returns, so the
                                // result screen opens only for a successful save.
                                Intent it = new Intent(BlurActivity.this, ShowResultImageActivity.class);
                                it.putExtra(MainActivity.PATH, filePath);
                                startActivity(it);
                                finish();
                            } catch (Exception e1) {
                                Log.e("BlurActivity",String.valueOf(e1));
                                runOnUiThread(new SaveErrorRunnable());
                                e1.printStackTrace();
                            } finally {
                                runOnUiThread(new DismissProgressRunnable());
                                resultBit.recycle();
                            }
                        }
                    
                        class ShowProgressRunnable implements Runnable {
                            public void run() {
                                progressDialog.show();
                            }
                        }

                        class DismissProgressRunnable implements Runnable {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }

                        class SaveErrorRunnable implements Runnable {
                            public void run() {
                                Toast.makeText(BlurActivity.this, R.string.error_save_image, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).start();
                }
            }
        });

        builder.setPositiveButton(R.string.cancel, new SaveCancelListener());
        builder.show();
    }

    /**
     * Called by selectTool after it binds sizeSeekBar and colorButton to the pencil panel.
     */
    private void showPencilSettings() {
        sizeSeekBar.setMax(30);
        int brushSize = canvasView.getBrushSize();
        // The size slider stands for progress + 10 over 0 to 30, giving sizes 10 to 40; a brush
        // size of 18 shows as progress 8.
        sizeSeekBar.setProgress(brushSize - 10);
        canvasView.setBrushSize(brushSize);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only onStopTrackingTouch applies the value, so the canvas gets one update per
                // drag; progress 25 becomes size 35.
                canvasView.setBrushSize(seekBar.getProgress() + 10);

            }
        });

        // SRC_ATOP tints the button background with the brush color; the canvas gets the same
        // color, so the button matches the strokes.
        colorButton.getBackground().setColorFilter(brushColor, PorterDuff.Mode.SRC_ATOP);
        canvasView.setBrushColor(brushColor);

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(BlurActivity.this, brushColor, new ColorSelectListener()).show();
            }

            class ColorSelectListener implements ColorPickerDialog.OnColorSelectedListener {
                @Override
                public void onColorSelected(int color) {
                    // The field is updated first, so the next picker opens with this color.
                    brushColor = color;
                    colorButton.getBackground().setColorFilter(brushColor, PorterDuff.Mode.SRC_ATOP);
                    canvasView.setBrushColor(brushColor);
                }
            }
        });
    }

    /**
     * Same mapping as the pencil slider: erase size = progress + 10, range 10 to 40.
     */
    private void showEraseSettings() {
        sizeSeekBar.setMax(30);
        int eraseSize = canvasView.getEraseSize();
        sizeSeekBar.setProgress(eraseSize - 10);
        canvasView.setEraseSize(eraseSize);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                canvasView.setEraseSize(seekBar.getProgress() + 10);

            }
        });
    }

    private void undo() {
        canvasView.undo();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; the dialog's result goes to BackConfirmCallback.
        AlertDialogHelper.showAlertDialog(this, "", getString(R.string.ask_back), getString(R.string.ask_back_yes), getString(R.string.ask_back_cancel), true,
                new BackConfirmCallback());
    }

    @Override
    public void onClick(int position) {
        // Positions follow the order of toolItems built in onCreate: blur, mosaic, pencil, erase,
        // undo, reset, save.
        switch (position) {
            case 0:
                this.applyBlur();
                break;
            case 1:
                this.applyMosaic();
                break;
            case 2:
                this.applyPencil();
                break;
            case 3:
                this.applyErase();
                break;
            case 4:
                this.undo();
                break;
            case 5:
                this.showResetDialog();
                break;
            case 6:
                // The save dialog opens once the interstitial is closed
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
        else
        {
            this.showSaveDialog();
        }
                break;
        }
    }

    private Bitmap sourceBitmap = null;
    private View settingView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);
        activity=this;
        new ActivityHelper(this);

        adView=findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd=new InterstitialAd(this);
        // The ad unit id comes from a string resource; onAdClosed opens the save dialog, which
        // completes the save path started in onClick case 6.
        interstitialAd.setAdUnitId(getString(R.string.Admob_Intertitital_full_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showSaveDialog();
                loadAd();
            }

            @Override
            public void onAdLoaded() {

            }
        });
        loadAd();

        this.canvasView = this.findViewById(R.id.my_view);

        Intent intent = getIntent();
        // The image arrives as a Uri extra under MainActivity.PATH and is resolved to a file path
        // before decoding.
        Uri uri = intent.getParcelableExtra(MainActivity.PATH);
        String path = AppUtils.getRealPath(this, uri.getPath());
        // Decoded with 600 and 600 passed as the target size; the result can be null, which the
        // check below handles.
        this.sourceBitmap = BitmapUtils.decodeScaleBitmapFromPath(path, 600, 600);
        canvasView.setSrcBitmap(this.sourceBitmap);

        // A null bitmap means the image couldn't be decoded; setup still continues below while the
        // error dialog is showing.
        if (this.sourceBitmap == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error)
                    .setMessage(R.string.mss_cannot_open_image);
            // OK finishes the activity, so editing never starts without an image; Back or a tap
            // outside can't close it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new ErrorDismissListener());
            builder.show();
        }


        this.toolSettingLayout = this.findViewById(R.id.ll_tool_setting);

        this.toolRecycler = this.findViewById(R.id.rcv_tool);
        this.toolRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The order of these entries fixes the positions that onClick switches on; adding or
        // moving one must be matched there and in toolLayoutIds.
        this.toolItems = new ArrayList<>();
        this.toolItems.add(new ToolItem(this.getString(R.string.blur), R.drawable.ic_blur));
        this.toolItems.add(new ToolItem(this.getString(R.string.mosaic), R.drawable.ic_mosaic));
        this.toolItems.add(new ToolItem(this.getString(R.string.pencil), R.drawable.ic_pencil));
        this.toolItems.add(new ToolItem(this.getString(R.string.erase), R.drawable.ic_erase));
        this.toolItems.add(new ToolItem(this.getString(R.string.undo), R.drawable.ic_undo));
        this.toolItems.add(new ToolItem(this.getString(R.string.reset), R.drawable.ic_reset));
        this.toolItems.add(new ToolItem(this.getString(R.string.save), R.drawable.ic_save));

        this.toolAdapter = new ToolAdapter(this, this.toolItems);
        this.toolAdapter.setOnItemToolClickListener(this);
        this.toolRecycler.setAdapter(this.toolAdapter);

        this.toolLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Default pencil color, reused by showPencilSettings each time the pencil panel is built.
        this.brushColor = this.getResources().getColor(R.color.color_paint);

        // showBlurTool needs toolSettingLayout, toolLayoutParams and toolAdapter, so it must stay
        // after they are set.
        this.showBlurTool();
        // The loading dialog is created last; it is only shown from the save thread.
        progressDialog = new LoadingDialog(this, getString(R.string.saving));
    }

    /**
     * Attached to the size slider by showBlurTool; sets blur size to progress + 10 when a drag
     * ends.
     */
    class BlurSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            canvasView.setBlurSize(seekBar.getProgress() + 10);

        }
    }


    class  ResetCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    class ResetConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // The reset happens only after the user confirms.
            canvasView.reset();
        }
    }

    class SaveCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    class ErrorDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            BlurActivity.this.finish();
        }
    }

    /**
     * Level counterpart: blur level = progress + 5, so the full range 0 to 20 gives levels 5 to
     * 25.
     */
    class BlurLevelSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            canvasView.setBlurLevel(seekBar.getProgress() + 5);
        }
    }

    class BackConfirmCallback implements ResultCallback {

        @Override
        public void callBack(Object result, int code) {
            // String.valueOf turns a null result into "null", so only the exact string "ok" leaves
            // the screen.
            if (String.valueOf(result).equals("ok")) {
                BlurActivity.this.finish();
                // Finishes this screen and opens MainActivity instead of returning to whatever was
                // below.
                BlurActivity.this.startActivity(new Intent(BlurActivity.this, MainActivity.class));
            }
        }

    }


    /**
     * type 0 configures blur and any other value configures mosaic; the final parameter is
     * captured by both slider listeners, so they call the matching setters.
     */
    private void setupBlurMosaicSettings(final int type) {
        sizeSeekBar.setMax(30);
        if (type == 0) {
            int blurSize = canvasView.getBlurSize();
            // The sliders start at the canvas's current values, so switching tools keeps each
            // tool's last size and level: a mosaic size of 22 reopens at progress 12.
            sizeSeekBar.setProgress(blurSize - 10);
            canvasView.setBlurSize(blurSize);
        } else {
            int mosaicSize = canvasView.getMosaicSize();
            sizeSeekBar.setProgress(mosaicSize - 10);
            canvasView.setMosaicSize(mosaicSize);
        }

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (type == 0) {
                    canvasView.setBlurSize(seekBar.getProgress() + 10);
                } else {
                    canvasView.setMosaicSize(seekBar.getProgress() + 10);
                }

            }
        });

        levelSeekBar.setMax(20);
        if (type == 0) {
            int blurLevel = canvasView.getBlurLevel();
            levelSeekBar.setProgress(blurLevel - 5);
            canvasView.setBlurLevel(blurLevel);
        } else {
            int mosaicLevel = canvasView.getMosaicLevel();
            levelSeekBar.setProgress(mosaicLevel - 5);
            canvasView.setMosaicLevel(mosaicLevel);
        }

        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (type == 0) {
                    canvasView.setBlurLevel(seekBar.getProgress() + 5);
                } else {
                    canvasView.setMosaicLevel(seekBar.getProgress() + 5);
                }

            }
        });
    }

    /**
     * Highlights the tool, then rebuilds the settings panel only if the position changed; position
     * must be 0 to 3 to index toolLayoutIds.
     */
    private void selectTool(int position) {
        if (position <= 3) {
            this.toolAdapter.setSelected(position);
        }

        // Tapping the active tool again keeps its panel and slider positions as they are.
        if (this.currentTool == position) {
            return;
        }

        this.currentTool = position;

        // The old panel is removed before the new one is added, so the container holds one panel
        // at a time.
        if (settingView != null) {
            this.toolSettingLayout.removeView(settingView);
        }

        View contentView = LayoutInflater.from(this).inflate(this.toolLayoutIds[position], null);
        this.toolSettingLayout.addView(contentView, this.toolLayoutParams);
        settingView = contentView;

        // Fields are rebound before the setup calls, which read sizeSeekBar, levelSeekBar and
        // colorButton.
        switch (position) {
            case 0:
                sizeSeekBar = settingView.findViewById(R.id.sb_size);
                levelSeekBar = settingView.findViewById(R.id.sb_level);
                this.setupBlurMosaicSettings(position);
                break;
            case 1:

                sizeSeekBar = settingView.findViewById(R.id.sb_size);
                levelSeekBar = settingView.findViewById(R.id.sb_level);

                this.setupBlurMosaicSettings(position);
                break;
            case 2:

                sizeSeekBar = settingView.findViewById(R.id.sb_size);
                colorButton = settingView.findViewById(R.id.btn_pick_color);

                this.showPencilSettings();
                break;
            case 3:
                sizeSeekBar = settingView.findViewById(R.id.sb_size);

                this.showEraseSettings();
                break;
        }
    }
}
