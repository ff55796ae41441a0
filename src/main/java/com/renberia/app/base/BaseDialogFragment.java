/*
 * Base dialog fragment that calls onInitParam and inflates getLayoutId in onCreateView. In
 * onViewCreated it binds View fields to views whose id name equals the field name, sets the dialog
 * window's status bar and calls onSupportCreate. Resume, pause, hidden-state and visible-hint
 * changes are funnelled into onSupportVisible and onSupportInvisible. It can also show itself with
 * state loss allowed, and it finds behaviors up the parent fragment chain to the host.
 */
package com.renberia.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravavio.tool.utils.BarUtils;
import com.dravavio.widget.titlebar.TitleBar;

import java.lang.reflect.Field;

/**
 * DialogFragment基类
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private View rootView;
    private TitleBar titleBar;

    @Deprecated
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before inflation and are never passed on as null; the view is
        // inflated without attaching, because the fragment manager attaches it.
        onInitParam(getArguments() == null ? new Bundle() : getArguments());
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * 沉浸式系统栏
     */
    protected void immerseSystemBar() {
        // Needs getDialog() to be non-null, so it works only while the fragment is shown as a
        // dialog; the same holds for setStatusBarLightMode.
        BarUtils.transparentStatusBar(getDialog().getWindow());
    }

    /**
     * 设置状态栏图标高亮
     *
     * @param isDark 是否深色
     */
    protected void setStatusBarLightMode(boolean isDark) {
        BarUtils.setStatusBarLightMode(getDialog().getWindow(), isDark);
    }

    @Deprecated
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoFindView(this);
        // Always passes true here, whereas the activity checks night mode first.
        setStatusBarLightMode(true);
        immerseSystemBar();
        onSupportCreate(savedInstanceState);
    }

    /**
     * Looks up an id resource in the app package named exactly like each View-typed field and
     * assigns the view found under rootView; fields with no matching view keep their value.
     * Scanning stops at BaseDialogFragment, so its own fields are skipped.
     */
    private void autoFindView(Object object) {
        Class clazz = object.getClass();
        while (true) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (View.class.isAssignableFrom(field.getType())) {
                    String viewIdName = field.getName(); //规则为,View命名与layout中控件id名称相同
                    int viewId = getContext().getResources().getIdentifier(viewIdName, "id", getContext().getPackageName());
                    View view = findViewById(viewId);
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
            clazz = clazz.getSuperclass();
            if (clazz.getName().equals(BaseDialogFragment.class.getName())) {
                break;
            }
        }
    }

    @Deprecated
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets DialogFragment's private mDismissed to false and mShownByMe to true, the bookkeeping
     * that show() does. It then adds itself with commitAllowingStateLoss, so it can be shown after
     * state is saved without an IllegalStateException. If either field cannot be found or set, the
     * error is printed and the transaction is still committed.
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {

        try {
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(BaseDialogFragment.this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(BaseDialogFragment.this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(BaseDialogFragment.this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Computed before super, because afterwards getUserVisibleHint already returns the new
        // value.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        // A callback fires only for a change while resumed; otherwise onResume and onPause report
        // visibility.
        if (isResumed() && changed) {

            if (getUserVisibleHint()) {
                 onSupportVisible();
            } else {
                 onSupportInvisible();
            }
        }
    }

    // 推荐使用onSupport*代替

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onSupportInvisible();
        } else {
            onSupportVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts as visible only when the hint is true and the fragment is not hidden; onPause
        // uses the same test, so the two calls pair up.
        if (getUserVisibleHint() && !isHidden()) {
            onSupportVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            onSupportInvisible();
        }
    }

    @Deprecated
    @Override
    public void onStart() {
        super.onStart();
    }

    @Deprecated
    @Override
    public void onStop() {
        super.onStop();
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
        onSupportDestroy();
    }

    // ================
    // ===== View =====
    // ================

    public <T extends View> T findViewById(int id) {
        // Searches only rootView, so it works only after onCreateView has set it.
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    // =================
    // ===== Param =====
    // =================

    public void onInitParam(Bundle arguments) {

    }

    // ===============================================
    // ===== Fragment Lifecycle Compatible ======
    // ===============================================

    private boolean isFirstVisible = true;

    /**
     * 当前Fragment不可见时回调
     */
    public void onSupportInvisible(){
        // isFirstVisible stays false after the first invisible event; an override that skips super
        // keeps it true.
        isFirstVisible = false;
    }

    /**
     * 当前Fragment是否是第一次可见。
     * 可以在onSupportVisible中使用，用来执行某些逻辑。
     */
    public boolean isFirstVisible() {
        return isFirstVisible;
    }

    /**
     * 当前Fragmen可见时回调
     */
    public void onSupportVisible() {

    }

    /**
     * 当前Fragment创建时回调
     *
     * @param savedInstanceState 状态保存
     */
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {

    }

    /**
     * 当前Fragment被销毁后回调
     */
    public void onSupportDestroy() {

    }

    // ========================================
    // ===== Fragment Object Interact Api =====
    // ========================================
    /**
     * 返回Fragment布局id
     *
     * @return 布局资源id
     */
    public abstract int getLayoutId();

    /**
     * 业务关闭
     */
    public void back() {
        // The boolean returned by onBack is ignored.
        if (getParentBehavior(OnBackListener.class) != null) {
            getParentBehavior(OnBackListener.class).onBack();
        }
    }

    /**
     * 关闭此Fragment
     */
    public void finish() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Walks parent fragments nearest first and returns the first whose class matches; past the top
     * it checks the attached context. For example, inside fragment A hosted by a BaseActivity, a
     * search for OnBackListener tries A, then the activity.
     */
    protected <T> T getParentBehavior(Class<T> service) {
        Fragment fragment = this;
        do {
            fragment = fragment.getParentFragment();
            if (fragment == null) {
                if (getContext() != null && service.isAssignableFrom(getContext().getClass())) {
                    return (T) getContext();
                }
                return null;
            }

            if (service.isAssignableFrom(fragment.getClass())) {
                return (T) fragment;
            }
        } while (true);
    }

    protected void onInitTitleBar(TitleBar titleBar) {
        addPaddingTopEqualStatusBarHeight(titleBar);
    }

    /**
     * 为view添加statusBar高度的顶部padding
     *
     * @param view 需要留出statusBar高度的view
     */
    protected void addPaddingTopEqualStatusBarHeight(View view) {
        // Unlike the activity version, this pads regardless of meta-data.
        BarUtils.addPaddingTopEqualStatusBarHeight(view);
    }
}
