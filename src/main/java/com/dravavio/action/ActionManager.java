package com.dravavio.action;

import android.app.Application;

/**
 * Holds the application for the library's actions; App calls init once at start.
 */
public class ActionManager {

    private static final ActionManager INSTANCE = new ActionManager();

    private Application application;

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
