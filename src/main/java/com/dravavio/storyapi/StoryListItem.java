package com.dravavio.storyapi;

import java.io.Serializable;
import java.util.List;

/**
 * One work in a list reply; workName is the key that opens it.
 */
public class StoryListItem implements Serializable {

    private String workName;
    private String image;
    private String intro;
    private String authorName;
    private List<String> labels;
    private String gmtModified;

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

    /** Last change, epoch milliseconds as text. */
    public String getGmtModified() {
        return gmtModified;
    }
}
