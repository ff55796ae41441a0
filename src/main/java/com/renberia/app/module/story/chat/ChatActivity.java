/*
 * Runs the story chat screen. It reads a story name and an optional opening ChatMessage from the
 * intent, then drives each turn through SessionManager as recognition, understanding and queued
 * speech playback, and mirrors every stage in the chat list, voice bar, title bar and
 * teleprompter. Tap-to-talk, hold-to-talk, typed text and teleprompter taps all end in a session
 * start. When its feature is on, PhysicalPowerManager gates that start for non-VIP users and may
 * open the VIP page, resuming in onActivityResult. Each session gets a fresh UI listener that
 * rebinds the tap targets at every stage, plus an interceptor for empty results, reconnection and
 * command intents.
 */
package com.renberia.app.module.story.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.chatapi.ChatMessage;
import com.dravavio.chatapi.Dialogue;
import com.dravavio.commondialog.bean.ItemBean;
import com.dravavio.commondialog.bean.ItemBehavior;
import com.dravavio.commondialog.dialog.ListDialog;
import com.dravavio.commondialog.dialog.base.BaseListDialog;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.qiwusession.OnWakeUpListener;
import com.dravavio.qiwusession.QiWuVoice;
import com.dravavio.qiwusession.SessionManager;
import com.dravavio.registry.RegistryManager;
import com.dravavio.storyapi.StoryInfo;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.MapUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.ratioview.RatioImageView;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.titlebar.TitleBar;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.DictionaryManager;
import com.renberia.app.IntentResolver;
import com.renberia.app.R;
import com.renberia.app.api.BuriedPointData;
import com.renberia.app.api.InputMode;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.api.model.ChatBackgroundPos;
import com.renberia.app.api.model.UnLockScore;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;
import com.renberia.app.helper.CommandDataHelper;
import com.renberia.app.manager.ADControl;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.CustomManager;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.OnlineTimeManager;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.manager.ShareManager;
import com.renberia.app.manager.TipsSwitchSettingManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.manager.WorkBgmManager;
import com.renberia.app.manager.config.AppConfigManager;
import com.renberia.app.module.common.permission.PermissionBusiness;
import com.renberia.app.module.story.chat.control.KeyboardManager;
import com.renberia.app.module.story.chat.dialog.DetainmentFateChatDialog;
import com.renberia.app.module.story.chat.dialog.PhysicalPowerDialog;
import com.renberia.app.module.story.chat.dialog.TalkDialog;
import com.renberia.app.module.story.chat.state.ChatModel;
import com.renberia.app.module.story.chat.state.SendModel;
import com.renberia.app.module.story.chat.state.SessionModel;
import com.renberia.app.module.story.chat.state.VoiceState;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;
import com.renberia.app.module.story.chat.ui.ChatContentUI;
import com.renberia.app.module.story.chat.ui.ChatKeyboardUI;
import com.renberia.app.module.story.chat.ui.ChatTitleUI;
import com.renberia.app.module.story.chat.ui.TelePrompterUI;
import com.renberia.app.module.story.chat.ui.VoiceUI;
import com.renberia.app.module.story.chat.view.FadingEdgeTopRecyclerView;
import com.renberia.app.module.story.detail.StoryDetailActivity;
import com.renberia.app.module.story.favourite.StoryFavouriteActivity;
import com.renberia.app.module.story.history.StoryHistoryActivity;
import com.renberia.app.module.story.load.BGMManager;
import com.renberia.app.module.story.load.LoadChatManager;
import com.renberia.app.module.story.rank.StoryRankActivity;
import com.renberia.app.module.user.vip.UserVipCenterActivity;
import com.renberia.app.utils.BarUtils;
import com.renberia.app.utils.ColorUtil;
import com.renberia.app.utils.DialogueShowHelper;
import com.renberia.app.utils.JsonPathUtils;
import com.renberia.app.utils.JumpActivityUtil;
import com.renberia.app.utils.OnSessionListenerUtils;
import com.renberia.app.utils.SPQueryFirstUtil;
import com.renberia.app.utils.SoundPoolUtils;
import com.renberia.app.utils.TimeUtils;
import com.renberia.app.utils.ViewUtils;
import com.dravavio.widget.statelayout.StateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {
    private static final String TAG = "ChatActivity";
    public static final String KEY_STORY_NAME = "StoryName";
    public static final String KEY_CHAT_MESSAGE = "ChatMessage";
    public static final String SEND_CHAT_TIME = "send_chat_time";
    public static final String KEY_CHAT_BACKGROUND_POS = "background_pos";
    public static final int REQUESTCODE_BUY_VIP = 100;
    /**
     * Shared by every instance through the static field. Each onSupportCreate replaces it: a
     * default object when the background_pos extra is empty, a parsed one otherwise. The last chat
     * screen created therefore decides its value.
     */
    public static ChatBackgroundPos chatBackgroundPos = new ChatBackgroundPos();


    @AutoFindViewId(id = R.id.work_name)
    public TextView work_name;
    @AutoFindViewId(id = R.id.fast_chat_background)
    public ImageView fast_chat_background;
    @AutoFindViewId(id = R.id.ivTouchVoice)
    View ivTouchVoice;

    @AutoFindViewId(id = R.id.chatRecyclerView)
    FadingEdgeTopRecyclerView chatRecyclerView;

    @AutoFindViewId(id = R.id.llKeyboardAndAd)
    LinearLayout llKeyboardAndAd;

    @AutoFindViewId(id = R.id.llListContent)
    ViewGroup llListContent;
    @AutoFindViewId(id = R.id.flListContent)
    StateLayout flListContent;
    private FrameLayout mAdContainerView;

    @AutoFindViewId(id = R.id.flKeyboard)
    View flKeyboard;
    @AutoFindViewId(id = R.id.errorView)
    UniverseView errorView;
    @AutoFindViewId(id = R.id.refreshLoadView)
    RefreshLoadView refreshLoadView;
    @AutoFindViewId(id = R.id.inputLayout)
    View inputLayout;
    @AutoFindViewId(id = R.id.inputView)
    EditText inputView;
    @AutoFindViewId(id = R.id.inputConfirmView)
    View inputConfirmView;
    @AutoFindViewId(id = R.id.voiceModeLayout)
    View voiceModeLayout;
    @AutoFindViewId(id = R.id.toKeyboardModeView)
    View toKeyboardModeView;
    @AutoFindViewId(id = R.id.keyboardModeLayout)
    View keyboardModeLayout;
    @AutoFindViewId(id = R.id.toVoiceModeView)
    View toVoiceModeView;
    @AutoFindViewId(id = R.id.tvNpc)
    TextView tvNpc;
    private ChatTitleUI mChatTitleUI;
    private ChatContentUI mChatContentUI;
    private ChatKeyboardUI mChatKeyboardUI;
    private KeyboardManager mKeyboardManager;

    VoiceUI mVoiceUI;
    private TelePrompterUI mTelePrompterUI;
    private boolean mIsTextLastItem;
    /**
     * Static, and copied from LoadChatManager in onSupportCreate. setListContentPadding multiplies
     * the app screen height by it to get the top padding of the list area.
     */
    private static float chatContentPaddingPercent;

    @AutoFindViewId(id = R.id.stateLayout)
    com.dravavio.widget.statelayout.StateLayout stateLayout;
    @AutoFindViewId(id = R.id.stateImage)
    View stateImage;


    /**
     * Registered in onSupportVisible and removed in onSupportInvisible. On a wake result it first
     * moves any lines the playback queue had not reached into the chat list, then stops playback
     * and switches to the voice bar. It then tries to open recognition with isTouch false, and
     * goes back to idle if that attempt reports false. Wake errors are ignored.
     */
    OnWakeUpListener onWakeUpListener = new OnWakeUpListener() {
        @Override
        public void onWakeResult(String data) {
            showUnPlayDialog();
            if (QiWuVoice.getInstance().getQueueTTSPlayEngine().isWorking()) {
                QiWuVoice.getInstance().getQueueTTSPlayEngine().stop();
            }
            onVoiceMode();
            tryStartASRBusiness(aBoolean -> {
                if (!aBoolean)
                    onIdle();
            }, false);
        }

        @Override
        public void onWakeError(ErrorInfo error) {

        }
    };

    /**
     * Time in milliseconds of the last finished understanding step. It is seeded from the
     * send_chat_time extra and reset at each NLU exit in the interceptor. Both
     * startNLUBusinessWithUI and the ASR exit check compare it with 150000 ms (2.5 minutes) to
     * decide whether to reopen the story instead of sending the user's words. If the extra is
     * absent, getLong returns 0, so the first turn counts as timed out.
     */
    long chat_send_time = 0;

    // 广告控制
    ADControl mAdControl = new ADControl();
    /**
     * Drives the text-only display path. nextAll finishes all pending text at once: it is called
     * when muted, on a mute toggle and before a new text turn. next advances one step when the
     * speak area is tapped while isTextChatModelEnd is false.
     */
    DialogueShowHelper dialogueShowHelper = new DialogueShowHelper();
    /**
     * Starts true and is read by the speak-area tap and by the voice bar's send-text button. While
     * it is false, the first advances the text display and the second refuses to open the
     * keyboard, showing a toast instead.
     */
    private boolean isTextChatModelEnd = true;
    /**
     * Read once from AppConfigManager when the activity object is constructed, before
     * onSupportCreate runs.
     */
    boolean defaultImmerseMode = AppConfigManager.getInstance().isDefaultImmerseMode();

    @Override
    protected void onImmerseSystemBar() {
        super.onImmerseSystemBar();
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Runs first so mAdContainerView exists before the click handlers below use it.
        loadAdConfig();
        // Daily account-check report. The preference key is the string form of today's start time,
        // so an empty value means nothing was reported today. Account is 2 when the user has no
        // phone number on record and 1 otherwise. The stored marker limits this to one report per
        // day.
        long todayStartTime = TimeUtils.getTodayStartTime();
        String s = SPUtils.getInstance().getString(String.valueOf(todayStartTime), "");
        LogUtils.d("首次进入作品提交", s);
        if (TextUtils.isEmpty(s)) {
            HashMap<String, String> map = new HashMap<>();
            if (QiWuService.getInstance().getUserInfo().getUserPhone() == null) {
                map.put("Account", "2");
            } else {
                map.put("Account", "1");
            }

            UpdateManager.updateAction("AccountCheck_Story", map);
            //提交成功后
            SPUtils.getInstance().put(String.valueOf(todayStartTime), "已经提交");
            LogUtils.d("首次进入作品提交");
        }
        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check. Both background_pos and send_chat_time are read from it.
        final String chatBgPos = getIntent().getExtras().getString(KEY_CHAT_BACKGROUND_POS);
        chat_send_time = getIntent().getExtras().getLong(SEND_CHAT_TIME);

        if (TextUtils.isEmpty(chatBgPos)) {
            chatBackgroundPos = new ChatBackgroundPos();
        } else {
            chatBackgroundPos = JsonConverter.fromJson(chatBgPos, ChatBackgroundPos.class);
        }

        LogUtils.d("加载背景图", LoadChatManager.getInstance().normalBackGround);
        // Background music starts here only if BGMManager reports a prepared track.
        // onSupportVisible calls play again, without that check, each time the screen shows.
        if (BGMManager.getInstance().getIsPrepare()) {
            BGMManager.getInstance().play();
        }
        LogUtils.d("加载背景图", LoadChatManager.getInstance().normalBackGround);
        if (!TextUtils.isEmpty(LoadChatManager.getInstance().normalBackGround)) {
        }
        chatContentPaddingPercent = LoadChatManager.getInstance().chatContentPaddingPercent;

        // The chat list gets a divider drawable between rows and a top fade that AppConfigManager
        // can switch on. It also gets a top-to-bottom linear layout and a new ChatAdapter, which
        // getChatAdapter later fetches back by casting.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_extra_small));
        chatRecyclerView.addItemDecoration(dividerItemDecoration);
        chatRecyclerView.setIsNeedToOpenAlphaSwitch(AppConfigManager.getInstance().isShowTextVirtualizationBoundary());
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        chatRecyclerView.setAdapter(new ChatAdapter());
        refreshLoadView.setPureScrollModeOn(true);

        // Retry on the error view reloads the current story. The handler unbinds itself before
        // calling queryStory and rebinds itself afterwards through resetClickListener, which
        // refers to the same anonymous instance via this. Taps while the error view is hidden do
        // nothing.
        errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.getPositiveView().setOnClickListener(null);
                    queryStory(curStoryName);
                    resetClickListener();
                }
            }

            private void resetClickListener() {
                errorView.getPositiveView().setOnClickListener(this);
            }
        });

        // Switching to the keyboard stops recognition and drops the user's unfinished partial row,
        // so no half-recognized text stays in the list. It then shows the input row and reports
        // two analytics events.
        toKeyboardModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiWuVoice.getInstance().getASREngine().stop();
                getChatAdapter().removeINoCompleteDialogue();
                onKeyboardMode();




                UpdateManager.updateAction("click_chat_page_interact", "type", "键盘拉起");
                UpdateManager.updateAction("Conversation_Click_Keyboard");



            }
        });

        // Switching back to voice shows the voice bar. It resets the bar to idle only when
        // recognition, understanding and queued playback are all stopped; if any engine is busy,
        // that engine's session callbacks keep control of the bar.
        toVoiceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                onVoiceMode();
                if (!QiWuVoice.getInstance().getASREngine().isWorking()) {
                    if (!QiWuVoice.getInstance().getQiWuNLUEngine().isWorking()) {
                        if (!QiWuVoice.getInstance().getQueueTTSPlayEngine().isWorking()) {
                            onIdle();
                        }
                    }
                }
            }
        });

        inputConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // An empty input falls back to the input view's hint text, so a tap on send with
                // nothing typed sends the hint.
                String msg = inputView.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    msg = inputView.getHint().toString();
                }

                // Whole-string check: an optional leading + or -, then any run of ASCII letters
                // and digits, CJK ideographs from 一 to 龥, spaces, newlines, underscores, ASCII and
                // full-width commas, full-width parentheses and the listed bracket characters. For
                // example "你好, hi" passes, while "hi!" or a line ending in 。 fails and only shows
                // the top toast. Because of the *, an empty string also matches.
                Pattern pattern = Pattern.compile("^[-+]?[（ ）》【】_，,\\n《a-zA-Z0-9一-龥]*$");
                boolean matches = pattern.matcher(msg).matches();
                if (!matches) {
                    //包含其他特殊字符
                    showTopToast("暂不支持该文字哦～请换成其他文字吧～");
                    return;
                }

                // Analytics payload for a text send. The device name falls back to a fixed
                // placeholder when the registry key /App/InputDevices/DeviceName is empty. The key
                // is read twice, once for the test and once for the value.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("story_name", curStoryName);
                hashMap.put("chattype_content", msg);
                hashMap.put("device_name", TextUtils.isEmpty(RegistryManager.getInstance().getString("/App/InputDevices/DeviceName")) ? "device name is null" : RegistryManager.getInstance().getString("/App/InputDevices/DeviceName"));
                hashMap.put("Chat_localtime", String.valueOf(TimeUtils.getRealTime()));


                UpdateManager.updateAction("Send_and_receive_messages_through_text", hashMap);


                // Clearing isStartASR marks that no recognition was admitted for this turn. The
                // hold-to-talk ACTION_UP handler reads it before submitting audio.
                isStartASR = false;

                // Lines the playback queue had not reached are moved into the list before playback
                // stops, so cutting a reply short by typing keeps its remaining text visible.
                showUnPlayDialog();
                if (QiWuVoice.getInstance().getQueueTTSPlayEngine().isWorking()) {
                    QiWuVoice.getInstance().getQueueTTSPlayEngine().stop();
                }
                inputView.setText("");


                // currentSendModel is set before any stamina check, because PhysicalPowerOver
                // reads its name for the VIP page bundle and its report.
                currentSendModel = SendModel.文本输入;
                onVoiceMode();
                // Stamina gate, applied only when the physical-power feature is on and the user is
                // not a VIP. A false answer from isSendChat drops the message without sending, and
                // its callback, when invoked, opens the VIP page through PhysicalPowerOver. Both
                // branches end in the same startNLUBusinessWithUI call.
                if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {
                    LogUtils.d("获取对话参数");
                    if (!PhysicalPowerManager.getInstance().isSendChat(msg, userInfo -> {
                        PhysicalPowerOver();
                    })) {
                        return;
                    }


                    LogUtils.d("上传类型", "文字");
                    startNLUBusinessWithUI(msg);
                } else {

                    LogUtils.d("上传类型", "文字");
                    startNLUBusinessWithUI(msg);
                }

            }
        });

        // initView must run before initEvent, which attaches listeners to the UI helpers that
        // initView creates. Both must run before onIdle below, which uses mVoiceUI and
        // mChatContentUI.
        initView();
        initEvent();


        getRootView().setKeepScreenOn(true);
        //模拟切换状态成功
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
        onIdle();
        // Like the bindings onIdle installs, a tap on the voice bar or on the temporary speak area
        // starts recognition, here without the analytics reports. Later session stages rebind both
        // targets.
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartASRBusiness(aBoolean -> {


                }, true);
            }
        });
        mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartASRBusiness(aBoolean -> {

                }, true);
            }
        });

        onVoiceMode();
        // Each soft-keyboard height change scrolls the chat list to its last row, keeping the
        // newest line in view. The cast requires the context to be an Activity.
        KeyboardUtils.registerSoftInputChangedListener((Activity) getContext(), new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                getChatAdapter().scrollToLast();

            }
        });

        // The story name is read after initView and initEvent but before queryStory. Until this
        // line, curStoryName holds its empty default.
        curStoryName = getIntent().getExtras().getString(KEY_STORY_NAME);
        final ChatMessage chatMessage = (ChatMessage) getIntent().getExtras().getSerializable(KEY_CHAT_MESSAGE);
        // A ChatMessage in the extras opens the chat with a ready reply: it seeds the teleprompter
        // hint, and onManualNLU clears the list and plays it. Under the stamina gate, the refusal
        // callback sets isFirstStart and the voice send model. onActivityResult then replays this
        // same message once the VIP page returns.
        if (chatMessage != null) {
            LogUtils.d("获取收据对话", JsonConverter.toJson(chatMessage));
            mTelePrompterUI.setHintTextFormChatMessage(chatMessage);
            if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {
                if (PhysicalPowerManager.getInstance().isSendChat("", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        isFirstStart = true;
                        currentSendModel = SendModel.语音输入;
                        PhysicalPowerOver();
                    }
                })) {
                    onManualNLU(chatMessage, mSessionListener);

                }
            } else {
                onManualNLU(chatMessage, mSessionListener);
            }
        }

        // queryStory runs after any opening message has been handed to the session, and binds the
        // title bar buttons for this story.
        queryStory(curStoryName);
        UpdateManager.updateAction("Conversation_Enter");

    }

    /**
     * Mute toggle. If recognition is running, it stops and its partial row is dropped. All pending
     * text display is finished. If queued playback is running, its unplayed lines are flushed into
     * the list before it stops, and then the bar returns to idle.
     */
    private void onCheckedMute(boolean isChecked) {
        if (QiWuVoice.getInstance().getASREngine().isWorking()) {
            QiWuVoice.getInstance().getASREngine().stop();
            getChatAdapter().removeINoCompleteDialogue();
        }

        dialogueShowHelper.nextAll();
        if (QiWuVoice.getInstance().getQueueTTSPlayEngine().isWorking()) {
            showUnPlayDialog();
            QiWuVoice.getInstance().getQueueTTSPlayEngine().stop();
        }
        onIdle();


    }

    /**
     * Creates the ad container once, with a white background, and places it after layout via the
     * post. This must run before anything uses mAdContainerView.
     */
    private void loadAdConfig() {
        if (mAdContainerView == null) {
            mAdContainerView = new FrameLayout(getContext());
            mAdContainerView.setId(R.id.adContainerView);
            mAdContainerView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The ad placement code comes from LoadChatManager.feedsAdLayout and is applied in a post
        // on llListContent. setAdLayout acts on the values 1, 2 and 3.
        llListContent.post(() -> setAdLayout(LoadChatManager.getInstance().feedsAdLayout));
    }

    /**
     * Builds the five UI helpers over the root view and the list and keyboard containers. The
     * stamina bar is filled only when the physical-power feature is on. The experience counter is
     * filled asynchronously from FateSettingManager's callback, using the sent-turn count and the
     * unlock score.
     */
    private void initView() {
        mChatTitleUI = new ChatTitleUI(getRootView(), getLifecycle());
        if (PhysicalPowerManager.getInstance().isOpen) {
            mChatTitleUI.setMaxPhysicalPower(PhysicalPowerManager.getInstance().getMaxPhysicalPower());
            mChatTitleUI.setPhysicalPower(PhysicalPowerManager.getInstance().getPhysicalPower());
        }
        if (FateSettingManager.getInstance().isOpen) {
            FateSettingManager.getInstance().queryChatNowConfig(new FateSettingManager.FataChatNumListener() {
                @Override
                public void chatNumExp(UnLockScore score, int SendChatNum) {
                    LogUtils.d("对话轮数" + SendChatNum + "/" + score.getScore());
                    mChatTitleUI.setExp_icon_value(SendChatNum, score.getScore());
                }
            });
        }
        mChatContentUI = new ChatContentUI(llListContent);
        mChatKeyboardUI = new ChatKeyboardUI(flKeyboard);
        mVoiceUI = new VoiceUI(getRootView());
        mKeyboardManager = new KeyboardManager(this);
        mTelePrompterUI = new TelePrompterUI(getRootView());
    }

    /**
     * Hold-to-talk flags shared between the hold button and the interceptor. isTouchBtn is true
     * while a finger is down. isStartASR is set once the interceptor lets recognition in, so
     * ACTION_UP knows whether there is audio to submit.
     */
    Boolean isTouchBtn = false;
    Boolean isStartASR = false;

    private void initEvent() {
        ivTouchVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Hold-to-talk. Pressing flushes unplayed lines, stops playback and starts recognition.
        // Releasing submits the audio through the ASR engine's sub(), but only when recognition
        // was already admitted. After a submit, the voice bar and speak area are rebound so a
        // further tap stops recognition, drops the partial row and goes idle. Returning true keeps
        // the whole gesture in this handler.
        ivTouchVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouchBtn = true;
                        isStartASR = false;
                        showUnPlayDialog();
                        if (QiWuVoice.getInstance().getQueueTTSPlayEngine().isWorking()) {
                            QiWuVoice.getInstance().getQueueTTSPlayEngine().stop();
                        }
                        onVoiceMode();
                        tryStartASRBusiness(aBoolean -> {

                        }, true);

                        break;
                    case MotionEvent.ACTION_UP:
                        isTouchBtn = false;
                        // If the finger lifts before recognition is admitted, nothing is submitted
                        // here. Instead, the interceptor stops recognition when it sees isTouchBtn
                        // false at the ASR entrance.
                        if (isStartASR) {
                            QiWuVoice.getInstance().getASREngine().sub();
                            tvNpc.setText("...");
                            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    QiWuVoice.getInstance().getASREngine().stop();
                                    getChatAdapter().removeINoCompleteDialogue();
                                    onIdle();
                                }
                            });
                            mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    QiWuVoice.getInstance().getASREngine().stop();
                                    getChatAdapter().removeINoCompleteDialogue();
                                    onIdle();
                                }
                            });
                        }


                        LogUtils.d("放开手指");
                        break;
                }


                return true;
            }
        });
        // A tap on the speak area acts only in text session mode. While isTextChatModelEnd is
        // false it steps the text display. Otherwise it hides the soft keyboard if open, or opens
        // keyboard mode if closed.
        mChatContentUI.setSpeakContentClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChatKeyboardUI.getCurrentSessionModel() == SessionModel.ModelText) {


                    if (!isTextChatModelEnd) {
                        dialogueShowHelper.next();
                    } else {
                        if (mKeyboardManager.isOpenKeyboard()) {
                            KeyboardUtils.hideSoftInput(inputView);
                        } else {
                            onKeyboardMode();
                        }
                    }
                }
            }


        });
        mChatTitleUI.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.i(TAG, "OnBack");
                onBackPressed();
            }
        });
        // A mode chosen from the title bar is applied to all four UI helpers with isChangeModel
        // true. The automatic choices in the image listener below pass false.
        mChatTitleUI.setOnModelChangeListener(new ChatTitleUI.OnModelChangeListener() {
            @Override
            public void onChangeModel(final ChatModel chatModel) {
                LogUtils.i("UITest", "onChangeModel:" + chatModel);
                setAllUIModelChange(chatModel, true);
            }
        });

        mChatTitleUI.setWorksOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityUtils.startActivity(BundleUtil.newBuilder()
                        .putString("WorkName", curStoryName)
                        .build(), StoryDetailActivity.class);
            }
        });
        // The voice bar's send-text button opens keyboard mode. While text display has not
        // finished, it is refused with a toast.
        mVoiceUI.setSenMsgTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTextChatModelEnd) {
                    ToastUtils.show("剧情播报中， 等一会儿再互动呢");
                    return;
                }
                onKeyboardMode();
            }
        });
        mVoiceUI.setOnVoiceSateChangeListener(new VoiceUI.OnVoiceSateChangeListener() {
            @Override
            public void onVoiceSate(VoiceState voiceState) {
                mChatContentUI.setOnVoiceState(voiceState);
            }
        });
        // Decides the starting display mode once the title bar knows whether a background image
        // exists.
        mChatTitleUI.setOnImageStateListener(new ChatTitleUI.OnImageStateListener() {
            @Override
            public void onHasImage() {
                ChatModel chatModel = mChatTitleUI.getChatModel();
                LogUtils.i(TAG, "onHasImage chatModel：" + chatModel);
                if (chatModel == null) {
                    // With no mode chosen yet, the configured initial state maps 1 to
                    // ModelDefault, 2 to SingleScene and 3 to ModelImmerse, each with a page-view
                    // report. Any other value leaves the mode as it is.
                    switch (AppConfigManager.getInstance().getInitialConversationState()) {
                        case 1: //短信息
                            setAllUIModelChange(ChatModel.ModelDefault, false);
                            UpdateManager.updateAction("page_view", "page_name", "对话页-一般模式");
                            break;
                        case 2://场景
                            setAllUIModelChange(ChatModel.SingleScene, false);
                            UpdateManager.updateAction("page_view", "page_name", "对话页-一般模式");
                            break;
                        case 3://沉浸
                            setAllUIModelChange(ChatModel.ModelImmerse, false);
                            UpdateManager.updateAction("page_view", "page_name", "对话页-沉浸模式");
                            break;
                    }
                } else {
                    setAllUIModelChange(chatModel, false);
                    if (chatModel == ChatModel.ModelScene || chatModel == ChatModel.ModelDefault) {
                        UpdateManager.updateAction("page_view", "page_name", "对话页-一般模式");
                    }
                }
            }

            @Override
            public void onHasNoImage() {
                LogUtils.i("onHasNoImage onHasNoImage onHasNoImage");
                switch (AppConfigManager.getInstance().getInitialConversationState()) {
                    case 1: //短信息
                        setAllUIModelChange(ChatModel.ModelDefault, false);
                        UpdateManager.updateAction("page_view", "page_name", "对话页-一般模式");
                        break;
                    case 2://场景
                        setAllUIModelChange(ChatModel.SingleScene, false);
                        UpdateManager.updateAction("page_view", "page_name", "对话页-一般模式");
                        break;
                    case 3://沉浸
                        setAllUIModelChange(ChatModel.ModelImmerse, false);
                        UpdateManager.updateAction("page_view", "page_name", "对话页-沉浸模式");
                        break;
                }

                ChatModel lastChatModel = mChatTitleUI.getChatModel();
                if (lastChatModel != ChatModel.ModelImmerse) {
                    setAllUIModelChange(lastChatModel, false);
                    UpdateManager.updateAction("page_view", "page_name", "对话页-一般模式");
                } else {
                    setAllUIModelChange(ChatModel.ModelDefault, false);
                }


            }
        });
        // Keyboard open. The ad container is hidden, and the input area is lifted by the keyboard
        // height less the status bar height. The list's bottom margin is then set so its last row
        // stays visible.
        mKeyboardManager.setOnKeyboardSateListener(new KeyboardManager.OnKeyboardSateListener() {
            @Override
            public void onOpenKeyboard(int keyboardHeight) {

                LogUtils.i(TAG, "键盘打开 导航栏:" + BarUtils.isNavigationBarExist(ChatActivity.this));
                if (mAdContainerView != null) {
                    mAdContainerView.setVisibility(View.GONE);
                }


                setViewBottomMargin(flKeyboard, keyboardHeight - BarUtils.getStatusBarHeight(getContext()));
                // In immersive mode, the list margin comes from the keyboard-and-ad column. That
                // column is measured in a post, after the margin change above has been laid out.
                if (mChatTitleUI.getChatModel() == ChatModel.ModelImmerse) {
                    llKeyboardAndAd.post(new Runnable() {
                        @Override
                        public void run() {
                            setViewBottomMargin(llListContent, llKeyboardAndAd.getMeasuredHeight() - BarUtils.getStatusBarHeight(getContext()));
                        }
                    });
                } else {
                    // Outside immersive mode, the list margin is the input row height plus the
                    // keyboard height minus the status bar. For example, 150 + 800 − 60 = 890
                    // pixels.
                    setViewBottomMargin(llListContent, inputLayout.getMeasuredHeight() +
                            keyboardHeight - BarUtils.getStatusBarHeight(getContext()));
                }
                // Scrolling is posted so it runs after the new margins have been applied.
                llListContent.post(new Runnable() {
                    @Override
                    public void run() {


                        getChatAdapter().scrollToLast();
                    }
                });


            }

            // Keyboard close. The input margin is dropped and the screen returns to voice mode. It
            // goes idle only when no engine is busy and the session is not in text mode.
            @Override
            public void onCloseKeyboard() {
                LogUtils.i(TAG, "键盘关闭");
                setViewBottomMargin(flKeyboard, 0);
                onVoiceMode();
                if (!QiWuVoice.getInstance().getASREngine().isWorking()) {
                    if (!QiWuVoice.getInstance().getQiWuNLUEngine().isWorking()) {
                        if (!QiWuVoice.getInstance().getQueueTTSPlayEngine().isWorking()) {
                            if (mChatKeyboardUI.getCurrentSessionModel() != SessionModel.ModelText) {
                                onIdle();
                            }

                        }
                    }
                }


                // The ad comes back only when ADControl reports a started ad. Its background
                // becomes the configured transparency, converted by ColorUtil.getAlpha into the
                // value passed to setBackgroundColor.
                if (mAdControl.isStartAd()) {
                    if (mAdContainerView != null) {
                        mAdContainerView.setVisibility(View.VISIBLE);
                        float transparency = AppConfigManager.getInstance().getFeedsAdBackgroundTransparency();
                        int alpha = ColorUtil.getAlpha(getContext(), transparency);
                        mAdContainerView.setBackgroundColor(alpha);
                    }

                }
                BackgroundWorkThread.getInstance().executePush(null);
            }
        });
        // A teleprompter tap sends the suggested line. It drops any partial row, records the send
        // model, and blocks in cruise mode with that mode's dialog. It then applies the same
        // stamina gate as typed input, reports Click_Tipsinput_tips and sends through
        // startNLUBusinessWithUI. No character check is applied to this text.
        mTelePrompterUI.setOnTelePrompterClickListener(new TelePrompterUI.OnTelePrompterClickListener() {
            @Override
            public void onClickTelePrompter(String prompterText) {

                getChatAdapter().removeINoCompleteDialogue();
                currentSendModel = SendModel.提词器输入;

                if (AppManager.getInstance().isCruiseModel()) {
                    AppManager.getInstance().showCruiseDiaLog(getContext());
                    return;
                }
                if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {
                    LogUtils.d("获取对话参数");
                    if (!PhysicalPowerManager.getInstance().isSendChat(prompterText, new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            PhysicalPowerOver();
                        }
                    })) {
                        return;
                    }
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("story_name", curStoryName);
                    UpdateManager.updateAction("Click_Tipsinput_tips", hashMap);


                    LogUtils.d("上传类型", "提词器");
                    startNLUBusinessWithUI(prompterText);

                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("story_name", curStoryName);

                    LogUtils.d("上传类型", "提词器");

                    UpdateManager.updateAction("Click_Tipsinput_tips", hashMap);

                    startNLUBusinessWithUI(prompterText);

                }


            }
        });
    }

    /**
     * Tapping above the keyboard hides it. The boundary is the root height minus the keyboard and
     * input-area heights, plus the status bar. With a 2000-pixel root, an 800-pixel keyboard, a
     * 120-pixel flKeyboard and a 60-pixel status bar, it is 2000 − 920 + 60 = 1140, so an
     * ACTION_DOWN with y less than 1140 closes the keyboard. The event is always passed on to
     * normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击任意可触摸的View时都会调用到
        if (mKeyboardManager.isOpenKeyboard()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int keyboardBoundary = getRootView().getHeight() - (mKeyboardManager.getKeyboardHeight() + flKeyboard.getHeight())
                        + BarUtils.getStatusBarHeight(getContext());
                if (ev.getY() < keyboardBoundary) {
                    KeyboardUtils.hideSoftInput(inputView);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back never finishes the screen directly. It reports an exit event that depends on immersive
     * mode, adding the text input mode when /App/IsMute is set. It then shows the retention
     * dialog, whose consumer finishes the activity whatever Boolean it receives. The superclass
     * back handling is not called.
     */
    @Override
    public void onBackPressed() {
        if (mChatTitleUI.isImmerse()) {
            UpdateManager.updateAction("Immersion_Mode_Exit");

            if (RegistryManager.getInstance().getBoolean("/App/IsMute", false)) {
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).updateBuriedPointData(InputMode.文本,
                        BuriedPointData.用户由对话页沉浸模式退出);
            } else {
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).updateBuriedPointData(
                        BuriedPointData.用户由对话页沉浸模式退出);
            }
        } else {
            if (RegistryManager.getInstance().getBoolean("/App/IsMute", false)) {
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).updateBuriedPointData(
                        InputMode.文本, BuriedPointData.用户由对话页非沉浸模式退出);
            } else {
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).updateBuriedPointData(
                        BuriedPointData.用户由对话页非沉浸模式退出);
            }
        }


        DetainmentFateChatDialog detainmentFateChatDialog = new DetainmentFateChatDialog();
        detainmentFateChatDialog.consumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                finish();
            }
        };
        detainmentFateChatDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "DetainmentFateChatDialog");


    }

    /**
     * Detaches the ad container from any parent, then places it by code. 1 puts it at the top of
     * the list area, 2 at its bottom and 3 at the end of the keyboard-and-ad column. Any other
     * code leaves it detached.
     */
    private void setAdLayout(int adLayout) {
        ViewUtils.removeParent(mAdContainerView);

        switch (adLayout) {
            case 1:
                llListContent.addView(mAdContainerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case 2:
                llListContent.addView(mAdContainerView, llListContent.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case 3:
                llKeyboardAndAd.addView(mAdContainerView, llKeyboardAndAd.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
    }

    /**
     * Applies a display mode to the keyboard, content, voice and title helpers, in that order.
     * ModelDefault also reports the background-image event (with the text input mode when muted),
     * turns off light status-bar mode and pads the list top when a background image exists.
     * SingleScene adds nothing, and any other mode only logs.
     */
    private void setAllUIModelChange(ChatModel chatModel, boolean isChangeModel) {
        LogUtils.i(TAG, "UITest setAllUIModelChange 1" + chatModel);
        if (chatModel == ChatModel.ModelDefault) {//对话流模式
            LogUtils.i(TAG, "对话流模式");

            LogUtils.i(TAG, "背景图模式");
            UpdateManager.updateAction("Background_Image_On");
            if (RegistryManager.getInstance().getBoolean("/App/IsMute", false)) {
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).updateBuriedPointData(
                        InputMode.文本, BuriedPointData.对话页_用户点击打开背景图);
            } else {
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).updateBuriedPointData(
                        BuriedPointData.对话页_用户点击打开背景图);
            }


            UpdateManager.updateAction("click_chat_page_play_mode", "switch", "开启图片显示");
            setStatusBarLightMode(false);
            if (mChatTitleUI.hasBackgroundImage()) {
                setListContentPadding();
            }
        } else if (chatModel != ChatModel.SingleScene) {
            LogUtils.i(TAG, "沉浸模式");
        }
        LogUtils.d("模式改变");
        mChatKeyboardUI.changeChatModel(chatModel);
        mChatContentUI.changeChatModel(chatModel);
        mVoiceUI.changeChatModel(chatModel);
        mChatTitleUI.setChatModel(chatModel);

    }

    /**
     * Clears only the top padding and keeps the other three sides.
     */
    private void removeListContentPadding() {
        flListContent.setPadding(flListContent.getPaddingLeft(), 0,
                flListContent.getPaddingRight(), flListContent.getPaddingBottom());
    }

    /**
     * Top padding is the app screen height times chatContentPaddingPercent. When ads sit on top
     * (layout 1), the ad container's measured height is subtracted. Example: 2000 × 0.3 = 600, and
     * with a 200-pixel ad on top the padding is 400. Before the container has been measured, its
     * measured height is 0 and nothing is subtracted.
     */
    private void setListContentPadding() {
        int topAdding;
        //判断广告模式
        if (AppConfigManager.getInstance().getADLayout() == 1) {
            //上面
            topAdding = (int) (ScreenUtils.getAppScreenHeight() * chatContentPaddingPercent) - mAdContainerView.getMeasuredHeight();
            LogUtils.i(TAG, "setListContentPadding topAdding1 " + " mAdContainerView.getMeasuredHeight()：" + mAdContainerView.getMeasuredHeight());
        } else {
            topAdding = (int) (ScreenUtils.getAppScreenHeight() * chatContentPaddingPercent);
            LogUtils.i(TAG, "setListContentPadding topAdding2");
        }
        LogUtils.i(TAG, "setListContentPadding topAdding:" + topAdding);
        flListContent.setPadding(flListContent.getPaddingLeft(), topAdding,
                flListContent.getPaddingRight(), flListContent.getPaddingBottom());
    }

    /**
     * Set by the opening-message stamina callback, so that the next VIP result replays the
     * intent's ChatMessage instead of sending a fixed reply. onActivityResult clears it.
     */
    private boolean isFirstStart = false;

    /**
     * Opens the VIP center for a result with REQUESTCODE_BUY_VIP, from whatever activity is on
     * top. First it reports the popup with the story name, the current display mode as a label and
     * the send model; a null display mode reports the unknown-mode label. currentSendModel must be
     * non-null because name() is called on it, and each caller in this class assigns it first.
     */
    public void PhysicalPowerOver() {
        Bundle bundle = BundleUtil.newBuilder()
                .putString("WorkName", curStoryName)
                .putString("send_model", currentSendModel.name())
                .build();
        HashMap<String, String> hashMap = new HashMap<>();

        String mode = "未知模式";
        if (mChatTitleUI.getChatModel() != null) {
            switch (mChatTitleUI.getChatModel()) {
                case ModelDefault: // 全文字模式
                    mode = "全文字模式";
                    break;

                case ModelScene: // 老版本场景模式
                    mode = "老版本场景模式";
                    break;

                case SingleScene: // 单句对话模式
                    mode = "单句对话模式";
                    break;

                case ModelImmerse: // 沉浸模式
                    mode = "沉浸模式";
                    break;
            }
        }
        hashMap.put("mode", mode);
        hashMap.put("story_name", curStoryName);
        hashMap.put("send_model", currentSendModel.name());
        LogUtils.d("当前输入模式是", hashMap.get("send_model"));
        UpdateManager.updateAction("Click_chatpage_popout_VIP", hashMap);

        ActivityUtils.startActivityForResult(bundle,ActivityUtils.getTopActivity(), UserVipCenterActivity.class, REQUESTCODE_BUY_VIP);
    }

    /**
     * Only the VIP request code is handled. With the physical-power feature off, the fixed reply
     * "好的" is sent at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(TAG, "onActivityResult:" + requestCode);
        if (requestCode == REQUESTCODE_BUY_VIP) {
            if (PhysicalPowerManager.getInstance().isOpen) {
                // First-start path: replays the intent's opening message once, with no further
                // stamina check.
                if (isFirstStart) {
                    isFirstStart = false;
                    final ChatMessage chatMessage = (ChatMessage) getIntent().getExtras().getSerializable(KEY_CHAT_MESSAGE);
                    if (chatMessage != null) {
                        onManualNLU(chatMessage, mSessionListener);
                    }
                } else {
                    // Otherwise the VIP flag is refreshed first. In both outcomes the fixed reply
                    // is sent 200 ms later when isSendChat allows it. For a non-VIP the refusal
                    // callback shows the stamina dialog; for a VIP it does nothing.
                    UserInfoManager.getInstance().refreshVIP(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            LogUtils.d("是不是vip", aBoolean);
                            if (!aBoolean) {

                                if (PhysicalPowerManager.getInstance().isSendChat("好的", new Consumer<String>() {
                                    @Override
                                    public void accept(String s) {
                                        PhysicalPowerDialog physicalPowerDialog = new PhysicalPowerDialog();
                                        physicalPowerDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "PhysicalPowerDialog");
                                    }
                                })) {
                                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startNLUBusiness("好的", mSessionListener);
                                        }
                                    }, 200);
                                }
                            } else {
                                if (PhysicalPowerManager.getInstance().isSendChat("好的", new Consumer<String>() {
                                    @Override
                                    public void accept(String s) {
                                    }
                                })) {
                                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startNLUBusiness("好的", mSessionListener);
                                        }
                                    }, 200);
                                }
                            }
                        }
                    });
                }
            } else {
                startNLUBusiness("好的", mSessionListener);
            }
        }
    }

    /**
     * Which input path sent the current turn. PhysicalPowerOver reads it for the VIP page bundle
     * and its report. It is null until the first send.
     */
    SendModel currentSendModel;

    /**
     * Sets only the bottom margin, in pixels, and reassigns the layout params so the next layout
     * pass uses it. The view's params must be MarginLayoutParams, or the cast fails.
     */
    private void setViewBottomMargin(View view, int keyboardHeight) {
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        layoutParams.bottomMargin = keyboardHeight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Re-entry with a new intent. The title bar's open state is reset, and the story is reloaded
     * only when its name differs from the current one. An included ChatMessage seeds the
     * teleprompter and is played at once through onManualNLU. Without extras, only the reset
     * happens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mChatTitleUI.resetOpen();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            final String storyName = extras.getString(KEY_STORY_NAME);
            final ChatMessage chatMessage = (ChatMessage) extras.getSerializable(KEY_CHAT_MESSAGE);
            if (!TextUtils.equals(curStoryName, storyName)) {
                curStoryName = storyName;
                queryStory(curStoryName);
            }
            if (chatMessage != null) {
                LogUtils.d("获取收据对话", JsonConverter.toJson(chatMessage));
                mTelePrompterUI.setHintTextFormChatMessage(chatMessage);
                onManualNLU(chatMessage, mSessionListener);
            }
        }
    }


    /**
     * Prepares the screen for one story: shows the content state, puts the name in the title, and
     * binds the teleprompter switch, menu and talk buttons with listeners that capture storyName.
     * Calling it again replaces all three listeners.
     */
    protected void queryStory(final String storyName) {
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
        work_name.setText(storyName);
        mChatTitleUI.setTips_switchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatTitleUI.updateTips_switchIconAndStateByClick(storyName, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isOpen) {
                        // The callback's flag chooses the teleprompter state. true hides it. false
                        // shows it, scrolls the list to the end once it is laid out, and records
                        // the red-dot key as clicked.
                        if (isOpen) {
                            mTelePrompterUI.hintTelePrompter();
                        } else {//开
                            mTelePrompterUI.showTelePrompter();
                            mTelePrompterUI.getTelePrompterView().post(() -> getChatAdapter().scrollToLast());
                            RegistryManager.getInstance().put("/App/IsRedDotClicked", Boolean.valueOf(true).toString());
                        }
                    }
                });
            }
        });

        mChatTitleUI.initTips_switchIconAndRedDot(storyName);

        // The menu first hides the soft keyboard, then lists three entries. Each entry wraps a
        // label, an icon resource and an action in a Wrapper3 that becomes the item's tag.
        mChatTitleUI.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                KeyboardUtils.hideSoftInput(inputView);

                List<ItemBean> itemBeanList = new ArrayList<>();

                // Restart sets isReset before finishing, so onSupportDestroy skips the new-session
                // flag. It then calls JumpActivityUtil.jumpToChatActivity from the top activity
                // with the same string as the label.
                itemBeanList.add(new ItemBean("重新开始", new Wrapper3("重新开始", R.mipmap.dropmenu_icon_bofang, new Runnable() {
                    @Override
                    public void run() {
                        isReset = true;
                        finish();
                        JumpActivityUtil.jumpToChatActivity(ActivityUtils.getTopActivity(), "重新开始");
                    }
                })));


                itemBeanList.add(new ItemBean("作品介绍", new Wrapper3<>("作品介绍", R.mipmap.dropmenu_icon_jieshao, new Runnable() {
                    @Override
                    public void run() {

                        ActivityUtils.startActivity(BundleUtil.newBuilder()
                                .putString("WorkName", storyName)
                                .build(), StoryDetailActivity.class);
                    }
                })));
                // Problem reporting is sent to understanding as an ordinary utterance, so it runs
                // through the same session listeners and interceptor as any turn.
                itemBeanList.add(new ItemBean("上报问题", new Wrapper3<>("上报问题", R.mipmap.dropmenu_icon_fankui, new Runnable() {
                    @Override
                    public void run() {


                        startNLUBusiness("我要上报问题", mSessionListener);
                    }
                })));


                ListDialog listDialog = new ListDialog(getContext())
                        .setPopupMenuLayoutStyle()
                        .setPopupFromView(mChatTitleUI.ciMenuScene)
                        .setCustomView(R.layout.layout_chat_content_menu, R.layout.item_chat_menu, 1)
                        .setItemList(itemBeanList);
                // Item views are customized from the tag: the icon view takes the Wrapper3's
                // second value as an image resource. Selecting a row dismisses the dialog before
                // running the third value as a Runnable.
                listDialog.setOnItemViewCustomize(new BaseListDialog.OnItemViewCustomize() {
                    @Override
                    public void onItemViewCustomize(BaseListDialog dialog, View itemView, ItemBehavior itemBehavior) {
                        if (itemView.getId() == R.id.iconView) {
                            Wrapper3 wrapper3 = (Wrapper3) itemBehavior.getTag();
                            ((ImageView) itemView.findViewById(R.id.iconView)).setImageResource((Integer) wrapper3.getT2());
                        }
                    }
                }).setOnItemSelectedListener(new BaseListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(BaseListDialog dialog, ItemBehavior itemBehavior) {
                        dialog.dismiss();
                        Wrapper3 wrapper3 = (Wrapper3) itemBehavior.getTag();
                        ((Runnable) wrapper3.getT3()).run();
                    }
                }).show();
            }
        });

        mChatTitleUI.setTalkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TalkDialog talkDialog = new TalkDialog();
                talkDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "TalkDialog");
            }
        });
    }


    /**
     * Set only by the restart menu entry; read and cleared in onSupportDestroy.
     */
    private boolean isReset = false;
    String curStoryName = "";

    /**
     * Unless the screen is closing for a restart, the next one-shot understanding request is given
     * the extra new_session set to true. The keyboard listener is detached and all custom video is
     * cleared.
     */
    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
        mKeyboardManager.setOnKeyboardSateListener(null);
        if (!isReset) {
            SessionManager.getInstance().setOneshotNLUExtras(MapUtils.newHashMap(new Pair<String, String>("new_session", "true")));
        }
        isReset = false;

        LogUtils.d("new_session", "界面销毁");
        CustomManager.clearAllVideo();
    }

    /**
     * Paired with onSupportInvisible. Each time the screen becomes visible, it resumes music,
     * starts ads, registers the wake listener and starts the reading timer.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        BGMManager.getInstance().play();
        startAd();
        //语音唤醒
        QiWuVoice.getInstance().getWakeupEngine().registerOnWakeupListener(onWakeUpListener);
        OnlineTimeManager.getInstance().onStartRead();
    }

    /**
     * Leaving the screen pauses music and ads, unregisters wake detection and stops all three
     * voice engines. When the stamina feature is on it calls PhysicalPowerManager.updateNetNow,
     * and then it goes idle.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        BGMManager.getInstance().pause();
        LogUtils.i(TAG, "onSupportInvisible");
        OnlineTimeManager.getInstance().onStopRead();
        KeyboardUtils.hideSoftInput(inputView);
        mAdControl.stopAdInfo();
        //语音唤醒解除
        QiWuVoice.getInstance().getWakeupEngine().unregisterOnWakeupListener(onWakeUpListener);
        QiWuVoice.getInstance().getASREngine().stop();
        QiWuVoice.getInstance().getQiWuNLUEngine().stop();
        QiWuVoice.getInstance().getQueueTTSPlayEngine().stop();
        if (PhysicalPowerManager.getInstance().isOpen) {
            PhysicalPowerManager.getInstance().updateNetNow();
        }
        onIdle();


        // When the screen is hidden but not finishing, pending lines are flushed. With mute on,
        // the text display jumps to its end; otherwise unplayed queue lines go into the list.
        if (!isFinishing()) {
            if (RegistryManager.getInstance().getBoolean("/App/IsMute", false)) {
                dialogueShowHelper.nextAll();
            } else {
                showUnPlayDialog();
            }
            onIdle();

        }


    }

    /**
     * Creates the container if loadAdConfig has not, then asks ADControl to load into it. The load
     * callback is posted onto llKeyboardAndAd and keeps the ad only when it loaded, ADControl
     * reports it started, and the mode allows it: VIPs get no ad outside immersive mode, and
     * inside immersive mode the immersive-ad switch must be on. Each refusal hides the container
     * and stops the ad.
     */
    private void startAd() {
        if (mAdContainerView == null) {
            mAdContainerView = new FrameLayout(getContext());
            mAdContainerView.setId(R.id.adContainerView);
        }
        mAdControl.startAdInfo(mAdContainerView, this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isLoadStart) {
                LogUtils.i(TAG, "startAdInfo:" + isLoadStart, mAdContainerView);
                llKeyboardAndAd.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("mAdContainerView111");
                        if (!isLoadStart) {
                            LogUtils.i("未加载成功");
                        } else if (!mAdControl.isStartAd()) {
                            LogUtils.i("广告未启动");
                        } else if (mChatTitleUI.getChatModel() != ChatModel.ModelImmerse && UserInfoManager.getInstance().isVIP()) {
                            LogUtils.i("非沉浸模式，并且是会员");
                        } else if (mChatTitleUI.getChatModel() == ChatModel.ModelImmerse && !AppConfigManager.getInstance().isOpenImmerseAd()) {
                            LogUtils.i("沉浸模式下，广告未打开");
                        } else {
                            // While the keyboard is open, the container is left as it is;
                            // onCloseKeyboard shows it later.
                            if (mKeyboardManager.isOpenKeyboard()) {
                                return;
                            }
                            mAdContainerView.setVisibility(View.VISIBLE);

                            LogUtils.i(TAG, "显示广告");
                            return;
                        }
                        mAdContainerView.setVisibility(View.GONE);
                        mAdControl.stopAdInfo();
                    }
                });
            }
        }, new ADControl.OnAdInfoStateListener() {
            // On show, the container height is clamped first. In a post, the list's bottom margin
            // then follows the column's new height. In scene mode with a background, the top
            // padding is also recomputed after layout.
            @Override
            public void onAdShow() {
                llKeyboardAndAd.post(new Runnable() {
                    @Override
                    public void run() {
                        setAdHeightConfig();

                        mAdContainerView.post(() -> setViewBottomMargin(llListContent, llKeyboardAndAd.getMeasuredHeight()));
                        if (mChatTitleUI.hasBackgroundImage() && mChatTitleUI.getChatModel() == ChatModel.ModelScene) {
                            mAdContainerView.post(() -> setListContentPadding());

                        }
                    }
                });
            }

            // On close, the container is detached. The list margin, and with a background image
            // the top padding, are then recomputed from the column without it.
            @Override
            public void onAdClose() {
                ViewUtils.removeParent(mAdContainerView);

                llKeyboardAndAd.post(() -> {
                    setViewBottomMargin(llListContent, llKeyboardAndAd.getMeasuredHeight());
                    if (mChatTitleUI.hasBackgroundImage()) {
                        llKeyboardAndAd.post(() -> setListContentPadding());

                    }

                });
            }
        });
    }

    /**
     * Clamps the ad height to the configured maximum and clears its vertical margins. A measured
     * 400 against a maximum of 300 gives 300, while 250 stays 250. The params must be LinearLayout
     * params, so the container has to sit in a LinearLayout when this runs.
     */
    private void setAdHeightConfig() {
        final int measuredHeight = mAdContainerView.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAdContainerView.getLayoutParams();
        final int adInfoMaxHeight = AppConfigManager.getInstance().getAdInfoMaxHeight(this);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        if (measuredHeight < adInfoMaxHeight) {
            layoutParams.height = measuredHeight;
        } else {
            layoutParams.height = adInfoMaxHeight;
        }
        mAdContainerView.setLayoutParams(layoutParams);
        LogUtils.i(TAG, "measuredHeight:" + measuredHeight +
                "      layoutParams.height:" + layoutParams.height + "  adInfoMaxHeight:" + adInfoMaxHeight);
    }

    /**
     * Idle state: the voice bar goes idle for the current session mode and the NPC line shows the
     * wake hint. Both tap targets are rebound to start recognition, and the voice bar binding also
     * reports two click events. The stack trace is logged to show which path asked for idle.
     */
    protected void onIdle() {
        LogUtils.d("设置为默认状态", Log.getStackTraceString(new Throwable()));
        mVoiceUI.setVoiceState(VoiceState.StateIdle, mChatKeyboardUI.getCurrentSessionModel());
        tvNpc.setText(ResourceUtils.getString(R.string.qiwu_wake_up_hint_single_line));
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager.updateAction("Conversation_Click_Wake_Up");
                UpdateManager.updateAction("click_chat_page_interact", "type", "语音");

                tryStartASRBusiness(aBoolean -> {

                }, true);
            }
        });
        mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                tryStartASRBusiness(aBoolean -> {

                }, true);
            }
        });
    }


    /**
     * Shows the input row, raises the soft keyboard and sets the list's bottom margin from the
     * column's current measured height. KeyboardManager's open callback adjusts the margins again
     * once the keyboard appears.
     */
    protected void onKeyboardMode() {


        keyboardModeLayout.setVisibility(View.VISIBLE);
        voiceModeLayout.setVisibility(View.GONE);


        KeyboardUtils.showSoftInput(inputView);
        UpdateManager.updateAction("Switch_to_Text_Interaction");

        setViewBottomMargin(llListContent, llKeyboardAndAd.getMeasuredHeight());
    }

    protected boolean isOnKeyboardMode() {
        return keyboardModeLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Shows the voice bar and hides the keyboard. The margin and send-button text are set in a
     * post, after the visibility change is laid out. This way the column height reflects the voice
     * bar, and any unsent typed draft appears on the voice UI's send button.
     */
    protected void onVoiceMode() {
        voiceModeLayout.setVisibility(View.VISIBLE);
        keyboardModeLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(inputView);
        UpdateManager.updateAction("Switch_to_Voice_Interaction");
        llKeyboardAndAd.post(new Runnable() {
            @Override
            public void run() {
                setViewBottomMargin(llListContent, llKeyboardAndAd.getMeasuredHeight());
                mVoiceUI.setSendMsgText(inputView.getText().toString());
            }
        });

    }

    /**
     * True only for tap-to-talk: the voice bar is visible and the session mode is ModelVoice.
     * Queue completion uses it to decide whether to reopen recognition automatically; hold-to-talk
     * and text modes go idle instead.
     */
    protected boolean isOnVoiceMode() {
        return voiceModeLayout.getVisibility() == View.VISIBLE
                && mChatKeyboardUI.getCurrentSessionModel() == SessionModel.ModelVoice;
    }

    /**
     * Guards are checked in order: cruise mode shows its dialog, an open keyboard returns, and
     * text session mode opens the keyboard. None of these calls the consumer. Otherwise music
     * pauses and audio permission is requested with isTouch forwarded. If granted, the bar shows
     * listening, the start sound plays, and from its completion callback recognition begins and
     * the consumer gets true. If denied, AppConfigManager.isCanRequestPermission is called with
     * false and the consumer gets false.
     */
    protected void tryStartASRBusiness(final Consumer<Boolean> consumer, final boolean isTouch) {
        if (AppManager.getInstance().isCruiseModel()) {
            AppManager.getInstance().showCruiseDiaLog(getContext());
            return;
        }
        if (mKeyboardManager.isOpenKeyboard()) {
            return;
        }
        if (mChatKeyboardUI.getCurrentSessionModel() == SessionModel.ModelText) {
            LogUtils.i(TAG, "文字模式");
            onKeyboardMode();
            return;
        }


        BGMManager.getInstance().pause();
        PermissionBusiness.requestAudioRecord(getContext(), aBoolean -> {
            if (aBoolean) {
                mVoiceUI.setVoiceState(VoiceState.StateListen, mChatKeyboardUI.getCurrentSessionModel());
                tvNpc.setText(ResourceUtils.getString(R.string.qiwu_listening));
                SoundPoolUtils.playOnce(R.raw.sound_asr_begin, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        startASRBusiness(mSessionListener);
                        consumer.accept(true);

                    }
                });
            } else {
                AppConfigManager.getInstance().isCanRequestPermission(false);
                consumer.accept(false);
            }
        }, isTouch);
    }

    /**
     * Starts a session that begins with recognition. Like the understanding and playback starts
     * below, it combines a newly created UI listener with the given listener and attaches a new
     * interceptor, so each session has its own listener objects.
     */
    protected void startASRBusiness(SessionManager.OnSessionListener listener) {
        LogUtils.i(TAG, "startASRBusiness");
        SessionManager.getInstance().beginSessionWithASR(OnSessionListenerUtils.concat(
                OnSessionListenerUtils.addToFirst(createOnSessionListener(), listener)),
                createOnInterceptListener());

    }

    /**
     * Plays a ready ChatMessage as a fresh conversation: the chat list is emptied, media is
     * prepared, and the message goes to queued playback. If the intent data text has no ☛背景图：
     * marker anywhere, data/plotImgUrl becomes the background. Otherwise the id-to-url map is
     * rebuilt from data/mediaList, so markers met during playback can be resolved. A JSON error is
     * only logged, and playback still starts.
     */
    protected void onManualNLU(ChatMessage chatMessage, SessionManager.OnSessionListener listener) {
        LogUtils.i(TAG, "onManualNLU:" + chatMessage);
        getChatAdapter().setItemList(new ArrayList<>());
        if (!chatMessage.getIntentData().contains("☛背景图：")) {
            try {
                String plotImgUrl = JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/plotImgUrl");
                LogUtils.d("plotImgUrl", plotImgUrl);
                updatePlotImage(plotImgUrl);
                Log.i("chen","onManualNLUTT: 100");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            chatMessageImageUrl.clear();
            try {
                JSONArray jsonArray = new JSONArray(JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/mediaList"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    chatMessageImageUrl.put(jsonObject.getString("id"), jsonObject.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startTTSPlayBusiness(chatMessage, listener);
    }

    /**
     * Same media preparation and playback as onManualNLU, but keeps the existing chat rows. The
     * switch-story handler uses it when a reply stays in the current story.
     */
    protected void onContinueNLU(ChatMessage chatMessage, SessionManager.OnSessionListener listener) {
        LogUtils.i(TAG, "onManualNLU:" + chatMessage);
        if (!chatMessage.getIntentData().contains("☛背景图：")) {
            try {
                String plotImgUrl = JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/plotImgUrl");
                LogUtils.d("plotImgUrl", plotImgUrl);
                updatePlotImage(plotImgUrl);
                Log.i("chen","onManualNLUTT: 200");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            chatMessageImageUrl.clear();
            try {
                JSONArray jsonArray = new JSONArray(JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/mediaList"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    chatMessageImageUrl.put(jsonObject.getString("id"), jsonObject.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startTTSPlayBusiness(chatMessage, listener);
    }

    /**
     * Sends typed or suggested text and echoes it on screen. Unplayed lines are flushed (or all
     * text display finished when muted), playback stops, and the user's row is completed and
     * shown. When more than 150000 ms have passed since chat_send_time, the text sent is replaced
     * by "打开" plus the story name. For example, 180000 ms later the reopen command goes out while
     * the row still shows the typed words.
     */
    protected void startNLUBusinessWithUI(String text) {
        LogUtils.i(TAG, "startNLUBusinessWithUI:" + text);


        if (RegistryManager.getInstance().getBoolean("/App/IsMute", false)) {
            dialogueShowHelper.nextAll();
        } else {
            showUnPlayDialog();
        }
        QiWuVoice.getInstance().getQueueTTSPlayEngine().stop();
        getChatAdapter().completeIDialogue(text);
        mChatContentUI.setUserSpeak(text, mChatTitleUI.getChatModel());

        if (System.currentTimeMillis() - chat_send_time > 150000) {
            LogUtils.d("超时");
            ToastUtils.show("已为您重新连接");
            text = "打开" + curStoryName;
        }

        startNLUBusiness(text, mSessionListener);
    }

    protected void startNLUBusiness(String text, SessionManager.OnSessionListener listener) {
        LogUtils.i(TAG, "startNLUBusiness:" + text);
        SessionManager.getInstance().beginSessionWithNLU(text, OnSessionListenerUtils.concat(
                OnSessionListenerUtils.addToFirst(createOnSessionListener(), listener)),
                createOnInterceptListener());
    }

    /**
     * Queued playback starts directly from a ChatMessage, skipping recognition and understanding;
     * onManualNLU and onContinueNLU start sessions this way.
     */
    protected void startTTSPlayBusiness(ChatMessage chatMessage, SessionManager.OnSessionListener listener) {
        LogUtils.i(TAG, "startTTSPlayBusiness");
        SessionManager.getInstance().beginQueueTTSPlay(chatMessage, OnSessionListenerUtils.concat(OnSessionListenerUtils.addToFirst(createOnSessionListener(), listener)),
                createOnInterceptListener());
    }

    /**
     * Interceptor shared by all three session starts. It acts at four points: ASR entrance, ASR
     * exit, NLU exit and TTS playback entrance. For anything it does not stop, it returns an
     * InterceptReturn flagged false.
     */
    private SessionManager.OnInterceptListener createOnInterceptListener() {
        return (step, access, stepDataMap) -> {

            LogUtils.i(TAG, "语音流程拦截-- step:" + step + "  access:" + access);

            // At the ASR entrance in hold-to-talk mode with the finger already lifted: recognition
            // stops, the bar shows the ellipsis, both tap targets are rebound to stop and go idle,
            // and the step is flagged true. In all other cases isStartASR is set, so a later
            // release submits audio.
            if ((step == SessionManager.STEP.ASR) && (access == SessionManager.ACCESS.ENTRANCE)) {
                if (mChatKeyboardUI.getCurrentSessionModel() == SessionModel.ModelTouchVoice && !isTouchBtn) {
                    QiWuVoice.getInstance().getASREngine().stop();
                    tvNpc.setText("...");

                    voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            QiWuVoice.getInstance().getASREngine().stop();
                            getChatAdapter().removeINoCompleteDialogue();
                            onIdle();
                        }
                    });
                    mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            QiWuVoice.getInstance().getASREngine().stop();
                            getChatAdapter().removeINoCompleteDialogue();
                            onIdle();
                        }
                    });


                    return new SessionManager.InterceptReturn(true);
                }
                isStartASR = true;
            }


            if ((step == SessionManager.STEP.ASR) && (access == SessionManager.ACCESS.EXIT)) {
                String recognizeResult = (String) stepDataMap.get(step).get(access);


                // An empty or blank recognition result restarts the music and flags the step true
                // without sending anything.
                if (TextUtils.isEmpty(recognizeResult.trim())) {
                    BGMManager.getInstance().play(); // 识别结果为空的情况
                    return new SessionManager.InterceptReturn(true);
                }
                // If more than 150000 ms have passed since the last understood turn (for example
                // 151000 ms), the reopen command for the story is sent instead of the recognized
                // words, and the step is flagged true.
                long l = System.currentTimeMillis() - chat_send_time;
                LogUtils.d("超时",l);
                if (l > 150000) {
                    ToastUtils.show("已为您重新连接");
                    startNLUBusiness("打开" + curStoryName, mSessionListener);
                    return new SessionManager.InterceptReturn(true);
                }



                currentSendModel = SendModel.语音输入;
                // Same stamina gate as typed input: a refusal flags the step true, so the words
                // are not sent. The voice-tip analytics event is reported on both branches.
                if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {
                    LogUtils.d("获取对话参数");
                    String text = (String) stepDataMap.get(SessionManager.STEP.ASR).get(SessionManager.ACCESS.EXIT);
                    if (!PhysicalPowerManager.getInstance().isSendChat(text, new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            PhysicalPowerOver();
                        }
                    })) {

                        return new SessionManager.InterceptReturn(true);
                    }
                    LogUtils.d("减少减少 体力值", Log.getStackTraceString(new Throwable()));


                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("story_name", curStoryName);
                    LogUtils.d("上传类型", "asr");
                    UpdateManager.updateAction("Click_Tipsinput_voice", hashMap);
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("story_name", curStoryName);
                    LogUtils.d("上传类型", "asr");
                    UpdateManager.updateAction("Click_Tipsinput_voice", hashMap);
                }
            } else if ((step == SessionManager.STEP.NLU) && (access == SessionManager.ACCESS.EXIT)) {
                BGMManager.getInstance().play(); // NLU 结果

                ChatMessage chatMessage = (ChatMessage) stepDataMap.get(step).get(access);
                chat_send_time = System.currentTimeMillis();

                return new SessionManager.InterceptReturn(IntentResolver.containAtOnce(
                        IntentResolver.resolveIntentJSON(chatMessage.getIntentData(),
                                new IntentResolver.OnSwitchASRListener() {
                                    @Override
                                    public void onSwitchASR(IntentResolver.AsrConfig config) {

                                    }
                                },
                                new IntentResolver.OnSkillPayListener() {
                                    // Both pay listeners call subtractPhysicalPower(0), refresh
                                    // the stamina shown in the title bar and open the VIP center
                                    // with REQUESTCODE_BUY_VIP. Only this skill-pay path passes
                                    // the story name in a bundle.
                                    @Override
                                    public void onSkillPay(String controlNodePay) {

                                        LogUtils.e("controlNodePay" + controlNodePay);
                                        final Bundle bundle = BundleUtil.newBuilder()
                                                .putString("WorkName", curStoryName)
                                                .build();

                                        PhysicalPowerManager.getInstance().subtractPhysicalPower(0);
                                        mChatTitleUI.setPhysicalPower(PhysicalPowerManager.getInstance().getPhysicalPower());
                                        ActivityUtils.startActivityForResult(ChatActivity.this, UserVipCenterActivity.class, REQUESTCODE_BUY_VIP, bundle);
                                    }
                                },
                                new IntentResolver.OnChatPayListener() {
                                    @Override
                                    public void onChatPay(String controlNodePay) {
                                        LogUtils.e("controlNodePay = " + controlNodePay);

                                        PhysicalPowerManager.getInstance().subtractPhysicalPower(0);
                                        mChatTitleUI.setPhysicalPower(PhysicalPowerManager.getInstance().getPhysicalPower());
                                        ActivityUtils.startActivityForResult(ChatActivity.this, UserVipCenterActivity.class, REQUESTCODE_BUY_VIP);
                                    }
                                },
                                new IntentResolver.OnSwitchStoryListener() {
                                    // Switch-story. A different story, or the "重新开始" intent for
                                    // this story, opens a chat screen through JumpActivityUtil.
                                    // Otherwise the reply is played in place through
                                    // onContinueNLU, keeping the chat rows.
                                    @Override
                                    public void onSwitchStory(String storyName, String intent) {
                                        LogUtils.d("获取发送的话 ", intent);
                                        if (!storyName.equals(curStoryName)) {
                                            JumpActivityUtil.jumpToChatActivity(ChatActivity.this, storyName);
                                        } else if (intent.equals("重新开始")) {
                                            JumpActivityUtil.jumpToChatActivity(ChatActivity.this, storyName);
                                        }else{
                                            onContinueNLU(chatMessage,mSessionListener);
                                        }
                                    }
                                },
                                new IntentResolver.OnStoryFavouriteChangedListener() {
                                    @Override
                                    public void onStoryFavouriteChanged(String storyName, boolean isFavourite) {
                                    }
                                },
                                new IntentResolver.OnStartFavouriteListener() {
                                    // The favourite, history and rank handlers each open their
                                    // page and report the voice entry event. The first time,
                                    // judged by SPQueryFirstUtil, they also store and report an
                                    // initial-entry flag. Any exception is only logged.
                                    @Override
                                    public void onStartFavourite() {
                                        try {
                                            ActivityUtils.startActivity(StoryFavouriteActivity.class);
                                            UpdateManager.updateAction("Enter_Collection_Voice");
                                            if (!SPQueryFirstUtil.queryIsFirst("Initial_Enter_Collection")) {
                                                SPUtils.getInstance().put("Initial_Enter_Collection", true);
                                                UpdateManager.updateAction("Initial_Enter_Collection");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new IntentResolver.OnStartHistoryListener() {
                                    @Override
                                    public void onStartHistory() {
                                        try {
                                            ActivityUtils.startActivity(StoryHistoryActivity.class);
                                            UpdateManager.updateAction("Enter_History_Voice");
                                            if (!SPQueryFirstUtil.queryIsFirst("Initial_Enter_History")) {
                                                SPUtils.getInstance().put("Initial_Enter_History", true);
                                                UpdateManager.updateAction("Initial_Enter_History");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new IntentResolver.OnStartRankListener() {
                                    @Override
                                    public void onStartRank() {
                                        try {
                                            ActivityUtils.startActivity(StoryRankActivity.class);
                                            UpdateManager.updateAction("Enter_Work_Rank_Voice");
                                            if (!SPQueryFirstUtil.queryIsFirst("Initial_Enter_Work_Rank")) {
                                                SPUtils.getInstance().put("Initial_Enter_Work_Rank", true);
                                                UpdateManager.updateAction("Initial_Enter_Work_Rank");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new IntentResolver.OnAdListener() {
                                    @Override
                                    public void onAdCommand(androidx.core.util.Pair<String, String> adCommand) { // 广告控制
                                    }
                                },
                                new IntentResolver.OnH5PageListener() {
                                    @Override
                                    public void onH5Page(androidx.core.util.Pair<String, String> H5PageCommand) { // H5页面
                                        CommandDataHelper.INSTANCE.toH5Page(ChatActivity.this, H5PageCommand.second);
                                    }
                                },
                                new IntentResolver.OnWeChatMiniProgramListener() {
                                    @Override
                                    public void onWeChatMiniProgram(androidx.core.util.Pair<String, String> weChatMiniProgramCommand) { // 微信小程序
                                        CommandDataHelper.INSTANCE.toWeChatMiniProgram(ChatActivity.this, weChatMiniProgramCommand.second);
                                    }
                                },
                                new IntentResolver.OnShareAppListener() {
                                    @Override
                                    public void onShareApp() { // 分享APP
                                        ShareManager.share(ChatActivity.this, shared -> { });
                                    }
                                },
                                new IntentResolver.OnShareStoryListener() {
                                    @Override
                                    public void onShareStory(String command) { // 分享作品
                                        ShareManager.share(ChatActivity.this, command, shared -> { });
                                    }
                                }
                        ), IntentResolver.OnSkillPayListener.class, IntentResolver.OnChatPayListener.class, IntentResolver.OnSwitchStoryListener.class));
            } else if ((step == SessionManager.STEP.TTS_PLAY) && (access == SessionManager.ACCESS.ENTRANCE)) {
                ChatMessage chatMessage = (ChatMessage) stepDataMap.get(step).get(access);
                work_name.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(chatMessage.getIntentData());
                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data.has("showedWorkName")) {
                                    String showedWorkName = data.getString("showedWorkName");
                                    work_name.setText(showedWorkName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return new SessionManager.InterceptReturn(false);
        };
    }

    /**
     * UI listener created fresh for each session. It moves the voice bar through listen, think and
     * speak states and keeps the chat rows in step with partial and final recognition. It also
     * rebinds the two tap targets at each stage: during recognition a tap submits, during
     * understanding it stops, and during playback it skips to the next line.
     */
    private SessionManager.OnSessionListener createOnSessionListener() {
        return new SessionManager.OnSessionListener() {
            @Override
            public void onRecognizeBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {

                LogUtils.i(TAG, "onRecognizeBegin",
                        mChatKeyboardUI.getCurrentSessionModel(),
                        isTouchBtn
                );

                // When recognition starts, wake-word detection is started if it is not running,
                // and BGMManager is told that recognition is active.
                if (!QiWuVoice.getInstance().getWakeupEngine().isWorking()) {
                    QiWuVoice.getInstance().getWakeupEngine().start();
                }
                BGMManager.getInstance().setAsrRun(true);
                // The first tap during recognition calls the ASR engine's sub() and shows the
                // ellipsis. It then rebinds both targets so a second tap stops recognition,
                // removes the partial row and goes idle. The speak-area binding below does the
                // same.
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QiWuVoice.getInstance().getASREngine().sub();
                        tvNpc.setText("...");
                        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QiWuVoice.getInstance().getASREngine().stop();
                                getChatAdapter().removeINoCompleteDialogue();
                                onIdle();
                            }
                        });
                        mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                QiWuVoice.getInstance().getASREngine().stop();
                                getChatAdapter().removeINoCompleteDialogue();
                                onIdle();
                            }
                        });
                    }


                });
                mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QiWuVoice.getInstance().getASREngine().sub();
                        tvNpc.setText("...");
                        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                QiWuVoice.getInstance().getASREngine().stop();
                                getChatAdapter().removeINoCompleteDialogue();
                                onIdle();
                            }
                        });
                        mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                QiWuVoice.getInstance().getASREngine().stop();
                                getChatAdapter().removeINoCompleteDialogue();
                                onIdle();
                            }
                        });
                    }
                });
            }

            @Override
            public void onSpeechBegin() {
                LogUtils.i(TAG, "onSpeechBegin");
                LogUtils.d();
            }

            @Override
            public void onSpeechEnd() {
                LogUtils.i(TAG, "onSpeechEnd");
                LogUtils.d();
            }

            // Partial text updates the single unfinished user row in place, and the voice bar's
            // partial line.
            @Override
            public void onRecognizePartial(String text) {
                LogUtils.i(TAG, "onRecognizePartial:" + text);
                getChatAdapter().updateIDialogue(text);
                mVoiceUI.setUserPartialSpeak(text);
            }

            // Final recognition. Wake detection is resumed and BGMManager is told recognition
            // ended. The input mode is reported as tap mode for ModelVoice and hold mode for any
            // other mode. The end sound plays and the partial row is completed with the final
            // text.
            @Override
            public void onRecognizeResult(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, String text) {
                LogUtils.i(TAG, "onRecognizeResult" +
                        "  stepDataMap:" + stepDataMap + "  text:" + text);

                if (!QiWuVoice.getInstance().getWakeupEngine().isWorking()) {
                    QiWuVoice.getInstance().getWakeupEngine().start();
                }

                BGMManager.getInstance().setAsrRun(false);

                HashMap<String, String> map = new HashMap<>();
                if (mChatKeyboardUI.getCurrentSessionModel()==SessionModel.ModelVoice){
                    map.put("mode","点击模式");
                }else {
                    map.put("mode","长按模式");
                }
                UpdateManager.updateAction("Voice_input_mode", map);



                UpdateManager.updateAction("Conversation_Sent_Voice_Message");
                SoundPoolUtils.playOnce(R.raw.sound_asr_end);
                getChatAdapter().completeIDialogue(text);
                mChatContentUI.setUserSpeak(text, mChatTitleUI.getChatModel());
                //识别结果
            }

            // Recognition error: the end sound plays, BGMManager is told recognition ended, the
            // error message is shown, the partial row is dropped and the bar goes idle.
            // Interception below does the same without the message and without the BGMManager
            // call.
            @Override
            public void onRecognizeError(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, ErrorInfo error) {
                LogUtils.d(TAG, "onRecognizeError:" + stepDataMap + "  error:" + error);
                LogUtils.d();
                BGMManager.getInstance().setAsrRun(false);
                SoundPoolUtils.playOnce(R.raw.sound_asr_end);
                ToastUtils.show(error.getInfo());
                getChatAdapter().removeINoCompleteDialogue();
                onIdle();
            }

            @Override
            public void onRecognizeIntercept(SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
                LogUtils.i(TAG, "onRecognizeIntercept:" + stepDataMap);
                LogUtils.d();
                SoundPoolUtils.playOnce(R.raw.sound_asr_end);
                getChatAdapter().removeINoCompleteDialogue();
                onIdle();
            }

            // When understanding starts, the partial line is cleared, the think state is shown,
            // and both targets are rebound to stop understanding and go idle.
            @Override
            public void onUnderstandBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
                mVoiceUI.setUserPartialSpeak("");

                LogUtils.i(TAG, "onUnderstandBegin:" + stepDataMap);
                LogUtils.d();
                mVoiceUI.setVoiceState(VoiceState.StateThink, mChatKeyboardUI.getCurrentSessionModel());
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QiWuVoice.getInstance().getQiWuNLUEngine().stop();
                        onIdle();
                    }


                });
                mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QiWuVoice.getInstance().getQiWuNLUEngine().stop();
                        onIdle();
                    }
                });
                //正在理解用户的话，
            }

            // Understanding result. With the fate feature on, the sent-turn count is increased and
            // the title counter refreshed. Media is prepared the same way as in onManualNLU, and
            // the reply sets the teleprompter hint. Stamina is charged separately, in
            // mSessionListener.
            @Override
            public void onUnderstandResult(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, final ChatMessage chatMessage) {

                LogUtils.i(TAG, "onUnderstandResult:" + stepDataMap);
                if (FateSettingManager.getInstance().isOpen) {

                    FateSettingManager.getInstance().addSendChatNum(new FateSettingManager.FataChatNumListener() {
                        @Override
                        public void chatNumExp(UnLockScore score, int SendChatNum) {
                            LogUtils.d("对话轮数" + SendChatNum + "/" + score);
                            mChatTitleUI.setExp_icon_value(SendChatNum, score.getScore());
                        }
                    });

                }
                if (!chatMessage.getIntentData().contains("☛背景图：")) {
                    try {
                        String plotImgUrl = JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/plotImgUrl");
                        LogUtils.d("plotImg Url", plotImgUrl);
                        updatePlotImage(plotImgUrl);
                        Log.i("chen","onManualNLUTT: 300");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    chatMessageImageUrl.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/mediaList"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            chatMessageImageUrl.put(jsonObject.getString("id"), jsonObject.getString("url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mTelePrompterUI.setHintTextFormChatMessage(chatMessage);
            }

            @Override
            public void onUnderstandError(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, ErrorInfo error) {
                LogUtils.i(TAG, "onUnderstandError:" + stepDataMap);
                LogUtils.d();
                ToastUtils.show(error.getInfo());
                onIdle();
            }

            @Override
            public void onUnderstandIntercept(SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
                LogUtils.i(TAG, "onUnderstandIntercept:" + stepDataMap);
                LogUtils.d();
            }

            // Queue start stores the dialogue list for showUnPlayDialog and stops any recognition
            // still running, dropping its partial row. Both targets are rebound so a tap skips to
            // the next queued line and reports the skip.
            @Override
            public void onQueueDialoguePlayBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList) {

                LogUtils.i(TAG, "onQueueDialoguePlayBegin:" + stepDataMap);
                LogUtils.d();

                currentDialogueListReference.set(dialogueList);
                if (QiWuVoice.getInstance().getASREngine().isWorking()) {
                    QiWuVoice.getInstance().getASREngine().stop();
                    getChatAdapter().removeINoCompleteDialogue();
                }
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QiWuVoice.getInstance().getQueueTTSPlayEngine().next();
                        UpdateManager.updateAction("Click_Skip_Voice");
                        UpdateManager.updateAction("click_chat_page_interact", "type", "跳过对话");
                    }
                });
                mChatContentUI.setSpeakTemporaryContentClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        QiWuVoice.getInstance().getQueueTTSPlayEngine().next();
                        UpdateManager.updateAction("Click_Skip_Voice");
                        UpdateManager.updateAction("click_chat_page_interact", "type", "跳过对话");
                    }
                });
                //队列播报开始
            }

            // An incomplete queue moves the lines it had not reached into the chat list.
            @Override
            public void onQueueDialoguePlayIncomplete(int index) {
                LogUtils.i(TAG, "onQueueDialoguePlayIncomplete:" + index);
                LogUtils.d();
                showUnPlayDialog();
                //队列播报未完成
            }

            // Queue completion clears the stored list, then reads data.pageStatus from the
            // playback entrance message; any value other than 3 finishes the screen. A missing
            // status, missing data or parse error is caught, and the flow goes on: tap-to-talk
            // reopens recognition with isTouch false, and other modes go idle.
            @Override
            public void onQueueDialoguePlayComplete(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList) {
                LogUtils.i(TAG, "onQueueDialoguePlayComplete:" + stepDataMap);
                LogUtils.d();
                currentDialogueListReference.set(null);


                try {
                    ChatMessage chatMessage = (ChatMessage) stepDataMap.get(SessionManager.STEP.TTS_PLAY).get(SessionManager.ACCESS.ENTRANCE);
                    JSONObject jsonObject = new JSONObject(chatMessage.getIntentData());
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data.has("pageStatus")) {
                        int pageStatus = data.optInt("pageStatus");
                        if (pageStatus != 3) {
                            finish();
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



                if (isOnVoiceMode()) {

                    tryStartASRBusiness(aBoolean -> {
                        if (!aBoolean) {
                            onIdle();
                        }
                    }, false);
                } else {
                    onIdle();
                }
                //队列播报完成
            }

            @Override
            public void onQueueDialoguePlayIntercept(SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
                LogUtils.i(TAG, "onQueueDialoguePlayIntercept:" + stepDataMap);
                LogUtils.d();
                currentDialogueListReference.set(null);
                if (mChatKeyboardUI.getCurrentSessionModel() != SessionModel.ModelText) {
                    onIdle();
                }
                //队列播报拦截
            }

            // Per-line playback. Text lines are added to the chat list and the content view, with
            // the speaker name run through DictionaryManager, or the default name when speakerInfo
            // is null. The last line (say index 4 of 5) switches the voice bar to its last-item
            // state and shows the teleprompter when tips are enabled both for the story and
            // overall. Earlier lines show the speak state. Non-text lines carry ☛ commands,
            // handled below.
            @Override
            public void onIndexDialoguePlayBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList, int index) {
                LogUtils.i(TAG, "onIndexDialoguePlayBegin:" + stepDataMap);
                LogUtils.d();
                final Dialogue dialogue = dialogueList.get(index);
                if (Dialogue.TEXT.equals(dialogue.getType())) {
                    if (index == dialogueList.size() - 1) {
                        mVoiceUI.setLastItemSpeak(mChatKeyboardUI.getCurrentSessionModel());
                        if (TipsSwitchSettingManager.getInstance().getEnabledByStoryName(curStoryName)
                                && TipsSwitchSettingManager.getInstance().getEnabledSwitchIsOpen()) {
                            mTelePrompterUI.showTelePrompter();
                            mTelePrompterUI.getTelePrompterView().post(() -> getChatAdapter().scrollToLast());
                        }
                    } else {
                        mVoiceUI.setVoiceState(VoiceState.StateSpeak, mChatKeyboardUI.getCurrentSessionModel());
                    }
                    if (dialogue.getSpeakerInfo() == null) {
                        tvNpc.setText(ResourceUtils.getString(R.string.qiwu_xiao_wu) + ": ");
                    } else {
                        DictionaryManager.getInstance().translate("%s: ", new String[]{dialogue.getSpeakerInfo()}, tvNpc);
                    }

                    getChatAdapter().addHeDialogue(dialogue);
                    mChatContentUI.setNPCSpeak(dialogue, mChatTitleUI.getChatModel());
                } else {
                    // A ☛背景图： line names a media id, which is looked up in chatMessageImageUrl
                    // after the marker and ☚ are stripped. A url containing .mp3 becomes the
                    // story's background music through WorkBgmManager and BGMManager.preLoad; any
                    // other url becomes the background image. Ids absent from the map are ignored.
                    if (dialogue.getText().contains("☛背景图：")) {

                        ChatMessage chatMessage = (ChatMessage) stepDataMap.get(SessionManager.STEP.TTS_PLAY).get(SessionManager.ACCESS.ENTRANCE);
                        String s = dialogue.getText().replaceAll("☛背景图：", "").replaceAll("☚", "");
                        if (chatMessageImageUrl.containsKey(s)) {
                            if(!chatMessageImageUrl.get(s).contains(".mp3")) {
                                LogUtils.d("获取图片信息");
                                updatePlotImage(chatMessageImageUrl.get(s));
                                Log.i("chen","onManualNLUTT: 400");
                            } else {
                                WorkBackGroundAudioDaoEntity workBackGroundAudioDaoEntity = WorkBgmManager.getInstance().updateWorkBgm(ChatActivity.this.curStoryName,s, chatMessageImageUrl.get(s));
                                if (workBackGroundAudioDaoEntity != null) {
                                    BGMManager.getInstance().preLoad(workBackGroundAudioDaoEntity,true,new Consumer<Boolean>(){
                                        @Override
                                        public void accept(Boolean aBoolean) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Other commands: ☛关闭背景音乐 stops the story's music, ☛背景特效： passes its text to
                    // the title bar's background animator, and ☛角色解锁： passes its text to
                    // RoleCardManager. One line can carry several of these.
                    if (dialogue.getText().contains("☛关闭背景音乐")) {
                        BGMManager.getInstance().stop(curStoryName);
                    }
                    if (dialogue.getText().contains("☛背景特效：")) {
                        final String s = dialogue.getText().replaceAll("☛背景特效：", "").replaceAll("☚", "");
                        mChatTitleUI.setChatBackgroundAnimator(s);
                    }
                    if (dialogue.getText().contains("☛角色解锁：")) {
                        final String text = dialogue.getText().replaceAll("☛角色解锁：", "").replaceAll("☚", "");
                        RoleCardManager.getInstance().updateRoleCardStatus(text);
                    }

                }
                //获取对话对象
            }

            @Override
            public void onVolumeChanged(int volume) {

            }
        };
    }

    /**
     * Map from media id to url for the current reply. It is rebuilt from data/mediaList whenever a
     * reply's intent data holds a ☛背景图： marker, and read when such markers are played or flushed.
     */
    private Map<String, String> chatMessageImageUrl = new Hashtable<>();

    /**
     * 在屏幕顶部显示提示
     */
    private void showTopToast(String msg) {
        ToastUtils.make()
                .setGravity(Gravity.TOP, 0, 0)
                .customShow(msg);
    }

    /**
     * Flushes the lines that queued playback had not reached. getAndSet(null) takes the stored
     * list and clears it in one step, so a second call before the next queue start does nothing.
     * Every unplayed line goes to the content view; text lines are also added to the list, and
     * command lines run as during playback but without the speak-state changes.
     */
    private void showUnPlayDialog() {
        LogUtils.d("输出所有为播放的对象");
        if (currentDialogueListReference.get() != null) {

            LogUtils.d("输出所有为播放的对象1");
            try {
                // The split point is the playback engine's current index. An index past the list
                // end makes subList throw; the exception is caught and the flush is skipped.
                androidx.core.util.Pair<List<Dialogue>, List<Dialogue>> playAndUnPlayList = countPlayAndUnPlayList(currentDialogueListReference.getAndSet(null), QiWuVoice.getInstance().getQueueTTSPlayEngine().getPlayIndex());
                List<Dialogue> unPlayList = playAndUnPlayList.second;
                for (Dialogue dialogue : unPlayList) {
                    LogUtils.d("输出所有为播放的对象2", dialogue.getText());
                    if (Dialogue.TEXT.equals(dialogue.getType())) {

                        getChatAdapter().addHeDialogue(dialogue);
                    } else {
                        if (dialogue.getText().contains("☛角色解锁：")) {
                            final String text = dialogue.getText().replaceAll("☛角色解锁：", "").replaceAll("☚", "");
                            RoleCardManager.getInstance().updateRoleCardStatus(text);
                        }
                        if (dialogue.getText().contains("☛背景图：")) {

                            String s = dialogue.getText().replaceAll("☛背景图：", "").replaceAll("☚", "");
                            if (chatMessageImageUrl.containsKey(s)) {
                                if (!TextUtils.isEmpty(chatMessageImageUrl.get(s))) {
                                    if (!chatMessageImageUrl.get(s).contains(".mp3")) {
                                        LogUtils.d("获取图片信息");
                                        updatePlotImage(chatMessageImageUrl.get(s));
                                        Log.i("chen","onManualNLUTT: 500");
                                    } else {
                                        WorkBackGroundAudioDaoEntity workBackGroundAudioDaoEntity = WorkBgmManager.getInstance().updateWorkBgm(ChatActivity.this.curStoryName, s, chatMessageImageUrl.get(s));

                                        if (workBackGroundAudioDaoEntity != null) {
                                            BGMManager.getInstance().preLoad(workBackGroundAudioDaoEntity, true, new Consumer<Boolean>() {
                                                @Override
                                                public void accept(Boolean aBoolean) {

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        if (dialogue.getText().contains("☛关闭背景音乐")) {
                            BGMManager.getInstance().stop(curStoryName);
                        }
                        if (dialogue.getText().contains("☛背景特效：")) {

                            String s = dialogue.getText().replaceAll("☛背景特效：", "").replaceAll("☚", "");
                            LogUtils.d("获取背景特效", s);
                            mChatTitleUI.setChatBackgroundAnimator(s);

                        }
                    }

                    mChatContentUI.setNPCSpeak(dialogue, mChatTitleUI.getChatModel());

                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();

            }
        }
    }


    /**
     * Splits the list at index: positions 0 to index are played, the rest unplayed. For five lines
     * and index 2, the played list holds 3 and the unplayed list 2. Index 4 leaves nothing
     * unplayed, and index −1 leaves everything unplayed. An index below −1, or at or above the
     * list size, throws IndexOutOfBoundsException.
     */
    private androidx.core.util.Pair<List<Dialogue>, List<Dialogue>> countPlayAndUnPlayList(List<Dialogue> dialogueList, int index) {
        List<Dialogue> playList = new ArrayList<>();
        List<Dialogue> unPlayList = new ArrayList<>();
        playList.addAll(dialogueList.subList(0, index + 1));
        unPlayList.addAll(dialogueList.subList(index + 1, dialogueList.size()));
        return new androidx.core.util.Pair<>(playList, unPlayList);
    }


    /**
     * Holds the dialogue list of the queue being played. It is set at queue start and cleared on
     * completion, interception or flush.
     */
    private final AtomicReference<List<Dialogue>> currentDialogueListReference = new AtomicReference<>();

    protected void updatePlotImage(String url) {
        LogUtils.i(TAG, "updatePlotImage:" + url);
        mChatTitleUI.setChatBackground(curStoryName, url);
    }


    /**
     * The adapter set in onSupportCreate, fetched back by a cast. Before that point, getAdapter
     * returns null.
     */
    protected ChatAdapter getChatAdapter() {
        return (ChatAdapter) chatRecyclerView.getAdapter();
    }

    /**
     * Caller-side listener passed into every session start; only the understanding result does
     * work. When the stamina feature is on for a non-VIP, it reads stamina from the data/data
     * object of the intent data, subtracts it and refreshes the title bar. A missing field or bad
     * JSON is logged and nothing is charged.
     */
    private final SessionManager.SimpleSessionListener mSessionListener = new SessionManager.SimpleSessionListener() {

        @Override
        public void onRecognizeBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
            LogUtils.i(TAG, "onRecognizeBegin: beginAsr");
        }

        @Override
        public void onRecognizePartial(String text) {
            super.onRecognizePartial(text);
        }

        @Override
        public void onRecognizeResult(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, String text) {
            LogUtils.i(TAG, "onRecognizeResult: " + text);
        }

        @Override
        public void onRecognizeError(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, ErrorInfo error) {
            LogUtils.i(TAG, "onRecognizeError: " + error);
        }

        @Override
        public void onRecognizeIntercept(SessionManager.ACCESS intercept, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
            LogUtils.i(TAG, "onRecognizeIntercept: beginIdle");
        }

        @Override
        public void onUnderstandBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap) {
            LogUtils.i(TAG, "onUnderstandBegin: beginThink");
        }

        @Override
        public void onUnderstandResult(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepDataMap, final ChatMessage chatMessage) {
            LogUtils.i(TAG, "onUnderstandResult: beginIdle");
            if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {
                try {
                    JSONObject jsonObject = new JSONObject(JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/data"));

                    int stamina = jsonObject.getInt("stamina");
                    PhysicalPowerManager.getInstance().subtractPhysicalPower(stamina);
                    mChatTitleUI.setPhysicalPower(PhysicalPowerManager.getInstance().getPhysicalPower());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    };

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_chat;
    }

    /**
     * Rows are Wrapper3 triples, and each row added here fills one slot: a StoryInfo for a brief
     * row, a String for a user row, a Dialogue for an NPC row. The view type comes from the first
     * non-null slot in that order, and subclasses supply the layout for each type.
     */
    private abstract class AbstractChatAdapter extends CommonAdapter<Wrapper3<StoryInfo, String, Dialogue>> {
        protected int TYPE_BRIEF = 3;
        protected int TYPE_I = 1;
        protected int TYPE_HE = 2;

        @Override
        public int getItemViewType(int position) {
            int viewType = super.getItemViewType(position);
            List<Wrapper3<StoryInfo, String, Dialogue>> itemList = getItemList();
            if (itemList.isEmpty()) return viewType;
            Wrapper3<StoryInfo, String, Dialogue> wrapper3 = itemList.get(position);
            if (wrapper3.getT1() != null) {
                viewType = TYPE_BRIEF;
            } else if (wrapper3.getT2() != null) {
                viewType = TYPE_I;
            } else {
                viewType = TYPE_HE;
            }
            return viewType;
        }

        @Override
        protected Object getItemView(int viewType) {
            return viewType == TYPE_BRIEF ? getBriefItemView() : (viewType == TYPE_I ? getIItemView() : getHeItemView());
        }

        protected abstract Object getIItemView();

        protected abstract Object getHeItemView();

        protected abstract Object getBriefItemView();

        public void addBrief(StoryInfo storyInfo) {
            if (AppConfigManager.getInstance().isOpenWorksBrief()) {
                addItem(new Wrapper3<>(storyInfo, null, null));
            }
        }

        /**
         * Position of the user row still being recognized, or −1 when there is none. It is a plain
         * position, so it points at that row only as long as no row before it is removed.
         */
        private int noCompleteItemIndex = -1;

        /**
         * Example: with 4 rows, the first partial adds row 4 and stores 4; later partials replace
         * row 4 in place.
         */
        public void updateIDialogue(String text) {
            Wrapper3<StoryInfo, String, Dialogue> wrapper3 = new Wrapper3<>(null, text, null);
            if (noCompleteItemIndex < 0) {
                addItem(wrapper3);
                scrollToLast();
                noCompleteItemIndex = getItemCount() - 1;
            } else {
                updateItem(noCompleteItemIndex, wrapper3);
            }
        }

        /**
         * Completing replaces the partial row if there is one, otherwise adds a row and scrolls;
         * then the index is cleared. Typed text and final recognition both complete rows through
         * this path.
         */
        public void completeIDialogue(String text) {
            Wrapper3<StoryInfo, String, Dialogue> wrapper3 = new Wrapper3<>(null, text, null);
            if (noCompleteItemIndex >= 0) {
                updateItem(noCompleteItemIndex, wrapper3);
            } else {
                addItem(wrapper3);
                scrollToLast();
            }
            noCompleteItemIndex = -1;
        }

        /**
         * Removes the partial row if there is one. A repeated call does nothing, because the index
         * is reset to −1.
         */
        public void removeINoCompleteDialogue() {
            if (noCompleteItemIndex >= 0) {
                removeItem(noCompleteItemIndex);
            }
            noCompleteItemIndex = -1;
        }

        public void addHeDialogue(Dialogue dialogue) {
            addItem(new Wrapper3<>(null, null, dialogue));
            scrollToLast();
        }

        /**
         * Scrolls smoothly so the last row's bottom edge meets the list's bottom, using
         * SNAP_TO_END; an empty list targets position 0. Nothing happens until the adapter has a
         * parent RecyclerView.
         */
        protected void scrollToLast() {
            if (null != getParent()) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(getContext()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_END;

                            }
                        };
                if (getItemCount() == 0) {
                    linearSmoothScroller.setTargetPosition(0);
                } else {
                    linearSmoothScroller.setTargetPosition(getItemCount() - 1);
                }
                getParent().getLayoutManager().startSmoothScroll(linearSmoothScroller);
            }
        }
    }

    /**
     * Concrete adapter that maps the user, NPC and brief row types to item_chat_i, item_chat_he
     * and item_chat_brief.
     */
    private class ChatAdapter extends AbstractChatAdapter {

        @Override
        protected Object getIItemView() {
            return R.layout.item_chat_i;
        }

        @Override
        protected Object getHeItemView() {
            return R.layout.item_chat_he;
        }

        @Override
        protected Object getBriefItemView() {
            return R.layout.item_chat_brief;
        }

        /**
         * When a brief row's holder is created, it gets a horizontal label list with its own
         * string adapter. onItemViewConvert then only swaps in the story's labels.
         */
        @Override
        protected void onItemViewCreated(CommonViewHolder holder) {
            super.onItemViewCreated(holder);
            if (holder.getViewType() == TYPE_BRIEF) {
                RecyclerView recyclerView = holder.getRecyclerView(R.id.tagRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                recyclerView.setAdapter(new CommonAdapter<String>() {
                    @Override
                    protected Object getItemView(int viewType) {
                        return R.layout.item_story_label;
                    }

                    @Override
                    protected void onItemViewConvert(CommonViewHolder holder, String data, int position) {
                        TextView titleView = holder.getTextView(R.id.titleView);
                        titleView.setText(data);
                    }
                });
            }
        }

        /**
         * Binding reads the title bar's current mode, so rows bound after a mode change use the
         * new transparency. User rows show the logged-in user's avatar and nickname; NPC rows use
         * the default avatar and a translated speaker name.
         */
        @Override
        protected void onItemViewConvert(CommonViewHolder holder, Wrapper3<StoryInfo, String, Dialogue> data, int position) {
            if (holder.getViewType() == TYPE_BRIEF) {
                StoryInfo storyInfo = data.getT1();

                RatioImageView ivInfoPrice = (RatioImageView) holder.getView(R.id.ivInfoPrice);
                ImageLoader.loadImage(getContext(), storyInfo.getImage(),
                        R.mipmap.ic_default_npc, ivInfoPrice);
                holder.getTextView(R.id.tvTitle).setText(storyInfo.getWorkName());
                holder.getTextView(R.id.tvAuthor).setText("作者：" + storyInfo.getAuthorName());

                CommonAdapter<String> adapter = (CommonAdapter<String>) holder.getRecyclerView(R.id.tagRecyclerView).getAdapter();
                adapter.setItemList(storyInfo.getLabels());
                holder.getTextView(R.id.tvChatBrief).setText("\t\t" + storyInfo.getIntro());
            } else if (holder.getViewType() == TYPE_I) {
                String iDialogue = data.getT2();
                UserInfo userInfo = QiWuService.getInstance().getUserInfo();

                ImageLoader.loadImage(getContext(), userInfo.getPhotoName(),
                        R.mipmap.ic_default_npc, holder.getImageView(R.id.avatarView));
                holder.getTextView(R.id.nameView).setText(userInfo.getNickName());
                TextView contentView = holder.getTextView(R.id.contentView);
                // User text alpha is set only for ModelDefault and ModelScene; in other modes the
                // view keeps its current alpha.
                if (mChatTitleUI.getChatModel() == ChatModel.ModelDefault) {
                    contentView.setAlpha(AppConfigManager.getInstance().getUserTextTransparencyDefault());
                } else if (mChatTitleUI.getChatModel() == ChatModel.ModelScene) {
                    contentView.setAlpha(AppConfigManager.getInstance().getUserTextTransparencyBackgroundImg());
                }
                contentView.setText(iDialogue);
            } else if (holder.getViewType() == TYPE_HE) {
                final Dialogue dialogue = data.getT3();
                holder.getImageView(R.id.avatarView).setImageResource(R.mipmap.ic_default_npc);
                TextView nameView = holder.getTextView(R.id.nameView);
                TextView contentView = holder.getTextView(R.id.contentView);
                // NPC name and text share one alpha. ModelDefault uses the default-mode value;
                // every other mode, including a null mode, uses the background-image value.
                if (mChatTitleUI.getChatModel() == ChatModel.ModelDefault) {
                    nameView.setAlpha(AppConfigManager.getInstance().getNpcTextTransparencyDefault());
                    contentView.setAlpha(AppConfigManager.getInstance().getNpcTextTransparencyDefault());
                } else if (mChatTitleUI.getChatModel() == ChatModel.ModelScene) {
                    nameView.setAlpha(AppConfigManager.getInstance().getNpcTextTransparencyBackgroundImg());
                    contentView.setAlpha(AppConfigManager.getInstance().getNpcTextTransparencyBackgroundImg());
                } else {
                    nameView.setAlpha(AppConfigManager.getInstance().getNpcTextTransparencyBackgroundImg());
                    contentView.setAlpha(AppConfigManager.getInstance().getNpcTextTransparencyBackgroundImg());
                }
                DictionaryManager.getInstance().translate(dialogue.getSpeakerInfo(), nameView); // 角色名翻译
                contentView.setText(dialogue.getText());

            }
        }
    }
}
