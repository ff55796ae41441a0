package com.dravavio.adcontroller;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dravavio.adcontroller.bean.ADRequestBean;
import com.dravavio.adcontroller.bean.ADResultBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes one behaviour per ad platform id and keeps it for this factory's strategy. Stand-in: the ad
 * networks are not rebuilt, so every behaviour it makes reports no fill.
 */
public class ADBehaviorFactory {

    static final String CODE_NO_FILL = "no_fill";

    private final Map<String, AbsADBehavior> behaviorMap = new HashMap<>();

    public static boolean containADBehavior(String platformId) {
        return !TextUtils.isEmpty(platformId);
    }

    public AbsADBehavior getOrCreateADBehavior(String platformId) {
        AbsADBehavior behavior = behaviorMap.get(platformId);
        if (behavior == null) {
            behavior = new NoFillADBehavior(platformId);
            behaviorMap.put(platformId, behavior);
        }
        return behavior;
    }

    void onDestroy() {
        for (AbsADBehavior behavior : behaviorMap.values()) {
            behavior.onDestroy();
        }
        behaviorMap.clear();
    }

    /**
     * Stand-in for the ad-network SDK adapters, which this build does not have: every request
     * reports that the platform had no ad to fill it.
     */
    static class NoFillADBehavior extends AbsADBehavior {

        private final String platformId;

        NoFillADBehavior(String platformId) {
            this.platformId = platformId;
        }

        private void noFill(OnADCallback callback) {
            callback.onError(CODE_NO_FILL, "no ad from platform " + platformId);
        }

        @Override
        public void requestLaunchAD(ADRequestBean requestBean, ViewGroup viewGroup, OnADCallback callback, OnLaunchADEventListener listener) {
            noFill(callback);
        }

        @Override
        public void requestInfoAD(ADRequestBean requestBean, OnADCallback callback, OnInfoADEventListener listener) {
            noFill(callback);
        }

        @Override
        public void requestRewardAD(Activity activity, ADRequestBean requestBean, OnADCallback callback, IRewardAdListener listener) {
            noFill(callback);
        }

        @Override
        public void bindADObjToView(ADResultBean resultBean, ViewGroup viewGroup) {
        }
    }
}
