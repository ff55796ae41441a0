package com.renberia.app.module.story;

/**
 * Opens the story (work) with the given name; implemented by the activities hosting story lists.
 */
public interface OnStartStoryListener {
    void onStartStory(String workName);
}
