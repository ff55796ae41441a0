/*
 * Opens the greenDAO database and, on a schema version change, migrates the five listed entity
 * tables through MigrationHelper so their existing rows are kept.
 */
package com.renberia.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.renberia.app.greendao.DaoMaster;
import com.renberia.app.greendao.FateLoveDaoEntityDao;
import com.renberia.app.greendao.PhysicalPowerDaoEntityDao;
import com.renberia.app.greendao.RoleCardDaoEntityDao;
import com.renberia.app.greendao.VirtualImageDaoEntityDao;
import com.renberia.app.greendao.WorkBackGroundAudioDaoEntityDao;

import org.greenrobot.greendao.database.Database;

public class QWDaoHelper extends DaoMaster.OpenHelper {

    public QWDaoHelper(Context context, String name) {
        super(context, name);
    }

    public QWDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * oldVersion and newVersion are not read, so every upgrade runs the same migration.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 升级时迁移表结构并保留已有数据
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                // MigrationHelper calls these two hooks to drop and recreate every table during
                // migration, passing the if-exists flags itself.
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, PhysicalPowerDaoEntityDao.class
                , RoleCardDaoEntityDao.class, VirtualImageDaoEntityDao.class
                , WorkBackGroundAudioDaoEntityDao.class, FateLoveDaoEntityDao.class);
    }
}
