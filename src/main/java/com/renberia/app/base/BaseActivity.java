/*
 * Base activity that, in onCreate, rescales display density so the screen width matches a design
 * size read from app meta-data. It then calls onInitParam, inflates getLayoutId, binds annotated
 * View fields by reflection, sets the status bar and finally calls onSupportCreate. Back presses
 * and key events go first to the fragments of the support fragment manager, and the first fragment
 * that handles one stops the dispatch. onSupportVisible, onSupportInvisible and onSupportDestroy
 * are fired from onResume, onPause and onDestroy, with a flag so that destroy fires only once.
 */
package com.renberia.app.base;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dravavio.tool.utils.BarUtils;
import com.dravavio.tool.utils.MetaDataUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.dravavio.widget.titlebar.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements OnBackListener, OnKeyListener {

    /**
     * Shared by every activity: the application's original density and scaledDensity, saved once
     * before setCustomDensity overwrites the metrics; 0 means they are not yet saved.
     */
    private static float sNoncompatDensity;//系统density
    private static float sNoncompatScaledDensity;//系统scaledDensity

    private View rootView;
    private TitleBar titleBar;

    /**
     * Portrait uses designWidthInDp and any other orientation uses designHeightInDp; a missing or
     * non-numeric meta-data value makes parseFloat throw.
     */
    protected float getDesignDensity() {
        int orientation = getResources().getConfiguration().orientation;
        float density;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            density = Float.parseFloat(MetaDataUtils.getMetaDataInApp("designWidthInDp"));
        } else {
            density = Float.parseFloat(MetaDataUtils.getMetaDataInApp("designHeightInDp"));
        }
        return density;
    }

    /**
     * Sets density so that the current pixel width equals the design size in dp. For example, 1080
     * px over a design of 360 gives density 3.0 and densityDpi 480, and with a saved font ratio of
     * 1.15 the scaledDensity becomes 3.45.
     */
    protected void setCustomDensity() {
        final Application application = getApplication();
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Only the first call saves the originals, because later calls would read metrics this
        // method has already changed.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // When the font scale changes, only the saved scaledDensity is refreshed, so
                    // the next setCustomDensity keeps the new font ratio; the saved density stays
                    // as first read.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        sNoncompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        float targetDensity = (appDisplayMetrics.widthPixels / getDesignDensity());
        float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        // 160 dpi is Android's baseline for density 1.0.
        int targetDensityDpi = (int) (160 * targetDensity);
        // Writes both the application's metrics and this activity's metrics, so resources resolved
        // through either context use the same scale.
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        final DisplayMetrics activityDisplayMetric = getResources().getDisplayMetrics();
        activityDisplayMetric.density = targetDensity;
        activityDisplayMetric.scaledDensity = targetScaledDensity;
        activityDisplayMetric.densityDpi = targetDensityDpi;
    }

    @Deprecated
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that inflated layouts are sized with
        // the adjusted density.
        setCustomDensity();
        super.onCreate(savedInstanceState);
        Log.i("ActivityTag", getClass().getSimpleName());
        // Subclasses always get a non-null Bundle, which is empty when the intent has no extras.
        onInitParam(getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        setContentView(getLayoutId());
        ViewGroup container = getWindow().getDecorView().findViewById(android.R.id.content);
        // The first child of the content frame is the root of the layout from getLayoutId.
        rootView = container.getChildAt(0);
        // Must follow setContentView, since binding looks views up in the inflated layout.
        autoFindView(this);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        boolean isNightMode = uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
        // Passes true unless the system reports night mode as on, so both the auto and the off
        // modes get true.
        setStatusBarLightMode(!isNightMode);
        onImmerseSystemBar();
        // Called last, so subclasses see parameters, the root view and bound fields already set.
        onSupportCreate(savedInstanceState);
    }

    /**
     * Scans declared fields from the runtime class upward and, for each View-typed field with
     * AutoFindViewId, assigns the view with that id; fields whose view is not found keep their
     * value. The loop stops on reaching BaseActivity, so the fields of BaseActivity itself are
     * never scanned.
     */
    private void autoFindView(Object object) {
        Class clazz = object.getClass();
        while (true) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (View.class.isAssignableFrom(field.getType())) {
                    AutoFindViewId autoFindViewId = field.getAnnotation(AutoFindViewId.class);
                    if (autoFindViewId != null) {
                        View view = findViewById(autoFindViewId.id());
                        if(view != null) {
                            field.setAccessible(true);
                            try {
                                field.set(object, view);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
            if (clazz.getName().equals(BaseActivity.class.getName())) {
                break;
            }
        }
    }

    /**
     * 沉浸式系统栏
     */
    protected void onImmerseSystemBar() {
        // Only the exact string "false" turns immersion off; any other value, or no value, keeps
        // it on.
        if ("false".equals(MetaDataUtils.getMetaDataInApp("immerseSystemBar"))) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.transparentStatusBar(this);
        }
    }
    /**
     * Only type 8 has an effect: it replaces the window's system UI flags with hide-navigation
     * alone. Any other value does nothing.
     */
    public void setNavigationBar(int type) {
        View decorView = getWindow().getDecorView();
        switch (type) {
            case 8: {
                //沉浸式
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); //隐藏虚拟按钮
                break;
            }
            default:{

                break;
            }
        }

    }
    /**
     * 为view添加statusBar高度的顶部padding
     *
     * @param view 需要留出statusBar高度的view
     */
    protected void addPaddingTopEqualStatusBarHeight(View view) {
        if ("false".equals(MetaDataUtils.getMetaDataInApp("immerseSystemBar"))) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.addPaddingTopEqualStatusBarHeight(view);
        }
    }

    /**
     * 设置statusBar图标高亮
     *
     * @param isDark 是否深色
     */
    protected void setStatusBarLightMode(boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BarUtils.setStatusBarLightMode(this, isDark);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        onSupportVisible();

    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        onSupportInvisible();

        // When the activity is finishing, onSupportDestroy fires here already, and the flag keeps
        // onDestroy from firing it again.
        if (isFinishing() || isDestroyed()) {
            isSupportDestroy = true;
            onSupportDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private boolean isSupportDestroy = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!isSupportDestroy) {
            isSupportDestroy = true;
            onSupportDestroy();
        }
    }

    // ================
    // ===== View =====
    // ================

    public View getRootView() {
        return rootView;
    }

    // ============================
    // ===== OnKeyEventListen =====
    // ============================

    @Override
    @Deprecated
    public void onBackPressed() {
        if (!onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onBack() {
        // Asks top-level fragments in the manager's list order; the first OnBackListener that
        // returns true ends the loop, and an empty list gives false.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment childFragment : childFragments) {
            if (childFragment instanceof OnBackListener) {
                if (((OnBackListener) childFragment).onBack()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only media play/pause maps to Key.Ok; every other key reaches fragments as Key.Unknown,
        // and the framework handles it only if no fragment returns true.
        boolean onKeyEvent = onKeyEvent(EventType.OnKeyDown, convertToKeyCode(keyCode));
        if (onKeyEvent)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    private Key convertToKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return Key.Ok;
        }
        return Key.Unknown;
    }

    @Override
    public boolean onKeyEvent(EventType eventType, Key keyCode) {
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment childFragment : childFragments) {
            if (childFragment instanceof OnKeyListener) {
                if (((OnKeyListener) childFragment).onKeyEvent(eventType, keyCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    // =============================
    // ===== FragmentBehaviour =====
    // =============================

    public void back() {
        onBackPressed();
    }

    /**
     * Returns the first top-level fragment whose class is the given type or a subtype, or null if
     * there is none; the cast is unchecked.
     */
    protected <T> T getChildBehavior(Class<T> service) {

        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment childFragment : childFragments) {
            if (service.isAssignableFrom(childFragment.getClass())) {
                return (T) childFragment;
            }
        }
        return null;
    }

    // ================================
    // ===== AndroidX Attribution =====
    // ================================

    public FragmentManager getParentFragmentManager() {
        return null;
    }

    /**
     * Child lookups in this class use the support fragment manager, so only fragments added
     * directly to this activity are asked.
     */
    public FragmentManager getChildFragmentManager() {
        return getSupportFragmentManager();
    }

    // ==============================
    // ===== Fragment LifeCycle =====
    // ==============================
    public abstract int getLayoutId();

    public void onInitParam(Bundle args) {

    }


    /**
     * Finds the first TitleBar under rootView on first use, caches it and runs onInitTitleBar
     * once; if none is found, the search repeats on every call.
     */
    protected TitleBar getTitleBar() {
        if (titleBar == null) {
            List<TitleBar> someAllView = ViewUtils.getAllSomeView(rootView, TitleBar.class);
            if (someAllView != null && !someAllView.isEmpty()) {
                titleBar = someAllView.get(0);
                onInitTitleBar(titleBar);
            }
        }
        return titleBar;
    }

    protected void onInitTitleBar(TitleBar titleBar) {
        addPaddingTopEqualStatusBarHeight(titleBar);
    }

    public void onSupportCreate(Bundle savedInstanceState) {

    }

    public void onSupportDestroy() {

    }

    public void onSupportInvisible() {

    }

    public void onSupportVisible() {

    }

    public Context getContext() {
        return this;
    }
}
