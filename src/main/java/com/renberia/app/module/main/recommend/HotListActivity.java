/*
 * Hosts HotListFragment in a container activity with the container's own title bar hidden, and
 * handles the fragment's story-start callback by opening the chat screen.
 */
package com.renberia.app.module.main.recommend;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

public class HotListActivity extends AbstractContainerActivity<HotListFragment> implements OnStartStoryListener {
    @Override
    protected FragmentBean<HotListFragment> getFragmentBean() {
        return new FragmentBean(null, HotListFragment.class.getName(), null);
    }

    @Override
    public void onStartStory(String storyId) {
        // Receives the work name that the fragment's cards pass in, despite the parameter name.
        JumpActivityUtil.jumpToChatActivity(this, storyId);
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }
}
