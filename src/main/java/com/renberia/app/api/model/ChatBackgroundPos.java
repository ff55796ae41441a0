package com.renberia.app.api.model;

/**
 * Insets of the chat background picture, passed in the extra "background_pos"; all 0 by default.
 */
public class ChatBackgroundPos {
    private int top;
    private int right;
    private int bottom;
    private int left;

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }
}
