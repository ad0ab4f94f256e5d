/*
 * Tests the Player screen against ShadowMediaPlayer: play and pause, the stored position, the seek
 * bar and time labels, user-only seeking, end of track, pausing on leave, and the end of polling.
 * playTo moves the track by advancing Robolectric's clock. Bar and labels change only when the
 * fragment's polling thread posts to the main looper, which idleUntil drains.
 */
package pt.global7.autocura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class PlayerFragmentTest extends AppTest {
    PlayerFragment player() {
        return (PlayerFragment) screen();
    }

    /** Lets the playing track run on Robolectric's clock to ms; a frame run on the way can add 15 ms. */
    static void playTo(int ms) {
        // Idles only for the gap from the current position. From 0, playTo(5000) idles 5000 ms. An
        // extra frame can overshoot, which is why callers compare with >=.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - MainActivity.mp.getCurrentPosition()));
    }

    /** Threads running code of PlayerFragment, such as its polling loop. */
    static long pollingThreads() {
        // A thread counts when any of its stack frames belongs to a nested or anonymous class of
        // PlayerFragment (a name after '$'). A result of 0 means none still runs that code.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(PlayerFragment.class.getName() + "$"))).count();
    }

    static int background(View view) {
        // getCreatedFromResId gives the drawable resource the background came from, which tells
        // play from pause.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playBtnPlaysThenPausesAndStoresThePosition() {
        PlayerFragment player = player();
        player.playBtn.performClick();
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(View.VISIBLE, player.audiobars.getVisibility());
        assertEquals(R.drawable.pause, background(player.playBtn));

        playTo(5000);
        player.playBtn.performClick();
        assertFalse(MainActivity.mp.isPlaying());
        assertEquals(View.INVISIBLE, player.audiobars.getVisibility());
        assertEquals(R.drawable.play, background(player.playBtn));
        // Read after pausing, so this is the position that must have been stored. It is at least
        // 5000 because a frame may add time.
        int place = MainActivity.mp.getCurrentPosition();
        assertTrue(place >= 5000);
        // The default of -1 makes the check fail if nothing was written under the key.
        assertEquals(place, activity.getSharedPreferences("PLAY_PAUSE", Context.MODE_PRIVATE).getInt("CHECK_PLAY_PAUSE", -1));
    }

    @Test
    public void progressShowsThePositionAndTimes() throws InterruptedException {
        PlayerFragment player = player();
        player.playBtn.performClick();
        playTo(62500);
        // playTo moves only the player, so this waits for the polling thread to update the bar.
        idleUntil(() -> player.positionBar.getProgress() >= 62500);
        assertEquals(TRACK_MS, player.positionBar.getMax());
        // 62500 ms is 62 s, shown as "1:02". The remaining 185000 − 62500 = 122500 ms is 122 s,
        // shown as "2:02".
        assertEquals("1:02", player.elapsedTimeLabel.getText().toString());
        assertEquals("2:02", player.remainingTimeLabel.getText().toString());
    }

    @Test
    public void timeLabelPadsSecondsAndKeepsMinutesPastAnHour() {
        // 5999 ms drops the fraction to 5 s and pads it to "05". 3723000 ms is 3723 s, 62 min 3 s,
        // and minutes are not folded into hours.
        assertEquals("0:05", player().createTimeLabel(5999));
        assertEquals("62:03", player().createTimeLabel(3723000));
    }

    @Test
    public void onlyTheUsersSeekMovesTheTrack() {
        PlayerFragment player = player();
        // fromUser = true stands for a drag by the user, which must move mp and set
        // MainActivity.updatedTime to 90000.
        shadowOf(player.positionBar).getOnSeekBarChangeListener().onProgressChanged(player.positionBar, 90000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, MainActivity.mp.getCurrentPosition());
        assertEquals(90000, MainActivity.updatedTime);

        // setProgress from code reaches the listener with fromUser false, so the track must stay
        // at 90000.
        player.positionBar.setProgress(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, MainActivity.mp.getCurrentPosition());
    }

    @Test
    public void endOfTrackGoesBackToTheStart() {
        PlayerFragment player = player();
        player.playBtn.performClick();
        // Idling 1000 ms past the registered length lets the player complete. The track must then
        // be back at 0 with the play look restored.
        playTo(TRACK_MS + 1000);
        assertFalse(MainActivity.mp.isPlaying());
        assertEquals(0, MainActivity.mp.getCurrentPosition());
        assertEquals(0, MainActivity.updatedTime);
        assertEquals(View.INVISIBLE, player.audiobars.getVisibility());
        assertEquals(R.drawable.play, background(player.playBtn));
    }

    @Test
    public void leavingThePlayerPausesAndKeepsThePlace() throws InterruptedException {
        int[] others = {R.id.action_instructions, R.id.action_about, R.id.action_others};
        // Leaving pauses the track and keeps its place, so each round resumes there and reaches 10
        // s, 20 s and 30 s. The elapsed labels are therefore "0:10", "0:20" and "0:30".
        for (int i = 0; i < others.length; i++) {
            player().playBtn.performClick();
            playTo(10000 * (i + 1));
            tap(others[i]);
            int place = MainActivity.mp.getCurrentPosition();
            // Five seconds of clock would move a playing track, so an unchanged position proves it
            // was paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(MainActivity.mp.isPlaying());
            assertEquals(place, MainActivity.mp.getCurrentPosition());

            PlayerFragment player = (PlayerFragment) tap(R.id.action_player);
            // tap returns a new PlayerFragment whose bar is filled only by polling, so this waits
            // for the kept place to appear.
            idleUntil(() -> player.positionBar.getProgress() == place);
            assertEquals(place, player.positionBar.getProgress());
            assertEquals("0:" + (i + 1) + "0", player.elapsedTimeLabel.getText().toString());
            assertEquals(R.drawable.play, background(player.playBtn));
        }
        // Back on the Player while the track still plays: the pause background and the bars show.
        player().playBtn.performClick();
        // Tapping Player while it already shows and plays must keep the bars visible and the pause
        // background.
        PlayerFragment player = (PlayerFragment) tap(R.id.action_player);
        assertEquals(View.VISIBLE, player.audiobars.getVisibility());
        assertEquals(R.drawable.pause, background(player.playBtn));
    }

    @Test
    public void leavingThePlayerEndsItsPolling() throws InterruptedException {
        // Tapping Player twice while it is shown may start polling more than once. After moving to
        // About, every such thread must end.
        tap(R.id.action_player);
        tap(R.id.action_player);
        tap(R.id.action_about);
        // The threads end on their own timing, so this waits up to about five seconds for the
        // count to reach 0.
        idleUntil(() -> pollingThreads() == 0);
        assertEquals(0, pollingThreads());
    }
}
