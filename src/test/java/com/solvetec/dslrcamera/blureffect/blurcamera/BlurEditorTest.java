/*
 * Exercises the blur editor, BlurActivity, opened before each test on a 320 x 240 picture of 2 px
 * black and white stripes. Any averaging of the stripes reads as grey, while untouched pixels stay
 * pure black or white, so isGrey separates processed from sharp pixels. Tools are picked by
 * clicking items of the tool list, or through activity.onClick with a position for reset and save.
 * The effect layer is computed asynchronously, so the setup waits for the first effect and
 * waitForEffects wraps every action that starts a new one. The last four tests call BitmapUtils
 * and CommandHistory directly on small hand-made bitmaps.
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
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.waitForEffect;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.waitForEffects;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Path;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.activity.BlurActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShowResultImageActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.widgets.DoubleLayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.BitmapUtils;
import unnamed.CommandHistory;
import unnamed.PathCommand;

/** The blur editor: brush strokes of each tool, undo, save, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEditorTest {
    /** 2 px wide black and white stripes, at the size the editor shows them (no scaling). */
    private static int stripes(int x, int y) {
        // x = 0 and 1 are black, 2 and 3 white, 4 and 5 black again, and so on.
        return (x / 2) % 2 == 0 ? Color.BLACK : Color.WHITE;
    }

    private BlurActivity activity;
    private View canvasView;

    @Before
    public void openEditor() throws Exception {
        File picture = writePicture(new File(Environment.getExternalStorageDirectory(), "stripes.png"),
                320, 240, BlurEditorTest::stripes);
        activity = Robolectric.buildActivity(BlurActivity.class, editorIntent(picture)).setup().get();
        canvasView = activity.findViewById(R.id.my_view);
        // Waits for the first blurred layer, so strokes have an effect to reveal.
        waitForEffect();
    }

    private void clickTool(int position) {
        RecyclerView tools = activity.findViewById(R.id.rcv_tool);
        // The RecyclerView lays out its items only after a frame has run; until then
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static boolean isGrey(int color) {
        // Only the red channel is tested: it is 0 or 255 in the stripes, so any value strictly
        // between 40 and 215 means a mix of neighbours.
        return Color.red(color) > 40 && Color.red(color) < 215;
    }

    @Test
    public void blurStrokeChangesOnlyItsPathUndoGivesItBackAndSaveWritesThePng() throws Exception {
        Bitmap before = render(canvasView);
        stroke(canvasView, 20, 60, 300, 60);
        Bitmap after = render(canvasView);
        // Pixels 100 and 101 are both black in the stripes (100 / 2 = 101 / 2 = 50, which is
        // even), so both turning grey shows the stroke blurred them.
        assertTrue(isGrey(after.getPixel(100, 60)));
        assertTrue(isGrey(after.getPixel(101, 60)));
        assertEquals(before.getPixel(100, 200), after.getPixel(100, 200));

        // Position 4 is undo, which restores the picture under the stroke exactly.
        clickTool(4);
        Bitmap undone = render(canvasView);
        assertEquals(before.getPixel(100, 60), undone.getPixel(100, 60));
        assertEquals(before.getPixel(101, 60), undone.getPixel(101, 60));

        stroke(canvasView, 20, 180, 300, 180);
        // Position 6 opens the save dialog. In this editor the negative button confirms the save.
        activity.onClick(6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("my_blur");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        File saved = new File(savedFolder(), "my_blur.png");
        // The editor finishes once it has saved and started the result screen.
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowResultImageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(saved.getPath(), result.getStringExtra("path"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG keeps the picture's own size, 320 x 240.
        assertEquals(320, png.getWidth());
        assertEquals(240, png.getHeight());
        assertTrue(isGrey(png.getPixel(100, 180)));
        // The undone stroke at y = 60 is absent from the file.
        assertEquals(before.getPixel(100, 60), png.getPixel(100, 60));
    }

    @Test
    public void mosaicPencilEraseTheSizeBarAndReset() {
        // Position 1 switches to mosaic, which starts one new effect computation.
        waitForEffects(1, () -> clickTool(1));
        stroke(canvasView, 20, 40, 300, 40);
        Bitmap mosaic = render(canvasView);
        // level 5: blocks of 5 px, each one flat
        assertEquals(mosaic.getPixel(100, 40), mosaic.getPixel(104, 40));
        // Each block averages black and white stripes, so it is grey.
        assertTrue(isGrey(mosaic.getPixel(100, 40)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView tools = activity.findViewById(R.id.rcv_tool);
        // The selected tool's item gets the selected colour as its background, and the other items
        // get a transparent one.
        assertEquals(activity.getResources().getColor(R.color.color_tool_selected),
                ((ColorDrawable) tools.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT,
                ((ColorDrawable) tools.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());

        // Position 2 draws with a solid colour. Swatch 7 is green, counting from the
        // current-colour swatch at 0.
        clickTool(2);
        activity.findViewById(R.id.btn_pick_color).performClick();
        ViewGroup swatches = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        swatches.getChildAt(7).performClick(); // after the current colour: white, black, grey, red, orange, yellow, green
        stroke(canvasView, 20, 120, 300, 120);
        assertEquals(Color.GREEN, render(canvasView).getPixel(100, 120));

        // Position 3 erases back to the original picture, so the pixel equals the stripe colour at
        // that point.
        clickTool(3);
        stroke(canvasView, 20, 120, 300, 120);
        assertEquals(stripes(100, 120), render(canvasView).getPixel(100, 120));

        // Going back to the blur tool recomputes the effect; the stroke must wait for it.
        clickTool(0);
        waitForEffect();
        SeekBar size = activity.findViewById(R.id.sb_size);
        slideTo(size, 30);
        stroke(canvasView, 20, 200, 300, 200);
        Bitmap wide = render(canvasView);
        // a 40 px wide stroke reaches 18 px off its middle; the default 20 px would not
        assertTrue(isGrey(wide.getPixel(100, 218)));
        assertEquals(stripes(100, 225), wide.getPixel(100, 225));

        // Position 5 is reset. After confirming, both the mosaic stroke at y = 40 and the wide
        // blur at y = 200 are gone.
        activity.onClick(5);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Bitmap reset = render(canvasView);
        assertEquals(stripes(100, 40), reset.getPixel(100, 40));
        assertEquals(stripes(100, 200), reset.getPixel(100, 200));
    }

    @Test
    @Config(qualifiers = "w1600dp-h1800dp") // a large view, so that the blur takes a while
    public void aBlurLevelAndThenMosaicAskedAtOnceEndOnTheMosaic() throws Exception {
        waitForEffects(2, () -> {
            slideTo(activity.findViewById(R.id.sb_level), 20);
            clickTool(1);
        });
        Thread.sleep(500); // a job still running would change the effect meanwhile
        stroke(canvasView, 20, 40, 300, 40);
        Bitmap mosaic = render(canvasView);
        assertFalse(isGrey(mosaic.getPixel(102, 40))); // blocks of 5 px on stripes now 10 px wide
    }

    @Test
    public void aNewPictureAfterTheFirstLayoutIsShownAndBlurredAsItself() {
        // Replaces the picture after the first layout with a 160 x 120 solid red. The red pixel at
        // (300, 200) shows it is scaled to the whole view, and red under the stroke shows the
        // effect comes from the new picture.
        waitForEffects(1, () -> ((DoubleLayerView) canvasView).setSrcBitmap(solid(160, 120, Color.RED)));
        stroke(canvasView, 20, 60, 300, 60);
        Bitmap shownNow = render(canvasView);
        assertEquals(Color.RED, shownNow.getPixel(100, 60));
        assertEquals(Color.RED, shownNow.getPixel(300, 200));
    }

    @Test
    public void saveRefusesListedCharactersAndAnEmptyName() {
        activity.onClick(6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The proposed name is "blur_" followed by thirteen digits.
        assertTrue(name.getText().toString().matches("blur_\\d{13}"));
        name.setText("a");
        name.append("/");
        name.append(" ");
        name.append(":");
        name.append("b");
        // The field drops '/', ' ' and ':' as they are typed, so only "a" and "b" remain.
        assertEquals("ab", name.getText().toString());
        // Only spaces count as an empty name: a toast shows and the editor stays open.
        name.setText("   ");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.error_invalid_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeDecodedShowsTheErrorAndBackAsksBeforeHome() throws Exception {
        File notAPicture = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        java.nio.file.Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // One URI is a file holding text, and the other is a content URI for which the test has no
        // image. Both must fail to decode and show the same error.
        for (Uri uri : new Uri[]{Uri.fromFile(notAPicture), Uri.parse("content://media/external/images/media/42")}) {
            BlurActivity broken = Robolectric.buildActivity(BlurActivity.class,
                    new Intent().putExtra("path", uri)).setup().get();
            AlertDialog error = TestSupport.alertSaying(broken.getString(R.string.mss_cannot_open_image));
            press(error, DialogInterface.BUTTON_POSITIVE);
            assertTrue(broken.isFinishing());
        }

        TestSupport.assertBackAsksBeforeHome(activity);
    }

    @Test
    public void decodingSamplesDownKeepingTheProportions() throws Exception {
        File big = writePicture(new File(Environment.getExternalStorageDirectory(), "big.png"),
                2400, 1800, (x, y) -> Color.BLUE);
        // 2400 x 1800 comes back halved to 1200 x 900. That is still at least 600 on each side and
        // keeps the 4:3 ratio.
        Bitmap decoded = BitmapUtils.decodeScaleBitmapFromPath(big.getPath(), 600, 600);
        assertEquals(1200, decoded.getWidth());
        assertEquals(900, decoded.getHeight());
    }

    @Test
    public void blurSpreadsAnEdgeFurtherAsTheRadiusGrows() {
        Bitmap edge = solid(100, 10, Color.BLACK);
        // Left half black, right half white, with the edge between x = 49 and x = 50.
        for (int x = 50; x < 100; x++) for (int y = 0; y < 10; y++) edge.setPixel(x, y, Color.WHITE);

        int[] greys = new int[2];
        int[] radii = {2, 6};
        for (int i = 0; i < 2; i++) {
            // A scale of 1 keeps the width, so only the radius varies between the two runs.
            Bitmap blurred = BitmapUtils.fastblur(edge, 1, radii[i]);
            // Pixels 50 px from the edge stay pure at both radii.
            assertEquals(Color.BLACK, blurred.getPixel(0, 5));
            assertEquals(Color.WHITE, blurred.getPixel(99, 5));
            for (int x = 0; x < 100; x++) if (isGrey(blurred.getPixel(x, 5))) greys[i]++;
        }
        assertTrue(greys[0] > 0);
        assertTrue(greys[1] > greys[0]);
        // A scale of 0.5 halves the 100 px width to 50.
        assertEquals(50, BitmapUtils.fastblur(edge, 0.5f, 2).getWidth());
    }

    @Test
    public void mosaicFillsEachBlockWithItsAverageColour() {
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // Columns 0 and 1 are black and the rest white; one black pixel is then made blue 200.
        for (int x = 0; x < 6; x++) for (int y = 0; y < 4; y++) source.setPixel(x, y, x < 2 ? Color.BLACK : Color.WHITE);
        source.setPixel(0, 0, Color.rgb(0, 0, 200));
        Bitmap mosaic = BitmapUtils.mosaicBitmapAverage(source, 4);
        // block 0..3 x 0..3: 8 black (one of them blue 200), 8 white
        int average = mosaic.getPixel(0, 0);
        // Red and green are 8 x 255 / 16 = 127 after integer division, and blue is (8 x 255 + 200)
        // / 16 = 140.
        assertEquals(Color.rgb(127, 127, 140), average);
        assertEquals(average, mosaic.getPixel(3, 3));
        // the cut-off block at the right edge: all white
        assertEquals(Color.WHITE, mosaic.getPixel(4, 0));
        assertEquals(Color.WHITE, mosaic.getPixel(5, 3));
    }

    @Test
    public void undoTakesBackTheLastStrokeOnlyAndKeepsItsOwnPaintAndPath() {
        // The canvas draws on layer, so every command and undo shows up in layer's pixels.
        Bitmap layer = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        Bitmap start = solid(30, 30, Color.BLUE);
        CommandHistory history = new CommandHistory();
        // reset with a bitmap sets the state that undo redraws before replaying the remaining
        // commands.
        history.reset(start);
        canvas.drawBitmap(start, 0, 0, null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.RED);
        Path path = new Path();
        path.moveTo(0, 5);
        path.lineTo(30, 5);
        history.commitCommand(new PathCommand(paint, path), canvas);
        // The path is rewound and the paint recoloured after each commit. The undo checks below
        // pass only if each command kept its own paint and path.
        path.rewind();
        paint.setColor(Color.GREEN);
        path.moveTo(0, 20);
        path.lineTo(30, 20);
        history.commitCommand(new PathCommand(paint, path), canvas);
        path.rewind();
        paint.setColor(Color.YELLOW);

        // Undo removes just the green stroke at y = 20; the red one at y = 5 is drawn again in
        // red.
        history.undoLast(canvas);
        assertEquals(Color.RED, layer.getPixel(15, 5));
        assertEquals(Color.BLUE, layer.getPixel(15, 20));
        history.undoLast(canvas);
        assertEquals(Color.BLUE, layer.getPixel(15, 5));

        history.commitCommand(new PathCommand(paint, path), canvas);
        // reset with no bitmap clears the history. The following undo is expected to leave the
        // black canvas untouched.
        history.reset();
        canvas.drawColor(Color.BLACK);
        history.undoLast(canvas);
        assertEquals(Color.BLACK, layer.getPixel(15, 5));
    }
}
