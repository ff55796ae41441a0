package com.renberia.app.module.story;

/**
 * Shared sizes of the story lists.
 */
public class StoryUtils {
    private static final int PAGE_SIZE = 20;
    private static final int COLUMN_SIZE = 3;

    /** Works asked for per page. */
    public static int getPageSize() {
        return PAGE_SIZE;
    }

    /** Columns of a story grid. */
    public static int getColumnSize() {
        return COLUMN_SIZE;
    }
}
