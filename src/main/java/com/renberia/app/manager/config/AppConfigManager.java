/*
 * Serves server-controlled feature switches, conversation display values, immersion-mode values,
 * ad settings and pay-page data from fields filled by AppConfigAPI callbacks, plus daily
 * permission-prompt counters stored through SPUtils. init fires five remote loads and posts the
 * local counter load to BackgroundWorkThread, and no getter waits for them. Most getters read
 * their cached bean. While that bean is still null they request it again and return a fixed
 * fallback, so early calls see defaults and later calls see server values once a callback has
 * stored them. The counter load and both permission checks lock the same instance monitor.
 */
package com.renberia.app.manager.config;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.manager.config.bean.ADSettingBean;
import com.renberia.app.manager.config.bean.ConversationDisplaySetting;
import com.renberia.app.manager.config.bean.FunctionSwitchConfigBean;
import com.renberia.app.manager.config.bean.ImmersionModeSettingBean;
import com.renberia.app.manager.config.bean.VipPayPageBean;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.utils.TimeUtils;

/**
 * 服务端控制的配置
 */
public class AppConfigManager implements ChatConfig, IVitalityConfig, IImmerseConfig, ISessionConfig, IMainConfig {
    private static final String TAG = "AppConfigManager";

    /**
     * Latest functionSwitch result, null until its callback runs. It is read by the main,
     * vitality, chat, immersion-switch and permission checks.
     */
    private FunctionSwitchConfigBean.FunctionSwitch mFunctionSwitchConfigBean;
    private ImmersionModeSettingBean mImmersionModeSettingBean;
    private ConversationDisplaySetting mConversationDisplaySetting;
    private ADSettingBean mADSettingBean;
    /**
     * Boxed so that null can mean not yet loaded. It is filled only on demand by
     * getFeedsAdBackgroundTransparency, never by init.
     */
    private Float mFeedsAdBackgroundTransparency;
    private VipPayPageBean mVipPayPageBean;

    private AppConfigManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first initialized, which is on
     * the first getInstance call, without extra locking.
     */
    private static final class AppConfigManagerHolder {
        private static final AppConfigManager instance = new AppConfigManager();
    }

    public static AppConfigManager getInstance() {
        return AppConfigManagerHolder.instance;
    }

    /**
     * Obtained once while the singleton is constructed and shared by every load method below.
     */
    AppConfigAPI requestAPI = QiWuService.getInstance().getRequestAPI(AppConfigAPI.class);

    /**
     * Starts the loads without waiting. Each remote result lands in its field whenever its
     * callback runs, so callers right after init may still get fallbacks.
     */
    public void init() {
        loadFunctionSwitchConfig();
        loadVipPayPageConfig();
        loadImmersionModeSetting();

        loadLocalConfig();

        loadConversationDisplaySetting();
        loadAdSetting();
    }

