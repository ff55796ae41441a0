/*
 * A greenDAO row holding one user's power value with its timestamp and a play index; uid ties each
 * row to a user, and greenDAO makes a column from each field.
 */
package com.renberia.app.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The current user's physical power for the day. Stored by greenDAO (PhysicalPowerDaoEntityDao).
 */
@Entity
public class PhysicalPowerDaoEntity {
    /**
     * Null until inserted; greenDAO then assigns the autoincremented key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String uid;
    private int physical_power;
    private long timestamp;
    /**
     * Like the other ints, it starts at 0 in a new entity until set.
     */
    private int playIndex;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPhysical_power() {
        return physical_power;
    }

    public void setPhysical_power(int physical_power) {
        this.physical_power = physical_power;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }
}
