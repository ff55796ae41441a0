/*
 * Hosts AgreementFragment in the shared container activity and passes the launching intent's
 * extras straight to it. The title bar text comes from the "Title" extra. The back arrow and the
 * fragment's positive callback both close the screen; the negative callback leaves it open.
 */
package com.renberia.app.module.other.agreement;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class AgreementActivity extends AbstractContainerActivity<AgreementFragment> implements AgreementFragment.AgreementListener {

    @Override
    protected FragmentBean<AgreementFragment> getFragmentBean() {
        // The extras are forwarded as they are, so the fragment reads the same keys the caller put
        // in the intent.
        return new FragmentBean<>(null, AgreementFragment.class.getName(), getIntent().getExtras());
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        // The caller must start this activity with extras that include "Title"; getExtras()
        // returns null when the intent has no extras at all.
        titleBar.setTitle(getIntent().getExtras().getString("Title"));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    @Override
    public void onPositive() {
        // Accepting in the fragment closes the activity the same way the back arrow does.
        back();
    }

    @Override
    public void onNegative() {

    }
}
