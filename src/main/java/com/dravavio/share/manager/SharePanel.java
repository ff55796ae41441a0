/*
 * Shares content through the Umeng share SDK, with the given context used as an Activity. share()
 * opens a board of WeChat, WeChat Moments, QQ and Qzone plus a copy-link button. A platform click
 * there starts a second share to that platform only, and its outcome is passed to the consumer.
 * shareMiniAppToWX sends a WeChat mini-program card straight to WeChat without a board, and
 * reports the outcome through both consumers.
 */
package com.dravavio.share.manager;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class SharePanel {

    private static final String TAG = "SharePanel";

    public void share(
            Context context,
            String title,
            String description,
            String thumbUrl,
            String url,
            Consumer<Boolean> consumer
    ) {
        // Built once and reused by the single-platform share started from the board click.
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setDescription(description);
        // The thumbnail is loaded from thumbUrl through UMImage.
        umWeb.setThumb(new UMImage(context, thumbUrl));

        //分享布局
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        //面板栏部离上方的距离
        shareBoardConfig.setStatusBarHeight(0);
        //背景颜色
        shareBoardConfig.setShareboardBackgroundColor(Color.WHITE);
        shareBoardConfig.setTitleTextColor(Color.BLACK);
        //面板item背景是否显示
        shareBoardConfig.setMenuItemBackgroundColor(Color.TRANSPARENT);
        //标题
        shareBoardConfig.setTitleText("分享到");
        //取消按钮显示文字
        shareBoardConfig.setCancelButtonText("取消");
        //显示面板指示器
        shareBoardConfig.setIndicatorVisibility(true);

        // The cast requires an Activity; any other Context throws ClassCastException here.
        new ShareAction((Activity) context).withMedia(umWeb)
                //微信、朋友圈、qq、qq空间
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("复制链接", "sharebutton_custom", "icon_share_link", "icon_share_link")
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA shareMedia) {
                    }
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }
                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                })
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        //自定义tag按钮
                        if (share_media == null) {
                            // In this branch share_media is null, and the keyword set in addButton
                            // identifies the copy-link button.
                            if (snsPlatform.mKeyword.equals("sharebutton_custom")) {
                                ClipboardManager cmb = (ClipboardManager)
                                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the url as plain text; the consumer is not called for a
                                // copy.
                                cmb.setText(url);
                                Toast.makeText(context, "链接复制成功", Toast.LENGTH_SHORT).show();
                            }
                            //分享按钮
                        } else {
                            // The board's click replaces the default action, so the share to the
                            // chosen platform is started here with the same media.
                            new ShareAction((Activity) context).withMedia(umWeb)
                                    .setPlatform(share_media)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onStart(SHARE_MEDIA share_media) {

                                        }

                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
                                            // Success is reported only when the platform returns a
                                            // result; error and cancel both report false.
                                            consumer.accept(true);
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                            consumer.accept(false);
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA share_media) {
                                            consumer.accept(false);
                                        }
                                    })
                                    .share();
                        }
                    }
                })
                .open(shareBoardConfig);
    }

    /**
     * 分享小程序
     * @param context
     * @param webPageUrl 兼容低版本的网页链接
     * @param thumbUrl
     * @param title
     * @param description
     * @param path
     * @param miniAppId
     * @param consumer 分享结果
     * @param consumerMessage 接收分享结果的信息
     */
    public void shareMiniAppToWX(
            Context context,
            String webPageUrl,
            String thumbUrl,
            String title,
            String description,
            String path,
            String miniAppId,
            Consumer<Boolean> consumer,
            Consumer<String> consumerMessage
    ) {
        // The web page URL passed to UMMin sets the link of the mini-program card.
        UMMin umMin = new UMMin(webPageUrl);
        umMin.setThumb(new UMImage(context, thumbUrl));
        umMin.setTitle(title);
        umMin.setDescription(description);
        // Page path inside the mini program that the card opens.
        umMin.setPath(path);
        // The mini-program id is passed to UMMin through setUserName.
        umMin.setUserName(miniAppId);
        // consumer receives true on result and false on error or cancel. consumerMessage is
        // called only on error, after consumer receives false.
        new ShareAction((Activity) context)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        consumer.accept(true);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The same message is logged and then forwarded; it may be null if the
                        // throwable carries none.
                        Log.i(TAG, "throwable:" + throwable.getMessage());
                        consumer.accept(false);
                        consumerMessage.accept(throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        consumer.accept(false);
                    }
                }).share();
    }

}
