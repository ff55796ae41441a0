/*
 * Keeps physical-power rows in greenDAO through a singleton whose init must run first.
 * queryCurrentData asks the server for the value, stores it as a new row dated at today's start
 * with playIndex 0, and passes that row to the callback. When the request fails, the caller's
 * fallback value is stored instead.
 */
package com.renberia.app.dao.action;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.App;
import com.renberia.app.api.JiaoYouAPI;
import com.renberia.app.dao.entity.PhysicalPowerDaoEntity;
import com.renberia.app.greendao.PhysicalPowerDaoEntityDao;
import com.renberia.app.utils.JsonPathUtils;
import com.renberia.app.utils.TimeUtils;

import java.util.List;

import org.json.JSONException;

public class PhysicalPowerAction {
    private static final PhysicalPowerAction instance = new PhysicalPowerAction();

    public static PhysicalPowerAction getInstance() {
        return instance;
    }

    private PhysicalPowerDaoEntityDao dao;

    public void init() {
        dao = App.getDaoSession().getPhysicalPowerDaoEntityDao();
    }

    int updateIndex = 0;

    /**
     * Only forwards to queryCurrentData, so the callback fires when the network call completes,
     * not before this method returns.
     */
    public void addTodayTime(Consumer<PhysicalPowerDaoEntity> queryAllCallback, int netPhysicalPower) {
        queryCurrentData(new Consumer<PhysicalPowerDaoEntity>() {
            @Override
            public void accept(PhysicalPowerDaoEntity currentData) {
                queryAllCallback.accept(currentData);
            }
        }, netPhysicalPower);
    }

    public List<PhysicalPowerDaoEntity> queryAllData() {
        return dao.queryBuilder().list();
    }

    public void queryCurrentData(Consumer<PhysicalPowerDaoEntity> queryAllCallback, int netPhysicalPower) {
        QiWuService.getInstance().getRequestAPI(JiaoYouAPI.class).queryPhysicalPower(new APICallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Starts from the fallback so that a missing or malformed data/physicalPower field
                // still stores netPhysicalPower; a response whose data.physicalPower is 7 stores
                // 7.
                int physicalPower = netPhysicalPower;
                try {
                    physicalPower = JsonPathUtils.getIntValue(data, "data/physicalPower");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<PhysicalPowerDaoEntity> pplist = queryAllData();
                if (pplist != null && pplist.size() > 0) {
                    // On success the table is emptied first, leaving only the new row.
                    dao.deleteAll();
                }
                PhysicalPowerDaoEntity currentData = new PhysicalPowerDaoEntity();
                currentData.setUid(QiWuService.getInstance().getCurrentUserId());
                currentData.setPhysical_power(physicalPower);
                currentData.setTimestamp(TimeUtils.getTodayStartTime());
                currentData.setPlayIndex(0);
                dao.insert(currentData);
                queryAllCallback.accept(currentData);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // The error path inserts without deleting, so older rows remain beside the new
                // one.
                PhysicalPowerDaoEntity currentData = new PhysicalPowerDaoEntity();
                currentData.setTimestamp(TimeUtils.getTodayStartTime());
                currentData.setPhysical_power(netPhysicalPower);
                currentData.setUid(QiWuService.getInstance().getCurrentUserId());
                currentData.setPlayIndex(0);
                dao.insert(currentData);
                queryAllCallback.accept(currentData);
            }
        });
    }

    public void updateEntity(PhysicalPowerDaoEntity currentData) {
        updateIndex ++;
        // updateIndex cycles through 1, 2, 3, 4, 0 and repeats; every call also writes the row.
        if (updateIndex > 4) {
            updateIndex = 0;
        }
        dao.update(currentData);
    }
}
