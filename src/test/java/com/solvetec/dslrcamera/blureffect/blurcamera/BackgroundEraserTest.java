/*
 * Drives the background eraser screen under Robolectric with native graphics. Before each test, an
 * all-red 320 x 240 PNG is written and DeleteBackgroundActivity is opened on it. The tests then
 * stroke, click buttons and press dialog buttons, and read pixels back from the rendered layer
 * view or from the saved PNG. Erased pixels show the view's grey placeholder on screen but are
 * fully transparent in the file. TestSupport supplies the picture writing, touch strokes,
 * rendering and polling; the last test calls the crop helper on its own bitmaps.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera;

import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.editorIntent;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.press;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.render;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.savedFolder;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.slideTo;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.solid;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.stroke;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.waitFor;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.solvetec.dslrcamera.blureffect.blurcamera.activity.DeleteBackgroundActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShowResultImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.BitmapUtils;

/** The background eraser: strokes to transparency, width, undo, reset and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundEraserTest {
    /**
     * On-screen checks compare erased pixels to this opaque grey, because render draws the view
     * over its placeholder drawable rather than leaving a zero alpha.
     */
    private static final int BACKGROUND = 0xFFCCCCCC; // the placeholder `tranparent` drawable

    private DeleteBackgroundActivity activity;
    private View layerView;

    @Before
    public void openEditor() throws Exception {
        // Every pixel is red, so any other colour on screen can only come from erasing.
        File picture = writePicture(new File(Environment.getExternalStorageDirectory(), "red.png"),
                320, 240, (x, y) -> Color.RED);
        activity = Robolectric.buildActivity(DeleteBackgroundActivity.class, editorIntent(picture)).setup().get();
        layerView = activity.findViewById(R.id.delete_background_view);
    }

    @Test
    public void strokeErasesToTransparencyUndoBringsItBackAndSaveKeepsTheHoles() {
        // The stroke runs along y = 60, so y = 200 lies far outside the default width and must
        // stay red.
        stroke(layerView, 20, 60, 300, 60);
        Bitmap erased = render(layerView);
        assertEquals(BACKGROUND, erased.getPixel(100, 60));
        assertEquals(Color.RED, erased.getPixel(100, 200));

        activity.findViewById(R.id.btn_undo).performClick();
        assertEquals(Color.RED, render(layerView).getPixel(100, 60));

        stroke(layerView, 20, 180, 300, 180);
        activity.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The proposed name is the prefix followed by thirteen digits.
        assertTrue(name.getText().toString().matches("clear_bg_\\d{13}"));
        name.append("/");
        name.setText("cut");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent[] shown = new Intent[1];
        // The test polls the intents the activity starts, passing over any without a path extra,
        // until the result screen's intent appears.
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.hasExtra("path")) {
                shown[0] = next;
            }
            return shown[0] != null;
        });
        File saved = new File(savedFolder(), "cut.png");
        assertEquals(ShowResultImageActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals(saved.getPath(), shown[0].getStringExtra("path"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // In the file the erased band at y = 180 has zero alpha rather than the on-screen grey.
        // The undone band at y = 60 and the untouched row at y = 230 stay red.
        assertEquals(0, Color.alpha(png.getPixel(100, 180)));
        assertEquals(Color.RED, png.getPixel(100, 60));
        assertEquals(Color.RED, png.getPixel(100, 230));
    }

    @Test
    public void pointSizeSetsTheEraserWidthAndResetBringsTheWholePictureBack() {
        activity.findViewById(R.id.btn_point_size).performClick();
        SeekBar size = ShadowDialog.getLatestDialog().findViewById(R.id.sb);
        assertEquals(10, size.getProgress()); // the default width 20, less 10
        // Progress 30 plus the offset of 10 gives a 40 px eraser with a half-width of 20. So y =
        // 118, 18 px off the stroke at 100, is cleared, and y = 125, 25 px off, is kept.
        slideTo(size, 30);

        stroke(layerView, 20, 100, 300, 100);
        Bitmap erased = render(layerView);
        assertEquals(BACKGROUND, erased.getPixel(100, 118));
        assertEquals(Color.RED, erased.getPixel(100, 125));

        // Reset needs a confirmation. Afterwards the picture is whole again, and the undo that
        // follows finds no stroke to bring back.
        activity.findViewById(R.id.btn_reset).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, render(layerView).getPixel(100, 100));
        activity.findViewById(R.id.btn_undo).performClick();
        assertEquals(Color.RED, render(layerView).getPixel(100, 100));
    }

    @Test
    public void anEmptyNameIsRefused() {
        // A name of only a space counts as empty: the editor shows the invalid-name toast and
        // starts no activity.
        activity.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_invalid_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPictureThatCannotBeDecodedShowsTheErrorAndBackAsksBeforeHome() {
        // The file does not exist, so decoding fails and the error alert appears; its positive
        // button closes this editor.
        DeleteBackgroundActivity broken = Robolectric.buildActivity(DeleteBackgroundActivity.class,
                editorIntent(new File(Environment.getExternalStorageDirectory(), "missing.png"))).setup().get();
        press(TestSupport.alertSaying(broken.getString(R.string.mss_cannot_open_image)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(broken.isFinishing());

        TestSupport.assertBackAsksBeforeHome(activity);
    }

    @Test
    public void cropBitmapScalesUpWhenSmallerThenCutsToExactlyTheSize() {
        // The 10 x 20 source is smaller than 40 x 30 on both sides, so it is scaled up before the
        // cut. A blue far corner shows the result is filled to its edge.
        Bitmap grown = BitmapUtils.getCropBitmap(solid(10, 20, Color.BLUE), 40, 30);
        assertEquals(40, grown.getWidth());
        assertEquals(30, grown.getHeight());
        assertEquals(Color.BLUE, grown.getPixel(39, 29));

        Bitmap big = solid(100, 100, Color.GREEN);
        big.setPixel(40, 45, Color.RED);
        // A centred 20 x 10 cut of a 100 x 100 bitmap starts at ((100 - 20) / 2, (100 - 10) / 2) =
        // (40, 45), which puts the marked red pixel at (0, 0).
        Bitmap cut = BitmapUtils.getCropBitmap(big, 20, 10);
        assertEquals(20, cut.getWidth());
        assertEquals(10, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(0, 0)); // cut about the centre
    }
}
