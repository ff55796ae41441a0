/*
 * Runs the chat screen's title bar and background layer. It wires caller-supplied click listeners
 * and shows or hides the stamina bar, the round-count widget and the text-option switch from each
 * feature manager's isOpen flag. It also cycles three chat modes and cross-fades the background
 * between two image views and two video players. loadImg picks image or video from the URL's file
 * extension, fills whichever view of a pair is hidden, then swaps the pair so the next change
 * fades back the other way. initData restores the saved mode on a worker thread and applies it on
 * the view's thread.
 */
package com.renberia.app.module.story.chat.ui;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.dravavio.android.animator.ChatAnimatorManager;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.UnLockScore;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.TipsSwitchSettingManager;
import com.renberia.app.module.story.chat.ChatActivity;
import com.renberia.app.module.story.chat.state.ChatModel;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;
import com.renberia.app.utils.AnimationUtils;
import com.renberia.app.widget.CustomProgressBar;
import com.renberia.app.widget.Exp_WaveView;
import com.renberia.app.widget.SinglePlayer;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class ChatTitleUI extends BaseUI {
    public ChatTitleUI(View view, Lifecycle lifecycle) {
        super(view, lifecycle);
    }

    @AutoFindViewId(id = R.id.back)
    View back;

    @AutoFindViewId(id = R.id.ciMenuScene)
    public ImageView ciMenuScene;

    @AutoFindViewId(id = R.id.collect_box)
    View collect_box;

    @AutoFindViewId(id = R.id.collect_icon)
    ImageView collect_icon;

    @AutoFindViewId(id = R.id.collect_text)
    TextView collect_text;

    @AutoFindViewId(id = R.id.llTitle)
    View llTitle;


    @AutoFindViewId(id = R.id.physical_power_box)
    RelativeLayout physical_power_box;

    @AutoFindViewId(id = R.id.physical_power)
    CustomProgressBar physical_power;


    @AutoFindViewId(id = R.id.last_chat_background)
    public ImageView last_chat_background;
    @AutoFindViewId(id = R.id.fast_chat_background)
    public ImageView fast_chat_background;

    public ImageView current_image;
    @AutoFindViewId(id = R.id.exp_icon)
    Exp_WaveView exp_icon;
    @AutoFindViewId(id = R.id.exp_text)
    TextView exp_text;
    @AutoFindViewId(id = R.id.exp_message)
    TextView exp_message;
    @AutoFindViewId(id = R.id.talk_btn)
    ImageView talk_btn;
    @AutoFindViewId(id = R.id.tips_contentView)
    TextView tips_contentView;


    @AutoFindViewId(id = R.id.red_dot)
    ImageView red_dot;

    @AutoFindViewId(id = R.id.exp_box)
    View exp_box;

    @AutoFindViewId(id = R.id.exp_message_box)
    View exp_message_box;

    @AutoFindViewId(id = R.id.tips_switch)
    ImageView tips_switch;

    @AutoFindViewId(id = R.id.exp_huan)
    ImageView exp_huan;
    @AutoFindViewId(id = R.id.chat_model_btn)
    ImageView ivChatModel;
    @AutoFindViewId(id = R.id.ivBackground)
    public ImageView ivBackground;
    @AutoFindViewId(id = R.id.ivBackgroundDefault)
    public ImageView ivBackgroundDefault;
    @AutoFindViewId(id = R.id.vSinglePlayer)
    public SinglePlayer vSinglePlayer;
    @AutoFindViewId(id = R.id.vSinglePlayer2)
    public SinglePlayer vSinglePlayer2;
    @AutoFindViewId(id = R.id.vMediaScreen)
    public View vMediaScreen;
    /**
     * Both pairs stay null until the first background is shown. After that, second is always the
     * hidden view that the next image or video is loaded into.
     */
    private Pair<ImageView, ImageView> mImagePair;
    private Pair<SinglePlayer, SinglePlayer> mVideoPair;

    /**
     * Holds the URL from the latest loadImg call, even an empty one; hasBackgroundImage reads it.
     */
    private String url;
    private String preUrl;

    /**
     * Stays false until the first loadImg call ends. While it is false, loadImg tells
     * mOnImageStateListener whether a background exists. resetOpen clears it so the next load
     * reports again.
     */
    private boolean isFirst;
    @Override
    protected void initView(View view) {
        current_image = last_chat_background;

        // Passes the static ChatActivity.chatBackgroundPos edges in top, right, bottom, left
        // order, along with the two background image views.
        ChatAnimatorManager.getInstance().init(getLifecycle(),fast_chat_background, last_chat_background,
                ChatActivity.chatBackgroundPos.getTop(),ChatActivity.chatBackgroundPos.getRight(),
                ChatActivity.chatBackgroundPos.getBottom(),ChatActivity.chatBackgroundPos.getLeft());

        // The lifecycle is handed to the bar only when the feature is on; otherwise the box is
        // GONE and the bar is left without one.
        if (PhysicalPowerManager.getInstance().isOpen) {
            physical_power.setLifecycle(getLifecycle());
            physical_power_box.setVisibility(View.VISIBLE);
        } else {
            physical_power_box.setVisibility(View.GONE);
        }

        if (FateSettingManager.getInstance().isOpen) {
            exp_box.setVisibility(View.VISIBLE);
            exp_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exp_iconClick();
                }
            });
            // The wave animation starts only in the branch where the box is visible.
            exp_icon.waveAnimation();
        } else {
            exp_box.setVisibility(View.GONE);
        }
        if (TipsSwitchSettingManager.getInstance().isOpen) {
            tips_switch.setVisibility(View.VISIBLE);
            red_dot.setVisibility(View.VISIBLE);
        } else {
            tips_switch.setVisibility(View.GONE);
            red_dot.setVisibility(View.GONE);
        }


        // These are static calls, so the player manager and show type apply to every GSY player in
        // the process, not just the two below.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        GSYVideoType.setShowType(4);
        // Each player gets its own tag and position so the two can be told apart.
        vSinglePlayer.setPlayTag("vSinglePlayer");
        vSinglePlayer.setPlayPosition(0);
        vSinglePlayer2.setPlayTag("vSinglePlayer2");
        vSinglePlayer2.setPlayPosition(1);
    }

    @Override
    protected void initData() {
        // SharedPreferences are read off the main thread. A missing or empty value returns early,
        // which leaves mChatModel null and the icons as laid out. A saved "ModelScene" maps to
        // SingleScene, and any unknown string falls back to ModelDefault.
        BackgroundWorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final String string = SPUtils.getInstance().getString("ChatModel");
                if (TextUtils.isEmpty(string)) {
                    return;
                }
                if (ChatModel.SingleScene.toString().equals(string) || ChatModel.ModelScene.toString().equals(string)) {
                    mChatModel = ChatModel.SingleScene;
                } else if (ChatModel.ModelImmerse.toString().equals(string)) {
                    mChatModel = ChatModel.ModelImmerse;
                } else {
                    mChatModel = ChatModel.ModelDefault;
                }
                // setChatModel changes views, so it is posted back to the root view. Because
                // mChatModel already holds the new mode here, preChatModel ends up equal to it.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        setChatModel(mChatModel);
                    }
                });
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    public void setOnBackListener(View.OnClickListener l) {
        back.setOnClickListener(l);
    }

    public void setMenuListener(final View.OnClickListener listener) {
        ciMenuScene.setOnClickListener(listener);
    }

    public void setWorksOnClickListener(View.OnClickListener l) {
    }

    public void setCollectListener(View.OnClickListener l) {
        collect_box.setOnClickListener(l);
    }

    public void setTips_switchListener(View.OnClickListener l) {
        tips_switch.setOnClickListener(l);
    }

    public void setCollectText(String text) {
        collect_text.setText(text);
    }

    /**
     * A null Boolean throws on unboxing.
     */
    public void setCollectIcon(Boolean isCollect) {
        if (isCollect) {
            collect_icon.setImageResource(R.mipmap.collect_icon);
        } else {
            collect_icon.setImageResource(R.mipmap.collect_grey_icon);
        }
    }

    public void setTalkListener(View.OnClickListener l) {
        talk_btn.setOnClickListener(l);
    }

    /**
     * Each tap posts its own 1000 ms hide. After rapid taps, the earliest pending hide closes the
     * box early.
     */
    public void exp_iconClick() {
        exp_message_box.setVisibility(View.VISIBLE);
        exp_message_box.postDelayed(new Runnable() {
            @Override
            public void run() {
                exp_message_box.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * For example, val 3 and max 10 give the fixed label followed by a second line "3/10".
     */
    public void setExp_message(int val, int max) {
        String message = String.format("对话轮数\n%d/%d", val, max);
        exp_message.setText(message);
    }

    /**
     * The passed values are rendered at once by the last three lines. When val equals max,
     * exp_huan also blinks: visible, then invisible, visible and invisible at 200 ms steps. About
     * 600 ms later the current config is queried and the widget is redrawn from that answer. So
     * 10/10 shows first and is then replaced by the queried values.
     */
    public void setExp_icon_value(int val, int max) {
        if (val == max) {

            exp_huan.setVisibility(View.VISIBLE);
            exp_huan.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exp_huan.setVisibility(View.INVISIBLE);

                    exp_huan.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exp_huan.setVisibility(View.VISIBLE);

                            exp_huan.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exp_huan.setVisibility(View.INVISIBLE);
                                    // The callback's totalnum is drawn as the value and the unlock
                                    // score as the maximum.
                                    FateSettingManager.getInstance().queryChatNowConfig(new FateSettingManager.FataChatNumListener() {
                                        @Override
                                        public void chatNumExp(UnLockScore num, int totalnum) {
                                            exp_icon.setProgressValue(totalnum, num.getScore());
                                            setExp_message(totalnum, num.getScore());
                                            setExp_num_value(FateSettingManager.getInstance().getCurrentFateNum());
                                        }
                                    });
                                }
                            }, 200);

                        }
                    }, 200);

                }
            }, 200);

        }

        exp_icon.setProgressValue(val, max);
        setExp_message(val, max);
        setExp_num_value(FateSettingManager.getInstance().getCurrentFateNum());
    }

    public void setExp_num_value(int val) {
        exp_text.setText(String.valueOf(val));
    }

    /**
     * For a story without support, a fixed notice is shown and the consumer gets true, the same
     * value it gets when the helper is switched off.
     */
    public void updateTips_switchIconAndStateByClick(String storyName, Consumer<Boolean> switchIconClickListeners) {
        if (TipsSwitchSettingManager.getInstance().getEnabledByStoryName(storyName)) {
            updateEnabledSwitchIconAndStateByClick(switchIconClickListeners);
        } else {
            showTipsSwitchContent("该作品暂未支持文字选项功能");
            switchIconClickListeners.accept(true);
        }
    }

    /**
     * Each call posts its own 800 ms hide. A second call within that window can be hidden early by
     * the first call's pending hide.
     */
    public void showTipsSwitchContent(String content) {
        tips_contentView.setText(content);
        tips_contentView.setVisibility(View.VISIBLE);
        tips_contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tips_contentView.setVisibility(View.GONE);
            }
        }, 800);
    }


    /**
     * Flips the persisted switch. The consumer gets true when the helper goes from on to off and
     * false when it turns on. The red dot is hidden only on turning on.
     */
    public void updateEnabledSwitchIconAndStateByClick(Consumer<Boolean> switchIconClickListeners) {
        Boolean opened = TipsSwitchSettingManager.getInstance().getEnabledSwitchIsOpen();
        if (opened) {
            switchIconClickListeners.accept(true);
            showTipsSwitchContent("关闭文字选项辅助");
            tips_switch.setImageResource(R.mipmap.tips_off);
            TipsSwitchSettingManager.getInstance().setEnabledSwitchIsOpen(false);
        } else {
            showTipsSwitchContent("开启文字选项辅助");
            switchIconClickListeners.accept(false);
            red_dot.setVisibility(View.GONE);
            tips_switch.setImageResource(R.mipmap.tips_on);
            TipsSwitchSettingManager.getInstance().setEnabledSwitchIsOpen(true);
        }
    }

    /**
     * The icon reflects the stored switch state. The red dot is hidden once any value exists under
     * the "/App/IsRedDotClicked" registry key.
     */
    public void initTips_switchIconAndRedDot(String storyName) {
        if (TipsSwitchSettingManager.getInstance().getEnabledByStoryName(storyName)) {
            tips_switch.setImageResource(TipsSwitchSettingManager.getInstance().getEnabledSwitchIsOpen() ? R.mipmap.tips_on : R.mipmap.tips_off);
            red_dot.setVisibility(RegistryManager.getInstance().get("/App/IsRedDotClicked") != null ? View.GONE : View.VISIBLE);
        } else {
            tips_switch.setImageResource(R.mipmap.tips_null);
            red_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Both updates are posted to the bar's own queue, so the progress set runs before the text
     * set, and either may be called from any thread.
     */
    public void setPhysicalPower(final int val) {
        physical_power.post(new Runnable() {
            @Override
            public void run() {
                physical_power.setProgress(val);
            }
        });

        setPhysicalPowerText(val);
    }

    public void setPhysicalPowerText(final int val) {
        physical_power.post(new Runnable() {
            @Override
            public void run() {
                physical_power.setText(val);
            }
        });
    }

    public void setChatBackground(String type, String url) {
        loadImg(type, url);
    }

    /**
     * The value is only logged by loadImg and is reset to "" after every load, so it lasts for one
     * call.
     */
    public void setChatBackgroundAnimator(String animator) {
        this.animator = animator;
    }

    public boolean hasBackgroundImage() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return true;
    }

    public void setOnImageStateListener(OnImageStateListener mOnImageStateListener) {
        this.mOnImageStateListener = mOnImageStateListener;
    }

    private OnImageStateListener mOnImageStateListener;

    public void resetOpen(){
        isFirst = false;
    }
    private void loadImg(String type, String url) {
        LogUtils.i("glide", "url:"+url+"  "+animator);
        this.url = url;
        // The listener hears only about the first load after construction or after resetOpen:
        // onHasImage for a non-empty URL, onHasNoImage for an empty one.
        if (!TextUtils.isEmpty(url) && !isFirst) {
            if (mOnImageStateListener != null) mOnImageStateListener.onHasImage();
        } else if (TextUtils.isEmpty(url) && !isFirst) {
            if (mOnImageStateListener != null) mOnImageStateListener.onHasNoImage();
        }

        // Empty URLs and a repeat of the last shown URL change nothing. mLastImgUrl starts as "",
        // so the first non-empty URL always goes through.
        if (!TextUtils.isEmpty(url) && !mLastImgUrl.equals(url)) {
            // First display, taken when no background has been set up yet. Images fade into
            // ivBackgroundDefault and videos into vSinglePlayer2; ivBackground and vSinglePlayer
            // are then left as the next targets.
            if (vMediaScreen.getTag() == null || mImagePair == null || mVideoPair == null) {
                if (isImageUrl(url)) {
                    Glide.with(ivBackgroundDefault.getContext()).load(url).into(ivBackgroundDefault);
                    AnimationUtils.fadeIn(ivBackgroundDefault, 350);
                    vMediaScreen.setTag(true);
                    mImagePair = Pair.create(ivBackgroundDefault, ivBackground);
                    mVideoPair = Pair.create(vSinglePlayer2, vSinglePlayer);
                    vLastView = ivBackgroundDefault;
                } else if (isVideoUrl(url)) {
                    vSinglePlayer2.setUp(url, false, "");
                    // For video, the tag and pairs are set only once the player prepares. Until
                    // then a further URL takes this first-display branch again, even though
                    // vLastView already points at vSinglePlayer2.
                    vSinglePlayer2.setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            AnimationUtils.fadeIn(vSinglePlayer2, 350);
                            vMediaScreen.setTag(true);
                            mImagePair = Pair.create(ivBackgroundDefault, ivBackground);
                            mVideoPair = Pair.create(vSinglePlayer2, vSinglePlayer);
                        }
                    });
                    vSinglePlayer2.startPlayLogic();
                    vLastView = vSinglePlayer2;
                }
            } else {
                // Later changes fade out vLastView, whether it is an image or a player. For
                // example, after a first image on ivBackgroundDefault, the next image loads into
                // ivBackground and the pair becomes (ivBackground, ivBackgroundDefault), so a
                // third goes back into ivBackgroundDefault.
                if (isImageUrl(url)) {
                    setImageAnima(url, vLastView, mImagePair.second);
                } else if (isVideoUrl(url)) {
                    playVideo(url, vLastView, mVideoPair.second);
                }
            }
            // This is recorded even for a URL that matches neither extension list, in which case
            // no view changes.
            mLastImgUrl = url;
        }
        // Both resets run on every call, including empty or repeated URLs.
        animator = "";
        isFirst = true;
    }

    private String mLastImgUrl = "";

    private ChatModel mChatModel;

    private ChatModel preChatModel = ChatModel.ModelDefault;

    /**
     * preChatModel takes the old mode, which is null on the first call if nothing was restored.
     * Leaving immersive mode restores the talk button and stamina bar first. ModelImmerse only
     * hides views and leaves both icons as they were.
     */
    public void setChatModel(ChatModel chatModel) {
        preChatModel = mChatModel;
        if (mChatModel == ChatModel.ModelImmerse && mChatModel != chatModel) {
            closeImmerse();
        }
        mChatModel = chatModel;
        if (chatModel == ChatModel.ModelDefault) {
            ivChatModel.setImageResource(R.mipmap.model_normal);
            ciMenuScene.setImageResource(R.mipmap.menu);
        } else if (chatModel == ChatModel.SingleScene) {
            ciMenuScene.setImageResource(R.mipmap.menu);
        } else if (chatModel == ChatModel.ModelImmerse) {
            openImmerse();
        }
    }

    private void closeImmerse() {
        talk_btn.setVisibility(View.VISIBLE);
        // The stamina box comes back only if the feature is on, matching initView.
        physical_power_box.setVisibility(PhysicalPowerManager.getInstance().isOpen ? View.VISIBLE : View.GONE);
    }

    private void openImmerse() {
        // INVISIBLE rather than GONE keeps the layout space, so the title bar does not shift when
        // immersive mode starts.
        talk_btn.setVisibility(View.INVISIBLE);
        physical_power_box.setVisibility(View.INVISIBLE);
    }

    public View getTitleView() {
        return llTitle;
    }

    /**
     * A click only computes the next mode and saves it; the views change only if setChatModel is
     * later called with it. The order is ModelDefault, then SingleScene, then ModelImmerse, then
     * back to ModelDefault. Null or any other value also leads to ModelDefault.
     */
    public void setOnModelChangeListener(final OnModelChangeListener onModelChangeListener) {
        ivChatModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatModel switchModel;
                if (mChatModel == ChatModel.ModelDefault) {
                    switchModel = ChatModel.SingleScene;
                } else if (mChatModel == ChatModel.SingleScene) {
                    switchModel = ChatModel.ModelImmerse;

                } else {
                    switchModel = ChatModel.ModelDefault;
                }
                onModelChangeListener.onChangeModel(switchModel);
                // The mode is saved after the listener runs, under the same "ChatModel" key that
                // initData reads.
                SPUtils.getInstance().put("ChatModel", switchModel.toString());
            }
        });
    }

    public ChatModel getChatModel() {
        return mChatModel;
    }

    public void setMaxPhysicalPower(int max) {
        physical_power.max_progress = max;
    }

    public boolean isImmerse() {
        return mChatModel == ChatModel.ModelImmerse;
    }

    public interface OnImageStateListener {

        void onHasImage();

        void onHasNoImage();
    }

    public ChatModel getPreChatModel() {
        return preChatModel;
    }

    public interface OnModelChangeListener {
        void onChangeModel(ChatModel chatModel);
    }

    private View vLastView;

    /**
     * mImagePair must already be set. The pair is swapped whatever nextView is, so callers should
     * pass mImagePair.second to keep the pair and the visible view in step.
     */
    public void setImageAnima(String url, View lastView, ImageView nextView) {
        Glide.with(nextView.getContext()).load(url).into(nextView);
        AnimationUtils.fadeOut(lastView, 500, null);
        AnimationUtils.fadeIn(nextView, 500);
        mImagePair = Pair.create(mImagePair.second, mImagePair.first);
        vLastView = nextView;
    }

    private String animator = "";

    /**
     * The old player is paused before the new one is set up. The fade and pair swap wait for
     * onPrepared, so if the video never prepares, the old view stays visible and vLastView is
     * unchanged.
     */
    private void playVideo(String url, final View lastView, final SinglePlayer player) {
        // 先暂停视频
        if (lastView instanceof SinglePlayer) {
            ((SinglePlayer) lastView).onVideoPause();
        }

        // 播放视频
        player.setUp(url, false, "");
        player.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                AnimationUtils.fadeOut(lastView, 500, null);
                AnimationUtils.fadeIn(player, 500);
                mVideoPair = Pair.create(mVideoPair.second, mVideoPair.first);
                vLastView = player;
            }
        });
        player.startPlayLogic();
    }

    /**
     * Only text after the last '/' is checked, lowercased; with no '/', lastIndexOf gives -1 and
     * the whole string is used. For example, "dir/Bg.JPG" becomes "bg.jpg" and matches. A name
     * with anything after the extension, such as "bg.jpg?x=1", does not match.
     */
    public boolean isImageUrl(String url) {
        int i = url.lastIndexOf('/');
        String fileName = url.substring(i + 1).toLowerCase();
        return fileName.matches(".*\\.(jpg|png|jpeg|webp|gif|bmp|ico|svg)$");
    }

    /**
     * Uses the same file-name rule as isImageUrl. A URL matching neither list is ignored by
     * loadImg apart from being recorded.
     */
    public boolean isVideoUrl(String url) {
        int i = url.lastIndexOf('/');
        String fileName = url.substring(i + 1).toLowerCase();
        return fileName.matches(".*\\.(mp4|mov|wmv|flv|avi)$");
    }
}
