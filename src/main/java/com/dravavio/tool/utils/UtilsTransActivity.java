/*
 * start stores a delegate in a static map under a random id, launches the activity with that id in
 * its intent, and onCreate looks the delegate up and then relays lifecycle, new-intent and result
 * calls to it. The entry is removed when the activity finishes in onDestroy. The map lives only in
 * memory, so an activity recreated with its process finds no delegate and finishes.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 透明的辅助 Activity: 把生命周期交给 start 时传入的 TransActivityDelegate, 用于支付, 分享, 选图,
 * 登录等需要 Activity 的流程.
 */
public class UtilsTransActivity extends Activity {

    private static final String EXTRA_DELEGATE_ID = "TRANS_ACTIVITY_DELEGATE_ID";
    /**
     * Shared by all instances and subclasses; every access locks the map itself.
     */
    private static final Map<String, TransActivityDelegate> DELEGATES = new HashMap<>();

    private TransActivityDelegate delegate;
    private String delegateId;

    public static void start(TransActivityDelegate delegate) {
        start(UtilsTransActivity.class, delegate);
    }

    protected static void start(Class<? extends UtilsTransActivity> clazz, TransActivityDelegate delegate) {
        String id = UUID.randomUUID().toString();
        synchronized (DELEGATES) {
            DELEGATES.put(id, delegate);
        }
        // Launching from the top activity keeps the screen in its task; the application context
        // needs FLAG_ACTIVITY_NEW_TASK, added below.
        Activity topActivity = ActivityUtils.getTopActivity();
        Context context = topActivity != null ? topActivity : Utils.getApp();
        Intent intent = new Intent(context, clazz).putExtra(EXTRA_DELEGATE_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegateId = getIntent().getStringExtra(EXTRA_DELEGATE_ID);
        synchronized (DELEGATES) {
            delegate = delegateId == null ? null : DELEGATES.get(delegateId);
        }
        // 进程重建后委托已不在, 无事可做.
        if (delegate == null) {
            finish();
            return;
        }
        delegate.onCreated(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newId = intent.getStringExtra(EXTRA_DELEGATE_ID);
        // A singleTask activity keeps its first delegate, so the entry stored by the later start
        // is dropped here instead of being left in the map; the intent still goes to the current
        // delegate.
        if (newId != null && !newId.equals(delegateId)) {
            synchronized (DELEGATES) {
                DELEGATES.remove(newId);
            }
        }
        if (delegate != null) {
            delegate.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPaused(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real finish from a configuration-change recreation, where the
        // new instance must still find the delegate under the same id.
        if (isFinishing() && delegateId != null) {
            synchronized (DELEGATES) {
                DELEGATES.remove(delegateId);
            }
        }
    }

    /**
     * Every hook has an empty default, so a delegate overrides only the steps its flow needs.
     */
    public abstract static class TransActivityDelegate {

        public void onCreated(UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
        }

        public void onNewIntent(UtilsTransActivity activity, Intent intent) {
        }

        public void onResumed(UtilsTransActivity activity) {
        }

        public void onPaused(UtilsTransActivity activity) {
        }

        public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
        }
    }
}
