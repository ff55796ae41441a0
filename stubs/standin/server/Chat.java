// Stand-in for the maker's story engine (part of StandInServer): plays each work's short script.
// "打开<work>" opens a work, other text moves it on, "重新开始" restarts, "推荐作品" lists works,
// "收藏"/"取消收藏" change the favourite, "排行榜"/"我的收藏"/"存档"/"活动" open pages, "新书" the mini
// program, the end leaves the story page (pageStatus 0); the reply carries what the app's chat
// screens read, with a work's music in its media list.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Chat {
    static final String END_TEXT = "故事到这里就结束了。说“重新开始”可以再读一遍。";
    static final String HELP_TEXT = "想读什么故事？可以说“推荐作品”，或者说“打开”加作品名。";

    private final Store store;

    Chat(Store store) {
        this.store = store;
    }

    /** The ChatMessage for one query: {"intentData":"<JSON text>","messages":[Dialogue]}. */
    JsonObject reply(Store.User u, String query, JsonObject extras) {
        String q = query == null ? "" : query.trim();
        if (extras != null && extras.has("new_session") && "true".equals(extras.get("new_session").getAsString())) {
            u.work = null;
        }
        JsonObject data = new JsonObject();
        List<String> lines = new ArrayList<>();
        Store.Work w = u.work == null ? null : store.work(u.work);
        if (q.startsWith("打开")) {
            Store.Work next = store.work(q.substring(2).trim());
            if (next == null) {
                lines.add("没有找到《" + q.substring(2).trim() + "》。" + HELP_TEXT);
            } else {
                if (w != null && w != next) {
                    data.addProperty("botStatus", "switch");
                }
                w = next;
                u.work = w.workName;
                u.step = 0;
                Store.touch(u.history, w.workName);
                lines.addAll(w.script.get(0));
            }
        } else if (q.contains("推荐")) {
            StringBuilder ids = new StringBuilder();
            for (Store.Work each : store.works) {
                ids.append(ids.length() == 0 ? "" : ",").append(each.botId).append("+1");
            }
            data.addProperty("instruction", "☛推荐" + ids + "☚");
            lines.add("为你推荐这些故事。");
        } else if (navigation(q) != null) {
            String[] nav = navigation(q);
            if (nav[1] != null) {
                data.addProperty("instruction", nav[1]);
            }
            lines.add(nav[2]);
        } else if (w == null) {
            lines.add(HELP_TEXT);
        } else if (q.equals("重新开始")) {
            u.step = 0;
            lines.addAll(w.script.get(0));
        } else if (q.equals("收藏") || q.equals("取消收藏")) {
            boolean add = q.equals("收藏");
            if (add) {
                Store.touch(u.favourites, w.workName);
            } else {
                u.favourites.remove(w.workName);
            }
            data.addProperty("responseType", add ? 10006 : 10012);
            lines.add(add ? "已收藏《" + w.workName + "》。" : "已取消收藏《" + w.workName + "》。");
        } else if (u.step + 1 >= w.script.size()) {
            // The work is over: the reply leaves the story page.
            data.addProperty("pageStatus", 0);
            lines.add(END_TEXT);
        } else if (w.labels.contains("VIP") && !store.isVip(u)) {
            // The first step of a VIP work is a free preview; going on asks for the VIP goods.
            data.addProperty("responseType", 100091);
            JsonObject pay = new JsonObject();
            pay.add("skillPayData", StandInServer.skillPayData(store, u));
            data.add("data", pay);
            lines.add("开通会员后可以继续阅读《" + w.workName + "》。");
        } else {
            int cost = store.config.getAsJsonObject("physicalPower").get("consumeEachDialog").getAsInt();
            if (store.stamina(u) < cost) {
                lines.add("体力不足，休息一下再继续吧。");
            } else {
                u.staminaUsed += cost;
                u.step++;
                lines.addAll(w.script.get(u.step));
                JsonObject inner = new JsonObject();
                inner.addProperty("stamina", store.stamina(u));
                data.add("data", inner);
            }
        }
        if (!data.has("responseType")) {
            data.addProperty("responseType", 0);
        }
        if (w != null && u.work != null) {
            data.addProperty("showedWorkName", w.workName);
            if (!data.has("pageStatus")) {
                data.addProperty("pageStatus", 3);
            }
            data.addProperty("plotImgUrl", w.background);
            JsonArray media = new JsonArray();
            media.add(media("bg", w.background));
            media.add(media("cover", w.image));
            if (w.music != null) {
                media.add(media("bgm", w.music));
            }
            data.add("mediaList", media);
            JsonArray recommend = new JsonArray();
            recommend.add(recommendMsg("继续", 2));
            recommend.add(recommendMsg("重新开始", 1));
            data.add("recommendMsgList", recommend);
        } else {
            data.addProperty("pageStatus", 0);
        }
        if (!data.has("data")) {
            JsonObject inner = new JsonObject();
            inner.addProperty("stamina", store.stamina(u));
            data.add("data", inner);
        }
        JsonObject intent = new JsonObject();
        intent.addProperty("ask", q);
        intent.add("data", data);
        JsonObject message = new JsonObject();
        message.addProperty("intentData", intent.toString());
        JsonArray messages = new JsonArray();
        for (String line : lines) {
            messages.add(dialogue(line));
        }
        message.add("messages", messages);
        return message;
    }

    /** {keyword, instruction or null, reply line} for the requests that open another page or get an answer only. */
    private static final String[][] NAVIGATION = {
            {"排行榜", "☛排行榜☚", "为你打开作品排行榜。"},
            {"我的收藏", "☛收藏☚", "为你打开收藏的作品。"},
            {"存档", "☛存档☚", "为你打开阅读存档。"},
            {"活动", "☛页面广告：会员活动☚", "会员活动正在进行，去看看吧。"},
            {"新书", "☛小程序广告：新书速递☚", "新书都在小程序里，去看看吧。"},
            {"上报问题", null, "请说说你遇到的问题，我们会尽快处理。"},
    };

    private static String[] navigation(String q) {
        for (String[] nav : NAVIGATION) {
            if (q.contains(nav[0])) {
                return nav;
            }
        }
        return null;
    }

    /** "☛…☚" lines are OTHER, "speaker|text" lines name their speaker, the rest is narration. */
    private static JsonElement dialogue(String line) {
        JsonObject d = new JsonObject();
        int bar = line.indexOf('|');
        d.addProperty("type", line.startsWith("☛") ? "OTHER" : "TEXT");
        d.addProperty("text", bar < 0 ? line : line.substring(bar + 1));
        d.addProperty("speakerInfo", bar < 0 ? null : line.substring(0, bar));
        d.addProperty("textVoiceUrl", (String) null);
        return d;
    }

    private static JsonObject media(String id, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("url", url);
        return m;
    }

    private static JsonObject recommendMsg(String msg, int score) {
        JsonObject m = new JsonObject();
        m.addProperty("msg", msg);
        m.addProperty("score", score);
        return m;
    }
}
