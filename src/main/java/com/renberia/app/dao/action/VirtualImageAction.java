package com.renberia.app.dao.action;

import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.App;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.greendao.VirtualImageDaoEntityDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton. init() must run before any query.
 */
public class VirtualImageAction {
    private static final VirtualImageAction instance = new VirtualImageAction();

    public static VirtualImageAction getInstance() {
        return instance;
    }

    private VirtualImageDaoEntityDao dao;

    public void init() {
        dao = App.getDaoSession().getVirtualImageDaoEntityDao();
    }

    public List<VirtualImageDaoEntity> queryAllData() {
        // Never returns null. The second call re-runs the query rather than reusing data.
        List<VirtualImageDaoEntity> data = dao.queryBuilder().list();
        if (data == null) {
            return new ArrayList<>();
        } else {
            return dao.queryBuilder().list();
        }
    }

    public VirtualImageDaoEntity queryCurrentData() {
        return queryCurrentData(false);
    }

    public VirtualImageDaoEntity queryCurrentData(boolean isDefault) {
        List<VirtualImageDaoEntity> all = queryAllData();
        VirtualImageDaoEntity currentData = null;
        // Takes the last row whose uid equals the current user id. With a null or empty user id
        // the last row whose uid is null or empty is taken.
        String userId = QiWuService.getInstance().getCurrentUserId();
        boolean noUser = userId == null || userId.isEmpty();
        for (VirtualImageDaoEntity virtualImageDaoEntity : all) {
            String rowUid = virtualImageDaoEntity.getUid();
            if (noUser ? (rowUid == null || rowUid.isEmpty()) : userId.equals(rowUid)) {
                currentData = virtualImageDaoEntity;
            }
        }
        // With no match, a new row is inserted for the current uid with isVip 0.
        if (currentData == null) {
            currentData = new VirtualImageDaoEntity();
            // Only the default form sets sex 0 and the body id. Otherwise both are left unset.
            if (isDefault) {
                currentData.setSexId(0);
                currentData.setBodyId("girl_0001");
            }
            currentData.setUid(userId);
            currentData.setIsVip(0);
            dao.insert(currentData);
        }
        return currentData;
    }

    public void updateEntity(VirtualImageDaoEntity currentData) {
        dao.update(currentData);
    }
}
