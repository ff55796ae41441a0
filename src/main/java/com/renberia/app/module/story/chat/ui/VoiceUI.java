/*
 * Sets the chat input panel's look for continuous voice, touch-to-talk and text input, across the
 * idle, listen, think and speak states. setVoiceState is the entry point. It first stops any
 * running Lottie animation, then picks the mode routine, which sets visibilities, resizes the
 * animation containers and posts the matching Lottie asset. Last, it tells the listener the new
 * state. A counter shared by stopLottieAnimation and the posted runnables makes a runnable do
 * nothing if a later state change came after it was posted. initData reads a saved chat model on
 * BackgroundWorkThread and applies it through changeChatModel on the root view's thread.
 */
package com.renberia.app.module.story.chat.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.module.story.chat.state.ChatModel;
import com.renberia.app.module.story.chat.state.SessionModel;
import com.renberia.app.module.story.chat.state.VoiceState;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;

public class VoiceUI extends BaseUI {
    private static final String TAG = "VoiceUI";

    @AutoFindViewId(id = R.id.voiceModeLayout)
    FrameLayout voiceModeLayout;
    // 麦克风图标
    @AutoFindViewId(id = R.id.stateImage)
    ImageView stateImage;
    @AutoFindViewId(id = R.id.llVoiceContent)
    View llVoiceContent;

    @AutoFindViewId(id = R.id.flVoiceContent)
    FrameLayout flVoiceContent;

    @AutoFindViewId(id = R.id.llKeyboardModeView)
    View llKeyboardModeView;
    //控制 - 叙述 文字
    @AutoFindViewId(id = R.id.includedTextModel)
    View includedTextModel;
    @AutoFindViewId(id = R.id.tvNpc)
    View tvNpc;
    @AutoFindViewId(id = R.id.tvSendButton)
    View tvSendButton;
    @AutoFindViewId(id = R.id.tvSendMsg)
    TextView tvSendMsg;

    // 代表了状态
    @AutoFindViewId(id = R.id.ivTouchVoice)
    ImageView ivTouchVoice;

    @AutoFindViewId(id = R.id.asr_model_switch_view)
    ImageView asr_model_switch_view;

    //代表了 麦克风态 过渡
    @AutoFindViewId(id = R.id.immerse_lottie_box)
    View immerse_lottie_box;
    @AutoFindViewId(id = R.id.immerse_lottie)
    ViewGroup immerse_lottie;

    @AutoFindViewId(id = R.id.partial_text)
    TextView partial_text;

    /**
     * Latest state passed to setVoiceState and returned by getVoiceState; playLottieAnimation
     * checks it so that no animation is added while the state is StateIdle.
     */
    private volatile VoiceState mVoiceState;
    private SessionModel currentSessionModel;

    /**
     * Chat model last applied by changeChatModel; the restore task in initData also writes it.
     */
    private ChatModel mChatModel;


