package com.dravavio.storyapi;

/**
 * One work in a list reply (its details, and when it last changed); workName is the key that
 * opens it.
 */
public class StoryListItem extends StoryInfo {

    private String gmtModified;

    /** Last change, epoch milliseconds as text. */
    public String getGmtModified() {
        return gmtModified;
    }
}
