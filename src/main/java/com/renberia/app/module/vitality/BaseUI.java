/*
 * Base class for view controllers that wrap an existing root View. The constructor stores the
 * root, injects each View field marked @AutoFindViewId by id, then calls initView, initData and
 * initEvent in that order. As a result, subclasses see their annotated fields already set when
 * initView runs.
 */
package com.renberia.app.module.vitality;

import android.view.View;

import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.base.AutoFindViewId;

import java.lang.reflect.Field;

public abstract class BaseUI {
    private static final String TAG = "BaseUI";
    protected View rootView;

    protected abstract void initEvent();

    /**
     * These hooks run inside the superclass constructor, before subclass field initializers. A
     * field that the hooks assign but that also has an explicit initializer is reset once this
     * constructor returns.
     */
    public BaseUI(View rootView) {
        this.rootView = rootView;
        LogUtils.i(TAG, "rootView:" + this.rootView);
        autoFindView(this);
        initView(rootView);
        initData();
        initEvent();
    }

    protected void initData() {
    }

    protected abstract void initView(View rootView);

    public View getRootView() {
        return rootView;
    }
    /**
     * Walks from the runtime class up through its superclasses and sets each annotated View-typed
     * field to rootView.findViewById(id). For C extends B extends BaseUI, it scans C, then B, then
     * reaches BaseUI and returns without scanning it. A field whose id is not found in the root
     * keeps its current value.
     */
    private void autoFindView(BaseUI target){
        Class targetClass = target.getClass();
        while(true) {
            for (Field field : targetClass.getDeclaredFields()) {
                if (View.class.isAssignableFrom(field.getType())) {
                    AutoFindViewId annotation = field.getAnnotation((AutoFindViewId.class));
                    if (annotation != null) {
                        int viewId = annotation.id();
                        View view = getRootView().findViewById(viewId);
                        if (view != null) {
                            field.setAccessible(true);
                            try {
                                field.set(target, view);
                            } catch (IllegalAccessException e) {
                                // An access failure is only printed, so that field stays unset and
                                // construction continues.
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
            targetClass = targetClass.getSuperclass();
            // The empty branch simply continues the loop with the superclass.
            if (targetClass != null && !targetClass.getName().equals(BaseUI.class.getName())) {

            } else {
                return;
            }

        }
    }
}
