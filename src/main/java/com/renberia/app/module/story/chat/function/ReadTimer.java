/*
 * Tracks how long the reader reads today and how much of that time falls under a limited VIP trial
 * allowance, keeping both totals in SPUtils storage. The constructor ties the object to a
 * lifecycle so the counter runs between resume and pause. It also restores or clears the saved
 * totals on the shared background worker and fetches the VIP state and two remote config values.
 * Each counter tick goes first to onReadTime, which persists the daily total and reports it to the
 * server at fixed milestones. It then goes to onVipReadTime, which feeds the listener given to
 * setVip or stops the counter once the allowance is used up, and addVIPReadTime grants another
 * popUpDuration of allowance and restarts counting.
 */
package com.renberia.app.module.story.chat.function;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.TimeUtils;
import com.dravavio.vitalityapi.VitalityApi;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.manager.OnlineTimeManager;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;

public class ReadTimer implements LifecycleEventObserver {
    public final static boolean isDebug = false;
    /**
     * 当天阅读时间
     */
    private int toDayReadTime;
    /**
     * Base of today's VIP trial reading time, restored from storage at start; onVipReadTime and
     * isCannotReadVipWord add the counter's elapsed time to it without changing it.
     */
    private int toDayVipReadTime;
    /**
     * VIP 可用时长
     */
    private int vipUsableTime;
    private final static String TAG = "ReadTimer";
    /**
     * Tick source for both totals; the constructor's listener forwards every tick, while lifecycle
     * events, startTime, addVIPReadTime and onVipReadTime start or stop it.
     */
    public OnlineTimeManager.OnlineTimeCount onlineTimeCount = new OnlineTimeManager.OnlineTimeCount();
    private OnVipReadTimeListener onVipReadTimeListener;

    /**
     * VIP 弹框配置
     */
    private int popUpDuration;
    /**
     * 前端支付弹框控制开关
     */
    private boolean frontEndPaymentControl;
    AppConfigAPI requestAPI = QiWuService.getInstance().getRequestAPI(AppConfigAPI.class);

