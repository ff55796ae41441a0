/*
 * Shows a WebViewFragment inside the shared container activity, passing the launching intent's
 * extras to it unchanged, and shows a title bar whose text comes from the "Title" extra and whose
 * back icon calls back().
 */
package com.renberia.app.module.other.webview;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class WebViewActivity extends AbstractContainerActivity<WebViewFragment> {

    @Override
    protected FragmentBean<WebViewFragment> getFragmentBean() {
        return new FragmentBean<>(null, WebViewFragment.class.getName(), getIntent().getExtras());
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        // Requires the launching intent to carry extras, because getExtras() is read without a
        // null check.
        titleBar.setTitle(getIntent().getExtras().getString("Title"));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }
}
