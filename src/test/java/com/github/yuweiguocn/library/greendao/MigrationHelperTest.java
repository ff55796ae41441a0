package com.github.yuweiguocn.library.greendao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MigrationHelperTest {

    abstract static class ItemDao extends AbstractDao<Object, Long> {
        public static final String TABLENAME = "ITEM";

        ItemDao() {
            super(null);
        }
    }

    abstract static class NewDao extends AbstractDao<Object, Long> {
        public static final String TABLENAME = "NEW_TABLE";

        NewDao() {
            super(null);
        }
    }

    @Test
    public void keepsRowsAcrossRecreateAndFillsNewNotNullColumns() {
        Database db = new StandardDatabase(SQLiteDatabase.create(null));
        db.execSQL("CREATE TABLE ITEM (_id INTEGER PRIMARY KEY, NAME TEXT, OLD_ONLY TEXT)");
        db.execSQL("INSERT INTO ITEM (_id, NAME, OLD_ONLY) VALUES (?, ?, ?)", new Object[]{1, "a", "x"});
        db.execSQL("INSERT INTO ITEM (_id, NAME, OLD_ONLY) VALUES (?, ?, ?)", new Object[]{2, "b", "y"});

        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                db.execSQL("CREATE TABLE ITEM (_id INTEGER PRIMARY KEY, NAME TEXT, AGE INTEGER NOT NULL, LABEL TEXT NOT NULL, NOTE TEXT)");
                db.execSQL("CREATE TABLE NEW_TABLE (_id INTEGER PRIMARY KEY)");
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                db.execSQL("DROP TABLE IF EXISTS ITEM");
                db.execSQL("DROP TABLE IF EXISTS NEW_TABLE");
            }
        }, ItemDao.class, NewDao.class);

        try (Cursor c = db.rawQuery("SELECT _id, NAME, AGE, LABEL, NOTE FROM ITEM ORDER BY _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("a", c.getString(1));
            assertEquals(0, c.getInt(2));
            assertEquals("", c.getString(3));
            assertEquals(true, c.isNull(4));
            c.moveToNext();
            assertEquals(2, c.getInt(0));
            assertEquals("b", c.getString(1));
        }
        try (Cursor c = db.rawQuery("SELECT count(*) FROM NEW_TABLE", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_temp_master", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
