/*
 * Plays short sounds with MediaPlayer in two modes. playOnce creates a new player from a raw
 * resource on each call and keeps it in a map keyed by its audio session id until it completes; it
 * then releases the player and reports true, and several such sounds can overlap. SinglePlayOnce
 * plays one path or URL at a time through a single shared player. It releases any previous player
 * before starting, and reports true on completion or false on error.
 */
package com.renberia.app.utils;

import android.media.MediaPlayer;

import androidx.annotation.RawRes;
import androidx.core.util.Consumer;

import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class SoundPoolUtils {
    /**
     * Shared by every SinglePlayOnce call; null when no such player is loaded.
     */
    static MediaPlayer singleMediaPlayer;

    /**
     * Holds a strong reference to each playOnce player while it plays, keyed by audio session id.
     */
    private static Map<Integer,MediaPlayer> mediaPlayerMap = new TreeMap<>();

    public static void playOnce(@RawRes int resource){

        // Fire-and-forget form: the completion result is discarded.
        playOnce(resource, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        });
    }

    public static MediaPlayer playOnce(@RawRes int resource, final Consumer<Boolean> consumer){

        // MediaPlayer.create returns an already prepared player, so start() can follow at once
        // without a prepared listener.
        final MediaPlayer mediaPlayer = MediaPlayer.create(Utils.getApp(), resource);

        int tempSessionId = mediaPlayer.getAudioSessionId();

        mediaPlayerMap.put(tempSessionId,mediaPlayer);

        final int audioSessionId = tempSessionId;

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The map check means release happens once per player. A missing entry skips the
                // release and reports false. Callers must not use the returned player after it
                // completes, because it has been released here.
                if (mediaPlayerMap.containsKey(audioSessionId)){
                    mediaPlayerMap.remove(audioSessionId);
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    consumer.accept(true);
                }else{
                    consumer.accept(false);
                }
            }
        });
        mediaPlayer.start();

        return mediaPlayer;
    }

    public static void SinglePlayOnce(String audio, final Consumer<Boolean> consumer){

        // Releasing the earlier player stops its sound, and its completion listener then never
        // fires, so the earlier consumer gets no callback.
        if (singleMediaPlayer!=null){
            singleMediaPlayer.reset();
            singleMediaPlayer.release();
            singleMediaPlayer = null;
        }

        singleMediaPlayer = new MediaPlayer();
        singleMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                LogUtils.d("返回报错信息");

                // Returning true marks the error as handled, so MediaPlayer skips the completion
                // listener. The consumer gets false instead.
                consumer.accept(false);
                return true;
            }
        });

        singleMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts only when prepareAsync finishes, which is why start() is not
                // called right after setDataSource.
                singleMediaPlayer.start();
            }
        });

        singleMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The consumer runs before the player is reset and released.
                consumer.accept(true);

                if (singleMediaPlayer!=null){
                    singleMediaPlayer.reset();
                    singleMediaPlayer.release();
                    singleMediaPlayer = null;
                }
            }
        });

        // On IOException nothing plays and the consumer gets false.
        try {
            singleMediaPlayer.setDataSource(audio);
            singleMediaPlayer.prepareAsync();
        } catch (IOException e) {
            singleMediaPlayer.release();
            singleMediaPlayer = null;
            consumer.accept(false);
        }
    }

}
