/*
 * Debounces clicks by replacing a view's stored OnClickListener with a dynamic proxy. The proxy
 * forwards a click only when more than delayTime ms have passed since the last forwarded click.
 * defendViewGroup collects clickable descendants and hands each to defendView, which posts the
 * hook. The hook reaches the listener by reflection on the framework's private getListenerInfo
 * method and mOnClickListener field. The last forwarded time is kept in a view tag, so each view
 * is throttled separately.
 */
package com.renberia.app.utils;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class DefendFastClickUtils {
    /**
     * Static-only utility; construction throws, even through reflection.
     */
    private DefendFastClickUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Key for the per-view tag that holds the last forwarded click time as a Long.
     */
    private static final int TAG_LAST_CLICK_TIME = -15;

    /**
     * @param vg         被防御抖动的 viewGroup ，默认遍历viewGroup的所有children
     * @param delayTime 防抖动间隔时长 ，单位ms
     */
    public static void defendViewGroup(final ViewGroup vg, final int delayTime) {
        // Posted so the children are collected when the view's queue reaches this task, not at
        // call time.
        vg.post(new Runnable() {
            @Override
            public void run() {
                List<View> children = getAllEnableClickChildView(vg);
                for (View child : children) {
                    defendView(child, delayTime);
                }
            }
        });
    }

    /**
     * @param view      被防御抖动的 view，默认是可点击的
     * @param delayTime 防抖动间隔时长，单位ms
     */
    public static void defendView(final View view, final int delayTime) {
        //延后执行
        view.post(new Runnable() {
            @Override
            public void run() {
                // Listeners set before this posted task runs are wrapped. A listener set
                // afterwards replaces the proxy and is not throttled.
                hookViewClickListener(view, delayTime);
            }
        });

    }

    private static void hookViewClickListener(final View view, final int delayTime) {
        try {
            //获取ListenerInfo对象
            Object listenerInfo = getAccessibleMethod(view.getClass(), "getListenerInfo", null).invoke(view);
            Field field = getAccessibleField(
                    listenerInfo.getClass(), "mOnClickListener");
            final Object mOnClickListener = field.get(listenerInfo);
            // 没有点击监听时无需代理
            if (mOnClickListener == null) {
                return;
            }
            Object proxyOnClickListener = Proxy.newProxyInstance(
                    view.getClass().getClassLoader(),
                    new Class[]{View.OnClickListener.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            long curTime = System.currentTimeMillis();
                            // Forwards when no time is stored yet or the gap exceeds delayTime,
                            // and only then updates the tag, so dropped clicks don't extend the
                            // window. With delayTime 500, clicks at 0, 300 and 600 ms forward the
                            // first and third.
                            if (view.getTag(TAG_LAST_CLICK_TIME) == null || (curTime - (Long) view.getTag(TAG_LAST_CLICK_TIME)) > delayTime) {
                                view.setTag(TAG_LAST_CLICK_TIME, curTime);
                                method.invoke(mOnClickListener, args);
                            }
                            // onClick is void, so null is returned, and a dropped click is simply
                            // swallowed.
                            return null;
                        }
                    }
            );
            field.set(listenerInfo, proxyOnClickListener);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private static Field getAccessibleField(Class<?> cls, String name)
            throws NoSuchFieldException {
        Class targetClass;
        // For each class from cls upward, tries getField (public, including inherited), then
        // getDeclaredField (any access, this class only). It throws only once the walk passes the
        // top of the chain.
        for (targetClass = cls; targetClass != null; targetClass = targetClass.getSuperclass()) {
            try {
                Field field = targetClass.getField(name);
                return accessible(field);
            } catch (NoSuchFieldException e) {
                // Field不在当前类定义,继续向上转型
            }
            try {
                Field field = targetClass.getDeclaredField(name);

                return accessible(field);
            } catch (NoSuchFieldException localNoSuchFieldException) {
            }
        }
        throw new NoSuchFieldException();
    }

    private static Method getAccessibleMethod(Class<?> cls, String name, Class<?>[] paramClasses)
            throws NoSuchMethodException {

        Class targetClass;

        for (targetClass = cls; targetClass != null; targetClass = targetClass.getSuperclass()) {
            try {
                Method method = targetClass.getMethod(name, paramClasses);
                return accessible(method);
            } catch (NoSuchMethodException e) {
                // Method不在当前类定义,继续向上转型
            }
            try {
                Method method = targetClass.getDeclaredMethod(name, paramClasses);
                return accessible(method);
            } catch (NoSuchMethodException localNoSuchMethodException) {
            }
        }
        throw new NoSuchMethodException();
    }

    /**
     * Public members of public classes are returned unchanged. Anything else gets
     * setAccessible(true) so private framework members can be read and invoked.
     */
    private static <T extends AccessibleObject> T accessible(final T accObject) {
        if (accObject == null) return null;
        if (accObject instanceof Member) {
            final Member member = (Member) accObject;
            if (Modifier.isPublic(member.getModifiers())
                    && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return accObject;
            }
        }
        if (!accObject.isAccessible()) {
            accObject.setAccessible(true);
        }
        return accObject;
    }

    /**
     * 获取所有可点击的view
     *
     * @return view集合
     */
    public static List<View> getAllEnableClickChildView(ViewGroup viewGroup) {
        List<View> viewArrayList = new ArrayList<>();
        // Depth-first in child order. A clickable ViewGroup is added and its descendants are still
        // searched; the root viewGroup itself is never included.
        if (viewGroup.getChildCount() > 0) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView.isClickable()) {
                    viewArrayList.add(childView);
                }
                if (childView instanceof ViewGroup) {
                    viewArrayList.addAll(getAllEnableClickChildView(((ViewGroup) childView)));
                }
            }
        }
        return viewArrayList;
    }

}
