package com.dravavio.storyapi;

import java.util.List;

/**
 * One page of works and the number of pages there are.
 */
public class StoryList {

    private List<StoryListItem> works;
    private int pageCount;

    public List<StoryListItem> getWorks() {
        return works;
    }

    public int getPageCount() {
        return pageCount;
    }
}
