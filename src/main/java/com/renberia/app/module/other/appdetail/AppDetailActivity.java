/*
 * Hosts AppDetailFragment, with no arguments, under a title bar that shows the about-us string
 * resource and a back arrow that closes the screen.
 */
package com.renberia.app.module.other.appdetail;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class AppDetailActivity extends AbstractContainerActivity<AppDetailFragment> {
    @Override
    protected FragmentBean<AppDetailFragment> getFragmentBean() {
        // The null third argument means the fragment is created without an arguments bundle.
        return new FragmentBean<>(null, AppDetailFragment.class.getName(), null);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        getTitleBar().setTitle(ResourceUtils.getString(R.string.qiwu_about_us));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        // The back arrow's click listener is replaced so that it calls the container's back().
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

}
