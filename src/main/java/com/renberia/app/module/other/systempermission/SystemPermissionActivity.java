/*
 * Hosts SystemPermissionFragment inside the shared container activity. Its title bar takes the
 * title from the qiwu_system_permission_setting string resource and shows a white back arrow. The
 * container builds the fragment from the FragmentBean that getFragmentBean returns, which carries
 * only the class name.
 */
package com.renberia.app.module.other.systempermission;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class SystemPermissionActivity extends AbstractContainerActivity<SystemPermissionFragment> {

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {

        super.onInitTitleBar(titleBar);

        titleBar.setTitle(ResourceUtils.getString(R.string.qiwu_system_permission_setting));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        // Tapping the navigation icon runs the activity's back() to leave this page.
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                back();
            }
        });
    }

    @Override
    protected FragmentBean<SystemPermissionFragment> getFragmentBean() {

        // Only the fragment's class name is supplied. Both other slots are null.
        return new FragmentBean<>(null, SystemPermissionFragment.class.getName(), null);
    }

    @Override
    protected boolean showTitleBar() {


        return true;
    }
}
