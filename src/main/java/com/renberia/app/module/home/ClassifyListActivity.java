/*
 * Shows ClassifyListFragment with no container title bar, and opens the chat screen for a story
 * name when the fragment reports that a story was started.
 */
package com.renberia.app.module.home;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

public class ClassifyListActivity extends AbstractContainerActivity<ClassifyListFragment> implements OnStartStoryListener {
    @Override
    protected FragmentBean<ClassifyListFragment> getFragmentBean() {
        // The launching intent's extras go into the bean alongside the fragment's class name; the
        // fragment reads its labels and title from them.
        return new FragmentBean<>(
                null, ClassifyListFragment.class.getName(), getIntent().getExtras()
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
