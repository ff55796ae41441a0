/*
 * Holds the details of one work as the works info reply gives it; Serializable so it can travel in
 * a Bundle, and StoryListItem extends it for list replies.
 */
package com.dravavio.storyapi;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one work.
 */
public class StoryInfo implements Serializable {

    /**
     * The name that queryStoryInfo and the favourite calls take to identify the work.
     */
    private String workName;
    private String image;
    private String intro;
    private String authorName;
    private List<String> labels;

    public String getWorkName() {
        return workName;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getAuthorName() {
        return authorName;
    }

    public List<String> getLabels() {
        return labels;
    }
}
