/*
 * Hosts StoryRankFragment without a title bar and acts as its OnStartStoryListener, so tapping a
 * ranked work opens the chat screen for that work.
 */
package com.renberia.app.module.story.rank;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

public class StoryRankActivity extends AbstractContainerActivity<StoryRankFragment> implements OnStartStoryListener {
    @Override
    protected FragmentBean<StoryRankFragment> getFragmentBean() {
        return new FragmentBean<>(null, StoryRankFragment.class.getName(), null);
    }

    @Override
    public void onStartStory(String workName) {
        JumpActivityUtil.jumpToChatActivity(this,workName);
    }

    @Override
    protected boolean showTitleBar() {
        // Hidden here; StoryRankFragment sets up a title bar in onInitTitleBar.
        return false;
    }
}
