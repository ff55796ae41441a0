package com.dravavio.chatapi;

import java.io.Serializable;

/**
 * One entry of a chat reply: spoken text (TEXT) or an instruction the page carries out (OTHER).
 */
public class Dialogue implements Serializable {

    public static final String TEXT = "TEXT";
    public static final String OTHER = "OTHER";

    private String type;
    private String text;
    private String speakerInfo;
    private String textVoiceUrl;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /** The speaking role, null for the default narrator. */
    public String getSpeakerInfo() {
        return speakerInfo;
    }

    /** Ready audio of the text; when empty the text is synthesized. */
    public String getTextVoiceUrl() {
        return textVoiceUrl;
    }
}
