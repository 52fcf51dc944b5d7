/*
 * Covers the screens reached after saving: the result screen with share and rate, the gallery grid
 * of the saved folder, and the full view of one file. savePicture writes small 30 x 20 magenta
 * PNGs straight into the saved folder, so no editor is involved. Navigation is checked by reading
 * the next started intent from the activity's shadow and confirming the screen finishes. Sharing
 * is checked by unpacking the chooser intent.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera;

import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.savedFolder;
import static com.solvetec.dslrcamera.blureffect.blurcamera.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.activity.GalleryFullView;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.GalleryView;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.MainActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShowResultImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The result screen, the gallery of saved pictures and its full view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultAndGalleryTest {

    /**
     * The file lands in the folder the gallery and full view read from.
     */
    private static File savePicture(String name) throws Exception {
        return writePicture(new File(savedFolder(), name), 30, 20, (x, y) -> Color.MAGENTA);
    }

    /**
     * Going home means starting MainActivity and finishing the current screen.
     */
    private static void assertGoesHome(Activity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The chooser must wrap an image ACTION_SEND whose stream is a file URI for exactly this file.
     */
    private static void assertSharesFile(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void resultScreenShowsTheSavedPictureSharesItAndRatesTheApp() throws Exception {
        File saved = savePicture("result.png");
        ShowResultImageActivity result = Robolectric.buildActivity(ShowResultImageActivity.class,
                new Intent().putExtra("path", saved.getPath())).setup().get();
        ImageView image = result.findViewById(R.id.img1);
        // A width of 30 shows the drawable was decoded from the saved file.
        assertEquals(30, image.getDrawable().getIntrinsicWidth());

        result.findViewById(R.id.btn_share).performClick();
        assertSharesFile(shadowOf(result).getNextStartedActivity(), saved);

        String pkg = result.getPackageName();
        result.findViewById(R.id.btn_rate).performClick();
        // With no activity checks, the first rate click starts the market URI for this package.
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(result).getNextStartedActivity().getData());

        // with no store app on the device, the web page opens
        Application app = RuntimeEnvironment.getApplication();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a resolving activity for the web intent only. checkActivities(true) then makes
        // starting an unresolved intent throw, so the market intent fails and the screen falls
        // back to the web details page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        result.findViewById(R.id.btn_rate).performClick();
        assertEquals(web.getData(), shadowOf(result).getNextStartedActivity().getData());
    }

    @Test
    public void resultScreenWithoutAPathShowsNothingAndItsUpArrowAndBackGoHome() {
        // Built with no path extra.
        ShowResultImageActivity result = Robolectric.buildActivity(ShowResultImageActivity.class).setup().get();
        assertNull(((ImageView) result.findViewById(R.id.img1)).getDrawable());
        result.findViewById(R.id.btn_share).performClick();
        // With no picture, share starts nothing.
        assertNull(shadowOf(result).getNextStartedActivity());

        Toolbar toolbar = result.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, so clicking every ImageButton
        // presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertGoesHome(result);

        ShowResultImageActivity again = Robolectric.buildActivity(ShowResultImageActivity.class).setup().get();
        again.onBackPressed();
        assertGoesHome(again);
    }

    @Test
    public void galleryShowsEverySavedPictureInThreeColumnsAndOpensOne() throws Exception {
        savePicture("one.png");
        savePicture("two.png");
        GalleryView gallery = Robolectric.buildActivity(GalleryView.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, gallery.findViewById(R.id.LL_NoDataFound).getVisibility());
        // Both files appear; the order is not fixed, which is why the clicked cell is checked
        // against a set.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // The grid binds its cells only after a frame has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView cell = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ThemePreviewImage);
        assertNotNull(cell.getDrawable());
        cell.performClick();
        Intent full = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GalleryFullView.class.getName(), full.getComponent().getClassName());
        assertTrue(new HashSet<>(Arrays.asList("one.png", "two.png")).contains(full.getStringExtra("FileName")));

        gallery.findViewById(R.id.imgButtonImage).performClick();
        assertGoesHome(gallery);
        GalleryView again = Robolectric.buildActivity(GalleryView.class).setup().get();
        again.onBackPressed();
        assertGoesHome(again);
    }

    @Test
    public void galleryWithNoPicturesOrNoFolderShowsTheEmptyViewThatGoesHome() {
        // First an empty folder, then no folder at all. delete removes the directory because
        // nothing was saved into it.
        for (boolean folder : new boolean[]{true, false}) {
            if (folder) {
                savedFolder().mkdirs();
            } else {
                savedFolder().delete();
            }
            GalleryView gallery = Robolectric.buildActivity(GalleryView.class).setup().get();
            View empty = gallery.findViewById(R.id.LL_NoDataFound);
            assertEquals(View.VISIBLE, empty.getVisibility());
            empty.performClick();
            assertGoesHome(gallery);
        }
    }

    @Test
    public void fullViewShowsTheFileSharesItAndATapSlidesTheHeaderOutAndBack() throws Exception {
        File picture = savePicture("full.png");
        GalleryFullView full = Robolectric.buildActivity(GalleryFullView.class,
                new Intent().putExtra("FileName", "full.png")).setup().get();
        ImageView image = full.findViewById(R.id.imgGallerImageView);
        assertNotNull(image.getDrawable());

        full.findViewById(R.id.LL_Done).performClick();
        assertSharesFile(shadowOf(full).getNextStartedActivity(), picture);

        View header = full.findViewById(R.id.header);
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            long t = SystemClock.uptimeMillis();
            // A tap on the image toggles the header: the first tap slides it out to GONE, the
            // second brings it back to VISIBLE.
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // it slides while shown: a GONE view would run no animation and never come back
            assertEquals(View.VISIBLE, header.getVisibility());
            // 500 ms lets the slide animation end and set the final visibility.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(visibility, header.getVisibility());
        }

        full.onBackPressed();
        assertTrue(full.isFinishing());
    }
}
