package com.renberia.app.module.main.recommend;

import com.dravavio.storyapi.StoryListItem;

import java.util.List;

/**
 * A section of the recommend page: its type (0 treasure trove, 1 history) and its stories.
 */
public class HomeStoryItem {
    private final int type;
    private List<StoryListItem> list;

    public HomeStoryItem(int type, List<StoryListItem> list) {
        this.type = type;
        this.list = list;
    }

    public int getType() {
        return type;
    }

    public List<StoryListItem> getList() {
        return list;
    }

    public void setList(List<StoryListItem> list) {
        this.list = list;
    }
}
