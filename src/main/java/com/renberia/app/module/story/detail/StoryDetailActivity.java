/*
 * Hosts StoryDetailFaragment in the container activity without a title bar and passes the launch
 * intent's extras to it as arguments. A story-start request is forwarded with its script id to the
 * chat screen.
 */
package com.renberia.app.module.story.detail;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

public class StoryDetailActivity extends AbstractContainerActivity<StoryDetailFaragment> implements OnStartStoryListener {
    @Override
    protected FragmentBean<StoryDetailFaragment> getFragmentBean() {
        return new FragmentBean<>(null, StoryDetailFaragment.class.getName(), getIntent().getExtras());
    }

    @Override
    public void onStartStory(String script_id) {
        JumpActivityUtil.jumpToChatActivity(this,script_id);
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }
}