    /**
     * Runs on BackgroundWorkThread while holding the instance monitor, the same lock the two
     * synchronized permission checks use, so those checks never see the counters half-restored.
     */
    private void loadLocalConfig() {
        BackgroundWorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (AppConfigManager.this) {
                // True only until the first run has stored false under isFirst.
                mIsFirst = SPUtils.getInstance().getBoolean("isFirst", true);
                if (mIsFirst) {
                    SPUtils.getInstance().put("isFirst", false);
                }

                long appConfigTime = SPUtils.getInstance().getLong("appConfigTime");
                long currentTime = System.currentTimeMillis();
                // Compares against the time saved at the previous run. When this branch is taken,
                // only the stored counts are reset, and the in-memory counters stay 0.
                if (TimeUtils.isYesterday(appConfigTime, currentTime) >= 0) {
                    LogUtils.i(TAG, "昨天的数据");
                    SPUtils.getInstance().put("requestPermissionCount", 0);
                    SPUtils.getInstance().put("requestHintPermissionCount", 0);
                } else {
                    LogUtils.i(TAG, "今天的数据");
                    // Same-day case: restores the stored counts so the limits carry across
                    // launches within that day.
                    requestPermissionCount = SPUtils.getInstance().getInt("requestPermissionCount", 0);
                    requestHintPermissionCount = SPUtils.getInstance().getInt("requestHintPermissionCount", 0);

                    LogUtils.i(TAG, "requestPermissionCount:" + requestPermissionCount);
                    LogUtils.i(TAG, "requestHintPermissionCount:" + requestHintPermissionCount);
                }

                SPUtils.getInstance().put("appConfigTime", System.currentTimeMillis());
                }
            }
        });
    }

    //*******************IMainConfig********************//

    /**
     * 主界面续播入口
     */
    @Override
    public boolean isShowMainHistory() {
        // Pattern shared by the switch getters: a missing bean triggers another request and
        // returns false. Repeated calls before the callback each issue a new request.
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.getContinueWorkEntrance();
    }

    /**
     * 消失时间
     */
    public long getMainHistoryShowTime() {
        // Fixed 10 000 ms and not server-controlled.
        return 10 * 1000L;
    }

    /**
     * 是否显示点击效果
     */
    @Override
    public boolean isShowClickEffect() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.isClickEffect();
    }


    //*******************IVitalityConfig********************//

    /**
     * 是否开启活力值
     */
    @Override
    public boolean isOpenVitality() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            // Falls back to the value persisted below, so a vitality setting seen in an earlier
            // session is used until the new config arrives.
            return SPUtils.getInstance().getBoolean("isCreditSystem");
        }
        //保存到本地，配置未加载时使用
        SPUtils.getInstance().put("isCreditSystem",mFunctionSwitchConfigBean.isCreditSystem());
        return mFunctionSwitchConfigBean.isCreditSystem();
    }

    /**
     * 是否开启飞花
     */
    @Override
    public boolean isOpenFlower() {
        // Flower depends on vitality: when vitality is off this returns false without looking at
        // the flower switch.
        if (!isOpenVitality()) {
            return false;
        }

        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.isFlower();
    }

    //******************对话配置******************//

    /**
     * 是否显示提词器按钮
     */
    @Override
    public boolean isShowTelePrompter() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.isTelePrompter();
    }

    /**
     * 是否显示圆角边界虚化
     */
    @Override
    public boolean isShowTextVirtualizationBoundary() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.isConversationTransparency();
    }

    /**
     * 是否开启作品介绍
     */
    @Override
    public boolean isOpenWorksBrief() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.isDescriptionDisplay();
    }

    /**
     * 是否显示VIP标识
     */
    @Override
    public boolean isShowVipTag() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.isWorkLabelDisplay();
    }

    /**
     * 文档类型对话自动播放的速率
     *
     * @return 播放速率 ms
     */
    @Override
    public long chatTextModelPlayTimeRate(final int number) {
        // Per-unit delay in ms, with the setting values taken as seconds. Speed is used unless
        // number units at that speed would last no longer than textInteractionMinimum; in that
        // case the minimum is spread over the units. E.g. speed 0.1, minimum 3: number 50 gives 5
        // > 3, so 100 ms; number 20 gives 2, so 3/20 = 0.15, giving 150 ms.
        if (mConversationDisplaySetting != null) {
            final float textInteractionSpeed = mConversationDisplaySetting.getTextInteractionSpeed();
            float textInteractionMinimum = mConversationDisplaySetting.getTextInteractionMinimum();
            // With number 0 and a positive minimum this is infinite, the minimum branch is taken,
            // and the int cast yields Integer.MAX_VALUE.
            float minRate = textInteractionMinimum / (1.0f * number);

            int textRate = (int) (textInteractionSpeed * number > textInteractionMinimum ? textInteractionSpeed * 1000 : minRate * 1000);
            LogUtils.i(TAG, "textInteractionSpeed:" + textInteractionSpeed + "  minRate:" + minRate);
            LogUtils.i(TAG, "textRate:" + textRate);
            return textRate;
        } else {
            loadConversationDisplaySetting();
            // Fallback delay of 130 ms while the display setting is still loading.
            return 130;
        }
    }

    /**
     * 列表对话用户界面默认透明度
     */
    public float getUserTextTransparencyDefault() {
        float defTransparency = 1.0f;
        if (mConversationDisplaySetting != null) {
            // A stored 0.0 is read as unset, so the default 1.0 is returned instead. The other
            // list transparency getters apply the same rule.
            return mConversationDisplaySetting.getUserTextTransparencyDefault() == 0.0f ? defTransparency : mConversationDisplaySetting.getUserTextTransparencyDefault();
        } else {
            loadConversationDisplaySetting();
        }
        return defTransparency;
    }

    /**
     * 列表对话NPC界面默认透明度
     */
    public float getNpcTextTransparencyDefault() {
        float defTransparency = 1.0f;
        if (mConversationDisplaySetting != null) {
            return mConversationDisplaySetting.getNpcTextTransparencyDefault() == 0.0f ? defTransparency : mConversationDisplaySetting.getNpcTextTransparencyDefault();
        } else {
            loadConversationDisplaySetting();
        }
        return defTransparency;
    }

    /**
     * 列表对话进入背景图后用户界面透明度
     */
    public float getUserTextTransparencyBackgroundImg() {
        float defTransparency = 1.0f;
        if (mConversationDisplaySetting != null) {
            return mConversationDisplaySetting.getUserTextTransparencyBackgroundImg() == 0.0f ? defTransparency : mConversationDisplaySetting.getUserTextTransparencyBackgroundImg();
        } else {
            loadConversationDisplaySetting();
        }
        return defTransparency;
    }

    /**
     * 列表对话进入背景图后NPC界面透明度
     */
    public float getNpcTextTransparencyBackgroundImg() {
        float defTransparency = 1.0f;
        if (mConversationDisplaySetting != null) {
            return mConversationDisplaySetting.getNpcTextTransparencyBackgroundImg() == 0.0f ? defTransparency : mConversationDisplaySetting.getNpcTextTransparencyBackgroundImg();
        }
        return defTransparency;
    }



    /**
     * 信息流广告最大高度
     */
    @Override
    public int getAdInfoMaxHeight(Context context) {
        // Height is the screen width times the server ratio, e.g. 1080 × 0.5 = 540. A missing
        // bean, or a product that truncates to 0, gives WRAP_CONTENT (-2).
        final int screenWidth = ScreenUtils.getScreenWidth();
        if (mADSettingBean == null) {
            loadAdSetting();
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        int result = (int) (screenWidth * mADSettingBean.getFeedsAdHeightWidthRatio());
        return result != 0 ? result : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 信息流广告样式
     */
    @Override
    public int getADLayout() {
        if (mADSettingBean != null) {
            return mADSettingBean.getFeedsAdLayout();
        } else {
            loadAdSetting();
        }
        // -1 tells callers that no layout is known yet.
        return -1;
    }

    /**
     * 背景图切换时间
     */
    @Override
    public int getBackImageChangeTime() {
        if (mConversationDisplaySetting != null) {
            // The server value is in seconds, e.g. 0.8 becomes 800 ms; 500 ms is used while the
            // setting is absent.
            return (int) (mConversationDisplaySetting.getImageSwapTime() * 1000.0f);
        }else {
            return 500;
        }
    }

    /**
     * 信息流背景图透明度
     */
    @Override
    public float getFeedsAdBackgroundTransparency() {
        if (mFeedsAdBackgroundTransparency == null) {
            // Rechecks after requesting because the consumer may already have stored the value
            // before takeTypeValue returned; otherwise 0.5 is returned for this call.
            loadFeedsAdBackgroundTransparency();

            return mFeedsAdBackgroundTransparency == null ? 0.5f : mFeedsAdBackgroundTransparency;
        }

        return mFeedsAdBackgroundTransparency;
    }

    //*******************IImmerseConfig********************//

    /**
     * 是否开启沉浸式体验
     */
    @Override
    public boolean isOpenImmerse() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        // Switch value 0 means off and any other value enables immersion. Only 1 also counts as
        // unlimited in isImmerseUnlimited, so 2 is on but not unlimited.
        return mFunctionSwitchConfigBean.getImmersionModeSwitch() != 0;
    }

    /**
     * 是否开启沉浸式模式广告入口
     */
    @Override
    public boolean isOpenImmerseAd() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            return false;
        }
        return mImmersionModeSettingBean.isImmersionModeAd();
    }

    /**
     * 沉浸式模式下，Speak内容隐藏时间，单位秒
     */
    @Override
    public int getImmerseSpeakHideTime() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            // Fallbacks in this group: 2 seconds hide time, 600 seconds taste time, false for the
            // flags and 1 for the transparencies.
            return 2;
        }
        return mImmersionModeSettingBean.getUserWordsDisplayDuration();
    }

    /**
     * 沉浸式模式开关
     */
    @Override
    public int getImmersionModeSwitch() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return 0;
        }
        return mFunctionSwitchConfigBean.getImmersionModeSwitch();
    }

    /**
     * 沉浸式体验时间，单位秒，默认10分钟
     */
    @Override
    public int getImmerseTasteTime() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            return 600;
        }
        return mImmersionModeSettingBean.getImmersionModeTasteDuration();
    }

    /**
     * 是否开启沉浸式无限体验
     */
    @Override
    public boolean isImmerseUnlimited() {
        if (mFunctionSwitchConfigBean == null){
            loadFunctionSwitchConfig();
            return false;
        }
        return mFunctionSwitchConfigBean.getImmersionModeSwitch() == 1;
    }

    /**
     * 是否默认沉浸式体验
     */
    @Override
    public boolean isDefaultImmerseMode() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            return false;
        }
        return mImmersionModeSettingBean.isInstantImmersionMode();
    }

    /**
     * 用户回答文本透明度
     */
    @Override
    public float getImmerseUserTextTransparency() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            return 1;
        }
        // An unset transparency of 0.0 is treated as 1.
        return mImmersionModeSettingBean.getUserTextTransparency() == 0.0? 1:mImmersionModeSettingBean.getUserTextTransparency();
    }

    /**
     * NPC对话文本透明度
     */
    @Override
    public float getImmerseNpcTextTransparency() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            return 1;
        }
        return mImmersionModeSettingBean.getNpcTextTransparency() == 0.0? 1:mImmersionModeSettingBean.getNpcTextTransparency();
    }

    /**
     * 演出提示文本透明度
     */
    @Override
    public float getImmerseAsideTextTransparency() {
        if (mImmersionModeSettingBean == null){
            loadImmersionModeSetting();
            return 1;
        }
        return mImmersionModeSettingBean.getAsideTextTransparency() == 0.0? 1:mImmersionModeSettingBean.getAsideTextTransparency();
    }

    //******************ISessionConfig******************//

    /**
     * 初始对话状态，默认返回2
     */
    @Override
    public int getInitialConversationState() {
        if (mConversationDisplaySetting == null){
            loadConversationDisplaySetting();
            // 2 is the fallback initial state until the display setting arrives.
            return 2;
        }
        return mConversationDisplaySetting.getInitialConversationState();
    }

    //******************加载******************//

    /**
     * 加载ADSetting/
     */
    private void loadAdSetting() {
        // Each loader passes a config key and target class to takeTypeValue, and its consumer just
        // replaces the field, so a later result overwrites an earlier one.
        requestAPI.takeTypeValue("ADSetting/", ADSettingBean.class, new Consumer<ADSettingBean>() {
            @Override
            public void accept(ADSettingBean adSettingBean) {
                mADSettingBean = adSettingBean;
                LogUtils.i(TAG, "adSettingBean:" + adSettingBean);
            }
        });
    }

    /**
     * 加载列表对话显示配置
     */
    private void loadConversationDisplaySetting() {
        requestAPI.takeTypeValue("onStart/conversationDisplaySetting", ConversationDisplaySetting.class, new Consumer<ConversationDisplaySetting>() {
            @Override
            public void accept(ConversationDisplaySetting conversationDisplaySetting) {
                mConversationDisplaySetting = conversationDisplaySetting;
                LogUtils.i(TAG, "mConversationDisplaySetting:" + mConversationDisplaySetting);
            }
        });
    }

    /**
     * 加载沉浸模式配置
     */
    private void loadImmersionModeSetting() {
        requestAPI.takeTypeValue("onStart/immersionModeSetting", ImmersionModeSettingBean.class, new Consumer<ImmersionModeSettingBean>() {
            @Override
            public void accept(ImmersionModeSettingBean immersionModeSettingBean) {
                mImmersionModeSettingBean = immersionModeSettingBean;
                LogUtils.i(TAG, "immersionModeSettingBean:" + immersionModeSettingBean);
            }
        });
    }

    /**
     * 加载 信息流广告背景图透明度
     */
    private void loadFeedsAdBackgroundTransparency() {
        requestAPI.takeTypeValue("ADSetting/feedsAdBackgroundTransparency", Float.class, new Consumer<Float>() {
            @Override
            public void accept(Float value) {
                // A null from the service leaves the getter on its 0.5 fallback, and the next call
                // requests again.
                mFeedsAdBackgroundTransparency = value;
            }
        });
    }

    /**
     * 加载功能开关
     */
    private void loadFunctionSwitchConfig() {
        requestAPI.takeTypeValue("functionSwitch/", FunctionSwitchConfigBean.FunctionSwitch.class, new Consumer<FunctionSwitchConfigBean.FunctionSwitch>() {
            @Override
            public void accept(FunctionSwitchConfigBean.FunctionSwitch functionSwitchConfigBean) {
                mFunctionSwitchConfigBean = functionSwitchConfigBean;
                LogUtils.i(TAG, "functionSwitchConfigBean:" + functionSwitchConfigBean);
            }
        });
    }

    /**
     * VIP开通页配置
     */
    private void loadVipPayPageConfig() {
        requestAPI.takeTypeValue("VipPayPage/", VipPayPageBean.class, new Consumer<VipPayPageBean>() {
            @Override
            public void accept(VipPayPageBean vipPayPageBean) {
                // Stored first, then handed to VipPayPageManager to fetch its images.
                mVipPayPageBean = vipPayPageBean;

                //下载图片
                VipPayPageManager.downImageFromUrl(vipPayPageBean);

                LogUtils.i(TAG, "vipPayPageBean:" + vipPayPageBean);
            }
        });
    }

    /**
     * Returns null until the pay-page callback has run; each null result also requests the config
     * again.
     */
    public VipPayPageBean getVipPayPageBean() {
        if (mVipPayPageBean != null) {
            return mVipPayPageBean;
        }else {
            loadVipPayPageConfig();
        }
        return null;
    }

    //******************控制权限申请******************//

    /**
     * 是否提示
     */
    @Override
    public synchronized boolean isCanHitPermission() {
        // Persists the value the counter will have after this call, before the limit check, so
        // every call, allowed or not, counts toward the stored total.
        SPUtils.getInstance().put("requestHintPermissionCount", requestHintPermissionCount + 1);

        LogUtils.i(TAG, "isCanHitPermission requestHintPermissionCount:" + requestHintPermissionCount);

        if (mFunctionSwitchConfigBean != null) {
            int permissionHintLimit = mFunctionSwitchConfigBean.getPermissionHintLimit();
            LogUtils.i(TAG, "isCanHitPermission requestHintPermissionCount:" + permissionHintLimit);
            // Post-increment compares the old count. With limit 3, counts 0, 1 and 2 return true,
            // and the fourth call returns false.
            return requestHintPermissionCount++ >= permissionHintLimit ? false : true;
        } else {
            loadFunctionSwitchConfig();

            // Without config the limit is 1, so only the first prompt passes.
            return requestHintPermissionCount++ >= 1 ? false : true;
        }
    }

    /**
     * 是否可以进行权限申请
     */
    @Override
    public synchronized boolean isCanRequestPermission(boolean increment) {
        // Only an incrementing call consumes an attempt; with increment false the call only checks
        // the count against the limit.
        SPUtils.getInstance().put("requestPermissionCount", requestPermissionCount + (increment ? 1 : 0));

        LogUtils.i(TAG, "requestPermissionCount:" + requestPermissionCount);
        if (mFunctionSwitchConfigBean != null) {
            int permissionRequestLimit = mFunctionSwitchConfigBean.getPermissionRequestLimit();
            LogUtils.i(TAG, "firstPermissionRequestLimit:" + permissionRequestLimit);
            // E.g. limit 2: incrementing calls at counts 0 and 1 return true and the third returns
            // false. A non-incrementing call returns true while the count is below 2.
            return increment ? requestPermissionCount++ < permissionRequestLimit ? true : false : requestPermissionCount < permissionRequestLimit ? true : false;
        } else {
            //未获取到配置时，上限按一次计算
            loadFunctionSwitchConfig();
            return increment ? requestPermissionCount++ < 1 ? true : false : requestPermissionCount < 1 ? true : false;
        }
    }

    /**
     * Permission request and hint counts, restored or left at 0 by loadLocalConfig and advanced by
     * the two synchronized checks.
     */
    private int requestPermissionCount;
    private int requestHintPermissionCount;
    /**
     * Set from the isFirst preference by loadLocalConfig; true until that runs.
     */
    private boolean mIsFirst = true;
    Boolean isInit = false;
}
