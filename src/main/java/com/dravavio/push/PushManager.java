/*
 * Builds push behaviors for the requested channels and starts them. init creates one behavior per
 * channel by reflection from pushChannelClassMap. It collects each behavior's rule class into a
 * set, so a rule shared by several channels is created and initialized once. It then initializes
 * every behavior with a listener that adds the channel to each push. All rules are initialized
 * before any behavior.
 */
package com.dravavio.push;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushManager {

    /**
     * Fixed channel-to-class table filled in by the constructor; all six classes extend
     * CommonUmBehavior.
     */
    private final Map<PushChannel, Class<? extends IPushBehavior>> pushChannelClassMap = new HashMap<>();

    public PushManager() {
        pushChannelClassMap.put(PushChannel.Xiaomi, UmXiaomiPushBehavior.class);
        pushChannelClassMap.put(PushChannel.Huawei, UmHuaweiPushBehavior.class);
        pushChannelClassMap.put(PushChannel.Vivo, UmVivoPushBehavior.class);
        pushChannelClassMap.put(PushChannel.Oppo, UmOppoPushBehavior.class);
        pushChannelClassMap.put(PushChannel.Honor, UmHonorPushBehavior.class);
        pushChannelClassMap.put(PushChannel.Meizu, UmMeizuPushBehavior.class);
    }

    public void init(Context context, List<PushChannel> channels, String suportUrl, final OnChannelPushListener onChannelPushListener){

        // Instances are keyed by class, so the second loop reuses the objects built here.
        Map<Class<? extends IPushBehavior>, IPushBehavior> map = new HashMap<>();
        Set<Class<? extends IBehaviorRule>> iBehaviorRuleSet = new HashSet<Class<? extends IBehaviorRule>>();
        for (final PushChannel channel: channels) {
            Class<? extends IPushBehavior> iPushBehaviorClass = pushChannelClassMap.get(channel);

            IPushBehavior iPushBehavior = createInstance(iPushBehaviorClass);
            map.put(iPushBehaviorClass, iPushBehavior);

            // With channels [Xiaomi, Huawei] the set holds only UmBehaviorRule.class, so one rule
            // is initialized.
            iBehaviorRuleSet.add(iPushBehavior.getIBehaviorRuleClass());
        }

        // 规则初始化，相同规则只初始化一次
        for (Class<? extends IBehaviorRule> iBehaviorRuleClass: iBehaviorRuleSet) {
            try {
                // createInstance returns null on failure; the resulting NullPointerException is
                // caught, so the remaining rules still run.
                IBehaviorRule iBehaviorRule = createInstance(iBehaviorRuleClass);
                iBehaviorRule.init(context, suportUrl);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // 厂商推送通道初始化
        for (final PushChannel channel: channels) {
            IPushBehavior iPushBehavior = map.get(pushChannelClassMap.get(channel));
            try {
                // The wrapper captures channel, so onChannelPush reports which vendor channel the
                // push came through.
                iPushBehavior.init(context, new IPushBehavior.OnPushListener() {
                    @Override
                    public void onPush(String body, Map<String, String> extras) {
                        onChannelPushListener.onChannelPush(channel, body, extras);
                    }
                });
            }catch (NullPointerException e){
               e.printStackTrace();
            }
        }
    }

    /**
     * Calls the public no-argument constructor by reflection; if any of the four caught reflection
     * exceptions is thrown, it is printed and null is returned.
     */
    private <T> T createInstance(Class<T> iBehaviorRuleClass) {
        try {
            Constructor<T> constructor = iBehaviorRuleClass.getConstructor();
            return constructor.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface OnChannelPushListener{
        void onChannelPush(PushChannel pushChannel, String body, Map<String, String> extras);
    }
}
