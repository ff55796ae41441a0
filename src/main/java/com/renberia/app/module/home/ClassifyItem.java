package com.renberia.app.module.home;

import java.util.List;

/**
 * One classification group: its title (label type) and the labels under it.
 */
public class ClassifyItem {
    private String title;
    private List<String> subtitles;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<String> subtitles) {
        this.subtitles = subtitles;
    }
}
