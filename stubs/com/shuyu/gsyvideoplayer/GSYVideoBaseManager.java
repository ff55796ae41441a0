// Stand-in for GSYVideoPlayer's GSYVideoBaseManager (not served here): plays one URL at a time
// through Android's MediaPlayer and reports to the listening player; a failure to open the source
// is reported as an error.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public abstract class GSYVideoBaseManager implements GSYVideoViewBridge {
    protected Context context;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private GSYMediaPlayerListener mListener;

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * This always plays through Android's MediaPlayer, on the calling thread and with the URL
     * alone. The library's manager builds the player kind set through PlayerFactory and prepares
     * it on its own handler thread.
     */
    @Override
    public void prepare(String url) {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mListener != null) mListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (mListener != null) mListener.onAutoCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mListener != null) mListener.onError(what, extra);
            return true;
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            player.setSurface(mSurface);
            player.prepareAsync();
        } catch (Exception e) {
            Debuger.printfError("cannot play " + url + ": " + e);
            releaseMediaPlayer();
            if (mListener != null) mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void setDisplay(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
