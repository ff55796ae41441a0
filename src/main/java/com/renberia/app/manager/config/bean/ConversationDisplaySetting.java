/*
 * Holds display settings for the chat screen. These are an image swap time, a starting
 * conversation state, a minimum limit, a display limit and a speed for text, plus four text
 * transparency values. The four cover user and NPC text, each in the default view and in the
 * background-image view. Every field is a primitive with a plain getter and setter and no checks.
 * An unset value reads as 0, and any value the config carries, negative or out of range, is
 * returned unchanged.
 */
package com.renberia.app.manager.config.bean;

public class ConversationDisplaySetting {
    private float imageSwapTime;//图集轮换时间
    /**
     * Stored as a bare int code; no mapping of its values is defined here.
     */
    private int initialConversationState;
    private float textInteractionMinimum; //文本交互最小化限制
    private float conversationDisplayLimit; //聊天框显示内容限制
    private float textInteractionSpeed;//文本交互显示速度

    /**
     * No range is enforced on any of the four transparency values; each setter stores the float
     * exactly as given.
     */
    private float userTextTransparencyDefault;  //默认用户文本透明度
    private float npcTextTransparencyDefault;   //默认NPC文本透明度
    private float userTextTransparencyBackgroundImg;    //人物交互时用户文本透明度
    private float npcTextTransparencyBackgroundImg; //人物交互时NPC文本透明度

    public float getImageSwapTime() {
        return imageSwapTime;
    }

    /**
     * Like every setter in this class, it assigns without validation.
     */
    public void setImageSwapTime(float imageSwapTime) {
        this.imageSwapTime = imageSwapTime;
    }

    public int getInitialConversationState() {
        return initialConversationState;
    }

    public void setInitialConversationState(int initialConversationState) {
        this.initialConversationState = initialConversationState;
    }

    public float getTextInteractionMinimum() {
        return textInteractionMinimum;
    }

    public void setTextInteractionMinimum(float textInteractionMinimum) {
        this.textInteractionMinimum = textInteractionMinimum;
    }

    public float getConversationDisplayLimit() {
        return conversationDisplayLimit;
    }

    public void setConversationDisplayLimit(float conversationDisplayLimit) {
        this.conversationDisplayLimit = conversationDisplayLimit;
    }

    public float getTextInteractionSpeed() {
        return textInteractionSpeed;
    }

    public void setTextInteractionSpeed(float textInteractionSpeed) {
        this.textInteractionSpeed = textInteractionSpeed;
    }

    public float getUserTextTransparencyDefault() {
        return userTextTransparencyDefault;
    }

    public void setUserTextTransparencyDefault(float userTextTransparencyDefault) {
        this.userTextTransparencyDefault = userTextTransparencyDefault;
    }

    public float getNpcTextTransparencyDefault() {
        return npcTextTransparencyDefault;
    }

    public void setNpcTextTransparencyDefault(float npcTextTransparencyDefault) {
        this.npcTextTransparencyDefault = npcTextTransparencyDefault;
    }

    public float getUserTextTransparencyBackgroundImg() {
        return userTextTransparencyBackgroundImg;
    }

    public void setUserTextTransparencyBackgroundImg(float userTextTransparencyBackgroundImg) {
        this.userTextTransparencyBackgroundImg = userTextTransparencyBackgroundImg;
    }

    public float getNpcTextTransparencyBackgroundImg() {
        return npcTextTransparencyBackgroundImg;
    }

    public void setNpcTextTransparencyBackgroundImg(float npcTextTransparencyBackgroundImg) {
        this.npcTextTransparencyBackgroundImg = npcTextTransparencyBackgroundImg;
    }

    /**
     * Lists every field except imageSwapTime.
     */
    @Override
    public String toString() {
        return "ConversationDisplaySetting{" +
                "textInteractionMinimum=" + textInteractionMinimum +
                ", conversationDisplayLimit=" + conversationDisplayLimit +
                ", textInteractionSpeed=" + textInteractionSpeed +
                ", userTextTransparencyDefault=" + userTextTransparencyDefault +
                ", npcTextTransparencyDefault=" + npcTextTransparencyDefault +
                ", userTextTransparencyBackgroundImg=" + userTextTransparencyBackgroundImg +
                ", npcTextTransparencyBackgroundImg=" + npcTextTransparencyBackgroundImg +
                ", initialConversationState=" + initialConversationState +
                '}';
    }
}
