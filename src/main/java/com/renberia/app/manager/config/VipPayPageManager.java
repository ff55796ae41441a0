/*
 * Keeps the VIP payment page images in twelve static Bitmap fields that the whole app shares, and
 * also starts the request for VIP card data. downImageFromUrl takes the URLs from a VipPayPageBean
 * and starts one asynchronous Glide load per image. Each load stores its result through the
 * matching setter, and screens read the bitmaps back through the getters. The loads finish later
 * than the call returns and in no fixed order, so any getter may return null until its own load is
 * done. recycle sets all of them back to null. loadVipCardData is separate: it asks
 * MobileAPI.buyVip for card data and passes the result to PayBusiness.
 */
package com.renberia.app.manager.config;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.App;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.manager.config.bean.VipPayPageBean;
import com.renberia.app.module.pay.PayBusiness;
import com.renberia.app.module.pay.SkillPayData;

public class VipPayPageManager {

    /**
     * The fields are static, so one copy serves the whole process. Each is written through its
     * setter, either from a Glide callback in downImageFromUrl or by an outside caller, and
     * recycle sets them to null directly.
     */
    private static Bitmap Background;//背景图
    private static Bitmap LayerTable;//功能介绍图
    private static Bitmap LayerBottom;//多档位卡片栏背景
    private static Bitmap CardSelected;//选中时卡片背景
    private static Bitmap CardDefault;//默认卡片背景
    private static Bitmap ActivateButton;//未激活/首次激活按钮
    private static Bitmap ReactivateButton;//重新激活按钮
    /**
     * Like the fields above, each of these four holds the bitmap loaded from the VipPayPageBean
     * URL of the same name.
     */
    private static Bitmap FailImg;
    private static Bitmap SuccessImg;
    private static Bitmap FailButton;
    private static Bitmap SuccessButton;
    private static Bitmap BindButton;

    /**
     * Every getter returns whatever was last stored. That is null before its load finishes, after
     * a load that never succeeded, or after recycle, so callers must handle null.
     */
    public static Bitmap getBackground() {
        return Background;
    }

    /**
     * downImageFromUrl calls each setter from its Glide callback, so a second download overwrites
     * the earlier bitmaps one by one as each new load finishes.
     */
    public static void setBackground(Bitmap background) {
        Background = background;
    }

    public static Bitmap getLayerTable() {
        return LayerTable;
    }

    public static void setLayerTable(Bitmap layerTable) {
        LayerTable = layerTable;
    }

    public static Bitmap getLayerBottom() {
        return LayerBottom;
    }

    public static void setLayerBottom(Bitmap layerBottom) {
        LayerBottom = layerBottom;
    }

    public static Bitmap getCardSelected() {
        return CardSelected;
    }

    public static void setCardSelected(Bitmap cardSelected) {
        CardSelected = cardSelected;
    }

    public static Bitmap getCardDefault() {
        return CardDefault;
    }

    public static void setCardDefault(Bitmap cardDefault) {
        CardDefault = cardDefault;
    }

    public static Bitmap getActivateButton() {
        return ActivateButton;
    }

    public static void setActivateButton(Bitmap activateButton) {
        ActivateButton = activateButton;
    }

    public static Bitmap getReactivateButton() {
        return ReactivateButton;
    }

    public static void setReactivateButton(Bitmap reactivateButton) {
        ReactivateButton = reactivateButton;
    }

    public static Bitmap getFailImg() {
        return FailImg;
    }

    public static void setFailImg(Bitmap failImg) {
        FailImg = failImg;
    }

    public static Bitmap getSuccessImg() {
        return SuccessImg;
    }

    public static void setSuccessImg(Bitmap successImg) {
        SuccessImg = successImg;
    }

    public static Bitmap getFailButton() {
        return FailButton;
    }

    public static void setFailButton(Bitmap failButton) {
        FailButton = failButton;
    }

    public static Bitmap getSuccessButton() {
        return SuccessButton;
    }

    public static void setSuccessButton(Bitmap successButton) {
        SuccessButton = successButton;
    }

    public static Bitmap getBindButton() {
        return BindButton;
    }

    public static void setBindButton(Bitmap bindButton) {
        BindButton = bindButton;
    }

    /**
     * Returns at once for a null bean. Otherwise, and only when the background URL is non-null, it
     * starts twelve Glide loads. Each load decodes a bitmap into a CustomTarget whose ready
     * callback calls one setter. The method does not wait, so the fields fill in later. A load
     * whose URL is null or that fails never reaches onResourceReady, and its field keeps its
     * earlier value.
     */
    public static void downImageFromUrl(VipPayPageBean bean) {
        if (bean==null){
            return;
        }
        // This one check guards all twelve loads, not just the background: with a null background
        // URL, none of the images are requested.
        if (bean.getBackground()!=null){
        // The application context ties each request to the app's lifetime rather than to a screen,
        // so loads keep running after a page closes.
        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getBackground())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // Glide delivers the ready bitmap on the main thread, and here it goes
                        // straight into the shared static field.
                        setBackground(resource);
                    }

                    // Left empty, so when Glide clears this target the static field still points
                    // at the last bitmap. Only recycle or a later load changes it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        // The same pattern repeats for each remaining image: load the bean's URL as a bitmap and
        // store it with the matching setter.
        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getLayerTable())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setLayerTable(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getLayerBottom())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setLayerBottom(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getCardSelected())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setCardSelected(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getCardDefault())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setCardDefault(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getActivateButton())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setActivateButton(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getReactivateButton())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setReactivateButton(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getFailImg())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setFailImg(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getSuccessImg())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setSuccessImg(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getFailButton())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setFailButton(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getSuccessButton())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setSuccessButton(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        Glide.with(App.sContext)
                .asBitmap()
                .load(bean.getBindButton())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        setBindButton(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        }
    }

    /**
     * Drops the references to all twelve cached bitmaps and leaves their pixel memory to Glide,
     * which owns them. Fields that were never set are fine. Afterwards the getters return null
     * until a new download replaces them.
     */
    public static void recycle(){
        Background = null;
        LayerTable = null;
        LayerBottom = null;
        CardDefault = null;
        CardSelected = null;
        ActivateButton = null;
        ReactivateButton = null;
        FailButton = null;
        FailImg = null;
        SuccessButton = null;
        SuccessImg = null;
        BindButton = null;
    }

    /**
     * Sends the buyVip request through QiWuService's MobileAPI and returns at once; the result
     * arrives in one of the two callbacks. It does not touch the cached bitmaps.
     */
    public static void loadVipCardData( ) {
        QiWuService.getInstance().getRequestAPI(MobileAPI.class).buyVip(new APICallback<SkillPayData>() {
            @Override
            public void onSuccess(SkillPayData data) {
                // Passes the received SkillPayData straight to PayBusiness.addSkillPayData; this
                // class keeps no copy.
                PayBusiness.addSkillPayData(data);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // On failure the error's text is shown as a toast and also written to the error
                // log. No retry is made.
                ToastUtils.show(errorInfo.toString());
                LogUtils.e(errorInfo);
            }
        });
    }
}
