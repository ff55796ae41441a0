/*
 * Hosts StorySearchFragment under a title bar with a back arrow. It implements
 * OnStartStoryListener, so a tapped search result opens the chat screen for that work name.
 */
package com.renberia.app.module.story.storysearch;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

/**
 * Searches works by keyword (StorySearchFragment); a tapped result opens in the chat screen.
 */
public class StorySearchActivity extends AbstractContainerActivity<StorySearchFragment> implements OnStartStoryListener {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(getString(R.string.story_search_title));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    protected FragmentBean<StorySearchFragment> getFragmentBean() {
        // Only the fragment class name is given; the keyword comes from the fragment's own search
        // box, not from arguments.
        return new FragmentBean<>(null, StorySearchFragment.class.getName(), null);
    }

    @Override
    public void onStartStory(String workName) {
        // This is the same jump the history and favourites hosts make.
        JumpActivityUtil.jumpToChatActivity(this, workName);
    }
}
