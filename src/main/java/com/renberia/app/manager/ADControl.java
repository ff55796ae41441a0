/*
 * Drives three kinds of ads through the ad strategy classes: a launch splash, a repeating
 * information-stream ad, and a reward video. Each start method builds a fresh strategy, requests
 * the ad configs from the service, passes them to the strategy with putADConfig inside the success
 * callback, and only then calls the matching load method. This means configs are always in place
 * before loading. The strategy field is shared and replaced by each start call, so destroy
 * releases only the most recent one. The information-stream flow runs on a Polling loop gated by
 * the volatile isStartAd flag, which pauseAdInfo, resumeAdInfo, stopAdInfo and the config
 * callbacks change from outside the loop.
 */
package com.renberia.app.manager;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

import com.dravavio.adapi.ADAPI;
import com.dravavio.adapi.ADConfig;
import com.dravavio.adapi.ChatAD;
import com.dravavio.adapi.SplashAD;
import com.dravavio.adcontroller.AbsADBehavior;
import com.dravavio.adcontroller.BaseADStrategy;
import com.dravavio.adcontroller.NormalADStrategy;
import com.dravavio.adcontroller.PriorityADStrategy;
import com.dravavio.adcontroller.bean.ADResultBean;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.threadknife.polling.Polling;
import com.dravavio.tool.threadknife.polling.PollingLife;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.api.AdRewardConfigBean;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.utils.SPQueryFirstUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ADControl {
    /**
     * Replaced on every start call, with a NormalADStrategy for splash and reward or a
     * PriorityADStrategy for the information stream. Earlier instances are not kept, so destroy
     * reaches only the newest one.
     */
    private BaseADStrategy priorityADStrategy;
    /**
     * Created by startAdInfo and null until then, which is why stopAdInfo checks it.
     */
    private Polling mPolling;
    /**
     * Read inside onPolling, which sleeps between rounds, and written by pauseAdInfo, resumeAdInfo
     * and the config callbacks. It is volatile so each write is seen by the loop; while it is
     * false every round returns at once.
     */
    private volatile boolean isStartAd;
    /**
     * Set only by stopAdInfo and never cleared in this class, so once stopped, resumeAdInfo can no
     * longer turn loading back on.
     */
    private boolean isStopInfoAd;
    /**
     * Pause after each information-stream load request, in milliseconds: 40000 ms gives 40 seconds
     * between rounds.
     */
    private final static long AD_INFO_LOOP_TIME = 40000;
    private final static String TAG="ADControl";
    /**
     * 启动广告
     */
    public void startAdLauncher(ViewGroup container, LifecycleOwner owner, Consumer<Boolean> consumer) {
        // The consumer is called at most once per call, because the shared AtomicBoolean lets only
        // the first of show, dismiss, skip, show failure, total failure or request error report. A
        // show reports true and every other path reports false; a dismiss after a show reports
        // nothing more because the flag is already set.
        priorityADStrategy = new NormalADStrategy(container.getContext(), owner);
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        QiWuService.getInstance()
                .getRequestAPI(ADAPI.class)
                .querySplashAD(new APICallback<SplashAD>() {
                    @Override
                    public void onSuccess(SplashAD ad) {
                        LogUtils.i(TAG,"onSuccess:"+ad);
                        Log.i("adDebug", "config--01: " + ad.getConfigs().size());
                        // Configs must be in the strategy before loadLaunchAD, which is why
                        // loading starts from inside this success callback rather than right after
                        // the request.
                        priorityADStrategy.putADConfig(ad.getConfigs());
                        priorityADStrategy.loadLaunchAD(container, new BaseADStrategy.OnTotalADCallback() {
                            @Override
                            public void onADSuccess(ADConfig config, ADResultBean adResultBean) {
                                LogUtils.i(TAG,"onADSuccess:"+adResultBean);
                            }

                            @Override
                            public void onADError(ADConfig config, String code, String msg) {
                                LogUtils.i(TAG,"onADError:"+code);
                            }

                            @Override
                            public void onTotalADError() {
                                LogUtils.i(TAG,"onTotalADError");
                                // Only this total-error callback, not the per-config onADError
                                // above, reports the failure to the consumer.
                                if(atomicBoolean.compareAndSet(false,true)){
                                    consumer.accept(false);
                                }
                            }
                        }, new AbsADBehavior.OnLaunchADEventListener() {
                            @Override
                            public void onAdShow() {
                                LogUtils.i(TAG,"onAdShow");
                                // The first event wins: if a show failure or skip arrived first,
                                // this show reports nothing.
                                if(atomicBoolean.compareAndSet(false,true)){
                                    consumer.accept(true);
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                LogUtils.i(TAG,"onAdClicked");
                            }

                            @Override
                            public void onAdDismiss() {
                                LogUtils.i(TAG,"onAdDismiss");
                                if(atomicBoolean.compareAndSet(false,true)){
                                    consumer.accept(false);
                                }
                            }

                            @Override
                            public void onAdShowFail(String code, String msg) {
                                LogUtils.i(TAG,"onAdShowFail:"+code);
                                if(atomicBoolean.compareAndSet(false,true)){
                                    consumer.accept(false);
                                }
                            }

                            @Override
                            public void onAdSkip() {
                                LogUtils.i(TAG,"onAdSkip");
                                if(atomicBoolean.compareAndSet(false,true)){
                                    consumer.accept(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // A failed splash config request reports false to the consumer.
                        LogUtils.i(TAG,"onError:"+error);
                        if(atomicBoolean.compareAndSet(false,true)){
                            consumer.accept(false);
                        }
                    }
                });
    }

    /**
     * 信息流广告
     */
    public void startAdInfo(ViewGroup container, LifecycleOwner owner, Consumer<Boolean> consumer,OnAdInfoStateListener onAdInfoStateListener) {
        // Unlike the splash flow, the consumer can be called once per polling round, because each
        // round makes its own AtomicBoolean. A config failure calls it with false directly,
        // without any flag.
        LogUtils.i(TAG,"startAdInfo");
        // Set before the config request returns, so isStartAd() is already true while that
        // request is pending.
        this.isStartAd = true;
        // Created here but started only in startAdInfoLoop, after the configs have loaded.
        mPolling = new Polling();
        priorityADStrategy = new PriorityADStrategy(container.getContext(), owner);

        QiWuService.getInstance()
                .getRequestAPI(ADAPI.class)
                .queryChatAD("", new APICallback<ChatAD>() {
                    @Override
                    public void onSuccess(ChatAD ad) {
                        //加载广告配置
                        LogUtils.i(TAG,"startAdInfo ChatAD:"+ad);
                        // The information-stream configs go into the strategy before
                        // startAdInfoLoop issues any loadInfoAD call.
                        priorityADStrategy.putADConfig(ad.getInfoStream().getConfigs());
                        Log.i("adDebug", "config--02: " + ad.getInfoStream().getConfigs().size());
                        //开始竞价循环
                        startAdInfoLoop();
                    }

                    private void startAdInfoLoop() {
                        UpdateManager.updateAction("Show_Feeds_Ad");
                        LogUtils.i(TAG,"startAdInfo startAdInfoLoop");
                        // Each onPolling round requests one ad and then sleeps; onStart and onStop
                        // do no work.
                        mPolling.start(new PollingLife() {
                            int time;

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onPolling() throws InterruptedException {
                                // While paused or stopped, the round returns at once, with neither
                                // a load request nor the 40-second sleep.
                                if (!isStartAd) return;
                                // A fresh flag per round means the consumer hears one result per
                                // round. For example, success in round 1 reports true, and a total
                                // failure in round 2 then reports false.
                                final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                                time++;
                                //查询信息流广告(检测中)
                                UpdateManager.updateAction("Query_Feeds_Ad");
                                LogUtils.i(TAG,"startAdInfo loadInfoAD");
                                priorityADStrategy.loadInfoAD(container, new BaseADStrategy.OnTotalADCallback() {
                                    @Override
                                    public void onADSuccess(ADConfig config, ADResultBean adResultBean) {
                                        LogUtils.i(TAG,"startAdInfo onADSuccess："+adResultBean);
                                        if (atomicBoolean.compareAndSet(false, true)) {
                                            consumer.accept(true);
                                        }
                                        //首次进入信息流
                                        if (!SPQueryFirstUtil.queryIsFirst("Initial_Enter_Feeds_Ad")) {
                                            // This one-time event is guarded by the stored flag
                                            // under the same key, which is written as true just
                                            // before the action is sent.
                                            SPUtils.getInstance().put("Initial_Enter_Feeds_Ad", true);
                                            UpdateManager.updateAction("Initial_Enter_Feeds_Ad");
                                        }
                                        //查询信息流广告(检测成功)
                                        UpdateManager.updateAction("Query_Feeds_Ad_Succeed");

                                    }

                                    @Override
                                    public void onADError(ADConfig config, String code, String msg) {
                                        LogUtils.i(TAG,"startAdInfo onADError："+code+msg);

                                    }

                                    @Override
                                    public void onTotalADError() {
                                        LogUtils.i(TAG,"startAdInfo onTotalADError");
                                        if (atomicBoolean.compareAndSet(false, true)) {
                                            consumer.accept(false);
                                        }
                                        //首次查询信息流失败
                                        if (!SPQueryFirstUtil.queryIsFirst("Query_Feeds_Ad_Failed")) {
                                            // The same one-time pattern applies to the first total
                                            // failure, using its own key.
                                            SPUtils.getInstance().put("Query_Feeds_Ad_Failed", true);
                                            UpdateManager.updateAction("Query_Feeds_Ad_Failed");
                                        }
                                    }
                                }, new AbsADBehavior.OnInfoADEventListener() {
                                    @Override
                                    public void onAdShow() {
                                        LogUtils.i(TAG,"startAdInfo onAdShow");
                                        // The state listener is optional, so both of its calls are
                                        // null-checked.
                                        if (onAdInfoStateListener != null) {
                                            onAdInfoStateListener.onAdShow();
                                        }
                                        UpdateManager.updateAction("Show_Feeds_Ad_Succeed");

                                    }

                                    @Override
                                    public void onAdShowFail(String code, String msg) {
                                        LogUtils.i(TAG,"startAdInfo onAdShowFail："+code);
                                        if (atomicBoolean.compareAndSet(false, true)) {
                                            consumer.accept(false);
                                        }
                                        UpdateManager.updateAction("Show_Feeds_Ad_Failed");
                                    }

                                    @Override
                                    public void onAdClick() {
                                        LogUtils.i(TAG,"startAdInfo onAdClick");
                                    }

                                    @Override
                                    public void onAdClose() {
                                        LogUtils.i(TAG,"startAdInfo onAdClose");
                                        if (atomicBoolean.compareAndSet(false, true)) {
                                            consumer.accept(false);
                                        }
                                        if (onAdInfoStateListener != null) {
                                            onAdInfoStateListener.onAdClose();
                                        }
                                        // A closed ad ends the whole loop: stopAdInfo stops
                                        // polling and sets isStopInfoAd, so a later resumeAdInfo
                                        // will not restart loading.
                                        stopAdInfo();
                                    }
                                });

                                // The sleep comes after the load is issued, so results arrive
                                // through the callbacks during this wait; an interrupt is passed
                                // on through the method's throws clause.
                                Thread.sleep(AD_INFO_LOOP_TIME);
                            }
                        });
                    }


                    @Override
                    public void onError(ErrorInfo error) {
                        // On a config failure nothing is polled, so the consumer gets false and
                        // isStartAd is cleared.
                        LogUtils.i(TAG,"网络配置加载失败");
                        isStartAd = false;
                        consumer.accept(false);
                    }
                });
    }

    /**
     * Optional callbacks for startAdInfo. onAdShow fires on each shown information-stream ad, and
     * onAdClose fires just before the loop is stopped.
     */
    public interface OnAdInfoStateListener {
        void onAdShow();

        void onAdClose();

    }

    /**
     * 激励视频广告
     *
     * @param owner    生命周期
     * @param callback 回调
     */
    public void startAdReward(Activity activity, LifecycleOwner owner, BaseADStrategy.OnTotalADCallback callback, AbsADBehavior.IRewardAdListener adListener) {
        // On success the configs go into a new NormalADStrategy before loadRewardAD. A failed
        // config request is reported through callback.onTotalADError, so the caller handles it the
        // same way as a total load failure.
        priorityADStrategy = new NormalADStrategy(activity, owner);
        //加载激励广告
        QiWuService.getInstance().getRequestAPI(MobileAPI.class)
                .queryRewardConfig(new APICallback<AdRewardConfigBean>() {
                    @Override
                    public void onSuccess(AdRewardConfigBean bean) {
                        priorityADStrategy.putADConfig(bean.getEncourageAd().getConfigs());
                        Log.i("adDebug", "config--03: " +bean.getEncourageAd().getConfigs().size());
                        priorityADStrategy.loadRewardAD(activity, callback, adListener);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callback.onTotalADError();
                    }

                });


    }

    /**
     * Reflects the polling gate: it is false after pauseAdInfo or a config error, and true again
     * after resumeAdInfo unless stopAdInfo has run.
     */
    public boolean isStartAd() {
        return isStartAd;
    }

    /**
     * Has no effect after stopAdInfo, because isStopInfoAd stays set. It does not start polling by
     * itself; it only lets an already running loop load again.
     */
    public void resumeAdInfo() {
        if (!isStopInfoAd)
            this.isStartAd = true;
    }

    /**
     * A round already in its sleep finishes that sleep; the next round then returns without
     * loading.
     */
    public void pauseAdInfo() {
        this.isStartAd = false;
    }

    public void stopAdInfo() {
        isStopInfoAd = true;
        if (mPolling != null)
            mPolling.stop();
    }

    /**
     * Releases only the strategy from the most recent start call; polling is not stopped here, so
     * stopAdInfo must be called separately.
     */
    public void destroy() {
        if (priorityADStrategy != null)
            priorityADStrategy.onDestroy();
    }

    public interface OnRewardStateListener {
        void onRewardVerify();

        void onRewardClick();

        void onStartReward();

        void onVideoComplete();

        void onSkippedVideo();

        void onClose();

        void onError(int code, String msg);

    }
}
