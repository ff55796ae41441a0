package com.renberia.app.module.story.chat.state;

/**
 * State of the voice session: idle, listening, thinking (understanding) or speaking.
 */
public enum VoiceState {
    StateIdle,
    StateListen,
    StateThink,
    StateSpeak
}
