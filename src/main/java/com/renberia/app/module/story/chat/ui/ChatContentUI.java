/*
 * Shows the conversation either as a list or as an immersive overlay with one NPC line box and one
 * user line box, depending on the chat model. initData restores the saved model on the background
 * worker and applies it on the view's thread through changeChatModel. setUserSpeak and setNPCSpeak
 * fill the two boxes and move the updated one to the top of the drawing order. Together they hide
 * the user box after two NPC lines. In SingleScene both boxes take text transparency from
 * AppConfigManager.
 */
package com.renberia.app.module.story.chat.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravavio.chatapi.Dialogue;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.story.chat.state.ChatModel;
import com.renberia.app.module.story.chat.state.VoiceState;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;
import com.renberia.app.module.story.chat.view.ImmerseContentTextView;

public class ChatContentUI extends BaseUI {

    /**
     * Last model applied; written on the worker in initData and on the caller's thread in
     * changeChatModel.
     */
    private ChatModel mChatModel;
    @AutoFindViewId(id = R.id.chatRecyclerView)
    View chatRecyclerView;
    @AutoFindViewId(id = R.id.flChatImmerse)
    View flChatImmerse;

    @AutoFindViewId(id = R.id.tvUserImmerseSpeakBox)
    View tvUserImmerseSpeakBox;
    @AutoFindViewId(id = R.id.tvChatImmerseNpcBox)
    View tvChatImmerseNpcBox;

    @AutoFindViewId(id = R.id.tvChatImmerseNpcName)
    TextView tvChatImmerseNpcName;
    @AutoFindViewId(id = R.id.tvChatImmerseNpcSpeak)
    ImmerseContentTextView tvChatImmerseNpcSpeak;

    @AutoFindViewId(id = R.id.tvUserImmerseSpeak)
    TextView tvUserImmerseSpeak;
    private View.OnClickListener temporaryContentClick;

    private static final String TAG = "ChatContentUI";
    /**
     * Counts NPC lines shown since the last user line while the user box is visible; setUserSpeak
     * resets it.
     */
    int isShowUserIndex = 0;

    public ChatContentUI(View rootView) {
        super(rootView);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView(View view) {
        flChatImmerse.setVisibility(View.GONE);
        tvUserImmerseSpeakBox.setVisibility(View.GONE);
        isShowUserIndex = 0;
    }

    @Override
    protected void initData() {
        super.initData();
        BackgroundWorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // No saved value leaves the layout as initView set it; ModelScene is shown the
                // same as SingleScene, and any unknown name falls back to ModelDefault.
                String chatModel_string = SPUtils.getInstance().getString("ChatModel");
                if (TextUtils.isEmpty(chatModel_string)) {
                    return;
                }
                if (ChatModel.SingleScene.toString().equals(chatModel_string) ||
                        ChatModel.ModelScene.toString().equals(chatModel_string)) {
                    mChatModel = ChatModel.SingleScene;
                } else if (ChatModel.ModelImmerse.toString().equals(chatModel_string)) {
                    mChatModel = ChatModel.ModelImmerse;
                } else {
                    mChatModel = ChatModel.ModelDefault;
                }
                // Views may only be changed on the UI thread, so the result is posted back through
                // the root view.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        changeChatModel(mChatModel);
                    }
                });
            }
        });

    }

    public void setSpeakTemporaryContentClick(View.OnClickListener temporaryContentClick) {
        this.temporaryContentClick = temporaryContentClick;
    }

    public void setSpeakContentClick(View.OnClickListener onClickListener) {
        // The extra listener is read at click time, so setSpeakTemporaryContentClick can replace
        // or clear it after this call; when both are set, the permanent one runs first.
        tvChatImmerseNpcSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "Click tvChatImmerseNpcSpeak");
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                if (temporaryContentClick != null) {
                    temporaryContentClick.onClick(v);
                }
            }
        });
    }

    public void changeChatModel(ChatModel chatModel) {
        mChatModel = chatModel;
        // SingleScene shows the immersive overlay over a hidden list; ModelImmerse hides both,
        // with the list INVISIBLE so it keeps its layout space; every other model shows only the
        // list.
        if (chatModel == ChatModel.SingleScene) {
            chatRecyclerView.setVisibility(View.INVISIBLE);
            flChatImmerse.setVisibility(View.VISIBLE);
        } else if (chatModel == ChatModel.ModelImmerse) {
            chatRecyclerView.setVisibility(View.INVISIBLE);
            flChatImmerse.setVisibility(View.GONE);
        } else {
            chatRecyclerView.setVisibility(View.VISIBLE);
            flChatImmerse.setVisibility(View.GONE);
        }
    }

    private void bringToEnd(View view) {
        // Removing the view and re-adding it at the last index draws it above its siblings; the
        // view must have a ViewGroup parent.
        ViewGroup parentView = (ViewGroup) view.getParent();
        parentView.removeView(view);
        parentView.addView(view, parentView.getChildCount());
        parentView.requestLayout();
        parentView.invalidate();
    }

    public void setNPCSpeak(Dialogue speakText, ChatModel model) {
        LogUtils.i(TAG, "setNPCSpeak:" + speakText.getSpeakerInfo() + "  :" + speakText.getText());
        // Trace: after setUserSpeak the counter is 0; the first NPC line makes it 1 and keeps the
        // user box, the second makes it 2 and hides it; later lines leave it hidden.
        if (tvUserImmerseSpeakBox.getVisibility() == View.VISIBLE) {
            isShowUserIndex++;
            if (isShowUserIndex == 2) {
                tvUserImmerseSpeakBox.setVisibility(View.GONE);
            }
        }
        bringToEnd(tvChatImmerseNpcBox);

        String userName = speakText.getSpeakerInfo();
        //设置UI
        tvChatImmerseNpcBox.setVisibility(View.VISIBLE);
        // Colour is reset on every line, while alpha is set only in SingleScene, so other models
        // keep whatever alpha the views already had.
        tvChatImmerseNpcSpeak.setTextColor(ContextCompat.getColor(tvChatImmerseNpcSpeak.getContext(), R.color.text_normal));
        if (model == ChatModel.SingleScene) {
            tvChatImmerseNpcSpeak.setAlpha(AppConfigManager.getInstance().getImmerseNpcTextTransparency());
            if (tvChatImmerseNpcBox.getVisibility() == View.VISIBLE) {
                tvChatImmerseNpcName.setAlpha(AppConfigManager.getInstance().getImmerseNpcTextTransparency());
            }
        }
        // An empty speaker is labelled 旁白:.
        tvChatImmerseNpcName.setText(TextUtils.isEmpty(userName) ? "旁白:" : userName);
        tvChatImmerseNpcSpeak.setText(speakText.getText());
    }

    public void setOnVoiceState(VoiceState state) {

    }

    private void startSpeakAnimation() {
    }

    public void setUserSpeak(String speak, ChatModel model) {
        LogUtils.i(TAG, "setUserSpeak:" + speak);
        // Resetting the counter keeps the user box up through the next NPC line.
        isShowUserIndex = 0;
        bringToEnd(tvUserImmerseSpeakBox);
        tvUserImmerseSpeakBox.setVisibility(View.VISIBLE);
        tvUserImmerseSpeak.setText(speak);
        if (model == ChatModel.SingleScene) {
            tvUserImmerseSpeak.setAlpha(AppConfigManager.getInstance().getImmerseUserTextTransparency());
        }
    }
}
