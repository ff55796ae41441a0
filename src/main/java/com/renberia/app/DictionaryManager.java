/*
 * Translates UI strings through a dictionary that is downloaded once and cached in memory. When
 * the app language is zh, text is passed through as given; otherwise each translate call goes
 * through queryDictionaryMap, which returns the cached map at once or, on first use, downloads it
 * on a single background thread and posts the map back to the caller's looper. isInitDictionary
 * gates both paths, and the single-thread executor runs queued first requests one at a time, so
 * the later ones find the map already loaded. TextView tags keyed by TAG_TEXT stop a late result
 * from overwriting text set afterwards.
 */
package com.renberia.app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.utils.LanguageUtils;
import com.renberia.app.utils.Http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DictionaryManager {
    private static final DictionaryManager instance = new DictionaryManager();
    /**
     * Set true only after every entry is stored; it stays false when the download fails, so the
     * next query tries again.
     */
    private final AtomicBoolean isInitDictionary = new AtomicBoolean(false);
    /**
     * One worker thread with an unbounded queue: concurrent first-time queries wait behind the
     * download instead of fetching in parallel.
     */
    private final ExecutorService singleThread = new ThreadPoolExecutor(1, 1, 15, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    private final Map<String, String> dictionaryMap = new HashMap<>();
    private static final String DIRECT_SHOW_LANGUAGE = "zh";
    private static final String ORIGIN = "origin";
    private static final String TEXT = "text";
    /**
     * Key for View.setTag(int, Object) holding the string a TextView most recently asked to show.
     */
    public static final int TAG_TEXT = -123;

    public static DictionaryManager getInstance() {
        return instance;
    }


    /**
     * Shows the mapped value or, with no entry, the original; with map {"Start": "Go"}, "Start"
     * shows "Go" and "Quit" shows "Quit".
     */
    public void translate(String originStr, TextView textview) {
        if (DIRECT_SHOW_LANGUAGE.equals(LanguageUtils.getAppContextLanguage().getLanguage())) {
            textview.setText(originStr);
            return;
        }
        // Recorded before the query, so if the view is given another string before this result
        // arrives, for example in a reused list row, the stale result fails the tag check below
        // and is dropped.
        textview.setTag(TAG_TEXT, originStr);
        queryDictionaryMap(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> s) {
                if (TextUtils.equals(originStr, (String) textview.getTag(TAG_TEXT))) {
                    textview.setText(s.containsKey(originStr) ? s.get(originStr) : originStr);
                }
            }
        });
    }

    /**
     * The format string itself is never looked up; only the arguments are. For example, str "%s
     * wins" with argument "Cat" and map {"Cat": "Chat"} shows "Chat wins". The tag records str, so
     * views that share a format string but have different arguments pass each other's tag check.
     */
    public void translate(String str, Object[] arguments, TextView textview) {
        if (DIRECT_SHOW_LANGUAGE.equals(LanguageUtils.getAppContextLanguage().getLanguage())) {
            textview.setText(String.format(str, arguments));
            return;
        }
        textview.setTag(TAG_TEXT, str);
        queryDictionaryMap(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> s) {
                Object[] objects = new Object[arguments.length];
                for (int i = 0, length = objects.length; i < length; i++) {
                    // Each argument is itself looked up in the dictionary. An argument with no
                    // entry is formatted as given.
                    objects[i] = s.containsKey(arguments[i]) ? s.get(arguments[i]) : arguments[i];
                }
                if (TextUtils.equals(str, (String) textview.getTag(TAG_TEXT))) {
                    textview.setText(String.format(str, objects));
                }
            }
        });
    }

    /**
     * No tag check here, so the consumer gets every result. It runs synchronously in zh or when
     * the map is already loaded, otherwise later on the caller's looper, and not at all if the
     * download fails.
     */
    public void translate(String originStr, Consumer<String> consumer) {
        if (DIRECT_SHOW_LANGUAGE.equals(LanguageUtils.getAppContextLanguage().getLanguage())) {
            consumer.accept(originStr);
            return;
        }
        queryDictionaryMap(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> s) {
                consumer.accept(s.containsKey(originStr) ? s.get(originStr) : originStr);
            }
        });
    }

    /**
     * Starts the download early with an empty consumer, so later translate calls usually find the
     * map ready.
     */
    public void prepare() {
        queryDictionaryMap(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> s) {
            }
        });
    }

    /**
     * A loaded map is handed over synchronously. Otherwise the Handler is bound to the calling
     * thread's looper before the task is queued, so the consumer later runs on that thread. If the
     * download throws, the consumer is never called.
     */
    public void queryDictionaryMap(Consumer<Map<String, String>> consumer) {
        if (isInitDictionary.get()) {
            consumer.accept(dictionaryMap);
            return;
        }
        Handler handler = new Handler(Looper.myLooper());
        singleThread.execute(new Runnable() {

            @Override
            public void run() {
                // Checked again on the worker: a query queued behind a successful download finds
                // the map loaded and only posts the result.
                if (isInitDictionary.get()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            consumer.accept(dictionaryMap);
                        }
                    });
                    return;
                }
                try {
                    String prefix = getPrefix();
                    Http http = new Http();
                    Http.Request request =
                            new Http.Request("GET", prefix + "/api/intl/game/info");
                    String response = http.getString(request);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Second request: the URL in data.trans_dict_url is fetched, and each
                    // top-level key of that JSON object is copied as a source-to-translation pair.
                    // A missing field throws and ends the load before the flag is set.
                    JSONObject dict = new JSONObject(http.getString(new Http.Request("GET", data.getString("trans_dict_url"))));
                    for (Iterator<String> keys = dict.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        putDictionaryMap(key, dict.getString(key));
                    }
                    // Set only after the loop, so a query on another thread never sees the flag
                    // true while the map is still partly filled.
                    isInitDictionary.set(true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            consumer.accept(dictionaryMap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Base URL built from schema and host, plus ":" and port only when the registry holds
            // a port key; for example, schema value A, host value B and port 8080 give AB:8080.
            String getPrefix() {
                return RegistryManager.getInstance().get("/QiWu/Service/Schema") + RegistryManager
                        .getInstance().get("/QiWu/Service/Host") +
                        (RegistryManager.getInstance().containKey("/QiWu/Service/Port") ? (":" + RegistryManager
                                .getInstance().get("/QiWu/Service/Port")) : "");
            }
        });
    }

    private void putDictionaryMap(String key, String val) {
        dictionaryMap.put(key, val);
    }
}
