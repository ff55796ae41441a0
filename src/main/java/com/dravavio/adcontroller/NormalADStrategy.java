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
        loadLaunchADSelf(getAdConfigList(), 0, viewGroup, callback, listener);
    }

    private void loadLaunchADSelf(final List<ADConfig> adConfigs, final int index, final ViewGroup viewGroup, final OnTotalADCallback callback, final AbsADBehavior.OnLaunchADEventListener listener) {
        if (index >= adConfigs.size()) {
            callback.onTotalADError();
            return;
        }
        final ADConfig adConfig = adConfigs.get(index);
        if (!ADBehaviorFactory.containADBehavior(adConfig.getAdPlatformId())) {
            loadLaunchADSelf(adConfigs, index + 1, viewGroup, callback, listener);
            return;
        }
        getAdBehaviorFactory().getOrCreateADBehavior(adConfig.getAdPlatformId())
                .requestLaunchAD(new ADRequestBean(adConfig), viewGroup, new AbsADBehavior.OnADCallback() {
                    @Override
                    public void onSuccess(ADResultBean resultBean) {
                        callback.onADSuccess(adConfig, resultBean);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onADError(adConfig, code, msg);
                        loadLaunchADSelf(adConfigs, index + 1, viewGroup, callback, listener);
                    }
                }, listener);
    }

    @Override
    public void loadInfoAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInfoADEventListener listener) {

    }

    @Override
    public void loadInsertAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInsertADEventListener listener) {

    }

    @Override
    public void loadRewardAD(Activity activity, OnTotalADCallback callback, AbsADBehavior.IRewardAdListener listener) {
        loadRewardADSelf(getAdConfigList(), 0, activity, callback, listener);
    }

    private void loadRewardADSelf(final List<ADConfig> adConfigs, final int index, final Activity activity, final OnTotalADCallback callback, final AbsADBehavior.IRewardAdListener listener) {
        if (index >= adConfigs.size()) {
            callback.onTotalADError();
            return;
        }
        final ADConfig adConfig = adConfigs.get(index);
        if (!ADBehaviorFactory.containADBehavior(adConfig.getAdPlatformId())) {
            loadRewardADSelf(adConfigs, index + 1, activity, callback, listener);
            return;
        }
        getAdBehaviorFactory().getOrCreateADBehavior(adConfig.getAdPlatformId())
                .requestRewardAD(activity, new ADRequestBean(adConfig), new AbsADBehavior.OnADCallback() {
                    @Override
                    public void onSuccess(ADResultBean resultBean) {
                        callback.onADSuccess(adConfig, resultBean);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onADError(adConfig, code, msg);
                        loadRewardADSelf(adConfigs, index + 1, activity, callback, listener);
                    }
                }, listener);
    }
}
