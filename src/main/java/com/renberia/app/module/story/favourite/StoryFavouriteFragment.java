/*
 * Reuses the history grid, its paging and its reload on show, and swaps only the request: each
 * page asks the favourites endpoint for the shared page size of 20 works.
 */
package com.renberia.app.module.story.favourite;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.renberia.app.module.story.StoryUtils;
import com.renberia.app.module.story.history.StoryHistoryFragment;

/**
 * The user's favourite works, listed like the history.
 */
public class StoryFavouriteFragment extends StoryHistoryFragment {
    @Override
    protected void queryPage(int page, APICallback<StoryList> callback) {
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryFavouriteStory(StoryUtils.getPageSize(), page, callback);
    }
}
