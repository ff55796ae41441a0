/*
 * Fetches the app's share card (title, description, image) from the remote service and shows a
 * share panel with it, reporting the outcome through a Consumer<Boolean>. Both public share paths
 * call queryShareAPP, then hop to the UI thread before touching the panel, and report false when
 * the fetch fails. The mini-program variant also embeds the current user's id as the sharer. A
 * private path instead hosts the panel in a helper activity, parking the caller's callback in a
 * static map under a random UUID so the delegate can hand the result back once and pass activity
 * results to UMShareAPI.
 */
package com.renberia.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.share.manager.SharePanel;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.api.AppShareConfig;
import com.renberia.app.api.MobileAPI;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Description:分享管理
 */
public class ShareManager {

    /**
     * Pending callbacks for the helper-activity path, keyed by UUID strings; an entry lives from
     * startActivityToShare until the panel reports a result.
     */
    private static final Map<String, Consumer<Boolean>> consumerMap = new TreeMap<>();


    /**
     * Convenience overload that passes no content string and reuses the same callback.
     */
    public static void share(Activity activity, Consumer<Boolean> callBack) {
        share(activity, null, callBack);
    }

    public static void share(final Activity activity, String contentStr, final Consumer<Boolean> srcConsumer) {
        QiWuService.getInstance()
                .getRequestAPI(MobileAPI.class)
                .queryShareAPP(new APICallback<AppShareConfig>() {
                    @Override
                    public void onSuccess(AppShareConfig appShareConfig) {
                        // The API callback is not assumed to run on the main thread, so the panel,
                        // which builds UI, is created inside runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The panel's result goes straight to the caller's consumer, so
                                // true or false comes from SharePanel itself.
                                Consumer<Boolean> consumer = srcConsumer;
                                new SharePanel().share(activity,
                                        appShareConfig.getShareAppCard().getTitle(),
                                        appShareConfig.getShareAppCard().getDes(),
                                        appShareConfig.getShareAppCard().getImageUrl(),
                                        "https://download.share.example/downloadpage?inviteRecordId=10",
                                        consumer);
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed config fetch is reported as false on the UI thread,
                                // matching the thread the success path reports on.
                                srcConsumer.accept(false);
                            }
                        });
                    }
                });

    }

    private static void startActivityToShare(final AppShareConfig appShareConfig, final Consumer<Boolean> consumer) {
        // A fresh random id per call keeps concurrent shares from overwriting each other's
        // callbacks in consumerMap.
        final String id = UUID.randomUUID().toString();
        consumerMap.put(id, consumer);
        UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
            @Override
            public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
                super.onCreated(activity, savedInstanceState);
                // If the entry is already gone, for example after the callback was delivered and
                // the activity is created again, the panel is not shown and the activity just
                // closes.
                if (consumerMap.containsKey(id)) {
                    new SharePanel().share(
                            activity,
                            appShareConfig.getShareAppCard().getTitle(),
                            appShareConfig.getShareAppCard().getDes(),
                            appShareConfig.getShareAppCard().getImageUrl(),
                            "https://download.share.example/downloadpage?inviteRecordId=10",
                            new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    // remove() returns and drops the entry in one step, so the
                                    // caller is notified at most once even if the panel reports
                                    // repeatedly.
                                    if (consumerMap.containsKey(id)) {
                                        //通知
                                        consumerMap.remove(id).accept(aBoolean);
                                    }
                                    // The helper activity finishes after every panel result,
                                    // whether or not a callback was still waiting.
                                    activity.finish();
                                }
                            });
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                //分享之后的回调
                UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public static void shareMiniAppToWX(final Activity activity, final Consumer<Boolean> consumer, final Consumer<String> consumerMessage) {
        QiWuService.getInstance()
                .getRequestAPI(MobileAPI.class)
                .queryShareAPP(new APICallback<AppShareConfig>() {
                    @Override
                    public void onSuccess(final AppShareConfig appShareConfig) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AppShareConfig.ShareAppCard shareAppCard = appShareConfig.getShareAppCard();

                                try {
                                    String miniAppId = "YOUR_MINI_PROGRAM_ID";
                                    // The user id becomes the sharerUId query value; for id "42"
                                    // the page path is "/pages/index/index?text=分享&sharerUId=42".
                                    String shareCode = QiWuService.getInstance().getUserInfo().getId();
                                    new SharePanel().shareMiniAppToWX(activity, "https://invite.share.example/app/invite?", shareAppCard.getImageUrl(), shareAppCard.getTitle(), shareAppCard.getDes(), String.format("/pages/index/index?text=分享&sharerUId=%s", shareCode), miniAppId, consumer, consumerMessage);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    consumer.accept(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fetch failure reports false on the UI thread; consumerMessage
                                // gets nothing on this path.
                                consumer.accept(false);
                            }
                        });
                    }
                });
    }

}
