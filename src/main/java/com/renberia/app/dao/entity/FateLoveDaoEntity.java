/*
 * A plain greenDAO row with a timestamp and an int degree; greenDAO derives a column from each
 * field, so changing a field changes the table.
 */
package com.renberia.app.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One day's fate (love) degree. Stored by greenDAO (FateLoveDaoEntityDao).
 */
@Entity
public class FateLoveDaoEntity {
    /**
     * Long rather than long so a new row can have a null id and receive an autoincremented one on
     * insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private long timestamp;
    private int fate_love;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFate_love() {
        return fate_love;
    }

    public void setFate_love(int fate_love) {
        this.fate_love = fate_love;
    }
}
