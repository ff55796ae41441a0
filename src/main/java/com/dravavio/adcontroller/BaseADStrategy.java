/*
 * Base for ad strategies. It holds the ordered list of ad configs and one ADBehaviorFactory whose
 * behaviours are reused across loads. Subclasses read both through the protected getters,
 * implement the four load methods and report through OnTotalADCallback. The constructor registers
 * a lifecycle observer, so when the owner reaches ON_DESTROY, onDestroy tears down every behaviour
 * the factory made.
 */
package com.dravavio.adcontroller;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dravavio.adapi.ADConfig;
import com.dravavio.adcontroller.bean.ADResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * How ads are picked from the configured platforms. The strategy ends with its owner's lifecycle.
 */
public abstract class BaseADStrategy {

    protected final Context mContext;
    /**
     * This is an internal list, and putADConfig replaces its contents. getAdConfigList hands out
     * this same mutable list, not a copy.
     */
    private final List<ADConfig> adConfigList = new ArrayList<>();
    private final ADBehaviorFactory adBehaviorFactory = new ADBehaviorFactory();

    public BaseADStrategy(Context mContext, LifecycleOwner mLifecycleOwner) {
        this.mContext = mContext;
        // The observer is never removed. It only reacts to ON_DESTROY, so the strategy's teardown
        // follows the owner's end without the caller doing anything.
        mLifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    onDestroy();
                }
            }
        });
    }

    /**
     * Replaces the configs; list order is the order they are tried in.
     */
    public void putADConfig(List<ADConfig> adConfigs) {
        // Clearing first means a null argument leaves the list empty instead of keeping the old
        // configs.
        adConfigList.clear();
        if (adConfigs != null) {
            adConfigList.addAll(adConfigs);
        }
    }

    protected List<ADConfig> getAdConfigList() {
        return adConfigList;
    }

    protected ADBehaviorFactory getAdBehaviorFactory() {
        return adBehaviorFactory;
    }

    public abstract void loadLaunchAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnLaunchADEventListener listener);

    public abstract void loadInfoAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInfoADEventListener listener);

    public abstract void loadInsertAD(ViewGroup viewGroup, OnTotalADCallback callback, AbsADBehavior.OnInsertADEventListener listener);

    public abstract void loadRewardAD(Activity activity, OnTotalADCallback callback, AbsADBehavior.IRewardAdListener listener);

    /**
     * The factory clears its map after destroying the behaviours. A second call therefore finds
     * nothing to destroy, and a later load creates fresh behaviours.
     */
    public void onDestroy() {
        adBehaviorFactory.onDestroy();
    }

    /**
     * onADSuccess / onADError per config tried; onTotalADError once when no config gave an ad.
     */
    public interface OnTotalADCallback {
        void onADSuccess(ADConfig config, ADResultBean resultBean);

        void onADError(ADConfig config, String code, String msg);

        void onTotalADError();
    }
}
