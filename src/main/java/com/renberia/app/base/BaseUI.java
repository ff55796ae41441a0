/*
 * Binds a helper object to an existing view tree. The constructor stores the root view and the
 * optional Lifecycle, injects fields marked with AutoFindViewId by reflection, then calls
 * initView, initData and initEvent in that order.
 */
package com.renberia.app.base;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.dravavio.tool.utils.LogUtils;

import java.lang.reflect.Field;

public abstract class BaseUI {

    private static final String TAG = "BaseUI";

    private Lifecycle lifecycle;



    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    protected View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setVisibility(int visibility) {
        // Posting queues the change on the view so it is applied on the UI thread.
        rootView.post(() ->{
                rootView.setVisibility(visibility);
        });
    }

    public BaseUI(View mainView,Lifecycle lifecycle) {
        rootView = mainView;
        this.lifecycle = lifecycle;
        LogUtils.i(TAG, "rootView:" + rootView);
        // These calls run inside the superclass constructor, before the subclass's own field
        // initializers and constructor body, so an annotated field with an explicit initializer is
        // overwritten after injection.
        autoFindView(this);

        initView(mainView);
        initData();
        initEvent();
    }

    /**
     * This constructor leaves lifecycle null, so getLifecycle returns null.
     */
    public BaseUI(View mainView) {
        rootView = mainView;
        LogUtils.i(TAG, "rootView:" + rootView);
        autoFindView(this);

        initView(mainView);
        initData();
        initEvent();
    }

    /**
     * Same scan as in BaseFragment: fields of the runtime class and its superclasses up to BaseUI,
     * or to the top of the hierarchy. A view id that is not found leaves the field as it was.
     */
    private void autoFindView(BaseUI request) {
        Class clazz = request.getClass();
        do {
            for (Field field : clazz.getDeclaredFields()) {
                if (View.class.isAssignableFrom(field.getType())) {
                    AutoFindViewId annotation = field.getAnnotation(AutoFindViewId.class);
                    if (annotation != null) {
                        int viewId = annotation.id();
                        View view = getRootView().findViewById(viewId);
                        if (view != null) {
                            field.setAccessible(true);
                            try {
                                field.set(request, view);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null && (!clazz.getName().equals(BaseUI.class.getName())));
    }

    /**
     * 初始化ui
     *
     * @param mainView
     */

    protected abstract void initView(View mainView);

    /**
     * 初始化data
     */
    protected void initData() {

    }

    /**
     * 初始化事件监听
     */
    protected abstract void initEvent();
}
