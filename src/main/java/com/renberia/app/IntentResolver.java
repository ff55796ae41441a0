/*
 * Parses a server response JSON and calls back whichever of the given listeners implement the
 * interface matching each recognised event, then returns the set of listener interfaces that were
 * actually called. resolveIntentJSON reads the "data" object. An "asr" key produces an AsrConfig
 * through getAsrConfig. A pageStatus of 3 or 4 fires in-story callbacks. After that, responseType
 * picks pay or favourite events; otherwise the recursive getInstruction pair finds the first
 * string with a ☛ or ☚ marker, and keyword tests on it choose the event. All members are static
 * and keep no state; containAtOnce and containAll test the returned set.
 */
package com.renberia.app;

import androidx.core.util.Pair;

import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意图解析器
 */
public class IntentResolver {

    /**
     * ASR使用配置
     */
    public interface OnSwitchASRListener extends EventListener {
        void onSwitchASR(AsrConfig config);
    }

    /**
     * 剧情相关的
     */
    public interface OnInStoryListener extends EventListener {
        void onInStory(String storyName);
    }

    public interface OnSwitchStoryListener extends EventListener {
        void onSwitchStory(String preStoryName, String ask);
    }

    public interface OnShareStoryListener extends EventListener {
        void onShareStory(String command);
    }

    public interface OnRecommendStoryListener extends EventListener {
        void onRecommendStory(List<String> contentsIdList);
    }

    public interface OnStoryFavouriteChangedListener extends EventListener {
        void onStoryFavouriteChanged(String storyName, boolean isFav);
    }

    public interface OnSkillPayListener extends EventListener {
        void onSkillPay(String payData);
    }

    public interface OnChatPayListener extends EventListener {
        void onChatPay(String payData);
    }

    /**
     * 排行榜
     */
    public interface OnStartRankListener extends EventListener {
        void onStartRank();
    }

    /**
     * 收藏流
     */
    public interface OnStartFavouriteListener extends EventListener {
        void onStartFavourite();
    }

    /**
     * 存档流
     */
    public interface OnStartHistoryListener extends EventListener {
        void onStartHistory();
    }

    /**
     * 广告指令
     */
    public interface OnAdListener extends EventListener {
        void onAdCommand(Pair<String, String> commandData);
    }

    /**
     * 页面广告
     */
    public interface OnH5PageListener extends EventListener {
        void onH5Page(Pair<String, String> commandData);
    }

    /**
     * 小程序广告
     */
    public interface OnWeChatMiniProgramListener extends EventListener {
        void onWeChatMiniProgram(Pair<String, String> commandData);
    }

    /**
     * 启动分享
     */
    public interface OnShareAppListener extends EventListener {
        void onShareApp();
    }

