/*
 * Read-only holder for a bulletin entry: an id, version bounds as strings, a priority, a show
 * count and a nested title and description pair.
 */
package com.renberia.app.api.model;

public class BulletinBoardEntity {

    private String id;
    /**
     * With no setters, showCount stays 1 and priority stays 0 unless the fields are written
     * directly.
     */
    private int showCount=1;

    public String getMin_version() {
        return min_version;
    }

    public String getMax_version() {
        return max_version;
    }

    private String  min_version;
    private String  max_version;


    public int getPriority() {
        return priority;
    }

    private int priority=0;

    public BulletinBoardData getData() {
        return data;
    }

    private BulletinBoardData data;

    public String getId() {
        return id;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing BulletinBoardEntity.
     */
    public class BulletinBoardData {
        private String des;
        private String title;

        public String getDes() {
            return des;
        }

        public String getTitle() {
            return title;
        }
    }
}
