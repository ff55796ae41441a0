package com.dravavio.action;

import android.app.Application;

/**
 * The library's actions' entry point; App calls init once at start.
 */
public class ActionManager {

    private static final ActionManager INSTANCE = new ActionManager();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
