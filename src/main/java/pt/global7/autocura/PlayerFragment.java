/*
 * Drives the player screen for the shared MainActivity.mp, with elapsed and remaining time, a seek
 * bar, a play/pause button and an audio-bars image. onViewCreated reads the position and duration.
 * It then starts a background thread that posts the current position once a second to handler, and
 * handler moves the bar and rewrites both labels on the main thread. The button toggles playback
 * and saves the paused position to shared preferences. Dragging the bar seeks the player. The
 * completion listener rewinds to 0 and resets the button. onResume restores the pause icon and the
 * bars when audio is already playing.
 */
package pt.global7.autocura;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class PlayerFragment extends Fragment {
    ImageView audiobars;
    Button playBtn;
    TextView elapsedTimeLabel;
    TextView remainingTimeLabel;
    SeekBar positionBar;
    /**
     * Track length in milliseconds, used as the seek bar maximum and to compute the remaining
     * time.
     */
    int totalTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        playBtn = getView().findViewById(R.id.playBtn);
        elapsedTimeLabel = getView().findViewById(R.id.elapsedTimeLabel);
        remainingTimeLabel = getView().findViewById(R.id.remainingTimeLabel);
        // Media Player

        MainActivity.updatedTime = MainActivity.mp.getCurrentPosition();
        // Seeks to the position just read, so playback stays where it was while updatedTime now
        // mirrors it.
        MainActivity.mp.seekTo(MainActivity.updatedTime);
        totalTime = MainActivity.mp.getDuration();
        // Position Bar
        positionBar = getView().findViewById(R.id.positionBar);
        // The bar's range is in milliseconds, the same unit the player uses, so bar progress goes
        // straight to seekTo.
        positionBar.setMax(totalTime);
        // Audio Bars
        audiobars = getView().findViewById(R.id.audioBars);
        // Thread (Update positionBar & timeLabel)
        new Thread(new Runnable() {
            public void run() {
                // Polls the position once a second and passes it through handler, because views
                // may only be changed on the main thread. The loop runs while mp is non-null and
                // this view exists; a new thread starts each time this view is created.
                while (MainActivity.mp != null && getView() != null) {
                    try {
                        Message msg = new Message();
                        // The what field carries the position in milliseconds instead of a message
                        // code, and handleMessage reads it back the same way.
                        msg.what = MainActivity.mp.getCurrentPosition();
                        handler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch(InterruptedException ignored) {
                    }
                }
            }
        }).start();
        // Change Position Bar
        positionBar.setOnSeekBarChangeListener(new SeekBarListener());
        // Listener (Button playBtn)
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle checks the player's real state rather than a flag, so it stays
                // correct after another tab has paused the player.
                if (!MainActivity.mp.isPlaying()) {
                    // Starting MediaPlayer
                    MainActivity.mp.start();
                    audiobars.setVisibility(View.VISIBLE);
                    playBtn.setBackgroundResource(R.drawable.pause);
                } else {
                    // Pausing MediaPlayer
                    MainActivity.mp.pause();
                    audiobars.setVisibility(View.INVISIBLE);
                    playBtn.setBackgroundResource(R.drawable.play);
                    MainActivity.updatedTime = MainActivity.mp.getCurrentPosition();
                    // Only the pause branch writes this key, so a track that plays to its end
                    // leaves the last paused value stored.
                    getActivity().getSharedPreferences("PLAY_PAUSE", Context.MODE_PRIVATE).edit().putInt("CHECK_PLAY_PAUSE", MainActivity.updatedTime).apply();
                }
            }
        });
        // Registered on the shared player each time this view is created, replacing the listener
        // set by any earlier PlayerFragment.
        MainActivity.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                MainActivity.updatedTime = 0;
                // Seeking Media Player to 0 point.
                MainActivity.mp.seekTo(MainActivity.updatedTime);
                // Changing button image to play button
                audiobars.setVisibility(View.INVISIBLE);
                playBtn.setBackgroundResource(R.drawable.play);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is inflated fresh, so this brings the icon and bars in line with a player
        // that is already playing.
        if (MainActivity.mp.isPlaying()) {
            audiobars.setVisibility(View.VISIBLE);
            playBtn.setBackgroundResource(R.drawable.pause);
        }
    }

    // Thread (Update positionBar & timeLabel)
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was created on the thread that built the fragment, the main thread, so
            // it may touch views here.
            int musicPosition = msg.what;
            // Update positionBar
            positionBar.setProgress(musicPosition);
            // Update Labels
            String elapsedTime = createTimeLabel(musicPosition);
            elapsedTimeLabel.setText(elapsedTime);
            // Example: with totalTime 215000 and position 65000, the remaining time is 150000 ms,
            // shown as "2:30".
            String remainingTime = createTimeLabel(totalTime - musicPosition);
            remainingTimeLabel.setText(remainingTime);
        }
    };

    public String createTimeLabel(int time) {
        String timeLabel;
        // Integer division truncates: 125999 ms gives min 2 and sec 5, so "2:05". Seconds below 10
        // get a leading zero, but minutes are not padded, so 600000 gives "10:00".
        int min = time / 1000 / 60;
        int sec = time / 1000 % 60;
        timeLabel = min + ":";
        if (sec < 10) timeLabel += "0";
        timeLabel += sec;
        return timeLabel;
    }

    // Change Position Bar
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar pPositionBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player. The handler's setProgress calls arrive with
            // fromUser false, so the polling never feeds back into seekTo.
            if (fromUser) {
                MainActivity.updatedTime = progress;
                MainActivity.mp.seekTo(progress);
            }
        }

        public void onStartTrackingTouch(SeekBar pPositionBar) {}
        public void onStopTrackingTouch(SeekBar pPositionBar) {}
    }
}
