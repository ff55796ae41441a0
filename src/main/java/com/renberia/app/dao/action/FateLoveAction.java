/*
 * Keeps FateLove rows in greenDAO through a singleton, and init must run first to fetch the DAO
 * from the app session. queryCurrentData hands back the last stored row, creating one dated at
 * today's start when the table is empty. updateEntity writes changes back.
 */
package com.renberia.app.dao.action;

import androidx.core.util.Consumer;

import com.renberia.app.App;
import com.renberia.app.dao.entity.FateLoveDaoEntity;
import com.renberia.app.greendao.FateLoveDaoEntityDao;
import com.renberia.app.utils.TimeUtils;

import java.util.List;

public class FateLoveAction {
    private static final FateLoveAction instance = new FateLoveAction();

    public static FateLoveAction getInstance() {
        return instance;
    }

    private FateLoveDaoEntityDao dao;

    public void init() {
        dao = App.getDaoSession().getFateLoveDaoEntityDao();
    }

    int updateIndex = 0;

    /**
     * Only forwards to queryCurrentData; the callback runs synchronously before this method
     * returns.
     */
    public void addTodayTime(Consumer<FateLoveDaoEntity> queryAllCallback, int netFateloveDegree) {
        queryCurrentData(new Consumer<FateLoveDaoEntity>() {
            @Override
            public void accept(FateLoveDaoEntity currentData) {
                queryAllCallback.accept(currentData);
            }
        }, netFateloveDegree);
    }

    public List<FateLoveDaoEntity> queryAllData() {
        return dao.queryBuilder().list();
    }

    public void queryCurrentData(Consumer<FateLoveDaoEntity> queryAllCallback, int netFateloveDegree) {
        List<FateLoveDaoEntity> all = queryAllData();
        FateLoveDaoEntity currentData = null;
        // 取最后一条记录
        for (FateLoveDaoEntity entity : all) {
            currentData = entity;
        }
        // netFateloveDegree is used only for a new row; an existing row keeps its stored value.
        if (currentData == null) {
            currentData = new FateLoveDaoEntity();
            currentData.setTimestamp(TimeUtils.getTodayStartTime());
            currentData.setFate_love(netFateloveDegree);
            dao.insert(currentData);
        }
        queryAllCallback.accept(currentData);
    }

    public void updateEntity(FateLoveDaoEntity currentData) {
        updateIndex ++;
        dao.update(currentData);
    }
}
