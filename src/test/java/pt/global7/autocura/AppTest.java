/*
 * Base for the Robolectric tests of the app. Before each test it clears the shared player,
 * registers the track's length and brings MainActivity up. After each test it takes the activity
 * down again. Subclasses call screen, tap and idleUntil to move through the bottom bar and to run
 * the messages that posted work leaves on the main looper.
 */
package pt.global7.autocura;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts MainActivity under Robolectric as a device would. ShadowMediaPlayer decodes no audio, so
 * the track's length is registered for its data source first, as a device's decoder would tell it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int TRACK_MS = 185000;
    ActivityController<MainActivity> app;
    MainActivity activity;

    @Before
    public void startApp() {
        // Cleared before setup so that no player from an earlier test is still held when the
        // activity starts.
        MainActivity.mp = null;
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://pt.global7.autocura/" + R.raw.autocura),
                new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // setup() runs the activity through creation to resumed and visible, so the first screen
        // is already in place when a test begins.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
    }

    /** mp is static and outlives the test; each polling thread runs while its view and mp exist. */
    @After
    public void stopPolling() {
        // Taking the activity through pause, stop and destroy in order runs its screens' teardown
        // callbacks before the next test builds a new activity.
        app.pause().stop().destroy();
        MainActivity.mp = null;
    }

    Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.rootLayout);
    }

    Fragment tap(int itemId) {
        activity.findViewById(R.id.bottom_navigation).findViewById(itemId).performClick();
        // Running the queued messages lets work posted by the click, such as a fragment change,
        // finish before screen() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen();
    }

    /** The polling thread posts to the main looper once a real second: run its messages until done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fifty rounds of 100 ms cap the wait at about five seconds. On timeout it returns without
        // failing, so callers assert the condition again afterward.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
