/*
 * Holds what one load of a work gathers: the work name, fixed at construction, plus a chat message
 * and story info that stay null until set.
 */
package com.renberia.app.module.story.load;

import com.dravavio.chatapi.ChatMessage;
import com.dravavio.storyapi.StoryInfo;

public class BookInfoModel {

    private String workName;
    private ChatMessage chatMessage;
    private StoryInfo storyInfo;

    public BookInfoModel(String workName) {
        this.workName = workName;
    }

    public String getWorkName() {
        return workName;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public StoryInfo getStoryInfo() {
        return storyInfo;
    }

    public void setStoryInfo(StoryInfo storyInfo) {
        this.storyInfo = storyInfo;
    }
}
