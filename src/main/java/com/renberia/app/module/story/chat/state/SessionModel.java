package com.renberia.app.module.story.chat.state;

/**
 * How the user talks in the chat: typing, voice, or hold-to-talk voice.
 */
public enum SessionModel {
    ModelText,
    ModelVoice,
    ModelTouchVoice
}
