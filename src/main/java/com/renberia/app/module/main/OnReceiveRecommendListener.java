/*
 * Receives one batch of recommended story items together with a list of labels in a single call.
 */
package com.renberia.app.module.main;

import com.dravavio.storyapi.Label;
import com.dravavio.storyapi.StoryListItem;

import java.util.List;

public interface OnReceiveRecommendListener {
    void onReceiveRecommend(List<StoryListItem> storyListItems, List<Label> labels);
}
