package com.renberia.app.api;

/**
 * The user's input mode in UserPortrait; the constant names are the wire values.
 */
public enum InputMode {
    文本
}
