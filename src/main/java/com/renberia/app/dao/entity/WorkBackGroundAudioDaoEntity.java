/*
 * Holds one background audio record as plain fields, read and written through getters and setters.
 * DaoMaster creates and drops its table through WorkBackGroundAudioDaoEntityDao.
 */
package com.renberia.app.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A work's background music and last background image. Stored by greenDAO (WorkBackGroundAudioDaoEntityDao).
 */
@Entity
public class WorkBackGroundAudioDaoEntity {
    /**
     * Boxed so that null can mark an unsaved record; with autoincrement set, the database supplies
     * the key on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String storyName;
    private String bgmId;
    private String bgmUrl;
    /**
     * No constructor is declared, so a new record starts with null in every string field, this one
     * included.
     */
    private String image;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getBgmId() {
        return bgmId;
    }

    public void setBgmId(String bgmId) {
        this.bgmId = bgmId;
    }

    public String getBgmUrl() {
        return bgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        this.bgmUrl = bgmUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
