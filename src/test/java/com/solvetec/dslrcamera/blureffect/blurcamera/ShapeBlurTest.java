/*
 * Drives the shape blur editor, where a mask shape keeps the picture sharp inside and blurred, or
 * in mosaic, outside. Before each test a 320 x 240 picture is written whose green stripes turn
 * grey under any blur, so sharp and blurred can tell the regions apart pixel by pixel. gesture
 * sends two fingers placed symmetrically about the view centre, so their midpoint stays put: the
 * shape is scaled and rotated but not moved. A one-finger stroke drags it. The setup waits for the
 * first effect, and waitForEffects wraps any action that starts a new one.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.activity.MainActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShapeBlurActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShowResultImageActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.widgets.ShapeBlurView;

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

import unnamed.AppUtils;

/**
 * The shape blur editor. The picture has the view's size (320 x 240); the first shape, a circle of
 * radius 45 at scale 0.5, starts in the middle, at (160, 120).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeBlurTest {
    /** Red grows from left to right; green stands in 2 px stripes, which any blur turns grey. */
    private static int picture(int x, int y) {
        // Red runs from 0 at x = 0 to 255 at x = 319. Green is 0 or 255 in 2 px stripes, and blue
        // is 0.
        return Color.rgb(x * 255 / 319, (x / 2) % 2 == 0 ? 0 : 255, 0);
    }

    private ShapeBlurActivity activity;
    private View view;

    @Before
    public void openEditor() throws Exception {
        File file = writePicture(new File(Environment.getExternalStorageDirectory(), "picture.png"),
                320, 240, ShapeBlurTest::picture);
        activity = Robolectric.buildActivity(ShapeBlurActivity.class, editorIntent(file)).setup().get();
        view = activity.findViewById(R.id.view);
        waitForEffect();
    }

    private static boolean sharp(Bitmap shown, int x, int y) {
        // Sharp means exactly the source colour at that point.
        return shown.getPixel(x, y) == picture(x, y);
    }

    private static boolean blurred(Bitmap shown, int x, int y) {
        // Only green is tested, since its stripes average to a middle value under blur while red
        // changes slowly across the row.
        int green = Color.green(shown.getPixel(x, y));
        return green > 40 && green < 215;
    }

    @Test
    public void insideTheShapeIsSharpOutsideBlurredRevertSwapsAndSaveWritesThePng() {
        Bitmap shown = render(view);
        assertTrue(sharp(shown, 160, 120));
        // (130, 110) is about 31.6 px from the centre, inside the 45 px circle.
        assertTrue(sharp(shown, 130, 110));
        assertTrue(blurred(shown, 20, 20));
        assertTrue(blurred(shown, 300, 200));

        // Revert swaps the regions, blurring inside and keeping outside sharp; the second click
        // swaps them back before saving.
        activity.findViewById(R.id.btn_revert).performClick();
        Bitmap reverted = render(view);
        assertTrue(blurred(reverted, 160, 120));
        assertTrue(sharp(reverted, 20, 20));
        activity.findViewById(R.id.btn_revert).performClick();

        activity.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The proposed name is "shape_blur_" followed by thirteen digits.
        assertTrue(name.getText().toString().matches("shape_blur_\\d{13}"));
        name.setText("kept");
        // As in the blur editor, the negative button confirms the save.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitFor(activity::isFinishing);

        File saved = new File(savedFolder(), "kept.png");
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowResultImageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(saved.getPath(), result.getStringExtra(MainActivity.PATH));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(sharp(png, 160, 120));
        assertTrue(blurred(png, 20, 20));
    }

    private MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1 stay fixed across the whole gesture, so the view can follow each
        // finger from event to event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers about (160, 120): from half distance r0 and angle a0 (degrees) to r1 and a1. */
    private void gesture(float r0, float a0, float r1, float a1) {
        long t = SystemClock.uptimeMillis();
        double a = Math.toRadians(a0);
        float dx = (float) (r0 * Math.cos(a)), dy = (float) (r0 * Math.sin(a));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx, 120 - dy, 0));
        // The second finger goes down with pointer index 1 packed into the action.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                160 - dx, 120 - dy, 160 + dx, 120 + dy));
        // Twelve moves interpolate the half-distance and the angle linearly from start to end.
        for (int i = 1; i <= 12; i++) {
            float r = r0 + (r1 - r0) * i / 12;
            a = Math.toRadians(a0 + (a1 - a0) * i / 12);
            dx = (float) (r * Math.cos(a));
            dy = (float) (r * Math.sin(a));
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 160 - dx, 120 - dy, 160 + dx, 120 + dy));
        }
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                160 - dx, 120 - dy, 160 + dx, 120 + dy));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160 - dx, 120 - dy, 0));
    }

    @Test
    public void theListSelectsTheShapeAndATwoFingerTwistRotatesIt() {
        RecyclerView shapes = activity.findViewById(R.id.rcv_shape);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // (160, 85) is 35 px above the centre, inside the tip. (125, 100) lies inside the old
        // circle but beside the triangle, so it blurs.
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick(); // s_3: a triangle, tip up
        Bitmap triangle = render(view);
        assertTrue(sharp(triangle, 160, 85));
        assertTrue(blurred(triangle, 125, 100)); // in the circle, not in the triangle

        assertTrue(blurred(triangle, 195, 120));
        // Screen y grows downwards, so an angle from 0 to 90 degrees turns the fingers clockwise.
        // The tip moves from above the centre to its right, (195, 120).
        gesture(60, 0, 60, 90); // a quarter turn, clockwise on screen: the tip points right
        Bitmap turned = render(view);
        assertTrue(blurred(turned, 160, 85));
        assertTrue(sharp(turned, 195, 120));
        assertTrue(blurred(turned, 125, 120));
    }

    @Test
    public void oneFingerDragsAndAPinchScalesBetweenItsBounds() {
        // the pinch ends where the fingers come closer than the system's least scaling span
        gesture(500, 0, 86, 0);
        Bitmap smallest = render(view);
        assertTrue(sharp(smallest, 160, 120));
        assertTrue(sharp(smallest, 160 + 15, 120)); // 0.2 x 90 = 18
        assertTrue(blurred(smallest, 160 + 25, 120));

        // The spread would ask for a scale of 2, but it stops at 1.5. So (280, 120), 120 px off
        // the centre, is inside, and (5, 120), 155 px off, is outside.
        gesture(86, 0, 5000, 0); // 2 without the bound
        Bitmap largest = render(view);
        assertTrue(sharp(largest, 160 + 120, 120)); // 1.5 x 90 = 135
        assertTrue(blurred(largest, 5, 120));

        gesture(500, 0, 86, 0);
        // After shrinking the shape again, one finger drags it from the centre to (220, 150),
        // which leaves the old centre outside.
        stroke(view, 160, 120, 220, 150);
        Bitmap moved = render(view);
        assertTrue(sharp(moved, 220, 150));
        assertTrue(blurred(moved, 160, 120));
    }

    @Test
    public void theBorderShowsHidesAndTakesThePickedColour() {
        // The s_1 drawable rendered 200 px high has a white outline near its top and a transparent
        // middle.
        Bitmap border = AppUtils.svgToBitmap(activity.getResources(), R.raw.s_1, 200, 0);
        assertEquals(200, border.getHeight());
        assertEquals(Color.WHITE, border.getPixel(100, 10));
        assertEquals(0, Color.alpha(border.getPixel(100, 100)));

        // the circle's outline: radius 90 at scale 0.5, just outside the mask above the middle
        assertEquals(Color.WHITE, render(view).getPixel(160, 74));
        activity.findViewById(R.id.btn_pick_color).performClick();
        ViewGroup swatches = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Swatch 4 is red, counting from the current-colour swatch at 0.
        swatches.getChildAt(4).performClick(); // after the current colour: white, black, grey, red
        assertEquals(Color.RED, render(view).getPixel(160, 74));

        // The checkbox hides the outline, so (160, 74) shows the blurred picture behind it.
        activity.findViewById(R.id.checkbox).performClick();
        assertTrue(blurred(render(view), 160, 74));
    }

    @Test
    public void mosaicFillsBlocksAndTheLevelBarSetsTheirSize() {
        // Clicking mosaic starts one effect computation.
        waitForEffects(1, () -> activity.findViewById(R.id.btn_mosaic).performClick());
        Bitmap mosaic = render(view);
        // level 20: blocks of 20 px
        assertEquals(mosaic.getPixel(2, 2), mosaic.getPixel(17, 17));
        assertNotEquals(mosaic.getPixel(17, 2), mosaic.getPixel(22, 2));

        // Moving the level bar to 0 recomputes the effect once.
        waitForEffects(1, () -> slideTo(activity.findViewById(R.id.sb_level), 0));
        // level 5: blocks of 5 px
        Bitmap finer = render(view);
        // (2, 2) and (7, 2) lie in blocks 0..4 and 5..9. (5, 2) and (9, 4) share the block 5..9 x
        // 0..4.
        assertNotEquals(finer.getPixel(2, 2), finer.getPixel(7, 2));
        assertEquals(finer.getPixel(5, 2), finer.getPixel(9, 4));
    }

    @Test
    @Config(qualifiers = "w1600dp-h1800dp") // a large view, so that the blur takes a while
    public void aBlurLevelAndThenMosaicAskedAtOnceEndOnTheMosaic() throws Exception {
        waitForEffects(2, () -> {
            slideTo(activity.findViewById(R.id.sb_level), 20);
            activity.findViewById(R.id.btn_mosaic).performClick();
        });
        Thread.sleep(500); // a job still running would change the picture meanwhile
        // Runs any work posted to the main thread, so the finished mosaic is in the view before
        // rendering.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap mosaic = render(view);
        // blocks of 20 px, flat inside, with a step of the red at each edge
        assertEquals(mosaic.getPixel(200, 2), mosaic.getPixel(219, 2));
        assertNotEquals(mosaic.getPixel(219, 2), mosaic.getPixel(220, 2));
    }

    @Test
    public void aNewPictureAfterTheFirstLayoutFillsTheViewInsideAndOutsideTheShape() {
        // The 160 x 120 red replacement fills the whole view, both at the centre inside the shape
        // and at (300, 200) outside it.
        waitForEffects(1, () -> ((ShapeBlurView) view).setSrcBitmap(solid(160, 120, Color.RED)));
        Bitmap shownNow = render(view);
        assertEquals(Color.RED, shownNow.getPixel(160, 120));
        assertEquals(Color.RED, shownNow.getPixel(300, 200));
    }

    @Test
    public void badPictureEmptyNameAndBack() {
        // The file is missing, so decoding fails and the error alert's positive button closes this
        // editor.
        ShapeBlurActivity broken = Robolectric.buildActivity(ShapeBlurActivity.class,
                editorIntent(new File(Environment.getExternalStorageDirectory(), "missing.png"))).setup().get();
        press(TestSupport.alertSaying(broken.getString(R.string.mss_cannot_open_image)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(broken.isFinishing());

        activity.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.error_invalid_name), ShadowToast.getTextOfLatestToast());

        TestSupport.assertBackAsksBeforeHome(activity);
    }
}
