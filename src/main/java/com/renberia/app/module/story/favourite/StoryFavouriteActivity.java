/*
 * Hosts StoryFavouriteFragment under a title bar with a back arrow and opens the chat screen for
 * the work the fragment reports. The fragment's item taps reach onStartStory through
 * getParentBehavior(OnStartStoryListener.class), which this activity implements.
 */
package com.renberia.app.module.story.favourite;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.utils.JumpActivityUtil;

/**
 * The user's favourite works (StoryFavouriteFragment); a tapped work opens in the chat screen.
 */
public class StoryFavouriteActivity extends AbstractContainerActivity<StoryFavouriteFragment> implements OnStartStoryListener {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(getString(R.string.story_favourite_title));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    protected FragmentBean<StoryFavouriteFragment> getFragmentBean() {
        // Only the fragment class name is given; the other two arguments are null, and the
        // fragment reads no arguments.
        return new FragmentBean<>(null, StoryFavouriteFragment.class.getName(), null);
    }

    @Override
    public void onStartStory(String workName) {
        // workName is taken directly from the tapped StoryListItem.
        JumpActivityUtil.jumpToChatActivity(this, workName);
    }
}