    public VoiceUI(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData() {
        super.initData();
        BackgroundWorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // An empty or missing saved value leaves mChatModel unchanged, and changeChatModel
                // is not called.
                String lastSelectedModel = SPUtils.getInstance().getString("ChatModel");
                if (TextUtils.isEmpty(lastSelectedModel)) {
                    return;
                }
                // SingleScene and ModelScene both map to SingleScene, and ModelImmerse maps to
                // itself; any other non-empty value falls back to ModelDefault. Only ModelImmerse
                // changes what changeChatModel draws.
                if (ChatModel.SingleScene.toString().equals(lastSelectedModel) || ChatModel.ModelScene.toString().equals(lastSelectedModel)) {
                    mChatModel = ChatModel.SingleScene;
                } else if (ChatModel.ModelImmerse.toString().equals(lastSelectedModel)) {
                    mChatModel = ChatModel.ModelImmerse;
                } else {
                    mChatModel = ChatModel.ModelDefault;
                }
                // Applied through the root view's post, so the view changes run on the UI thread
                // rather than on BackgroundWorkThread.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        changeChatModel(mChatModel);
                    }
                });
            }
        });

    }

    @Override
    protected void initEvent() {

    }

    public void setSenMsgButtonListener(View.OnClickListener l) {
        tvSendButton.setOnClickListener(l);
    }

    public void setSenMsgTextListener(View.OnClickListener l) {
        tvSendMsg.setOnClickListener(l);
    }

    public void setSendMsgText(String text) {
        tvSendMsg.setText(text);
    }

    /**
     * textColor is a colour resource id, resolved against context, not a colour value. Gravity is
     * set to CENTER and then replaced by CENTER_VERTICAL when enabled, so only the disabled look
     * stays fully centred.
     */
    public void setSendMsgBackgroundResourceAndAlphaAndEnabled(Context context, int textColor, int backgroundResource, float alpha, boolean enabled) {
        tvSendMsg.setBackgroundResource(backgroundResource);
        tvSendMsg.setAlpha(alpha);
        tvSendMsg.setEnabled(enabled);
        tvSendMsg.setGravity(Gravity.CENTER);
        tvSendMsg.setTextColor(ContextCompat.getColor(context, textColor));
        if (enabled) {
            tvSendMsg.setGravity(Gravity.CENTER_VERTICAL);
        }
    }


    public interface OnVoiceSateChangeListener {
        void onVoiceSate(VoiceState voiceState);
    }

    /**
     * Newest animation view created by playLottieAnimation; stopLottieAnimation pauses it.
     */
    private LottieAnimationView mLottieAnimationView;
    /**
     * Generation counter: stopLottieAnimation increments it, and each posted animation runnable
     * compares it with the value captured when it was posted.
     */
    private volatile int mLottieToken;
    private OnVoiceSateChangeListener mOnVoiceSateChangeListener;

    public void setOnVoiceSateChangeListener(OnVoiceSateChangeListener listener) {
        mOnVoiceSateChangeListener = listener;
    }

    public void changeChatModel(ChatModel model) {
        mChatModel = model;
        // ModelImmerse uses the first background colour and dims the voice row, the keyboard
        // switch and the model switch to 30% opacity; every other model uses the second colour and
        // restores full opacity.
        if (model == ChatModel.ModelImmerse) {
            voiceModeLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            llVoiceContent.setAlpha(0.3F);
            llKeyboardModeView.setAlpha(0.3F);
            asr_model_switch_view.setAlpha(0.3F);
        } else {
            voiceModeLayout.setBackgroundColor(Color.parseColor("#7FFFFFFF"));
            llVoiceContent.setAlpha(1F);
            llKeyboardModeView.setAlpha(1F);
            asr_model_switch_view.setAlpha(1F);
        }
    }

    /**
     * Order matters: stopLottieAnimation bumps the token and empties both animation containers
     * before the mode routine posts a new animation, so the new view lands in an empty container.
     * ModelVoice and ModelTouchVoice get their own routines, and any other session model, null
     * included, is treated as text input. The listener hears every call, even when the state is
     * unchanged.
     */
    public void setVoiceState(VoiceState voiceState, SessionModel sessionModel) {
        mVoiceState = voiceState;
        LogUtils.i(TAG, "setVoiceState voiceState:" + voiceState + "  sessionModel:" + sessionModel);
        stopLottieAnimation();//关闭lottie动画
        if (sessionModel == SessionModel.ModelVoice) {
            realVoiceState(voiceState);
        } else if (sessionModel == SessionModel.ModelTouchVoice) {
            realTouchVoiceState(voiceState);
        } else {
            textState(voiceState);
        }
        if (mOnVoiceSateChangeListener != null) {
            mOnVoiceSateChangeListener.onVoiceSate(voiceState);
        }
    }

    public void setUserPartialSpeak(String speak) {
        LogUtils.i(TAG, "setUserPartialSpeak:" + speak);
        // Posting makes the text update run on partial_text's UI thread, so callers on other
        // threads can use this method.
        partial_text.post(new Runnable() {
            @Override
            public void run() {
                partial_text.setText(speak);

            }
        });
    }

    /**
     * Resets the panel to its idle look for the given mode without changing mVoiceState or
     * stopping a running animation.
     */
    public void setLastItemSpeak(SessionModel sessionModel) {
        asr_model_switch_view.setVisibility(View.VISIBLE);
        if (sessionModel == SessionModel.ModelVoice) {
            stateImage.setImageResource(R.mipmap.new_mic);
            stateImage.setVisibility(View.VISIBLE);
            ivTouchVoice.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.GONE);
            setVoiceIdleState();
        } else if (sessionModel == SessionModel.ModelTouchVoice) {
            stateImage.setVisibility(View.GONE);
            ivTouchVoice.setVisibility(View.VISIBLE);
            flVoiceContent.setVisibility(View.GONE);
            setToucheVoiceIdleState();
        } else {
            tvNpc.setVisibility(View.GONE);
            tvSendButton.setBackgroundResource(R.mipmap.icon_duihua_jianpan_fasong);
        }
    }

    public VoiceState getVoiceState() {
        return mVoiceState;
    }

    /**
     * Continuous-voice layout: the mic image and the model switch show only when idle. Listen,
     * think and speak hide them and show flVoiceContent, whose size and animation the helper sets.
     * A state outside these four gets only the shared visibility lines.
     */
    private void realVoiceState(VoiceState voiceState) {

        llKeyboardModeView.setVisibility(View.VISIBLE);
        llVoiceContent.setVisibility(View.VISIBLE);
        includedTextModel.setVisibility(View.GONE);
        ivTouchVoice.setVisibility(View.GONE);
        if (voiceState == VoiceState.StateIdle) {
            stateImage.setVisibility(View.VISIBLE);
            flVoiceContent.setVisibility(View.GONE);
            asr_model_switch_view.setVisibility(View.VISIBLE);
            setVoiceIdleState();
        } else if (voiceState == VoiceState.StateListen) {
            stateImage.setVisibility(View.GONE);
            asr_model_switch_view.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.VISIBLE);
            setVoiceListenerState();
        } else if (voiceState == VoiceState.StateThink) {
            stateImage.setVisibility(View.GONE);
            asr_model_switch_view.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.VISIBLE);
            setVoiceThinkState();
        } else if (voiceState == VoiceState.StateSpeak) {
            stateImage.setVisibility(View.GONE);
            asr_model_switch_view.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.VISIBLE);
            setVoiceSpeakState();
        }
    }

    /**
     * Touch-to-talk layout: stateImage is always hidden. Listen keeps the touch button and shows
     * the immerse Lottie box, but leaves flVoiceContent and the model switch as the previous state
     * left them. Think and speak reuse the continuous-voice helpers in flVoiceContent.
     */
    private void realTouchVoiceState(VoiceState voiceState) {

        llKeyboardModeView.setVisibility(View.VISIBLE);
        llVoiceContent.setVisibility(View.VISIBLE);
        includedTextModel.setVisibility(View.GONE);
        stateImage.setVisibility(View.GONE);
        if (voiceState == VoiceState.StateIdle) {
            ivTouchVoice.setVisibility(View.VISIBLE);
            asr_model_switch_view.setVisibility(View.VISIBLE);
            immerse_lottie_box.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.GONE);
            setTouchVoiceIdleState();
        } else if (voiceState == VoiceState.StateListen) {
            ivTouchVoice.setVisibility(View.VISIBLE);//麦克风 特殊处理
            immerse_lottie_box.setVisibility(View.VISIBLE);//聆听状态，显示Lottie
            setTouchVoiceListenerState();
        } else if (voiceState == VoiceState.StateThink) {
            ivTouchVoice.setVisibility(View.GONE);
            immerse_lottie_box.setVisibility(View.GONE);
            asr_model_switch_view.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.VISIBLE);
            setVoiceThinkState();
        } else if (voiceState == VoiceState.StateSpeak) {
            ivTouchVoice.setVisibility(View.GONE);
            immerse_lottie_box.setVisibility(View.GONE);
            asr_model_switch_view.setVisibility(View.GONE);
            flVoiceContent.setVisibility(View.VISIBLE);
            setVoiceSpeakState();
        }
    }

    /**
     * Text input shows the included text panel; only StateSpeak shows tvNpc and switches the send
     * button to the other icon.
     */
    private void textState(VoiceState voiceState) {
        llKeyboardModeView.setVisibility(View.GONE);
        llVoiceContent.setVisibility(View.GONE);
        includedTextModel.setVisibility(View.VISIBLE);

        if (voiceState == VoiceState.StateSpeak) {
            tvNpc.setVisibility(View.VISIBLE);
            tvSendButton.setBackgroundResource(R.mipmap.icon_duihua_bobao);
        } else {
            tvNpc.setVisibility(View.GONE);
            tvSendButton.setBackgroundResource(R.mipmap.icon_duihua_jianpan_fasong);
        }
    }

    private void setVoiceIdleState() {
        // getDimension returns pixels as a float, and the int cast drops any fraction; idle shows
        // the mic icon at 54dp square.
        Resources resources = rootView.getContext().getResources();
        ViewGroup.LayoutParams stateImageLayoutParams = stateImage.getLayoutParams();
        stateImageLayoutParams.width = (int) resources.getDimension(R.dimen.dp_54);
        stateImageLayoutParams.height = (int) resources.getDimension(R.dimen.dp_54);
        stateImage.setImageResource(R.mipmap.new_mic);
        stateImage.setLayoutParams(stateImageLayoutParams);
    }

    private void setToucheVoiceIdleState() {
    }

    private void setTouchVoiceIdleState() {
        Resources resources = rootView.getContext().getResources();
        ViewGroup.LayoutParams stateImageLayoutParams = ivTouchVoice.getLayoutParams();
        // The touch button spans the full width at 54dp tall.
        stateImageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stateImageLayoutParams.height = (int) resources.getDimension(R.dimen.dp_54);
        ivTouchVoice.setLayoutParams(stateImageLayoutParams);
    }

    private void setVoiceListenerState() {
        ViewGroup.LayoutParams flVoiceContentLayoutParams = flVoiceContent.getLayoutParams();
        // The listening animation fills its container.
        flVoiceContentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        flVoiceContentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        flVoiceContent.setLayoutParams(flVoiceContentLayoutParams);
        // The token is captured after stopLottieAnimation ran in setVoiceState. Example: listen
        // bumps the token from 3 to 4, captures 4 and posts; a think call then bumps it to 5
        // before that post runs, so the listen runnable sees 4 against 5 and adds nothing.
        final int token = mLottieToken;
        flVoiceContent.post(new Runnable() {
            @Override
            public void run() {
                // Speed 10 plays the listening asset ten times as fast as the speed 1 used by the
                // two-argument overload.
                if (token == mLottieToken) playLottieAnimation(flVoiceContent, "jianting.json", 10);

            }
        });

    }

    /**
     * Touch-to-talk listening plays in immerse_lottie instead of flVoiceContent, behind the same
     * token check.
     */
    private void setTouchVoiceListenerState() {
        final int token = mLottieToken;

        immerse_lottie.post(new Runnable() {
            @Override
            public void run() {
                if (token == mLottieToken) playLottieAnimation(immerse_lottie, "jianting.json", 10);

            }
        });
    }

    private void setVoiceThinkState() {
        Resources resources = rootView.getContext().getResources();
        // Thinking sets flVoiceContent to 54dp square before the posted animation fills it.
        ViewGroup.LayoutParams stateImageLayoutParams = flVoiceContent.getLayoutParams();
        stateImageLayoutParams.width = (int) resources.getDimension(R.dimen.dp_54);
        stateImageLayoutParams.height = (int) resources.getDimension(R.dimen.dp_54);
        flVoiceContent.setLayoutParams(stateImageLayoutParams);
        final int token = mLottieToken;
        flVoiceContent.post(new Runnable() {
            @Override
            public void run() {
                if (token == mLottieToken) playLottieAnimation(flVoiceContent, "sikao.json");


            }
        });
    }

    private void setVoiceSpeakState() {
        Resources resources = rootView.getContext().getResources();
        ViewGroup.LayoutParams flVoiceContentLayoutParams = flVoiceContent.getLayoutParams();
        // The speaking animation is 44dp tall.
        flVoiceContentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        flVoiceContentLayoutParams.height = (int) resources.getDimension(R.dimen.dp_44);
        flVoiceContent.setLayoutParams(flVoiceContentLayoutParams);
        final int token = mLottieToken;
        flVoiceContent.post(new Runnable() {
            @Override
            public void run() {
                if (token == mLottieToken) playLottieAnimation(flVoiceContent, "bobao.json");
            }
        });

    }

    /**
     * Plays the asset at speed 1.
     */
    private void playLottieAnimation(ViewGroup layout, String assetName) {
        playLottieAnimation(layout, assetName, 1);
    }

    /**
     * Does nothing while mVoiceState is StateIdle. Each call creates a new LottieAnimationView
     * that fills layout, loads assetName from the app's assets and loops it without end until
     * stopLottieAnimation pauses it and clears the container.
     */
    private void playLottieAnimation(ViewGroup layout, String assetName, int speed) {
        if (mVoiceState == VoiceState.StateIdle) return;
        if (currentSessionModel == SessionModel.ModelVoice) {
            flVoiceContent.setVisibility(View.VISIBLE);
        }
        Context context = layout.getContext();
        // Only the newest view is kept in the field; earlier ones leave the screen when their
        // container is cleared.
        mLottieAnimationView = new LottieAnimationView(context);
        layout.addView(mLottieAnimationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLottieAnimationView.setAnimation(assetName);
        mLottieAnimationView.setSpeed(speed);
        mLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        mLottieAnimationView.playAnimation();
    }

    private void stopLottieAnimation() {
        // Incrementing the token first voids every animation runnable already posted. The current
        // view is then paused and both containers are emptied, so neither holds a Lottie view
        // until a new post runs. The null checks skip any container that is not set.
        mLottieToken++;
        if (mLottieAnimationView != null) {
            mLottieAnimationView.pauseAnimation();
        }
        if (flVoiceContent != null) {
            flVoiceContent.removeAllViews();
        }
        if (immerse_lottie != null) {
            immerse_lottie.removeAllViews();
        }
    }
}
