package com.renberia.app.dao.action;

import com.renberia.app.App;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;
import com.renberia.app.greendao.WorkBackGroundAudioDaoEntityDao;

import java.util.List;

/**
 * Per-work background music and last background image, one row per story name.
 */
public class WorkBGMDaoAction {
    private static final WorkBGMDaoAction instance = new WorkBGMDaoAction();

    public static WorkBGMDaoAction getInstance() {
        return instance;
    }

    private WorkBackGroundAudioDaoEntityDao dao;

    public void init() {
        dao = App.getDaoSession().getWorkBackGroundAudioDaoEntityDao();
    }

    public List<WorkBackGroundAudioDaoEntity> queryAllData() {
        return dao.queryBuilder().list();
    }

    public void add(WorkBackGroundAudioDaoEntity entity) {
        dao.insert(entity);
    }

    public void updateEntity(WorkBackGroundAudioDaoEntity entity) {
        dao.update(entity);
    }

    /**
     * Stores url as the work's background image, adding a row for a work not yet stored.
     */
    public void updateImage(String work, String url) {
        WorkBackGroundAudioDaoEntity entity = queryWork(work);
        if (entity == null) {
            entity = new WorkBackGroundAudioDaoEntity();
            entity.setStoryName(work);
            entity.setImage(url);
            add(entity);
        } else {
            entity.setImage(url);
            updateEntity(entity);
        }
    }

    /**
     * The work's last stored background image, or null.
     */
    public String queryWorkImage(String work) {
        WorkBackGroundAudioDaoEntity entity = queryWork(work);
        return entity == null ? null : entity.getImage();
    }

    private WorkBackGroundAudioDaoEntity queryWork(String work) {
        for (WorkBackGroundAudioDaoEntity entity : queryAllData()) {
            if (work.equals(entity.getStoryName())) {
                return entity;
            }
        }
        return null;
    }
}
