/*
 * Robolectric tests that drive the start of the app through its real activities. They cover the
 * launcher entry and the two-page intro, whose completion is remembered for later launches, and
 * the one-second splash leading to the home screen. They also cover each home button's pick
 * dialog, the gallery chooser and the hand-off of the picked Uri to an editor, the gallery button,
 * and the double-back exit. Each test starts with both storage permissions granted.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solvetec.dslrcamera.blureffect.blurcamera.activity.AppIntro;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.BlurActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.DeleteBackgroundActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.GalleryView;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.MainActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShapeBlurActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, intro, splash and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Before
    public void grantStorage() {
        // Granting the permissions on the application's shadow makes permission checks from the
        // test's activities return granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The app's start: the launcher entry of the manifest, run with Robolectric as its host. */
    @Test
    public void launcherShowsTheIntroAndStartIsRememberedForTheNextLaunch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Without a matching manifest entry, this returns null and the next line fails with a
        // NullPointerException rather than an assertion message.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(AppIntro.class.getName(), launcher.activityInfo.name);

        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and can be clicked.
        AppIntro intro = Robolectric.buildActivity(AppIntro.class, launch).setup().get();
        Button next = intro.findViewById(R.id.btnNext);
        // The first click only turns to page two: the button now reads Start, the image is the
        // second intro picture, and no activity has been started.
        next.performClick();
        assertEquals("Start", next.getText().toString());
        assertEquals(R.drawable.introtwo,
                shadowOf(((android.widget.ImageView) intro.findViewById(R.id.mainImage)).getDrawable())
                        .getCreatedFromResId());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // The second click completes the intro: SplashActivity is started and the intro finishes.
        next.performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A new AppIntro with no intent goes straight to the splash and finishes, which shows that
        // completing the intro was kept for the next launch.
        AppIntro again = Robolectric.buildActivity(AppIntro.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void introLeftOnPageTwoShowsAgain() {
        ActivityController<AppIntro> first = Robolectric.buildActivity(AppIntro.class).setup();
        ((Button) first.get().findViewById(R.id.btnNext)).performClick();
        // The first instance is taken all the way to destroy after reaching page two without
        // pressing Start. A new instance must then stay open on page one, with its button reading
        // Next.
        first.pause().stop().destroy();

        AppIntro again = Robolectric.buildActivity(AppIntro.class).setup().get();
        assertFalse(again.isFinishing());
        assertEquals("Next", ((Button) again.findViewById(R.id.btnNext)).getText().toString());
    }

    @Test
    public void splashOpensHomeAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // idleFor moves the main looper's clock. At 999 ms nothing has started, and one more
        // millisecond brings up the home screen, so the delay is exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachEditorButtonPicksFromTheGalleryAndOpensItsEditor() {
        // The arrays run in parallel: button i must open editors[i] with request code i + 1. That
        // gives 1 for the effect editor, 2 for background removal and 3 for shape blur.
        int[] buttons = {R.id.btn_effect, R.id.btn_clear_bg, R.id.btn_shape_blur};
        Class<?>[] editors = {BlurActivity.class, DeleteBackgroundActivity.class, ShapeBlurActivity.class};
        Uri picked = Uri.parse("file:///sdcard/picked.png");
        for (int i = 0; i < buttons.length; i++) {
            // A fresh home screen is built each round, because a successful pick finishes the
            // previous one.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(buttons[i]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = dialog.getListView();
            // Clicking the dialog's first list item must close the dialog and start the gallery
            // chooser checked below.
            items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
            assertFalse(dialog.isShowing());

            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(i + 1, pick.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
            assertEquals("image/*", content.getType());
            // The same chooser intent also shows up among started activities; reading it here
            // empties that queue, so the cancel check below sees only what the result starts.
            assertEquals(pick.intent, shadowOf(main).getNextStartedActivity());

            // A cancelled pick must start nothing and leave the home screen open.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());

            // An OK result carrying a Uri must start the matching editor with that Uri under
            // MainActivity.PATH, and must finish the home screen.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            Intent editor = shadowOf(main).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            assertEquals(picked, editor.getParcelableExtra(MainActivity.PATH));
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void pickDialogCancelClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_effect).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button's dismiss is posted to the main looper, so the looper is idled
        // before checking that the dialog closed and that no pick was started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void galleryButtonOpensTheGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_edited).performClick();
        assertEquals(GalleryView.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After 2000 ms, the first press no longer counts. The next press only warns again, and an
        // immediate second press exits. So a gap of 2000 ms is already too long to exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
