package com.dravavio.chatapi;

import java.io.Serializable;
import java.util.List;

/**
 * The story engine's answer to one query: what to show and say, and the intent data (JSON text).
 */
public class ChatMessage implements Serializable {

    private String intentData;
    private List<Dialogue> messages;

    public String getIntentData() {
        return intentData;
    }

    public List<Dialogue> getMessages() {
        return messages;
    }
}
