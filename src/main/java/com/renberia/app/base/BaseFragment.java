/*
 * Gives app fragments a shared lifecycle. Arguments go to onInitParam, the layout from getLayoutId
 * is inflated, fields marked with AutoFindViewId are filled by reflection, and then
 * onSupportCreate runs. Changes from setUserVisibleHint, hide and show, resume and pause all feed
 * the onSupportVisible and onSupportInvisible hooks. Back and key events are offered to child
 * fragments in turn. finish and startFragment go up to the nearest parent fragment or host context
 * that implements the matching listener.
 */
package com.renberia.app.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravavio.tool.utils.BarUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.dravavio.widget.titlebar.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseFragment extends Fragment implements OnBackListener, OnKeyListener {
    private View rootView;
    private Context context;
    private TitleBar titleBar;

    @Deprecated
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Subclasses always get a Bundle here, an empty one when the fragment has no arguments,
        // and this runs before the layout is inflated.
        onInitParam(getArguments() == null ? new Bundle() : getArguments());
        // rootView must be set here because findViewById, which autoFindView uses in
        // onViewCreated, reads it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    public abstract int getLayoutId();

    @Deprecated
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are injected before onSupportCreate so that hook can already use the annotated
        // fields.
        autoFindView(this);
        onSupportCreate(savedInstanceState);
    }

    /**
     * Scans the declared fields of the runtime class and each superclass up to, but not including,
     * BaseFragment. A View-typed field with AutoFindViewId gets the view with that id from
     * rootView, and a view not found leaves the field unchanged.
     */
    private void autoFindView(Object obj) {
        Class clazz = obj.getClass();
        do {
            for (Field field : clazz.getDeclaredFields()) {
                if (View.class.isAssignableFrom(field.getType())) {
                    AutoFindViewId annotation = field.getAnnotation(AutoFindViewId.class);
                    if (annotation != null) {
                        View view = findViewById(annotation.id());
                        if (view != null) {
                            field.setAccessible(true);
                            try {
                                field.set(obj, view);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        } while (!clazz.getName().equals(BaseFragment.class.getName()));
    }

    @Deprecated
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onInitParam(Bundle argument) {
    }

    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before the super call, since afterwards getUserVisibleHint already returns the
        // new value.
        boolean visibleChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Hooks fire only for a real change on a resumed fragment; a fragment that is not resumed
        // reports a true hint later through onResume.
        if (isResumed() && visibleChanged) {
            if (getUserVisibleHint()) {
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }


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
        if (getUserVisibleHint() && !isHidden()) { //已经可见则需要调用
            onSupportVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: only a fragment counted as visible, with the hint true and not hidden,
        // reports becoming invisible on pause.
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

    public void onSupportDestroy() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Cached so getContext returns this context; the field is null before the first attach.
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public Context getContext() {
        return context;
    }

    public <T extends View> T findViewById(int viewId) {
        // Looks only inside the inflated layout, so calling this before onCreateView throws
        // because rootView is still null.
        return rootView.findViewById(viewId);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 内部Fragment响应返回事件
     *
     * @return 是否处理
     */
    @Override
    public boolean onBack() {
        // Children are asked in the order the child FragmentManager lists them, and the first one
        // that returns true ends the walk; false means no child handled the event.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof OnBackListener) {
                if (((OnBackListener) fragment).onBack()) return true;
            }
        }
        return false;
    }

    /**
     * 内部Fragment处理按键事件
     */
    @Override
    public boolean onKeyEvent(OnKeyListener.EventType eventType, OnKeyListener.Key key) {
        // Same first-true-wins walk as onBack, passing the event type and key unchanged to each
        // child listener.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof OnKeyListener)
                if (((OnKeyListener) fragment).onKeyEvent(eventType, key))
                    return true;
        }
        return false;
    }

    public void back() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void finish() {
        // With no parent fragment or context implementing the listener, finish does nothing; the
        // tag, class name and arguments identify this fragment to the listener.
        if (getParentBehavior(OnChildFragmentFinishListener.class) != null) {
            getParentBehavior(OnChildFragmentFinishListener.class).onChildFragmentFinish(getTag(), getClass().getName(), getArguments());
        }
    }

    public void startFragment(String tag, String className, @Nullable Bundle argument) {
        if (getParentBehavior(OnChildFragmentStartListener.class) != null) {
            getParentBehavior(OnChildFragmentStartListener.class).onChildFragmentStart(tag, className, argument);
        }
    }

    /**
     * The nearest match wins: parent fragments are checked from the direct parent outward, then
     * the context from onAttach, so a listener on an outer fragment takes precedence over one on
     * the context. Returns null when nothing matches.
     */
    protected <T> T getParentBehavior(Class<T> cls) {
        Fragment fragment = this;
        while ((fragment = fragment.getParentFragment()) != null) {
            if (cls.isAssignableFrom(fragment.getClass())) {
                return (T) fragment;
            }
        }
        if (getContext() != null && cls.isAssignableFrom(getContext().getClass())) {
            return (T) getContext();
        }
        return null;
    }

    protected <T> T getChildBehavior(Class<T> cls) {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (cls.isAssignableFrom(fragment.getClass())) {
                return (T) fragment;
            }
        }
        return null;
    }

    protected TitleBar getTitleBar() {
        // Looked up once and cached. onInitTitleBar runs only when a bar is first found, and when
        // none is found the search repeats on the next call.
        if (titleBar == null) {
            List<TitleBar> titleBarList = ViewUtils.getAllSomeView(rootView, TitleBar.class);
            if (titleBarList != null && !titleBarList.isEmpty()) {
                titleBar = titleBarList.get(0);
                onInitTitleBar(titleBar);
            }
        }
        return titleBar;
    }

    protected void onInitTitleBar(TitleBar titleBar) {
        // The default setup pads the bar by the status bar height; an override that skips super
        // drops that padding.
        addPaddingTopEqualStatusBarHeight(titleBar);
    }

    protected void addPaddingTopEqualStatusBarHeight(View view) {
        // The padding is added only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.addPaddingTopEqualStatusBarHeight(view);
        }
    }
}
