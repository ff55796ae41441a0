package com.dravavio.adcontroller;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.dravavio.adapi.ADConfig;
import com.dravavio.adcontroller.bean.ADRequestBean;
import com.dravavio.adcontroller.bean.ADResultBean;

import java.util.List;

/**
 * Splash and reward ads: tries the configs in list order until one platform gives an ad.
 */
public class NormalADStrategy extends BaseADStrategy {

    public NormalADStrategy(Context mContext, LifecycleOwner mLifecycleOwner) {
        super(mContext, mLifecycleOwner);
    }

    @Override
    public void loadLaunchAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnLaunchADEventListener listener) {
        loadInOrder(getAdConfigList(), 0, callback,
                (behavior, requestBean, adCallback) -> behavior.requestLaunchAD(requestBean, viewGroup, adCallback, listener));
    }

    @Override
    public void loadInfoAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInfoADEventListener listener) {

    }

    @Override
    public void loadInsertAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInsertADEventListener listener) {

    }

    @Override
    public void loadRewardAD(Activity activity, OnTotalADCallback callback, AbsADBehavior.IRewardAdListener listener) {
        loadInOrder(getAdConfigList(), 0, callback,
                (behavior, requestBean, adCallback) -> behavior.requestRewardAD(activity, requestBean, adCallback, listener));
    }

    /** One kind of ad asked of one platform. */
    private interface ADRequest {
        void send(AbsADBehavior behavior, ADRequestBean requestBean, AbsADBehavior.OnADCallback callback);
    }

    /**
     * Sends the request to the platform of the config at index, skipping platforms without a
     * behaviour; a failure is reported and the next config tried, and after the last one the
     * caller hears that no ad came.
     */
    private void loadInOrder(final List<ADConfig> adConfigs, final int index, final OnTotalADCallback callback, final ADRequest request) {
        if (index >= adConfigs.size()) {
            callback.onTotalADError();
            return;
        }
        final ADConfig adConfig = adConfigs.get(index);
        if (!ADBehaviorFactory.containADBehavior(adConfig.getAdPlatformId())) {
            loadInOrder(adConfigs, index + 1, callback, request);
            return;
        }
        request.send(getAdBehaviorFactory().getOrCreateADBehavior(adConfig.getAdPlatformId()), new ADRequestBean(adConfig),
                new AbsADBehavior.OnADCallback() {
                    @Override
                    public void onSuccess(ADResultBean resultBean) {
                        callback.onADSuccess(adConfig, resultBean);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onADError(adConfig, code, msg);
                        loadInOrder(adConfigs, index + 1, callback, request);
                    }
                });
    }
}
