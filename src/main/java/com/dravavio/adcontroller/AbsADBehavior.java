/*
 * Defines what each ad platform adapter must do for launch, info and reward ads. A request method
 * answers once through OnADCallback with either a result or an error code and message.
 * NormalADStrategy moves on to the next config when onError is called. The listener interfaces
 * then carry the display events of the ad that was shown. ADBehaviorFactory calls onDestroy on
 * each behaviour it kept when its strategy ends.
 */
package com.dravavio.adcontroller;

import android.app.Activity;
import android.view.ViewGroup;

import com.dravavio.adcontroller.bean.ADRequestBean;
import com.dravavio.adcontroller.bean.ADResultBean;

/**
 * Adapter for one ad platform. A request reports through OnADCallback whether an ad was had; the
 * event listener then hears what happens to the shown ad.
 */
public abstract class AbsADBehavior {

    public abstract void requestLaunchAD(ADRequestBean requestBean, ViewGroup viewGroup, OnADCallback callback, OnLaunchADEventListener listener);

    public abstract void requestInfoAD(ADRequestBean requestBean, OnADCallback callback, OnInfoADEventListener listener);

    public abstract void requestRewardAD(Activity activity, ADRequestBean requestBean, OnADCallback callback, IRewardAdListener listener);

    /**
     * Puts a loaded info ad into the container.
     */
    public abstract void bindADObjToView(ADResultBean resultBean, ViewGroup viewGroup);

    /**
     * The default does nothing, so an adapter overrides it only when it has something to release.
     */
    public void onDestroy() {
    }

    public interface OnADCallback {
        void onSuccess(ADResultBean resultBean);

        void onError(String code, String msg);
    }

    public interface OnLaunchADEventListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismiss();

        void onAdShowFail(String code, String msg);

        void onAdSkip();
    }

    public interface OnInfoADEventListener {
        void onAdShow();

        void onAdShowFail(String code, String msg);

        void onAdClick();

        void onAdClose();
    }

    /**
     * Has no methods; it exists only as the listener type that loadInsertAD takes.
     */
    public interface OnInsertADEventListener {
    }

    public interface IRewardAdListener {
        void onRewardedAdShow();

        void onAdShowFail(String code, String msg);

        void onVideoComplete();

        void onSkippedVideo();

        void onRewardVerify(Object paramsBundle);

        void onRewardClick();

        void onRewardedAdClosed();
    }
}
