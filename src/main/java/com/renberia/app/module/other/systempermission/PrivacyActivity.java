/*
 * Hosts PrivacyFragment inside the shared container activity and shows a title bar with a fixed
 * title and a white back arrow. The container builds its fragment from the FragmentBean that
 * getFragmentBean returns.
 */
package com.renberia.app.module.other.systempermission;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class PrivacyActivity extends AbstractContainerActivity<PrivacyFragment> {

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);

        titleBar.setTitle("授权管理");
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        // Tapping the navigation icon runs the activity's back().
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    @Override
    protected FragmentBean<PrivacyFragment> getFragmentBean() {
        // Only the fragment's class name is supplied. Both other slots are null.
        return new FragmentBean<>(null, PrivacyFragment.class.getName(), null);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
