/*
 * Hosts StoryHistoryFragment under a title bar whose back arrow calls back(). It implements
 * OnStartStoryListener, so a work the fragment passes up opens the chat screen for that work name.
 */
package com.renberia.app.module.story.history;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

/**
 * The user's reading history (StoryHistoryFragment); a tapped work opens in the chat screen.
 */
public class StoryHistoryActivity extends AbstractContainerActivity<StoryHistoryFragment> implements OnStartStoryListener {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(getString(R.string.story_history_title));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    protected FragmentBean<StoryHistoryFragment> getFragmentBean() {
        // No arguments are passed; the fragment needs none.
        return new FragmentBean<>(null, StoryHistoryFragment.class.getName(), null);
    }

    @Override
    public void onStartStory(String workName) {
        // The favourites and search hosts make the same jump, so all three lists open works the
        // same way.
        JumpActivityUtil.jumpToChatActivity(this, workName);
    }
}
