/*
 * Shows HomeListFragment with no container title bar, and opens the chat screen for a story name
 * when the fragment reports that a story was started.
 */
package com.renberia.app.module.home;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

public class HomeListActivity extends AbstractContainerActivity<HomeListFragment> implements OnStartStoryListener {
    @Override
    protected FragmentBean<HomeListFragment> getFragmentBean() {
        // The launching intent's extras go into the bean alongside HomeListFragment's class name,
        // for use as the fragment's parameters.
        return new FragmentBean<>(
                null, HomeListFragment.class.getName(), getIntent().getExtras()
        );
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    public void onStartStory(String name) {
        JumpActivityUtil.jumpToChatActivity(this, name);
    }
}