    /**
     * Each event is offered to every listener in varargs order, so a listener implementing several
     * interfaces can get several callbacks from one call. A class enters the result only when some
     * listener implementing it was actually called.
     */
    public static Set<Class<? extends EventListener>> resolveIntentJSON(String json, EventListener... eventListeners) {
        // A set, so a class is recorded once even when several listeners of that type were called.
        Set<Class<? extends EventListener>> eventList = new HashSet<>();

        // If the input is not valid JSON, the constructor throws, the exception is printed, and an
        // empty set is returned. A failure later on returns whatever was collected up to that
        // point.
        try {
            JSONObject object = new JSONObject(json);
            JSONObject dataJSON = object.optJSONObject("data");
            // A missing "data" key, or a "data" value that is not an object, skips everything and
            // returns an empty set.
            if (dataJSON != null) {
                if (dataJSON.has("asr")) {
                    //获取asr使用配置
                    AsrConfig asrConfig = getAsrConfig(dataJSON);
                    LogUtils.dTag("asr", JsonConverter.toJson(asrConfig));
                    for (EventListener callback : eventListeners) {
                        if (callback instanceof OnSwitchASRListener) {
                            eventList.add(OnSwitchASRListener.class);
                            ((OnSwitchASRListener) callback).onSwitchASR(asrConfig);
                        }
                    }
                }
                // optInt yields 0 when the key is absent, which matches none of the codes below
                // and so falls through to the instruction search.
                int responseType = dataJSON.optInt("responseType");
                // optString yields "" when absent, so callbacks receive an empty name rather than
                // null.
                String showedWorkName = dataJSON.optString("showedWorkName");

                // This block is independent of the responseType chain below, so one response can
                // fire both in-story and pay, favourite or instruction events.
                if (dataJSON.has("pageStatus") && (dataJSON.optInt("pageStatus") == 3 || dataJSON.optInt("pageStatus") == 4)) {
                    for (EventListener callback : eventListeners) {
                        if (callback instanceof OnInStoryListener) {
                            eventList.add(OnInStoryListener.class);
                            ((OnInStoryListener) callback).onInStory(showedWorkName);
                        }
                    }

                    // Only checked inside the pageStatus 3 or 4 block; a "switch" botStatus on any
                    // other page status fires nothing.
                    if (dataJSON.optString("botStatus").equals("switch")) {
                        for (EventListener callback : eventListeners) {
                            if (callback instanceof OnSwitchStoryListener) {
                                eventList.add(OnSwitchStoryListener.class);
                                String preStoryName = "";
                                // "ask" is read from the top-level object, not from "data", and
                                // stays "" when absent. The callback receives showedWorkName first
                                // and this value second.
                                if (object.has("ask")) {
                                    preStoryName = object.optString("ask");
                                }
                                ((OnSwitchStoryListener) callback).onSwitchStory(showedWorkName, preStoryName);
                            }
                        }
                    }

                }

                // Exactly one branch of this chain runs. The instruction search happens only when
                // responseType is none of the four listed codes.
                if (responseType == 100091) {
                    for (EventListener callback : eventListeners) {
                        // The pay string is read from a second "data" object nested inside
                        // dataJSON, not from dataJSON itself; the chat-pay branch below does the
                        // same with "controlNodePay".
                        if (callback instanceof OnSkillPayListener) {
                            eventList.add(OnSkillPayListener.class);
                            ((OnSkillPayListener) callback).onSkillPay(dataJSON.optJSONObject("data").optString("skillPayData"));
                        }
                    }
                } else if (responseType == 10009) {
                    for (EventListener callback : eventListeners) {
                        if (callback instanceof OnChatPayListener) {
                            eventList.add(OnChatPayListener.class);
                            ((OnChatPayListener) callback).onChatPay(dataJSON.optJSONObject("data").optString("controlNodePay"));
                        }
                    }
                } else if (responseType == 10006) {
                    // 10006 reports the shown work as favourited (true), and 10012 below reports
                    // it as unfavourited (false).
                    for (EventListener callback : eventListeners) {
                        if (callback instanceof OnStoryFavouriteChangedListener) {
                            eventList.add(OnStoryFavouriteChangedListener.class);
                            ((OnStoryFavouriteChangedListener) callback).onStoryFavouriteChanged(showedWorkName, true);
                        }
                    }
                } else if (responseType == 10012) {
                    for (EventListener callback : eventListeners) {
                        if (callback instanceof OnStoryFavouriteChangedListener) {
                            eventList.add(OnStoryFavouriteChangedListener.class);
                            ((OnStoryFavouriteChangedListener) callback).onStoryFavouriteChanged(showedWorkName, false);
                        }
                    }
                } else {
                    //获取指令
                    String instruction = getInstruction(dataJSON);
                    // A null result means no marker string exists anywhere in dataJSON, and
                    // nothing further is dispatched.
                    if (instruction != null) {
                        //寻找推荐：☛推荐+3bot ☚
                        if (instruction.contains("推荐")) {
                            // The keyword tests run in this order and the first match wins. For
                            // example, an instruction containing both "推荐" and "排行榜" triggers only
                            // the recommend callback.
                            for (EventListener callback : eventListeners) {
                                if (callback instanceof OnRecommendStoryListener) {
                                    eventList.add(OnRecommendStoryListener.class);
                                    ((OnRecommendStoryListener) callback).onRecommendStory(getBotIdList(instruction));
                                }
                            }
                        } else if (instruction.contains("排行榜")) {
                            for (EventListener callback : eventListeners) {
                                if (callback instanceof OnStartRankListener) {
                                    eventList.add(OnStartRankListener.class);
                                    ((OnStartRankListener) callback).onStartRank();
                                }
                            }
                        } else if (instruction.contains("收藏")) {
                            for (EventListener callback : eventListeners) {
                                if (callback instanceof OnStartFavouriteListener) {
                                    eventList.add(OnStartFavouriteListener.class);
                                    ((OnStartFavouriteListener) callback).onStartFavourite();
                                }
                            }
                        } else if (instruction.contains("存档")) {
                            for (EventListener callback : eventListeners) {
                                if (callback instanceof OnStartHistoryListener) {
                                    eventList.add(OnStartHistoryListener.class);
                                    ((OnStartHistoryListener) callback).onStartHistory();
                                }
                            }
                        } else if (instruction.contains("adShowInfoStreamConfigId") || instruction.contains("adShowInterstitialConfigId") || instruction.contains("adShowBotTriggerConfigId")) {
                            // 广告指令在此不分发
                        } else if (instruction.contains("页面广告")) {
                            // The page-ad and mini-program-ad branches hand the whole instruction
                            // to StringUtil.extractCommandData and pass its Pair on unchanged.
                            for (EventListener callback : eventListeners) {
                                if (callback instanceof OnH5PageListener) {
                                    eventList.add(OnH5PageListener.class);
                                    ((OnH5PageListener) callback).onH5Page(StringUtil.extractCommandData(instruction));
                                }
                            }
                        }else if (instruction.contains("小程序广告")) {
                            for (EventListener callback : eventListeners) {
                                if (callback instanceof OnWeChatMiniProgramListener) {
                                    eventList.add(OnWeChatMiniProgramListener.class);
                                    ((OnWeChatMiniProgramListener) callback).onWeChatMiniProgram(StringUtil.extractCommandData(instruction));
                                }
                            }
                        } else if (instruction.contains("OpenSharePanel")) {
                            // Splits on the full-width colon "：". For example,
                            // "☛OpenSharePanel：abc☚" gives ["☛OpenSharePanel", "abc☚"], so the
                            // share command keeps the trailing marker.
                            String[] strSplits = instruction.split("：");
                            // With no full-width colon there is only one segment, and the
                            // app-share callback fires instead. Any segments after a second colon
                            // are dropped.
                            if (strSplits.length >= 2) {
                                for (EventListener callback : eventListeners) {
                                    if (callback instanceof OnShareStoryListener) {
                                        eventList.add(OnShareStoryListener.class);
                                        ((OnShareStoryListener) callback).onShareStory(strSplits[1]);
                                    }
                                }
                            } else {
                                for (EventListener callback : eventListeners) {
                                    if (callback instanceof OnShareAppListener) {
                                        eventList.add(OnShareAppListener.class);
                                        ((OnShareAppListener) callback).onShareApp();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventList;
    }


    //抽取asr配置
    public static AsrConfig getAsrConfig(JSONObject dataJSON) throws JSONException {
        // Called only after "asr" is known to exist. optString turns a non-string asr value into
        // its string form.
        AsrConfig asrConfig = new AsrConfig();
        asrConfig.setAsr(dataJSON.optString("asr"));
        // supplierDetail stays null on the config unless "supplierDetail" is a JSON object.
        // Missing url or model become "", and a missing waitTime becomes 0.
        JSONObject supplierDetailJson = dataJSON.optJSONObject("supplierDetail");
        if (supplierDetailJson != null) {
            AsrConfig.SupplierDetail supplierDetail = new AsrConfig.SupplierDetail();
            supplierDetail.setUrl(supplierDetailJson.optString("url"));
            supplierDetail.setModel(supplierDetailJson.optString("model"));
            supplierDetail.setWaitTime(supplierDetailJson.optInt("waitTime"));
            asrConfig.setSupplierDetail(supplierDetail);
        }
        return asrConfig;
    }

    /**
     * 从json中提取指令
     */
    private static String getInstruction(JSONObject obj) {
        // Depth-first search in the order obj.keys() yields. Nested objects and arrays are
        // searched completely before the next key is tried.
        Iterator<String> iter = obj.keys();
        // The loop ends only through a return: a match, or null once the keys run out.
        while (true) {
            String key;
            Object value = null;
            //判断是否还有下一个节点
            if (iter.hasNext()) {
                //获取key
                key = iter.next();
                value = obj.opt(key);
            } else {
                return null;
            }
            // A null result from a nested container means nothing was found there, so the search
            // moves on to the next key instead of stopping.
            if (value instanceof JSONObject) {
                String content = getInstruction((JSONObject) value);
                if (content != null) {
                    return content;
                }
            } else if (value instanceof JSONArray) {
                String content = getInstruction((JSONArray) value);
                if (content != null) {
                    return content;
                }
            } else if (value != null && (value.toString().contains("☛") || value.toString().contains("☚"))) {
                return value.toString();
            }
        }
    }

    /**
     * Same search as the object version, applied to elements in index order. An empty array
     * returns null.
     */
    private static String getInstruction(JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            Object value = arr.opt(i);
            if (value instanceof JSONObject) {
                String content = getInstruction((JSONObject) value);
                if (content != null) {
                    return content;
                }
            } else if (value instanceof JSONArray) {
                String content = getInstruction((JSONArray) value);
                if (content != null) {
                    return content;
                }
            } else if (value != null && (value.toString().contains("☛") || value.toString().contains("☚"))) {
                return value.toString();
            }
        }
        return null;
    }

    /**
     * 从指令中提取botId
     * ☛+3bot☚
     */
    public static ArrayList<String> getBotIdList(String content) {
        ArrayList<String> botIdList = new ArrayList<>();
        // The lookbehind starts the match just after the first ☛ and runs up to, but not
        // including, the next ☚. Only that first marked segment is used.
        Pattern pattern = Pattern.compile("(?<=\\☛)[^\\☚]+");
        // Example: "☛推荐1001+3bot,1002+3bot☚" gives "推荐1001+3bot,1002+3bot". Removing "推荐" and
        // splitting on "," gives ["1001+3bot","1002+3bot"], and cutting at "+" gives
        // ["1001","1002"].
        Matcher matcher = pattern.matcher(content);
        // With no ☛ followed by at least one non-☚ character, the list is returned empty.
        if (matcher.find()) {
            String[] splits = matcher.group().replace("推荐", "").split(",");
            if (splits.length > 0) {
                for (int i = 0; i < splits.length; i++) {
                    // Splits on a literal plus. A segment without "+" is added whole, and an empty
                    // segment between two commas is added as "".
                    String[] botIds = splits[i].split("\\+");
                    botIdList.add(botIds[0]);
                }
            }
        }
        return botIdList;
    }

    /**
     * 多个参数中包含其中任意一个
     */
    public static boolean containAtOnce(Collection<Class<? extends EventListener>> collection, Class<? extends EventListener>... classes) {
        // Returns true on the first class found. With no classes given it returns false.
        for (Class<? extends EventListener> clazz : classes) {
            if (collection.contains(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 多个参数全部包含
     */
    public static boolean containAll(Collection<Class<? extends EventListener>> collection, Class<? extends EventListener>... classes) {
        // Returns false on the first missing class. With no classes given it returns true.
        for (Class<? extends EventListener> clazz : classes) {
            if (!collection.contains(clazz)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Serializable holder filled by getAsrConfig and logged as JSON before being passed to
     * OnSwitchASRListener.
     */
    public static class AsrConfig implements Serializable {
        private String asr;
        private SupplierDetail supplierDetail;

        public SupplierDetail getSupplierDetail() {
            return supplierDetail;
        }

        public void setSupplierDetail(SupplierDetail supplierDetail) {
            this.supplierDetail = supplierDetail;
        }

        public String getAsr() {
            return asr;
        }

        public void setAsr(String asr) {
            this.asr = asr;
        }

        /**
         * Values come from optString and optInt, so absent fields hold "" and 0 rather than null.
         */
        public static class SupplierDetail implements Serializable {
            private String url;
            private String model;
            private int waitTime;

            public int getWaitTime() {
                return waitTime;
            }

            public void setWaitTime(int waitTime) {
                this.waitTime = waitTime;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }
        }
    }
}