    public ReadTimer(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(this);

        onlineTimeCount.setDelay(1);
        onlineTimeCount.setOnlineTimeListener(new OnlineTimeManager.OnlineTimeCount.OnlineTimeListener() {
            @Override
            public void onTime(int onlineMinute, int onlineSecond) {
                onReadTime(onlineMinute, onlineSecond);
                onVipReadTime(onlineMinute, onlineSecond);
            }
        });
        //推断下今天是否已经阅读过
        BackgroundWorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; lastOnlineTime is the stamp onReadTime writes on
                // every tick.
                final long lastOnlineTime = SPUtils.getInstance().getLong("lastOnlineTime");
                long l = lastOnlineTime - 24 * 3600 * 1000;

                // Shifts the last stamp back by one day; when that shifted instant still falls on
                // today the three stored counters are cleared, otherwise both daily bases are
                // loaded into the fields.
                boolean today = TimeUtils.isToday(l);
                if (today) {
                    // 清除记录
                    SPUtils.getInstance().put("toDayReadTime", 0);
                    SPUtils.getInstance().put("toDayVipReadTime", 0);
                    SPUtils.getInstance().put("vipUsableTime", 0);
                } else {
                    toDayReadTime = SPUtils.getInstance().getInt("toDayReadTime", 0);
                    toDayVipReadTime = SPUtils.getInstance().getInt("toDayVipReadTime", 0);
                    LogUtils.i(TAG, "toDayVipReadTime:" + toDayVipReadTime);
                }
                // Read after the branch, so a cleared allowance comes back as 0, which the
                // popUpDuration callback then replaces with 10 * 60.
                vipUsableTime = SPUtils.getInstance().getInt("vipUsableTime", 0);
            }
        });

        loadVipInfo();
        requestAPI
                .takeBooleanValue("functionSwitch/frontEndPaymentControl",
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                // A null config value counts as off, so onVipReadTime does nothing
                                // until the switch arrives as true.
                                frontEndPaymentControl = aBoolean != null && aBoolean;
                                LogUtils.i(TAG, "VIP 配置试用开关：" + frontEndPaymentControl);
                            }
                        });
        requestAPI
                .takeIntValue("onStart/frontEndPaymentControl/popUpDuration",
                        new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                LogUtils.i(TAG, "VIP 配置试用时长：" + integer);
                                // Posting to the same worker queue puts this behind the restore
                                // task posted earlier in the constructor, so a restored nonzero
                                // allowance is kept and only a zero one becomes 10 * 60; the
                                // received value is only logged and popUpDuration is set to 10 *
                                // 60.
                                BackgroundWorkThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (vipUsableTime == 0) {
                                            vipUsableTime = 10 * 60;
                                        }
                                        popUpDuration = 10 * 60;
                                    }
                                });
                            }
                        });
    }

    public void startTime() {
        onlineTimeCount.startTime();
    }

    public void loadVipInfo() {
        // Any state above 0 marks a VIP user, which makes onVipReadTime skip all trial accounting;
        // on error the query is repeated after 1000 ms on the worker thread, again and again until
        // it succeeds.
        QiWuService.getInstance().getRequestAPI(MobileAPI.class)
                .queryVipState(new APICallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        isVipUser = data > 0;
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BackgroundWorkThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                loadVipInfo();
                            }
                        }, 1000);
                    }
                });
    }


    @Override
    public void onStateChanged(LifecycleOwner source,
                               Lifecycle.Event event) {
        LogUtils.i(TAG, "onStateChanged:" + event);
        // Counting runs only while the owner is resumed, so time spent in the background is not
        // added.
        if (event == Lifecycle.Event.ON_RESUME) {
            //继续计时
            onlineTimeCount.startTime();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            //停止计时
            onlineTimeCount.stop();
        }
    }

    private boolean isVip;
    private boolean isVipUser;

    /**
     * VIP 分时配置
     *
     * @param isVip
     */
    public void setVip(boolean isVip, OnVipReadTimeListener onVipReadTimeListener) {
        // isVip turns trial accounting on; the listener receives each counted tick's VIP total.
        this.onVipReadTimeListener = onVipReadTimeListener;
        this.isVip = isVip;
    }


    private void onReadTime(int onlineMinute, int onlineSecond) {
        // reportMinute holds seconds: the stored base plus the counter's minute and second; min is
        // its whole minutes.
        int totalSecond = onlineMinute * 60 + onlineSecond;
        //1. 上报阅读时间
        int reportMinute = toDayReadTime + totalSecond;
        int min = reportMinute / 60;

        //面对上报时间的逻辑限制
        boolean isReport = onlineSecond == 0 && (min == 10 || min == 30);
        //超过 30 分钟后每满一小时上报
        if (min > 30) {
            if (min % 60 == 0 && onlineSecond == 0) {
                isReport = true;
            }
        }

        // A report fires only on a tick whose counter second is 0 and whose whole-minute total is
        // 10, 30, or a multiple of 60 above 30. Example: base 540 s with counter 1 min 0 s gives
        // 600 s, min 10, so 600 is sent; base 3000 s with counter 10 min 0 s gives 3600 s, min 60,
        // so 3600 is sent. Failures are only logged.
        if (isReport) {
            QiWuService.getInstance().getRequestAPI(VitalityApi.class)
                    .updateUseTime(min * 60, new APICallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            LogUtils.i(TAG, "updateUseTime onSuccess:" + data);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            LogUtils.i(TAG, "updateUseTime error:" + errorInfo);
                        }
                    });
        }
        // toDayReadTime itself is not changed, so each tick overwrites the stored total with base
        // plus the counter's current value; the lastOnlineTime stamp is what the constructor
        // checks on the next start.
        SPUtils.getInstance().put("toDayReadTime", toDayReadTime + totalSecond);
        //每次更新阅读时间，更新当前时间
        SPUtils.getInstance().put("lastOnlineTime", System.currentTimeMillis());
    }

    /**
     * Extends the allowance by popUpDuration, persists it and restarts the counter that
     * onVipReadTime stopped; example: allowance 600 plus popUpDuration 600 gives 1200.
     */
    public void addVIPReadTime() {
        vipUsableTime = vipUsableTime + popUpDuration;
        SPUtils.getInstance().put("vipUsableTime", vipUsableTime);
        LogUtils.i(TAG, "addVIPReadTime:" + vipUsableTime);
        startTime();
    }

    public int getPopUpDuration() {
        return popUpDuration;
    }

    public boolean isVipUser() {
        return isVipUser;
    }

    public boolean isFrontEndPaymentControl() {
        return frontEndPaymentControl;
    }

    /**
     * 当前 VIP 用户可阅读的时间
     *
     * @param onlineMinute
     * @param onlineSecond
     */
    private void onVipReadTime(int onlineMinute, int onlineSecond) {
        // Trial accounting applies only when setVip enabled it, the payment switch is on and the
        // user is not VIP.
        if (!isVip) {
            return;
        }

        if (!frontEndPaymentControl) {
            return;
        }

        if (isVipUser) {
            return;
        }

        // Once the allowance is used up, the counter stops and the listener gets no call for this
        // tick.
        if (isCannotReadVipWord()) {
            onlineTimeCount.stop();
            return;
        }

        // Same unit as the allowance: the counter's seconds added to the stored base.
        int totalVipReadTime = toDayVipReadTime + onlineMinute * 60 + onlineSecond;

        if (onVipReadTimeListener != null) {
            onVipReadTimeListener.onVipTime(totalVipReadTime, vipUsableTime);
        }

        SPUtils.getInstance().put("toDayVipReadTime", totalVipReadTime);
    }

    /**
     * Checks only isVip, not the payment switch or VIP status; example: base 500, counter at 101,
     * allowance 600 gives 601 > 600, so reading is blocked.
     */
    public boolean isCannotReadVipWord() {
        return isVip && toDayVipReadTime + onlineTimeCount.getCurrentSecond() > vipUsableTime;
    }


    /**
     * Receives the running VIP reading total and the current allowance, in the same seconds unit,
     * on every counted tick.
     */
    public interface OnVipReadTimeListener {
        void onVipTime(int totalVipReadTime, int totalVipTime);
    }
}
