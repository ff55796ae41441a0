/*
 * Runs a story's loading phase. setTaskInfo opens an NLU session for the work and starts remote
 * config queries; each marks its own taskMap entry true on success or sets isError on failure. The
 * NLU-exit interceptor parses the chat message to choose a background image and BGM, queues images
 * in cacheImage and starts BGM preloading. A thread started by update polls every 100 ms and
 * preloads queued images with Glide. It finishes with taskEnd once all tasks and images are done,
 * or with onError once isError is set. loadGeneration lets a newer setTaskInfo retire older
 * polling threads.
 */
package com.renberia.app.module.story.load;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.chatapi.Dialogue;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwusession.SessionManager;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.dao.action.WorkBGMDaoAction;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.manager.WorkBgmManager;
import com.renberia.app.utils.JsonPathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadChatManager {

    private static final LoadChatManager instance = new LoadChatManager();

    /**
     * Parsed from the conversationDisplayLimit config string; keeps its last value if the query
     * returns empty.
     */
    public float chatContentPaddingPercent = 0.0f;
    /**
     * Time of the latest NLU exit, in epoch milliseconds.
     */
    public long send_chat_time = 0;
    public int feedsAdLayout = 0;
    public Boolean isDestroy = false;
    public boolean isVip = false;
    /**
     * The default background. It is replaced by a plot image, a background named in the dialogue,
     * or the work's stored image, and every setTaskInfo resets it to the default.
     */
    public String normalBackGround = "http://image.app.example/media/mp-asst/dialog_default_background.jpg";
    /**
     * Reset to zero on each setTaskInfo; nothing in this class increments it.
     */
    public int storyReConnectIndex = 0;

    /**
     * Progress reported to the listener. The NLU exit adds 50, and a successful finish reports 100
     * directly rather than adding to this value.
     */
    private int progressNum = 0;

    public String chatBackgroundStr = "";
    /**
     * Keyed by work name. Each load adds an entry and nothing here removes one, so getBookInfo
     * still answers for earlier works.
     */
    Map<String, BookInfoModel> storyMap = new Hashtable<>();
    /**
     * Maps an image URL to a done flag: false means queued or in flight, true means Glide
     * finished, whether the image loaded or failed.
     */
    Map<String, Boolean> cacheImage = new Hashtable<>();
    Map<String, Boolean> cacheBgm = new Hashtable<>();


    /**
     * Maps a task name to a done flag; the load can finish only when every entry put by
     * setTaskInfo is true.
     */
    Map<String, Boolean> taskMap = new Hashtable<>();

    /**
     * Cleared to end the polling loop: on success, on error, or by onDestroy.
     */
    boolean isRun = true;

    /**
     * Incremented on each setTaskInfo. Each polling thread captures the value it started under and
     * quits once the value changes; volatile makes the caller's increment visible to that thread.
     */
    private volatile int loadGeneration = 0;

    /**
     * Set by any failed step. The polling thread turns it into onError and stops; setTaskInfo
     * resets it.
     */
    boolean isError = false;

    public static LoadChatManager getInstance() {
        return instance;
    }


    /**
     * Starts a new load for workName, discarding the previous load's task flags and image list.
     * All six task names are registered before any query runs, because isPredecessorTask only
     * checks entries that exist; without a key, that task would not be waited for. The session
     * request, config queries and polling thread all report back asynchronously.
     */
    public void setTaskInfo(String workName, LoadTaskListener listener) {
        // Bumping the generation first makes any polling thread from an earlier load exit at its
        // next check, instead of reporting on this one.
        loadGeneration++;
        taskMap.clear();
        isDestroy = false;
        isRun = true;
        normalBackGround = "http://image.app.example/media/mp-asst/dialog_default_background.jpg";
        isError = false;
        taskMap.put("chat", false);
        taskMap.put("chatBackgroundPos", false);
        taskMap.put("conversationDisplayLimit", false);
        taskMap.put("feedsAdLayout", false);
        taskMap.put("preLoadBgm", false);
        taskMap.put("queryVipState", false);

        listener.taskStart();
        storyReConnectIndex = 0;
        progressNum = 0;
        // Cleared before the session starts so images queued by a previous work cannot hold this
        // load open.
        cacheImage.clear();
        BookInfoModel bookInfoModel = new BookInfoModel(workName);
        storyMap.put(workName, bookInfoModel);
        String streamTxt = "";
        // A work name that contains the literal checked here is sent as that literal alone. Any
        // other name is sent with the prefix in front, so a work "X" sends the prefix followed by
        // "X".
        if (!workName.contains("重新开始")) {
            streamTxt = "打开" + workName;
        } else {
            streamTxt = "重新开始";
        }
        SessionManager.getInstance().beginSessionWithNLU(streamTxt, sessionListener, new SessionManager.OnInterceptListener() {
            @Override
            public SessionManager.InterceptReturn onIntercept(SessionManager.STEP step, SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map) {
                // Only the exit of the NLU step is handled here; every other step returns an
                // InterceptReturn of false.
                if (step == SessionManager.STEP.NLU && access == SessionManager.ACCESS.EXIT) {
                    send_chat_time = System.currentTimeMillis();
                    progressNum += 50;
                    listener.progress(progressNum);
                    // The map entry for this step and access holds the ChatMessage that the NLU
                    // step produced.
                    ChatMessage chatMessage = (ChatMessage) (map.get(step).get(access));
                    String plotImgUrl = "";
                    Map<String, String> mediaMap = new Hashtable<>();
                    // The plot image URL is read from data/plotImgUrl only when the intent data
                    // carries no inline background marker; a parse failure leaves it empty.
                    if (!chatMessage.getIntentData().contains("☛背景图：")) {
                        try {
                            plotImgUrl = JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/plotImgUrl");
                            LogUtils.d("plotImgUrl", plotImgUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtils.d(chatMessage.getIntentData());
                    // mediaList maps each media id to its URL, and dialogue markers below are
                    // resolved by id through this map. A parse error keeps whatever entries were
                    // added before it.
                    if (chatMessage.getIntentData().contains("mediaList")) {
                        LogUtils.d("包含 mediaList");
                        try {
                            JSONArray mediaList = new JSONArray(JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/mediaList"));
                            for (int i = 0; i < mediaList.length(); i++) {
                                JSONObject mediaObject = mediaList.getJSONObject(i);
                                mediaMap.put(mediaObject.getString("id"), mediaObject.getString("url"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //获取耗费的体力值
                    if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {
                        try {
                            JSONObject dataObj = new JSONObject(JsonPathUtils.getStringValue(chatMessage.getIntentData(), "data/data"));
                            int stamina = dataObj.getInt("stamina");
                            PhysicalPowerManager.getInstance().subtractPhysicalPower(stamina);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtils.d("plotImgUrl", plotImgUrl);
                    // The default image is always queued, so cacheImage is never empty after the
                    // NLU exit and isMapValue can become true.
                    cacheImage.put("http://image.app.example/media/mp-asst/dialog_default_background.jpg", false);
                    if (!TextUtils.isEmpty(plotImgUrl)) {
                        cacheImage.put(plotImgUrl, false);
                        normalBackGround = plotImgUrl;
                    }
                    Iterator<Dialogue> iterator = chatMessage.getMessages().iterator();
                    while (iterator.hasNext()) {
                        Dialogue dialogue = iterator.next();
                        // This first pass runs only when no plot image was found. The first OTHER
                        // dialogue whose marker names a media entry without ".mp3" becomes the
                        // background: text holding the marker, "bg1" and the closing sign, with
                        // bg1 mapped to a .jpg URL, selects that URL.
                        if (Dialogue.OTHER.equals(dialogue.getType()) && dialogue.getText().contains("☛背景图：")) {
                            if (TextUtils.isEmpty(plotImgUrl)) {
                                String picName = dialogue.getText().replaceAll("☛背景图：", "").replaceAll("☚", "");
                                LogUtils.d("背景图", picName);
                                if (mediaMap.containsKey(picName) && !TextUtils.isEmpty(mediaMap.get(picName))) {
                                    if (!mediaMap.get(picName).contains(".mp3")) {
                                        cacheImage.put(mediaMap.get(picName), false);
                                        normalBackGround = mediaMap.get(picName);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    WorkBackGroundAudioDaoEntity workBackGroundAudioDaoEntity = null;
                    iterator = chatMessage.getMessages().iterator();
                    while (iterator.hasNext()) {
                        Dialogue dialogue = iterator.next();
                        // This second pass covers dialogues of any type. The first marker whose
                        // URL contains ".mp3" is saved as the work's BGM, and the loop stops
                        // there.
                        if (dialogue.getText().contains("☛背景图：")) {
                            String picName = dialogue.getText().replaceAll("☛背景图：", "").replaceAll("☚", "");
                            if (mediaMap.containsKey(picName) && !TextUtils.isEmpty(mediaMap.get(picName))) {
                                if (mediaMap.get(picName).contains(".mp3")) {
                                    LogUtils.d("获取bgm信息", mediaMap.get(picName));
                                    cacheBgm.put(mediaMap.get(picName), false);
                                    workBackGroundAudioDaoEntity = WorkBgmManager.getInstance().updateWorkBgm(workName, picName, mediaMap.get(picName));
                                    break;
                                }
                            }
                        }
                    }

                    // When this message names no BGM, the work's stored BGM is preloaded instead;
                    // if none is stored, the task is marked done at once. The preLoadBgm flag
                    // becomes true whether preloading succeeds or fails.
                    if (workBackGroundAudioDaoEntity == null) {
                        WorkBackGroundAudioDaoEntity workBackGroundAudioDaoEntity1 = WorkBgmManager.getInstance().queryWorkBgm(workName);
                        if (workBackGroundAudioDaoEntity1 == null) {
                            taskMap.put("preLoadBgm", true);
                        } else {
                            BGMManager.getInstance().preLoad(workBackGroundAudioDaoEntity1, false, new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    taskMap.put("preLoadBgm", true);
                                }
                            });
                        }
                    } else {
                        BGMManager.getInstance().preLoad(workBackGroundAudioDaoEntity, false, new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                taskMap.put("preLoadBgm", true);
                            }
                        });
                    }
                    LogUtils.d("需要缓存背景图个数", cacheImage.size(), JsonConverter.toJson(cacheImage));
                    // A background found in this message is saved for the work. Otherwise the
                    // work's saved image, if there is one, replaces the default; an image restored
                    // this way is not queued in cacheImage.
                    if (!normalBackGround.equals("http://image.app.example/media/mp-asst/dialog_default_background.jpg")) {
                        WorkBGMDaoAction.getInstance().updateImage(workName, normalBackGround);
                    } else {
                        String image = WorkBGMDaoAction.getInstance().queryWorkImage(workName);
                        if (!TextUtils.isEmpty(image)) {
                            normalBackGround = image;
                        }
                    }
                    taskMap.put("chat", true);
                    // Writes normalBackGround again, so after either branch above the stored image
                    // matches the final choice.
                    WorkBGMDaoAction.getInstance().updateImage(workName, normalBackGround);
                    // The message is kept on this work's BookInfoModel, which getBookInfo returns
                    // to callers.
                    storyMap.get(workName).setChatMessage(chatMessage);
                    return new SessionManager.InterceptReturn(true);
                }
                return new SessionManager.InterceptReturn(false);
            }
        });
        // These run after the session request is issued. Each answers on its own callback, in no
        // fixed order.
        queryConversationDisplayLimit(listener);
        queryChatBackgroundPos(listener);
        queryFeedsAdLayout(listener);
        queryVipStatus();
        update(listener);
    }

    /**
     * Of all these callbacks only the understand error affects loading: it sets isError, which the
     * polling thread turns into onError.
     */
    private SessionManager.OnSessionListener sessionListener = new SessionManager.OnSessionListener() {
        @Override
        public void onSpeechBegin() {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onSpeechEnd() {

        }

        @Override
        public void onRecognizeBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map) {

        }

        @Override
        public void onRecognizePartial(String partial) {

        }

        @Override
        public void onRecognizeResult(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map, String result) {

        }

        @Override
        public void onRecognizeIntercept(SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map) {

        }

        @Override
        public void onRecognizeError(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map, ErrorInfo errorInfo) {

        }

        @Override
        public void onUnderstandBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map) {

        }

        @Override
        public void onUnderstandResult(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map, ChatMessage chatMessage) {

        }

        @Override
        public void onUnderstandIntercept(SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map) {

        }

        @Override
        public void onUnderstandError(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> map, ErrorInfo errorInfo) {
            isError = true;
        }

        @Override
        public void onIndexDialoguePlayBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepMapMap, List<Dialogue> dialogues, int i) {

        }

        @Override
        public void onQueueDialoguePlayBegin(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepMapMap, List<Dialogue> dialogues) {

        }

        @Override
        public void onQueueDialoguePlayComplete(Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepMapMap, List<Dialogue> dialogues) {

        }

        @Override
        public void onQueueDialoguePlayIncomplete(int i) {

        }

        @Override
        public void onQueueDialoguePlayIntercept(SessionManager.ACCESS access, Map<SessionManager.STEP, Map<SessionManager.ACCESS, Object>> stepMapMap) {

        }
    };

    /**
     * Stores the raw chatBackgroundPos string; an empty answer fails the whole load rather than
     * falling back.
     */
    public void queryChatBackgroundPos(LoadTaskListener loadTaskListener) {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeStringValue("chatBackgroundPos", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        LogUtils.d("加载获得的字符", s);
                        if (!TextUtils.isEmpty(s)) {
                            chatBackgroundStr = s;
                            taskMap.put("chatBackgroundPos", true);
                        } else {
                            isError = true;
                        }
                    }
                });
    }

    /**
     * Returns null for a work that was never passed to setTaskInfo.
     */
    public BookInfoModel getBookInfo(String workName) {
        if (storyMap.containsKey(workName)) {
            return storyMap.get(workName);
        }
        return null;
    }


    /**
     * The value goes through Float.parseFloat, so "0.2" becomes 0.2f. A non-numeric string throws
     * NumberFormatException inside the callback, and the flag stays false.
     */
    public void queryConversationDisplayLimit(LoadTaskListener loadTaskListener) {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeStringValue("onStart/conversationDisplaySetting/conversationDisplayLimit", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            chatContentPaddingPercent = Float.parseFloat(s);
                            taskMap.put("conversationDisplayLimit", true);
                        } else {
                            isError = true;
                        }
                    }
                });
    }

    public void queryFeedsAdLayout(LoadTaskListener listener) {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeIntValue("ADSetting/feedsAdLayout", new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        // A null value marks the task done but also sets isError, so the load
                        // still ends in onError; otherwise the integer is stored.
                        if (null == integer) {
                            taskMap.put("feedsAdLayout", true);
                            isError = true;
                        } else {
                            feedsAdLayout = integer;
                            taskMap.put("feedsAdLayout", true);
                        }
                    }
                });
    }

    /**
     * The VIP task is marked done at once, without a query; isVip is not changed here.
     */
    public void queryVipStatus() {
        taskMap.put("queryVipState", true);
    }

    private void queryStory(String workName, LoadTaskListener loadTaskListener) {

    }

    /**
     * Callbacks for one load. taskStart is called synchronously inside setTaskInfo, while taskEnd,
     * onError and the final progress of 100 come from the polling thread.
     */
    public interface LoadTaskListener {

        void taskStart();

        void taskEnd();

        void progress(int progress);

        void onError();
    }

    /**
     * Starts a background thread that runs the polling loop for the generation current at this
     * call.
     */
    private void update(LoadTaskListener listener) {
        final int generation = loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the URLs whose Glide request is in flight, so a URL still false in
                // cacheImage is not requested twice.
                List<String> loadTask = Collections.synchronizedList(new ArrayList<>());
                while (isRun && generation == loadGeneration) {
                    if (cacheImage.size() > 0) {
                        // Iterates over a copy of the keys, so the interceptor and the Glide
                        // callbacks can add or update entries in the meantime.
                        for (String url : new ArrayList<>(cacheImage.keySet())) {
                            if (Boolean.FALSE.equals(cacheImage.get(url))) {
                                if (!loadTask.contains(url)) {
                                    loadTask.add(url);
                                    // Each image is fetched at a 2048 by 2048 override size and
                                    // kept in the disk cache as a decoded resource. preload()
                                    // fetches it without a view target.
                                    Glide.with(ActivityUtils.getTopActivity())
                                            .load(url)
                                            .override(2048)
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .addListener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    LogUtils.d("加载失败", url);
                                                    loadTask.remove(url);
                                                    // A failed image is still marked true, so one bad
                                                    // URL does not stall the load.
                                                    cacheImage.put(url, true);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    LogUtils.d("加载成功", url);
                                                    loadTask.remove(url);
                                                    cacheImage.put(url, true);
                                                    return false;
                                                }
                                            })
                                            .preload();
                                }
                            }
                        }
                    }

                    LogUtils.d("加载成功", JsonConverter.toJson(taskMap));

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checking the generation again after sleeping stops an outdated thread before
                    // it can end the loop or report an error.
                    if (generation != loadGeneration) {
                        return;
                    }

                    // Success needs both conditions: every taskMap flag is true and every queued
                    // image is marked true. The loop then exits at its next condition check.
                    if (isPredecessorTask()) {
                        if (isMapValue(cacheImage)) {
                            LogUtils.d("全部加载完成");
                            isRun = false;
                        }
                    }

                    // An error takes precedence even in the same pass that has just completed
                    // everything.
                    if (isError) {
                        listener.onError();
                        isRun = false;
                        return;
                    }
                }
                // taskEnd is skipped if onDestroy ran, or a newer load started, while the loop was
                // finishing.
                if (!isError && !isDestroy && generation == loadGeneration) {
                    listener.progress(100);
                    listener.taskEnd();
                }
                LogUtils.d("图片加载完成");
            }
        }).start();
    }

    /**
     * Returns true only when the map is non-empty and every value is true. Five true flags with
     * preLoadBgm still false give false, and an empty map also gives false.
     */
    public Boolean isPredecessorTask() {
        Boolean isFinish = false;
        for (Boolean taskStatus : taskMap.values()) {
            if (!taskStatus.booleanValue()) {
                isFinish = false;
                break;
            } else {
                isFinish = true;
            }
        }
        return isFinish;
    }

    /**
     * Applies the same rule as isPredecessorTask to any map: true only if it is non-empty and all
     * its values are true.
     */
    public Boolean isMapValue(Map<String, Boolean> map) {
        Boolean isFinish = false;
        for (Boolean taskStatus : map.values()) {
            if (!taskStatus.booleanValue()) {
                isFinish = false;
                break;
            } else {
                isFinish = true;
            }
        }
        return isFinish;
    }

    /**
     * Ends the polling loop at its next check and suppresses taskEnd; callbacks still pending can
     * go on updating the maps.
     */
    public void onDestroy() {
        isRun = false;
        isDestroy = true;
    }

}
