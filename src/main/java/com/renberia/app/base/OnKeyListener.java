package com.renberia.app.base;

/**
 * Offered a key event; true means it was handled.
 */
public interface OnKeyListener {
    enum EventType {
        OnKeyDown
    }

    enum Key {
        Ok, Unknown
    }

    boolean onKeyEvent(EventType eventType, Key key);
}
