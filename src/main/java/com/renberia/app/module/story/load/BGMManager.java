/*
 * Keeps one process-wide MediaPlayer for a story's background music. preLoad tears down any
 * previous player, builds a new one for the entity's URL and prepares it asynchronously, then
 * reports success or failure through the supplied Consumer. pause, play, stop and destroy act on
 * whichever player is current. The isPrepare flag blocks play() while preparation is pending, and
 * the ASR flag suppresses auto-start when preparation finishes. Completion and errors release the
 * player and null the field, so later calls fall through their null checks until preLoad runs
 * again.
 */
package com.renberia.app.module.story.load;

import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;
import com.renberia.app.manager.WorkBgmManager;

import java.io.IOException;

public class BGMManager {

    private static final BGMManager instance = new BGMManager();

    /**
     * Null until preLoad, and null again after completion, an error, a failed setDataSource or
     * destroy; every method checks for null before using it.
     */
    MediaPlayer bgmMediaPlayer;
    public String currentBgmId;
    public String currentBgmUrl;
    /**
     * While true, a finished preparation does not start playback even if auto-play was requested;
     * inside this class only the setter changes it.
     */
    Boolean isAsrRun = false;

    /**
     * True from the start of preLoad until preparation succeeds or fails, so play() cannot call
     * start() on a player that is not yet prepared.
     */
    Boolean isPrepare = false;

    public static BGMManager getInstance() {
        return instance;
    }

    public Boolean getAsrRun() {
        return isAsrRun;
    }

    public void setAsrRun(Boolean asrRun) {
        isAsrRun = asrRun;
    }

    public void preLoad(WorkBackGroundAudioDaoEntity entity, Boolean isAutoPlay, Consumer<Boolean> consumer) {
        // An entity with no BGM id is reported as a failure at once and leaves the current player
        // and ids untouched.
        if (TextUtils.isEmpty(entity.getBgmId())) {
            consumer.accept(false);
            return;
        }
        currentBgmId = entity.getBgmId();
        currentBgmUrl = entity.getBgmUrl();
        LogUtils.d("加载bgm", currentBgmUrl);
        isPrepare = true;
        // The old player is stopped, reset and released before the field is overwritten, so its
        // native resources are freed first.
        if (bgmMediaPlayer != null) {
            if (bgmMediaPlayer.isPlaying()) {
                bgmMediaPlayer.stop();
            }
            bgmMediaPlayer.reset();
            bgmMediaPlayer.release();
            bgmMediaPlayer = null;
        }
        bgmMediaPlayer = new MediaPlayer();
        bgmMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepare = false;
                // Auto-play is checked again against the BGM stored for the story. If stop()
                // cleared the stored id in the meantime, the prepared track stays silent, but the
                // consumer still receives true.
                if (!TextUtils.isEmpty(WorkBgmManager.getInstance().queryWorkBgm(entity.getStoryName()).getBgmId())) {
                    if (isAutoPlay) {
                        if(!isAsrRun) {
                            bgmMediaPlayer.start();
                        }
                    }
                }
                consumer.accept(true);
            }
        });

        bgmMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                bgmMediaPlayer = null;
                isPrepare = false;
                consumer.accept(false);
                return false;
            }
        });

        bgmMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (bgmMediaPlayer != null) {
                    bgmMediaPlayer.reset();
                    bgmMediaPlayer.release();
                    bgmMediaPlayer = null;
                }
            }
        });

        try {
            bgmMediaPlayer.setDataSource(currentBgmUrl);
            bgmMediaPlayer.prepareAsync();
        } catch (IOException ignored) {
            // On this path the consumer is called synchronously, before preLoad returns, unlike
            // the prepared and error paths.
            bgmMediaPlayer.release();
            bgmMediaPlayer = null;
            isPrepare = false;
            consumer.accept(false);
        }
    }

    public void pause() {
        if (bgmMediaPlayer != null) {
            if (bgmMediaPlayer.isPlaying()) {
                bgmMediaPlayer.pause();
            }
        }
    }

    public void play() {
        LogUtils.d("播放bgm");
        if (bgmMediaPlayer != null) {
            // Calling play() during preparation does nothing; no start is queued for later.
            if (!bgmMediaPlayer.isPlaying() && !isPrepare) {
                bgmMediaPlayer.start();
            }
        }
    }

    public Boolean getIsPrepare() {
        return isPrepare;
    }

    public void stop(String workName) {
        LogUtils.d("关闭背景音乐");
        // Clears the saved BGM for the work before stopping, so a later load of that work finds no
        // stored id. The player is stopped but not released.
        WorkBgmManager.getInstance().updateWorkBgm(workName,"","");
        if (bgmMediaPlayer != null) {
            if (bgmMediaPlayer.isPlaying()) {
                bgmMediaPlayer.stop();
            }
        }
    }

    public void destroy() {
        // Unlike stop(), destroy leaves the stored per-work BGM untouched and clears only the
        // in-memory ids and the player.
        currentBgmId = "";
        currentBgmUrl = "";
        isPrepare = false;
        if (bgmMediaPlayer != null) {
            if (bgmMediaPlayer.isPlaying()) {
                bgmMediaPlayer.stop();
            }
            bgmMediaPlayer.reset();
            bgmMediaPlayer.release();
            bgmMediaPlayer = null;
        }
    }
}
