// Stand-in for the maker's backend and story engine, which can't be had here: a small local HTTP
// server answering every path the app's API clients call, computed from the request and the data
// files in its data dir (works, config, labels, goods, static images).
// Start: java standin.server.StandInServer [port=8980] [dataDir=stubs/standin/data]
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    static final int ERR_TOKEN = 30001, ERR_SMS_CODE = 30020, ERR_LOGIN = 30036, ERR_BAD_REQUEST = 40000, ERR_NOT_FOUND = 40400;

    private final HttpServer http;
    final Store store;
    private final Chat chat;
    private volatile String lastOrderId;

    private StandInServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.chat = new Chat(store);
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        StandInServer server = new StandInServer(http, new Store(dataDir));
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8980,
                new File(args.length > 1 ? args[1] : "stubs/standin/data"));
        System.out.println("[standin] serving on port " + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Only tests read this: the newest order's id (null before any). */
    public String lastOrderId() {
        return lastOrderId;
    }

    /** Only tests call this: stamina the user already used today. */
    public void spendStamina(String userId, int amount) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            store.stamina(u);
            u.staminaUsed += amount;
        }
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsLog.get(phone);
        }
    }

    /** A reply with a retcode other than 0. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One parsed request. */
    static class Req {
        String method, path;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Store.User user;
        /** The one-key login token (header Aliyun-Token), if sent. */
        String oneKeyToken;

        String str(String key) {
            if (query.containsKey(key)) {
                return query.get(key);
            }
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int num(String key, int def) {
            String s = str(key);
            try {
                return s == null ? def : Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            if (body.has(key) && body.get(key).isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray(key)) {
                    out.add(e.getAsString());
                }
            }
            return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            if (path.equals("/static/dict.json")) {
                out = dictionary().toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/static/")) {
                out = staticFile(path.substring(8));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : path.endsWith(".mp3") ? "audio/mpeg"
                        : path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".txt") ? "text/plain; charset=utf-8"
                        : "application/json; charset=utf-8";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.path = path;
                r.oneKeyToken = ex.getRequestHeaders().getFirst("Aliyun-Token");
                parseQuery(ex.getRequestURI().getRawQuery(), r.query);
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!text.isBlank()) {
                    JsonElement b = JsonParser.parseString(text);
                    r.body = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
                }
                String reply;
                synchronized (store) {
                    r.user = userOf(ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("userId"));
                    reply = route(r);
                }
                out = reply.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = envelopeError(ERR_BAD_REQUEST, String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Store.User userOf(String authorization, String userIdHeader) {
        if (authorization != null && authorization.startsWith("Bearer ")) {
            return store.byToken.get(authorization.substring(7).trim());
        }
        return userIdHeader == null ? null : store.users.get(userIdHeader);
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private String route(Req r) {
        try {
            if (r.path.equals("/api/sdk/token/aliyun")) {
                return refreshToken(r);
            }
            if (r.path.equals("/api/intl/game/info")) {
                JsonObject data = new JsonObject();
                data.addProperty("trans_dict_url", "{base}/static/dict.json");
                return envelope(data);
            }
            return envelope(answer(r));
        } catch (Failure f) {
            return envelopeError(f.code, f.getMessage());
        }
    }

    private JsonElement answer(Req r) throws Failure {
        switch (r.path) {
            case "/api/v2/guest/token":
                return guestToken(r);
            case "/api/v2/sms/captcha":
                return smsCaptcha(r);
            case "/api/v2/phone/token":
                return phoneToken(r);
            case "/api/v2/works/list":
                return storyList(filter(r.list("labels")), r, null);
            case "/api/v2/works/search":
                return storyList(search(r.str("keyword")), r, null);
            case "/api/v2/works/info": {
                Store.Work w = store.work(r.str("workName") == null ? "" : r.str("workName"));
                if (w == null) {
                    throw new Failure(ERR_NOT_FOUND, "作品不存在");
                }
                return item(w, w.gmtModified);
            }
            case "/api/v2/works/by-ids": {
                JsonArray items = new JsonArray();
                for (String id : r.list("botIds")) {
                    Store.Work w = store.work(id);
                    if (w != null) {
                        items.add(item(w, w.gmtModified));
                    }
                }
                return items;
            }
            case "/api/v2/works/labels":
            case "/api/v2/sdk/jiaoyou/works/label-classify":
                return labels();
            case "/api/v2/app/config":
                return store.config;
            case "/api/v2/ad/splash":
                return configValue("splashAD");
            case "/api/v2/ad/chat":
                return configValue("chatAD");
            case "/api/jiaoyou/v1/dispatch":
                return dispatch(r);
            case "/api/v2/sdk/skill-pack/pay/chat": {
                JsonObject inner = new JsonObject();
                inner.add("skillPayData", skillPayData(store, r.user));
                JsonObject data = new JsonObject();
                data.addProperty("responseType", 100091);
                data.add("data", inner);
                JsonObject payload = new JsonObject();
                payload.add("data", data);
                return payload;
            }
            case "/api/v2/sdk/jiaoyou/newuser-guide/setting": {
                JsonObject setting = new JsonObject();
                setting.addProperty("open", true);
                setting.add("labelClassify", labels());
                return setting;
            }
            default:
                return userAnswer(r, need(r));
        }
    }

    /** Paths that need a logged-in user. */
    private JsonElement userAnswer(Req r, Store.User u) throws Failure {
        switch (r.path) {
            case "/api/v2/user/logout":
                store.byToken.values().removeIf(x -> x == u);
                return JsonNull.INSTANCE;
            case "/api/v2/user/info": {
                JsonObject info = new JsonObject();
                info.addProperty("id", u.id);
                info.addProperty("nickName", u.nickName);
                info.addProperty("photoName", "{base}/static/avatar.png");
                info.addProperty("userPhone", u.phone);
                return info;
            }
            case "/api/v2/user/nickname": {
                String name = r.str("nickName") == null ? "" : r.str("nickName").trim();
                if (name.isEmpty() || name.length() > 16) {
                    throw new Failure(ERR_BAD_REQUEST, name.isEmpty() ? "昵称不能为空" : "昵称不能超过16个字");
                }
                u.nickName = name;
                return JsonNull.INSTANCE;
            }
            case "/api/v2/user/destroy":
                store.removeUser(u);
                return JsonNull.INSTANCE;
            case "/api/v2/user/history":
                return storyList(listed(u.history), r, u.history);
            case "/api/v2/user/favourite":
                return storyList(listed(u.favourites), r, u.favourites);
            case "/api/v2/user/favourite/add": {
                Store.Work w = store.work(String.valueOf(r.str("workName")));
                if (w == null) {
                    throw new Failure(ERR_NOT_FOUND, "作品不存在");
                }
                Store.touch(u.favourites, w.workName);
                return JsonNull.INSTANCE;
            }
            case "/api/v2/user/favourite/delete":
                u.favourites.keySet().removeAll(r.list("workNames"));
                return JsonNull.INSTANCE;
            case "/api/v2/user/history/delete":
                u.history.keySet().removeAll(r.list("workNames"));
                return JsonNull.INSTANCE;
            case "/api/v2/chat":
                return chat.reply(u, r.str("query"), r.body.has("extras") && r.body.get("extras").isJsonObject()
                        ? r.body.getAsJsonObject("extras") : null);
            case "/api/v2/tts": {
                // A silent clip whose length follows the text.
                String text = String.valueOf(r.str("text"));
                return new JsonPrimitive("{base}/static/tts/" + Math.min(5000, 150 * text.length()) + ".wav");
            }
            case "/api/v2/feedback": {
                if (r.str("content") == null || r.str("content").isBlank()) {
                    throw new Failure(ERR_BAD_REQUEST, "反馈内容不能为空");
                }
                JsonObject fb = r.body.deepCopy();
                fb.addProperty("userId", u.id);
                fb.addProperty("id", "f" + java.util.UUID.randomUUID().toString().substring(0, 8));
                fb.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
                store.feedback.add(fb);
                return JsonNull.INSTANCE;
            }
            case "/api/v2/feedback/list": {
                JsonArray mine = new JsonArray();
                for (JsonObject fb : store.feedback) {
                    if (u.id.equals(fb.get("userId").getAsString())) {
                        mine.add(fb);
                    }
                }
                JsonArray newestFirst = new JsonArray();
                for (int i = mine.size() - 1; i >= 0; i--) {
                    newestFirst.add(mine.get(i));
                }
                return newestFirst;
            }
            case "/api/v2/order/create":
                return createOrder(r, u);
            case "/api/v2/order/prepay/wx": {
                Store.Order o = order(r, u);
                JsonObject xml = new JsonObject();
                xml.addProperty("appid", "standin-app");
                xml.addProperty("partnerid", "standin-partner");
                xml.addProperty("prepayid", "wx" + o.id);
                xml.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                xml.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                xml.addProperty("package", "Sign=WXPay");
                xml.addProperty("sign", md5(o.id));
                JsonObject payInfo = new JsonObject();
                payInfo.add("xml", xml);
                return payInfo;
            }
            case "/api/v2/order/prepay/ali": {
                Store.Order o = order(r, u);
                return new JsonPrimitive("out_trade_no=" + o.id + "&total_amount=" + price(o.cardTime) + "&sign=" + md5(o.id));
            }
            case "/api/v2/order/confirm": {
                JsonObject confirm = new JsonObject();
                confirm.addProperty("mark", order(r, u).paid ? 1 : 0);
                return confirm;
            }
            case "/api/v2/vitality/use-time":
                u.useSeconds = Math.max(u.useSeconds, r.num("seconds", 0));
                return JsonNull.INSTANCE;
            case "/api/v1/user/teach-items/completed": {
                JsonArray items = new JsonArray();
                u.teachItems.forEach(items::add);
                return items;
            }
            case "/api/v1/user/teach-items/mark":
                if (r.str("item") != null && !u.teachItems.contains(r.str("item"))) {
                    u.teachItems.add(r.str("item"));
                }
                return JsonNull.INSTANCE;
            case "/api/v2/sdk/jiaoyou/portrait/user":
                if (r.method.equals("GET")) {
                    return u.portrait;
                }
                for (String key : r.body.keySet()) {
                    u.portrait.add(key, r.body.get(key));
                }
                return JsonNull.INSTANCE;
            case "/api/v2/sdk/jiaoyou/newuser-guide/profile":
                u.portrait.add("profile", r.body.deepCopy());
                return JsonNull.INSTANCE;
            case "/api/v2/sdk/jiaoyou/user/status": {
                JsonObject status = new JsonObject();
                status.addProperty("vip", Math.max(0, (u.vipUntil - System.currentTimeMillis()) / 1000));
                return status;
            }
            case "/api/sdk/union/vip/xwstory-h5/order":
                return new JsonPrimitive("{base}/static/subscribe.html?mobile=" + r.str("mobile"));
            case "/api/portrait/user/stamina": {
                JsonObject power = new JsonObject();
                power.addProperty("physicalPower", store.stamina(u));
                return power;
            }
            case "/api/portrait/ad/user":
                if (!md5(String.valueOf(r.str("userId"))).equals(r.str("encipherId"))) {
                    throw new Failure(ERR_BAD_REQUEST, "encipherId 不符");
                }
                return configValue("commandData");
            default:
                throw new Failure(ERR_NOT_FOUND, "no such path: " + r.path);
        }
    }

    private static Store.User need(Req r) throws Failure {
        if (r.user == null) {
            throw new Failure(ERR_TOKEN, "登录已失效");
        }
        return r.user;
    }

    // ---- logins ----

    private JsonElement guestToken(Req r) {
        String mode = "cruise".equals(r.str("mode")) ? "Cruise" : "Guest";
        JsonElement hw = r.body.get("hardware");
        // The same device gets its guest (or browse-mode) user back.
        String device = hw == null || hw.isJsonNull() ? null : mode + ":" + hw;
        Store.User u = device == null ? null : store.byDevice.get(device);
        if (u == null) {
            u = store.newUser(mode, null);
            if (device != null) {
                store.byDevice.put(device, u);
            }
        }
        return token(u);
    }

    private JsonElement smsCaptcha(Req r) throws Failure {
        String phone = r.str("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Failure(ERR_BAD_REQUEST, "手机号格式不正确");
        }
        System.out.println("[standin] SMS code for " + phone + ": " + store.newSmsCode(phone));
        return JsonNull.INSTANCE;
    }

    private JsonElement phoneToken(Req r) throws Failure {
        String phone = r.str("phone");
        String code = phone == null ? null : store.smsCodes.get(phone);
        if (code == null || !code.equals(r.str("captcha"))) {
            throw new Failure(ERR_SMS_CODE, "验证码错误");
        }
        store.smsCodes.remove(phone);
        Store.User u = store.byPhone(phone);
        return token(u != null ? u : store.newUser("User", phone));
    }

    private JsonObject token(Store.User u) {
        JsonObject t = new JsonObject();
        t.addProperty("userId", u.id);
        t.addProperty("tokenType", "Bearer");
        t.addProperty("accessToken", store.issueToken(u));
        t.addProperty("refreshToken", java.util.UUID.randomUUID().toString().replace("-", ""));
        return t;
    }

    /**
     * The raw token exchange: a known old token gives the same user new tokens. A one-key token
     * ("phone:<number>") gives the user with that phone (a new one if none), or with an old token
     * binds the phone to that token's user.
     */
    private String refreshToken(Req r) {
        String old = r.str("oldToken");
        Store.User u = old != null && old.startsWith("Bearer ") ? store.byToken.get(old.substring(7).trim()) : null;
        String oneKey = r.oneKeyToken;
        String phone = oneKey != null && oneKey.startsWith("phone:") ? oneKey.substring(6) : null;
        if (old == null && phone != null) {
            u = store.byPhone(phone);
            if (u == null) {
                u = store.newUser("User", phone);
            }
        }
        JsonObject raw = new JsonObject();
        raw.addProperty("timestamp", System.currentTimeMillis());
        if (u == null || (oneKey != null && phone == null)) {
            raw.addProperty("retcode", ERR_LOGIN);
            raw.addProperty("message", "登录失败");
            return raw.toString();
        }
        if (phone != null) {
            u.phone = phone;
        }
        raw.addProperty("retcode", 0);
        raw.addProperty("message", "");
        JsonObject t = token(u);
        raw.add("tokenType", t.get("tokenType"));
        raw.add("accessToken", t.get("accessToken"));
        raw.add("refreshToken", t.get("refreshToken"));
        raw.addProperty("encrypt", 0);
        JsonObject payload = new JsonObject();
        payload.addProperty("userId", u.id);
        raw.addProperty("payload", payload.toString());
        return raw.toString();
    }

    // ---- works ----

    /** Works carrying all of the labels, in data order; no labels = all. */
    private List<Store.Work> filter(List<String> labels) {
        List<Store.Work> out = new ArrayList<>();
        for (Store.Work w : store.works) {
            if (w.labels.containsAll(labels)) {
                out.add(w);
            }
        }
        return out;
    }

    /** Works whose name, author or intro contains the keyword, or that carry it as a label. */
    private List<Store.Work> search(String keyword) throws Failure {
        if (keyword == null || keyword.isBlank()) {
            throw new Failure(ERR_BAD_REQUEST, "请输入搜索内容");
        }
        String k = keyword.trim();
        List<Store.Work> out = new ArrayList<>();
        for (Store.Work w : store.works) {
            if (w.workName.contains(k) || String.valueOf(w.authorName).contains(k) || String.valueOf(w.intro).contains(k)
                    || w.labels.contains(k)) {
                out.add(w);
            }
        }
        return out;
    }

    /** The user's list, newest first. */
    private List<Store.Work> listed(Map<String, Long> list) {
        List<Store.Work> out = new ArrayList<>();
        for (String name : list.keySet()) {
            Store.Work w = store.work(name);
            if (w != null) {
                out.add(0, w);
            }
        }
        return out;
    }

    /** One page of works (page 1-based, below 1 read as 1); times from the user's list if given. */
    private JsonObject storyList(List<Store.Work> all, Req r, Map<String, Long> times) {
        int size = Math.max(1, r.num("pageSize", 10));
        int page = Math.max(1, r.num("page", 1));
        JsonArray works = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Store.Work w = all.get(i);
            works.add(item(w, times == null ? w.gmtModified : times.get(w.workName)));
        }
        JsonObject list = new JsonObject();
        list.add("works", works);
        list.addProperty("pageCount", (all.size() + size - 1) / size);
        return list;
    }

    private static JsonObject item(Store.Work w, long modified) {
        JsonObject o = new JsonObject();
        o.addProperty("workName", w.workName);
        o.addProperty("botId", w.botId);
        o.addProperty("image", w.image);
        o.addProperty("intro", w.intro);
        o.addProperty("authorName", w.authorName);
        JsonArray labels = new JsonArray();
        w.labels.forEach(labels::add);
        o.add("labels", labels);
        o.addProperty("gmtModified", String.valueOf(modified));
        return o;
    }

    /** The label groups, each kept to the labels some work carries. */
    private JsonArray labels() {
        JsonArray out = new JsonArray();
        for (JsonElement g : store.labels) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            JsonArray used = new JsonArray();
            for (JsonElement l : group.getAsJsonArray("labels")) {
                if (!filter(List.of(l.getAsString())).isEmpty()) {
                    used.add(l);
                }
            }
            group.add("labels", used);
            out.add(group);
        }
        return out;
    }

    // ---- config, dispatch, goods ----

    private JsonElement configValue(String key) {
        JsonElement e = store.config.get(key);
        return e == null ? JsonNull.INSTANCE : e;
    }

    /** The dispatch envelope: {"path","method","params":"<JSON text>"} names the inner call. */
    private JsonElement dispatch(Req r) throws Failure {
        String inner = String.valueOf(r.str("path"));
        String paramText = r.str("params");
        JsonObject params = paramText == null || paramText.isBlank() ? new JsonObject() : JsonParser.parseString(paramText).getAsJsonObject();
        String field = params.has("field") ? params.get("field").getAsString() : null;
        JsonObject out = new JsonObject();
        switch (inner) {
            case "/api/app/hint":
                if (field == null || !store.config.has(field)) {
                    throw new Failure(ERR_NOT_FOUND, "no hint " + field);
                }
                out.add(field, store.config.get(field));
                return field.equals("banner") ? store.config.get(field) : out;
            case "/api/ad/v2/interactnovel/config/encourage":
                out.add("encourageAd", configValue("encourageAd"));
                return out;
            case "/api/app/bot/hint": {
                Store.Work w = store.work(params.has("workName") ? params.get("workName").getAsString() : "");
                if (w == null || !"payPageSetting".equals(field)) {
                    throw new Failure(ERR_NOT_FOUND, "no bot hint " + field);
                }
                JsonObject setting = store.config.getAsJsonObject("payPageSetting").deepCopy();
                JsonObject work = setting.getAsJsonObject("work");
                work.addProperty("workname", w.workName);
                work.addProperty("title", "《" + w.workName + "》" + work.get("title").getAsString());
                work.addProperty("urlImage", w.image);
                out.add("payPageSetting", setting);
                return out;
            }
            default:
                throw new Failure(ERR_NOT_FOUND, "no such path: " + inner);
        }
    }

    /** The VIP goods; needPay is false while the user is VIP. */
    static JsonObject skillPayData(Store store, Store.User u) {
        JsonObject goods = store.goods.deepCopy();
        goods.addProperty("needPay", !store.isVip(u));
        return goods;
    }

    private String price(String cardTime) {
        for (JsonElement e : store.goods.getAsJsonArray("mergedSkillPrices")) {
            if (e.getAsJsonObject().get("cardTime").getAsString().equals(cardTime)) {
                return e.getAsJsonObject().get("price").getAsString();
            }
        }
        return null;
    }

    private JsonElement createOrder(Req r, Store.User u) throws Failure {
        String cardTime = r.str("cardTime");
        if (!store.goods.get("skillId").getAsString().equals(r.str("skillId")) || cardTime == null || price(cardTime) == null) {
            throw new Failure(ERR_BAD_REQUEST, "商品不存在");
        }
        lastOrderId = store.newOrder(u, cardTime).id;
        return new JsonPrimitive(lastOrderId);
    }

    /** The user's own order named in the request. */
    private Store.Order order(Req r, Store.User u) throws Failure {
        Store.Order o = store.orders.get(String.valueOf(r.str("orderId")));
        if (o == null || !o.userId.equals(u.id)) {
            throw new Failure(ERR_NOT_FOUND, "订单不存在");
        }
        return o;
    }

    // ---- envelope and files ----

    private static String envelope(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("message", "");
        o.addProperty("timestamp", System.currentTimeMillis());
        o.add("data", data);
        return o.toString();
    }

    private static String envelopeError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        o.addProperty("message", message);
        o.addProperty("timestamp", System.currentTimeMillis());
        return o.toString();
    }

    /**
     * The dictionary at trans_dict_url: the app's own texts (static/dict.json) and each text and
     * address this server serves (works, their speakers, labels, config), each kept as it is (the
     * stand-in can't translate).
     */
    private JsonObject dictionary() throws IOException {
        JsonObject dict = JsonParser.parseString(new String(staticFile("dict.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray texts = new JsonArray();
        for (Store.Work w : store.works) {
            texts.add(w.workName);
            texts.add(w.intro);
            texts.add(w.authorName);
            // The detail page looks its author line up whole.
            texts.add("作者: " + w.authorName);
            w.labels.forEach(texts::add);
            for (List<String> step : w.script) {
                for (String line : step) {
                    if (line.indexOf('|') >= 0) {
                        texts.add(line.substring(0, line.indexOf('|')));
                    }
                }
            }
        }
        texts.add(store.labels);
        texts.add(store.config);
        addTexts(texts, dict);
        return dict;
    }

    private static void addTexts(JsonElement e, JsonObject dict) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> addTexts(x, dict));
        } else if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(x -> addTexts(x.getValue(), dict));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            dict.addProperty(e.getAsString(), e.getAsString());
        }
    }

    private byte[] staticFile(String name) throws IOException {
        if (name.matches("tts/\\d+\\.wav")) {
            return silentWav(Math.max(100, Math.min(5000, Integer.parseInt(name.substring(4, name.length() - 4)))));
        }
        File f = new File(new File(store.dataDir, "static"), name);
        return name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }

    /** A mono 8 kHz 16-bit PCM WAV of silence. */
    static byte[] silentWav(int ms) {
        int samples = 8000 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return b.array();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
