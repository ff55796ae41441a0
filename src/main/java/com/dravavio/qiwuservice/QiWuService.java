/*
 * Client for one HTTP service: it sends JSON requests to the host named by the registry, tracks
 * the signed-in user and its token, and builds the API clients on demand. Every request goes
 * through send, which runs the call on a thread pool, turns the reply into a result or an
 * ErrorInfo, and posts the answer to the main thread unless the request was cancelled. The logins
 * store the issued token in SharedPreferences under the user id, make that user current and read
 * its user info; logout and destroyAccount undo this. User id, token and user info are volatile
 * because the caller's thread, the workers and the main thread all use them.
 */
package com.dravavio.qiwuservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.dravavio.registry.RegistryManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The service client: sends HTTP requests with JSON bodies to the host the registry names, holds
 * the signed-in user and its token (kept in SharedPreferences), and makes the API clients.
 * Replies are {"retcode","message","timestamp","data"}; callbacks run on the main thread.
 */
public class QiWuService {

    private static final String TAG = "QiWuService";
    /**
     * Built when the class loads, so the constructor's preference reads happen at the first
     * getInstance() call.
     */
    private static final QiWuService INSTANCE = new QiWuService();

    /**
     * Holds one client per API class, created on the first request for that class and shared
     * afterwards.
     */
    private final Map<Class<?>, Object> apis = new ConcurrentHashMap<>();
    /**
     * Holds the requests still waiting for an answer, keyed by id. An entry leaves when its answer
     * is delivered or when cancel drops it, and an answer whose entry is gone is discarded.
     */
    private final Map<String, Future<?>> calls = new ConcurrentHashMap<>();
    private final List<OnUserInfoChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final List<OnTokenInvalidListener> tokenInvalidListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private volatile CustomizeRequestArgument customizeRequestArgument;
    private volatile String currentUserId;
    private volatile String accessToken;
    private volatile UserInfo userInfo;

    private QiWuService() {
        // Restores the last session: curUserId names the user, and token/<id> and userInfo/<id>
        // hold its token and cached info. With no stored user, all three fields stay null.
        currentUserId = prefs().getString("curUserId", null);
        if (currentUserId != null) {
            accessToken = prefs().getString("token/" + currentUserId, null);
            // Gson returns null for a null string, so a user without cached info starts with
            // userInfo null.
            userInfo = gson.fromJson(prefs().getString("userInfo/" + currentUserId, null), UserInfo.class);
        }
    }

