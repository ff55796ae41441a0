/*
 * Switches the input area between voice, touch-voice and text session models and keeps the
 * touch-voice choice in the registry under /App/IsASRModel. initData restores the saved choice and
 * wires the switch button, which toggles between ModelVoice and ModelTouchVoice. Every change goes
 * through changeSessionModel, which persists the choice, updates which icon is visible and
 * notifies the listener.
 */
package com.renberia.app.module.story.chat.ui;

import android.view.View;
import android.widget.ImageView;

import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseUI;
import com.renberia.app.module.story.chat.state.ChatModel;
import com.renberia.app.module.story.chat.state.SessionModel;

public class ChatKeyboardUI extends BaseUI {

    @AutoFindViewId(id = R.id.ivTouchVoice)
    ImageView ivTouchVoice;

    @AutoFindViewId(id = R.id.stateImage)
    ImageView stateImage;

    @AutoFindViewId(id = R.id.asr_model_switch_view)
    ImageView asr_model_switch_view;
    private SessionModel currentSessionModel;
    private OnChangeSessionModelListener onChangeSessionModelListener;
    private static final String TAG = "ChatKeyboardUI";

    public ChatKeyboardUI(View rootView) {
        super(rootView);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        // A stored true starts in ModelTouchVoice; false or no value starts in ModelVoice.
        boolean isASRModel = Boolean.valueOf(RegistryManager.getInstance().getBoolean("/App/IsASRModel", false));
        changeSessionModel(isASRModel ? SessionModel.ModelTouchVoice : SessionModel.ModelVoice);

        asr_model_switch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any model other than ModelVoice, ModelText included, switches to ModelVoice.
                if (SessionModel.ModelVoice == currentSessionModel) {
                    currentSessionModel = SessionModel.ModelTouchVoice;
                    changeSessionModel(currentSessionModel);
                } else {
                    currentSessionModel = SessionModel.ModelVoice;
                    changeSessionModel(currentSessionModel);
                }
            }
        });
    }

    public void setOnChangeSessionModelListener(OnChangeSessionModelListener onChangeSessionModelListener) {
        this.onChangeSessionModelListener = onChangeSessionModelListener;
    }

    public void changeChatModel(ChatModel chatModel) {

    }

    public void changeSessionModel(SessionModel sessionModel) {
        LogUtils.i(TAG, "changeSessionModel:" + sessionModel);
        boolean isASRModel = sessionModel == SessionModel.ModelTouchVoice;
        // Only ModelTouchVoice stores true; ModelVoice and ModelText both store false, so
        // ModelText comes back as ModelVoice on the next start.
        RegistryManager.getInstance().put("/App/IsASRModel", Boolean.valueOf(isASRModel).toString());

        setVoiceSessionState(sessionModel);
        // The listener is called after the icons change; changes made before it is set go
        // unreported.
        if (onChangeSessionModelListener != null) {
            onChangeSessionModelListener.onChangeSession(sessionModel);
        }
    }

    private void setVoiceSessionState(SessionModel session) {

        currentSessionModel = session;
        LogUtils.i(TAG, "currentSessionModel:" + currentSessionModel);
        // ModelVoice shows the mic image; ModelText and ModelTouchVoice show the touch button
        // instead.
        if (session == SessionModel.ModelVoice) {
            stateImage.setVisibility(View.VISIBLE);
            ivTouchVoice.setVisibility(View.GONE);
            stateImage.setImageResource(R.mipmap.new_mic);
        } else if (session == SessionModel.ModelText) {
            ivTouchVoice.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.GONE);
        } else if (session == SessionModel.ModelTouchVoice) {
            ivTouchVoice.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.GONE);
        }

    }

    public interface OnChangeSessionModelListener {
        void onChangeSession(SessionModel sessionModel);
    }

    public SessionModel getCurrentSessionModel() {
        return currentSessionModel;
    }
}
