/*
 * Wraps a single MediaPlayer for one audio item at a time and reports that item's life through an
 * OnPlayListener. prepare() ends any current item, creates a player, wires its callbacks and
 * starts asynchronous preparation; start(), pause() and setVolume() then act on that player. Each
 * callback first checks that its player is still mediaPlayer, so events from a replaced or
 * released player are dropped. release() clears both the player and the listener, and end()
 * reports an item that was ended from outside.
 */
package com.dravavio.qiwusession;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.dravavio.qiwuservice.ErrorInfo;

/**
 * Plays one audio URL with the platform's MediaPlayer. One item at a time: a new prepare() or
 * stop() ends the item before with onPlayError, so whoever waits on it is released. An empty URL
 * fails at once and leaves the current item alone. Main thread.
 */
public class AudioPlayActionMapping {

    public static final String STATE_PREPARED = "prepared";
    public static final String STATE_PLAYING = "playing";
    public static final String STATE_PAUSED = "paused";
    public static final String STATE_COMPLETED = "completed";
    private static final String TAG = "AudioPlayActionMapping";

    private MediaPlayer mediaPlayer;
    private OnPlayListener onPlayListener;
    /**
     * The last volume given to setVolume, applied to both channels of each new player; it starts
     * at full volume 1.
     */
    private float volume = 1f;

    public void prepare(String url, final OnPlayListener listener) {
        // The URL is checked before end(), so a null or empty URL leaves a playing item playing.
        if (TextUtils.isEmpty(url)) {
            listener.onPlayError(new ErrorInfo("nothing to play", null, TAG, null));
            return;
        }
        // The previous listener receives onPlayError with "playback replaced" before the new item
        // takes over.
        end("playback replaced");
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        onPlayListener = listener;
        // New players take the stored volume, because setVolume may have been called while no
        // player existed.
        player.setVolume(volume, volume);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    // Preparation does not start playback; the caller calls start(). The duration
                    // comes from MediaPlayer.getDuration in milliseconds.
                    listener.onStateChanged(STATE_PREPARED);
                    listener.onPrepared(mp.getDuration());
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    // Released before the listener runs, so the listener can call prepare() for
                    // the next item without this one being reported as replaced.
                    release();
                    listener.onStateChanged(STATE_COMPLETED);
                    listener.onPlayComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    release();
                    listener.onPlayError(new ErrorInfo("playback failed", String.valueOf(what), TAG, String.valueOf(extra)));
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    listener.onBufferingProgress();
                }
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // If setDataSource or prepareAsync throws, no item remains current and the listener
            // hears the failure directly.
            release();
            listener.onPlayError(new ErrorInfo("cannot open " + url, null, TAG, e.getMessage()));
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                onPlayListener.onStateChanged(STATE_PLAYING);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        // Only a playing item is paused; otherwise nothing happens and no state is sent.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            onPlayListener.onStateChanged(STATE_PAUSED);
        }
    }

    public void stop() {
        end("playback stopped");
    }

    /**
     * Kept for the items that follow.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void end(String reason) {
        // The listener is read before release() nulls it, so the ended item's listener still gets
        // the reason.
        OnPlayListener listener = onPlayListener;
        if (mediaPlayer != null) {
            release();
            listener.onPlayError(new ErrorInfo(reason, null, TAG, null));
        }
    }

    /**
     * Callers reach this only with a current player: either they check it, or they are its own
     * callbacks after the identity check.
     */
    private void release() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        onPlayListener = null;
        player.release();
    }
}