    public static QiWuService getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRequestAPI(Class<T> cls) {
        // computeIfAbsent makes one instance per class. The class needs a public constructor
        // taking QiWuService; without one, an IllegalArgumentException names the class and nothing
        // is cached.
        return (T) apis.computeIfAbsent(cls, c -> {
            try {
                return c.getConstructor(QiWuService.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(c.getName(), e);
            }
        });
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getChannelId() {
        return RegistryManager.getInstance().getString("/QiWu/Service/ChannelId");
    }

    /** Makes the given, already known user current (with its stored token). */
    public void setCurrentUser(String userType, String userId) {
        // The cached info belongs to the previous user, so it is dropped only on a real change;
        // switching to the same id keeps it.
        if (!Objects.equals(userId, currentUserId)) {
            userInfo = null;
        }
        currentUserId = userId;
        // The token is reread from storage, so tokenLogin must store it before calling this. A
        // null id clears the token, and putString with a null value removes curUserId.
        accessToken = userId == null ? null : prefs().getString("token/" + userId, null);
        prefs().edit().putString("curUserId", userId).apply();
    }

    /** Keeps a token issued for the user outside the service's own logins (MobileAPI.autoLogin). */
    public void saveToken(String userId, String token) {
        prefs().edit().putString("token/" + userId, token).apply();
        // Only the current user's in-memory token changes. Another user's token waits in storage
        // until setCurrentUser picks that user.
        if (userId.equals(currentUserId)) {
            accessToken = token;
        }
    }

    /** Registers a user id with the service, keeping any token it has. */
    public void addUser(String userId) {
        // Copied because the set that SharedPreferences returns must not be modified. It is
        // written back only when the id is new.
        Set<String> users = new HashSet<>(prefs().getStringSet("users", new HashSet<>()));
        if (users.add(userId)) {
            prefs().edit().putStringSet("users", users).apply();
        }
    }

    public Object getOfSystem(String key) {
        // Returns the raw stored value, of any type, or null when the key is absent.
        return systemPrefs().getAll().get(key);
    }

    public void removeOfSystem(String key) {
        systemPrefs().edit().remove(key).apply();
    }

    public void setCustomizeRequestArgument(CustomizeRequestArgument customizeRequestArgument) {
        this.customizeRequestArgument = customizeRequestArgument;
    }

    public void registerOnUserInfoChangedListener(OnUserInfoChangedListener listener) {
        listeners.add(listener);
    }

    public void unregisterOnUserInfoChangedListener(OnUserInfoChangedListener listener) {
        listeners.remove(listener);
    }

    /** Told (on the main thread, before the caller's onError) when the server rejects the token. */
    public void registerOnTokenInvalidListener(OnTokenInvalidListener listener) {
        tokenInvalidListeners.add(listener);
    }

    public void guestLogin(APICallback<Void> callback) {
        tokenLogin("/api/v2/guest/token", body("channelId", getChannelId(), "mode", "guest"), callback);
    }

    public void CruiseGuestLogin(APICallback<Void> callback) {
        tokenLogin("/api/v2/guest/token", body("channelId", getChannelId(), "mode", "cruise"), callback);
    }

    public void sendSmsCaptcha(String phone, String type, APICallback<Void> callback) {
        Map<String, Object> body = body("phone", phone);
        // type is optional and is left out of the body when null.
        if (type != null) {
            body.put("type", type);
        }
        // Sent without a token.
        send("POST", serviceURL("/api/v2/sms/captcha"), false, null, null, gson.toJson(body), true, Void.class, callback);
    }

    public void loginByPhone(String phone, String smsCode, APICallback<Void> callback) {
        tokenLogin("/api/v2/phone/token", body("phone", phone, "captcha", smsCode, "channelId", getChannelId()), callback);
    }

    /** Ends the session on the server; the user and its token are dropped once it agrees. */
    public void logout(APICallback<Void> callback) {
        send("POST", serviceURL("/api/v2/user/logout"), true, null, null, "{}", true, Void.class, dropUserOnSuccess(callback));
    }

    /** Deletes the account on the server; the user and its token are then dropped as by logout. */
    public void destroyAccount(APICallback<Void> callback) {
        send("POST", serviceURL("/api/v2/user/destroy"), true, null, null, "{}", true, Void.class, dropUserOnSuccess(callback));
    }

    /** Changes the user's nickname, then reads the user info again so its listeners see it. */
    public void modifyNickName(String nickName, APICallback<Void> callback) {
        send("POST", serviceURL("/api/v2/user/nickname"), true, null, null, gson.toJson(body("nickName", nickName)), true, Void.class, new APICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The caller hears success only after the info reread, whatever that reread
                // returns.
                queryUserInfoThen(() -> callback.onSuccess(null));
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    private APICallback<Void> dropUserOnSuccess(APICallback<Void> callback) {
        return new APICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (currentUserId != null) {
                    // Runs before setCurrentUser(null, null) below, while currentUserId still
                    // names the user whose entries must go.
                    prefs().edit().remove("token/" + currentUserId).remove("userInfo/" + currentUserId).apply();
                }
                // Clears the whole system file, including the LoginState and CurUserId entries
                // written by tokenLogin.
                systemPrefs().edit().clear().apply();
                setCurrentUser(null, null);
                callback.onSuccess(null);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        };
    }

    public void queryUserInfo(APICallback<UserInfo> callback) {
        send("GET", serviceURL("/api/v2/user/info"), true, null, null, null, true, UserInfo.class, new APICallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                userInfo = result;
                // With no current user, the info is kept in memory only.
                if (currentUserId != null) {
                    prefs().edit().putString("userInfo/" + currentUserId, gson.toJson(result)).apply();
                }
                // Listeners hear of the new info before the caller's own callback runs.
                for (OnUserInfoChangedListener listener : listeners) {
                    listener.onUserInfoChanged(result);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reads the user info again, so its listeners see a change just made, then runs next whether
     * or not that read worked.
     */
    public void queryUserInfoThen(Runnable next) {
        queryUserInfo(new APICallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                next.run();
            }

            @Override
            public void onError(ErrorInfo error) {
                next.run();
            }
        });
    }

    private void tokenLogin(String path, Map<String, Object> body, APICallback<Void> callback) {
        send("POST", serviceURL(path), false, null, null, gson.toJson(body), true, JsonObject.class, new APICallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // The reply data must carry userId and accessToken. Otherwise nothing is stored
                // and the caller gets a parse-failure error.
                if (result == null || !result.has("userId") || !result.has("accessToken")) {
                    callback.onError(new ErrorInfo("数据解析失败", null, TAG, null));
                    return;
                }
                String userId = result.get("userId").getAsString();
                // Stored before setCurrentUser, which reads the token back from this file. apply()
                // updates the in-memory copy at once, so that read sees the new token.
                prefs().edit().putString("token/" + userId, result.get("accessToken").getAsString()).apply();
                // Read back by App at the next start, which restores this user once.
                systemPrefs().edit().putInt("LoginState", 0).putString("CurUserId", userId).apply();
                addUser(userId);
                setCurrentUser("User", userId);
                // The login counts as done even if the info read fails.
                queryUserInfoThen(() -> callback.onSuccess(null));
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    /** Drops a request: its callback is not called any more. */
    public void cancel(String requestId) {
        // Removing the entry is what silences the callback: the posted answer finds no entry and
        // returns. The interrupt may stop a blocked worker, but an answer already posted is still
        // discarded.
        Future<?> future = requestId == null ? null : calls.remove(requestId);
        if (future != null) {
            future.cancel(true);
        }
    }

    public <T> String request(String method, String url, boolean withToken, Map<String, String> headers,
                              Map<String, String> query, String body, boolean unwrap, Class<T> cls,
                              APICallback<T> callback) {
        return send(method, url, withToken, headers, query, body, unwrap, cls, callback);
    }

    /**
     * Sends on a worker thread and answers on the main thread. withToken adds the bearer token;
     * unwrap checks the retcode and hands on only "data" (else the whole reply text).
     */
    <T> String send(String method, String url, boolean withToken, Map<String, String> headers,
                    Map<String, String> query, String body, boolean unwrap, Type type,
                    APICallback<T> callback) {
        String id = UUID.randomUUID().toString();
        Map<String, Object> headerMap = new LinkedHashMap<>();
        headerMap.put("App-Channel-Id", getChannelId());
        // Decided from the token at call time. Only a request that really carried a token can
        // trigger the token-invalid listeners.
        boolean tokenSent = withToken && accessToken != null;
        if (tokenSent) {
            headerMap.put("Authorization", "Bearer " + accessToken);
        }
        if (headers != null) {
            // Caller headers are added last, so they can replace the channel id or the
            // Authorization header.
            headerMap.putAll(headers);
        }
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (query != null) {
            arguments.putAll(query);
        }
        // Lets the hook replace the body, not only read it.
        AtomicReference<Object> bodyRef = new AtomicReference<>(body);
        FutureTask<Void> task = new FutureTask<>(() -> {
            ErrorInfo error;
            T result = null;
            try {
                CustomizeRequestArgument hook = customizeRequestArgument;
                if (hook != null) {
                    // Runs on the worker thread and may change the headers, query arguments and
                    // body, but not the method or the url.
                    hook.onCustomizeRequestArgument(method, url, headerMap, arguments, bodyRef);
                }
                HttpURLConnection connection = open(method, url, headerMap, arguments, bodyRef.get());
                int status = connection.getResponseCode();
                // Statuses of 400 and above carry their text in the error stream.
                String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                connection.disconnect();
                error = checkReply(status, text, unwrap);
                if (error == null) {
                    if (type != Void.class) {
                        // With unwrap, only the data field is mapped. Otherwise a String type gets
                        // the raw reply text and other types get the whole parsed JSON. A Void
                        // type leaves result null.
                        result = unwrap ? convert(JsonParser.parseString(text).getAsJsonObject().get("data"), type)
                                : type == String.class ? (T) text : convert(JsonParser.parseString(text), type);
                    }
                }
            } catch (Exception e) {
                // Any exception here, whether from the network, parsing or the hook, becomes an
                // error. A null exception message gives the text "null".
                error = new ErrorInfo(String.valueOf(e.getMessage()), null, TAG, null);
            }
            ErrorInfo finalError = error;
            T finalResult = result;
            mainHandler.post(() -> {
                // No entry means cancel ran first, so no callback is called.
                if (calls.remove(id) == null) {
                    return;
                }
                if (finalError != null) {
                    // Token listeners fire only when a token was sent and the source code is 30001
                    // or 30007. They always run before onError.
                    if (tokenSent && ("30001".equals(finalError.getSourceCode())
                            || "30007".equals(finalError.getSourceCode()))) {
                        for (OnTokenInvalidListener listener : tokenInvalidListeners) {
                            listener.onTokenInvalid();
                        }
                    }
                    callback.onError(finalError);
                } else {
                    callback.onSuccess(finalResult);
                }
            });
        }, null);
        // Registered before execute, so a fast reply cannot reach the main thread before its entry
        // exists and be discarded.
        calls.put(id, task);
        executor.execute(task);
        return id;
    }

    String serviceURL(String path) {
        RegistryManager registry = RegistryManager.getInstance();
        // The parts are joined with no separator, so the Schema value must end with its own
        // delimiter. Schema S, Host H and Port P give S + H + ":" + P + path; without a Port
        // entry, the colon is left out too.
        return registry.get("/QiWu/Service/Schema") + registry.get("/QiWu/Service/Host")
                + (registry.containKey("/QiWu/Service/Port") ? ":" + registry.get("/QiWu/Service/Port") : "")
                + path;
    }

    private HttpURLConnection open(String method, String url, Map<String, Object> headers,
                                   Map<String, Object> arguments, Object body) throws Exception {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : arguments.entrySet()) {
            // Appended through the Uri builder, which encodes each value. Values are turned into
            // text with String.valueOf.
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            // Null values, such as a missing channel id, are left out rather than sent.
            if (entry.getValue() != null) {
                connection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (body != null) {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // The JSON type is set only when no header key is exactly "Content-Type", because the
            // map lookup is case-sensitive.
            if (!headers.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        }
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        // getErrorStream returns null when the server sent no error body. That reads as empty
        // text, which checkReply then treats as non-JSON.
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The error a reply stands for, or null when it succeeded. */
    private ErrorInfo checkReply(int status, String text, boolean unwrap) {
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            root = null;
        }
        if (root != null && root.isJsonObject() && root.getAsJsonObject().has("retcode")) {
            JsonObject reply = root.getAsJsonObject();
            String retcode = reply.get("retcode").getAsString();
            // An HTTP error always fails, while a retcode other than "0" fails only with unwrap.
            // For status 200 and {"retcode":30001,"message":"m"} with unwrap, the error is ("m",
            // "30001", TAG, "30001").
            if (status >= 400 || (unwrap && !"0".equals(retcode))) {
                JsonElement message = reply.get("message");
                // Without a message, the retcode itself is the text.
                return new ErrorInfo(message == null || message.isJsonNull() ? retcode : message.getAsString(),
                        retcode, TAG, retcode);
            }
            return null;
        }
        // With no retcode, status 500 gives "HTTP 500" with code "500". Status 200 with unwrap
        // gives the parse-failure text with code "200", and status 200 without unwrap succeeds.
        if (status >= 400 || unwrap) {
            String code = String.valueOf(status);
            return new ErrorInfo(status >= 400 ? "HTTP " + status : "数据解析失败", code, TAG, code);
        }
        return null;
    }

    /** Reply data as the caller asks for it: Void dropped, String as text, else by field name. */
    @SuppressWarnings("unchecked")
    private <T> T convert(JsonElement data, Type type) {
        // A missing or JSON-null data field gives a null result for any type.
        if (type == Void.class || data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            // A primitive yields its plain value, such as a string without its quotes; an object
            // or array yields its JSON text.
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return gson.fromJson(data, type);
    }

    private static Map<String, Object> body(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads key-value pairs: body("phone", p) gives {phone=p}. Keys must be Strings, and an
        // odd count throws ArrayIndexOutOfBoundsException. It is a HashMap, so the field order in
        // the JSON is not fixed.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static SharedPreferences prefs() {
        // Holds the per-user entries: curUserId, users, token/<id> and userInfo/<id>.
        return Utils.getApp().getSharedPreferences("qiwuservice", Context.MODE_PRIVATE);
    }

    private static SharedPreferences systemPrefs() {
        // A separate file that dropUserOnSuccess clears as a whole.
        return Utils.getApp().getSharedPreferences("qiwuservice_system", Context.MODE_PRIVATE);
    }

    public interface CustomizeRequestArgument {
        /**
         * Called on the worker thread just before the connection opens. To replace the body, put a
         * new value into the reference.
         */
        void onCustomizeRequestArgument(String method, String url, Map<String, Object> headers,
                                        Map<String, Object> arguments, AtomicReference<Object> body);
    }

    public interface OnTokenInvalidListener {
        void onTokenInvalid();
    }

    public interface OnUserInfoChangedListener {
        /**
         * Called on the main thread after every successful queryUserInfo.
         */
        void onUserInfoChanged(UserInfo userInfo);
    }
}
