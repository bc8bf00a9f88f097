/*
 * Wraps one MediaPlayer that is reused for every clip. playUrl resets it and prepares
 * asynchronously, and onPrepared starts playback and the tick. While playback runs, tick refreshes
 * the optional views every 500 ms on the main thread. Clearing prepared in playUrl, stop and
 * onError keeps play, pause and tick away from a player that is not ready.
 */
package com.garlelor.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Plays a voice clip from a url or a file, and shows its progress on the optional SeekBar and
 * current / total time texts.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public MediaPlayer mediaPlayer;
    private final SeekBar seekBar;
    private final TextView currentText, totalText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * prepared is true only between onPrepared and the next playUrl, stop or error, and each
     * player call is gated on it.
     */
    private volatile boolean prepared;

    /**
     * The tick reschedules itself only while playing, so a pause ends the updates without removing
     * the callback.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                show(mediaPlayer.getCurrentPosition());
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    public Player(SeekBar seekBar, TextView currentText, TextView totalText) {
        this.seekBar = seekBar;
        this.currentText = currentText;
        this.totalText = totalText;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /** Starts playing the url (or file path) as soon as it is prepared. */
    public synchronized void playUrl(String url) {
        prepared = false;
        // Removing a pending tick first means no update is shown for the old clip after the reset.
        handler.removeCallbacks(tick);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.post(tick);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        prepared = false;
        handler.removeCallbacks(tick);
        mediaPlayer.reset();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts automatically as soon as preparation finishes, with no call to play()
        // needed.
        prepared = true;
        if (totalText != null) {
            totalText.setText(format(mp.getDuration()));
        }
        mp.start();
        handler.post(tick);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        // Showing the full duration leaves the bar and time at the end instead of the last 500 ms
        // tick.
        if (prepared) {
            show(mp.getDuration());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(tick);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void show(int position) {
        int duration = mediaPlayer.getDuration();
        if (seekBar != null && duration > 0) {
            // The product is computed in long to avoid int overflow: with max 100, position 30000
            // and duration 120000, progress is 25.
            seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
        }
        if (currentText != null) {
            currentText.setText(format(position));
        }
    }

    private static String format(int ms) {
        // Milliseconds are shown as minutes and seconds: 75000 becomes "01:15".
        int s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}
