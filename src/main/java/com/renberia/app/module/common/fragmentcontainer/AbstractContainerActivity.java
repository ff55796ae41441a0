/*
 * Hosts exactly one fragment in a shared container layout, with an optional title bar above it.
 * The subclass decides whether the title bar is shown and supplies a FragmentBean that names the
 * fragment and its tag. On create, the fragment is added only if the child fragment manager does
 * not already hold one matching that bean. A recreated activity therefore keeps the fragment it
 * restored instead of stacking a second copy.
 */
package com.renberia.app.module.common.fragmentcontainer;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.utils.FragmentUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

public abstract class AbstractContainerActivity<T extends Fragment> extends BaseActivity {
    /**
     * 是否显示标题栏
     *
     * @return bool
     */
    protected abstract boolean showTitleBar();

    /**
     * 获取fragmentBean
     *
     * @return FragmentBean
     */
    protected abstract FragmentBean<T> getFragmentBean();

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        //init title bar
        if (showTitleBar()) {
            ViewGroup titleBarLayout = findViewById(R.id.titleBarLayout);
            // The view is inflated against titleBarLayout without attaching, then added with its
            // own layout params, so the sizes set in the include layout are kept.
            TitleBar titleBar = (TitleBar) getLayoutInflater().inflate(R.layout.include_title_bar, titleBarLayout, false);
            titleBarLayout.addView(titleBar, titleBar.getLayoutParams());
            //获取标题栏
            getTitleBar();
        }

        //fragment container
        Fragment findFragment = FragmentBeans.findFragment(getChildFragmentManager(), getFragmentBean());
        // Returning here keeps the restored fragment and avoids adding a duplicate to the
        // container.
        if (findFragment != null) {
            //已存在
            return;
        }
        // getFragmentBean() is called again here and below, so a subclass that builds a fresh bean
        // per call must give it the same tag each time for the lookup above to match.
        Fragment tFragment = FragmentBeans.newFragment(getFragmentBean());
        FragmentUtils.add(
                getChildFragmentManager(),
                tFragment, R.id.fragmentContainer,
                getFragmentBean().getFragmentTag(),
                false,
                false
        );
    }

    @Override
    public int getLayoutId() {
        // This layout has to provide both titleBarLayout and fragmentContainer, which
        // onSupportCreate looks up by id.
        return R.layout.fragment_container;
    }
}
