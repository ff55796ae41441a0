package com.renberia.app.manager;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One video manager per key, so several players can play at once (SinglePlayer keys them by play
 * position and tag).
 */
public class CustomManager extends GSYVideoBaseManager {

    private static final Map<String, CustomManager> sManagers = new HashMap<>();

    public static synchronized CustomManager getCustomManager(String key) {
        CustomManager manager = sManagers.get(key);
        if (manager == null) {
            manager = new CustomManager();
            sManagers.put(key, manager);
        }
        return manager;
    }

    /**
     * Releases the player of one key; the manager stays and can play again.
     */
    public static synchronized void releaseAllVideos(String key) {
        CustomManager manager = sManagers.get(key);
        if (manager != null) {
            manager.releaseMediaPlayer();
        }
    }

    /**
     * Releases every key's player and forgets all managers.
     */
    public static synchronized void clearAllVideo() {
        for (CustomManager manager : sManagers.values()) {
            manager.releaseMediaPlayer();
        }
        sManagers.clear();
    }
}
