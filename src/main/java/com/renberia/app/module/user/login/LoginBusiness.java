/*
 * Starts a login screen for a caller and reports back, once, whether the login finished. Each call
 * parks the caller's consumer in a static map under a fresh UUID. It then starts a transparent
 * single-task activity whose delegate launches the requested login activity on top of itself. If
 * that trampoline later receives a new intent, the consumer gets true; if it is only resumed after
 * having been paused, the user came back without one and the consumer gets false. Each outcome
 * removes the map entry before accepting, so at most one result reaches the caller.
 */
package com.renberia.app.module.user.login;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.UtilsSingleTaskTransActivity;
import com.dravavio.tool.utils.UtilsTransActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginBusiness {

    /**
     * Extra key that carries the trampoline activity's class name to the launched login activity.
     */
    final static String SOURCE_ACTIVITY = "SourceActivity";
    /**
     * Pending callbacks keyed by UUID; an entry is removed as soon as its outcome is delivered.
     */
    private static final Map<String, Consumer<Boolean>> consumerMap = new HashMap<>();//注册事件

    /*登录手机*/
    public static void loginByPhone(Consumer<Boolean> mLoginCallBackConsumer){
            startSingleTaskTransActivity(SOURCE_ACTIVITY,LoginActivity.class.getName(), new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    mLoginCallBackConsumer.accept(aBoolean);
                }
            });
    }

    /*登录的入口，包括登录手机和游客*/
    public static void loginByAny(Consumer<Boolean> mLoginCallBackConsumer) {
            startSingleTaskTransActivity(SOURCE_ACTIVITY, LoginEntranceActivity.class.getName(), new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    mLoginCallBackConsumer.accept(aBoolean);
                }
            });
    }

    private static void startSingleTaskTransActivity(String sourceActivityKey,String activityClassName, Consumer<Boolean> consumer) {
        // A random id per call lets several pending logins sit in the map without overwriting one
        // another.
        String id = UUID.randomUUID().toString();
        consumerMap.put(id, consumer);
        UtilsSingleTaskTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {

            // Set when the trampoline is paused, for example when the login activity covers it; a
            // later resume with it still set means the user returned without a new intent.
            boolean finishFlag = false;

            @Override
            public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
                super.onCreated(activity, savedInstanceState);
                Intent intent  = new Intent();
                intent.setComponent(new ComponentName(activity,activityClassName));
                intent.putExtras(BundleUtil.newBuilder().putString(sourceActivityKey, UtilsSingleTaskTransActivity.class.getName()).build());
                activity.startActivity(intent);
            }

            @Override
            public void onNewIntent(UtilsTransActivity activity, Intent intent) {
                super.onNewIntent(activity, intent);
                LogUtils.d("登录成功 ,onNewIntent");
                // Cleared because Android calls onResume right after onNewIntent; left set, that
                // resume would also try to report false.
                finishFlag = false;
                // The key check stops a second delivery if the entry was already consumed.
                if(consumerMap.containsKey(id)){
                    activity.finish();
                    consumerMap.remove(id).accept(true);
                }
            }

            @Override
            public void onResumed(UtilsTransActivity activity) {
                super.onResumed(activity);
                /*通过返回键退出时，最后一个Activity finish后不会走onNewIntent()*/
                if (finishFlag) {
                    activity.finish();
                    if(consumerMap.containsKey(id)){
                        consumerMap.remove(id).accept(false);
                    }
                }
            }

            @Override
            public void onPaused(UtilsTransActivity activity) {
                super.onPaused(activity);
                // Arms the back-out check in onResumed.
                finishFlag = true;
            }

        });
    }
}
