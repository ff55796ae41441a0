package com.renberia.app.api.model;

/**
 * One step of Character_unlock.unlock_score: the chat count (score) needed at that index.
 */
public class UnLockScore {
    private int score;
    private int index;

    public int getScore() {
        return score;
    }

    public int getIndex() {
        return index;
    }
}
