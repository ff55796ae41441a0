package com.dravavio.storyapi.feedback;

import java.io.Serializable;

/**
 * One feedback the user sent, as the feedback list reply gives it (filled by field name).
 */
public class Feedback implements Serializable {

    private String id;
    private String content;
    private String type;
    private String email;
    private String wechat;
    private String qq;
    /** Epoch milliseconds as text. */
    private String gmtCreate;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getWechat() {
        return wechat;
    }

    public String getQq() {
        return qq;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }
}
