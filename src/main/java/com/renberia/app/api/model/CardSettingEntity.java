/*
 * Mutable settings record with string and int fields for a chat bot button and two further string
 * fields, each with a getter and setter, plus a toString that prints every field.
 */
package com.renberia.app.api.model;

public class CardSettingEntity {
    private  String chat_bot_button;
    private  int chat_bot_ActivateLV;
    private  int ButtonPosition;
    private  String chatButtonIvalid;
    private  String storyButtonIvalid;
    /**
     * The explicit no-argument constructor leaves every field at its default: null for the strings
     * and 0 for the ints.
     */
    public CardSettingEntity() {

    }

    public String getChat_bot_button() {
        return chat_bot_button;
    }

    public void setChat_bot_button(String chat_bot_button) {
        this.chat_bot_button = chat_bot_button;
    }

    public int getChat_bot_ActivateLV() {
        return chat_bot_ActivateLV;
    }

    public void setChat_bot_ActivateLV(int chat_bot_ActivateLV) {
        this.chat_bot_ActivateLV = chat_bot_ActivateLV;
    }


    public int getButtonPosition() {
        return ButtonPosition;
    }

    /**
     * The parameter differs from the field ButtonPosition only in case, so this plain assignment
     * targets the field without needing this.
     */
    public void setButtonPosition(int buttonPosition) {
        ButtonPosition = buttonPosition;
    }

    public String getChatButtonIvalid() {
        return chatButtonIvalid;
    }

    public void setChatButtonIvalid(String chatButtonIvalid) {
        this.chatButtonIvalid = chatButtonIvalid;
    }

    public String getStoryButtonIvalid() {
        return storyButtonIvalid;
    }

    public void setStoryButtonIvalid(String storyButtonIvalid) {
        this.storyButtonIvalid = storyButtonIvalid;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not, so an unset string prints
        // as 'null' while an unset int prints as 0.
        return "CardSettingEntity{" +
                "chat_bot_button='" + chat_bot_button + '\'' +
                ", chat_bot_ActivateLV=" + chat_bot_ActivateLV +
                ", ButtonPosition=" + ButtonPosition +
                ", chatButtonIvalid='" + chatButtonIvalid + '\'' +
                ", storyButtonIvalid='" + storyButtonIvalid + '\'' +
                '}';
    }
}
