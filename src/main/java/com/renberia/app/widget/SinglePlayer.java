/*
 * Wraps the GSY standard video player so each instance plays through its own CustomManager, looked
 * up by a key built from TAG, play position and play tag. Getting, initialising and releasing the
 * manager all go through getKey, so position and tag must be set before playback. Swipe,
 * tap-toggle and double-tap handling are replaced with no-ops, and audio focus changes are
 * ignored. Completion is reported only through the OnAutoCompletion callback.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renberia.app.R;
import com.renberia.app.manager.CustomManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class SinglePlayer extends StandardGSYVideoPlayer {

    private static final String TAG = "SinglePlayer";
    private OnAutoCompletion onAutoCompletion;
    private OnClickUiToggle onClickUiToggle;

    public SinglePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SinglePlayer(Context context) {
        super(context);
    }

    public SinglePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void updateStartImage() {
        super.updateStartImage();
    }

    /**
     * 空闲或出错时显示封面，并忽略音频焦点变化
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        // State -1 is treated like normal and error here, so the cover also shows before any state
        // has been set.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);

        }
        // With a no-op listener, losing audio focus to another app neither pauses nor stops this
        // player.
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {}
        };
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        // Each lookup passes the application context rather than the view's own context, then
        // returns the manager stored under this player's key.
        CustomManager.getCustomManager(getKey()).initContext(getContext().getApplicationContext());
        return CustomManager.getCustomManager(getKey());
    }

    @Override
    protected void releaseVideos() {
        // Releases only the manager under this player's key, leaving players with other keys
        // playing.
        CustomManager.releaseAllVideos(getKey());
    }

    @Override
    protected void dismissProgressDialog() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast relies on the base class building the full-screen copy as this same class; any
        // other type would throw ClassCastException.
        return (SinglePlayer) super.startWindowFullscreen(context, actionBar, statusBar);
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        //处理显示小窗口的逻辑
        SinglePlayer player = (SinglePlayer) super.showSmallVideo(size, actionBar, statusBar);
        player.mStartButton.setVisibility(GONE);
        player.mStartButton = null;
        return player;
    }

    @Override
    public void onAutoCompletion() {
        if(onAutoCompletion != null){
            onAutoCompletion.completion();
        }
    }

    public void setOnAutoCompletion(OnAutoCompletion onAutoCompletion) {
        this.onAutoCompletion = onAutoCompletion;
    }
    public interface OnAutoCompletion{
        void completion();
    }
    public void setOnClickUiToggle(OnClickUiToggle onClickUiToggle) {
        this.onClickUiToggle = onClickUiToggle;
    }
    public interface OnClickUiToggle{
        void completion();
    }

    @Override
    protected void onClickUiToggle(MotionEvent e) {

    }

    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
    }

    @Override
    protected void touchDoubleUp(MotionEvent e) {
        // 不需要双击暂停
    }

    @Override
    protected void touchSurfaceUp() {
    }

    /**
     * 释放
     */
    public void destroy() {
        // Releases this player's keyed manager through releaseVideos.
        releaseVideos();
    }

    public String getKey(){
        // A position of -22 or an empty tag only logs an error, and the key is still built:
        // position 3 and tag "feed" give "SinglePlayer3feed". Two players with equal position and
        // tag share one manager.
        if (mPlayPosition == -22)
            Debuger.printfError(getClass().getSimpleName() + " used getKey() ******* PlayPosition never set. ********");
        if (TextUtils.isEmpty(mPlayTag))
            Debuger.printfError(getClass().getSimpleName() + " used getKey() ******* PlayTag never set. ********");
        return TAG + mPlayPosition + mPlayTag;
    }
}
