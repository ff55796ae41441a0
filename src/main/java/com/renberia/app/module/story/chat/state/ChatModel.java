package com.renberia.app.module.story.chat.state;

/**
 * Display mode of the chat page; the name (toString) is what is saved under "ChatModel".
 */
public enum ChatModel {
    ModelDefault,
    ModelScene,
    SingleScene,
    ModelImmerse
}
