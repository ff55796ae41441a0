/*
 * Holds one row of the virtual image table as plain fields. VirtualImageDaoEntityDao fills it
 * column by column through the setters when reading, and binds each getter's value when inserting
 * or updating.
 */
package com.renberia.app.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A user's virtual image (avatar): sex, body and VIP flag. Stored by greenDAO (VirtualImageDaoEntityDao).
 */
@Entity
public class VirtualImageDaoEntity {
    /**
     * Boxed so that null can mean not yet stored. The DAO then lets SQLite assign the key and
     * writes it back after insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String uid;
    private int sexId;
    private String bodyId;
    private int isVip;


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

    public int getSexId() {
        return sexId;
    }

    public void setSexId(int sexId) {
        this.sexId = sexId;
    }

    public String getBodyId() {
        return bodyId;
    }

    public void setBodyId(String bodyId) {
        this.bodyId = bodyId;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }
}
