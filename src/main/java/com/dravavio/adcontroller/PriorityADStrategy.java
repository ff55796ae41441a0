/*
 * Loads an information-feed ad by trying the configured ad list in order, one platform at a time,
 * until one succeeds. loadInfoAD starts the chain at index 0. loadInfoADSelf skips configs whose
 * platform has no registered behavior, reports each failure through the callback and then moves to
 * the next index. It reports total failure once the index passes the end of the list. On success
 * the result is bound into the given view group and no later config is tried. Launch, insert and
 * reward loads are empty here.
 */
package com.dravavio.adcontroller;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.dravavio.adapi.ADConfig;
import com.dravavio.adcontroller.bean.ADRequestBean;
import com.dravavio.adcontroller.bean.ADResultBean;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;

import java.util.List;

/**
 * 优先级广告策略  逐个广告执行 直到有一个广告获取成功
 */
public class PriorityADStrategy extends BaseADStrategy {

    private static final String TAG = "PriorityADStrategy";

    public PriorityADStrategy(Context mContext, LifecycleOwner mLifecycleOwner) {
        super(mContext, mLifecycleOwner);
    }


    @Override
    public void loadLaunchAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnLaunchADEventListener listener) {

    }

    @Override
    public void loadInfoAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInfoADEventListener listener) {
        loadInfoADSelf(getAdConfigList(), 0, viewGroup, callback, listener);
    }

    private void loadInfoADSelf(List<ADConfig> adConfigs, int index, ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInfoADEventListener listener) {
        LogUtils.i(TAG, "startAdInfo:" + adConfigs.size() + " index:" + index);
        // An empty list reports total failure at once; after every config has failed or been
        // skipped, the index reaches the size and the chain ends through the same path.
        if (index >= adConfigs.size()) {
            callback.onTotalADError();
            return;
        }
        LogUtils.d("获取广告列表", JsonConverter.toJson(adConfigs), index);
        final ADConfig adConfig = adConfigs.get(index);
        String adPlatformId = adConfig.getAdPlatformId();
        if (ADBehaviorFactory.containADBehavior(adPlatformId)) {
            final AbsADBehavior adBehavior = getAdBehaviorFactory().getOrCreateADBehavior(adPlatformId);
            adBehavior.requestInfoAD(new ADRequestBean(adConfig), new AbsADBehavior.OnADCallback() {
                @Override
                public void onSuccess(ADResultBean resultBean) {
                    // The ad object is bound into the container before the caller hears of
                    // success, so the callback sees an ad that is already attached.
                    adBehavior.bindADObjToView(resultBean, viewGroup);
                    callback.onADSuccess(adConfig, resultBean);
                }

                @Override
                public void onError(String code, String msg) {
                    callback.onADError(adConfig, code, msg);
                    // The next config is only tried from inside this error callback, so platforms
                    // are asked strictly one after another; a behavior that never calls back stops
                    // the chain here.
                    loadInfoADSelf(adConfigs, index + 1, viewGroup, callback, listener);
                }
            }, listener);
        } else {
            // A platform id with no registered behavior is passed over silently, with no onADError
            // report for it.
            loadInfoADSelf(adConfigs, index + 1, viewGroup, callback, listener);
        }
    }


    @Override
    public void loadInsertAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInsertADEventListener listener) {

    }

    @Override
    public void loadRewardAD(Activity activity, OnTotalADCallback callback, AbsADBehavior.IRewardAdListener listener) {

    }
}
