// Stand-in for GreenDaoUpgradeHelper's MigrationHelper (com.github.yuweiguocn:GreenDaoUpgradeHelper,
// not served here): a small working replacement. Each DAO's table is copied to a temporary table,
// all tables are dropped and re-created through the listener, and the rows are copied back in the
// columns old and new table share; a new NOT NULL column without a default gets 0 (or '' for
// TEXT).
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;

public class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = tableName(daoClass);
            if (tableExists(db, table)) {
                db.execSQL("DROP TABLE IF EXISTS temp." + quote(table + "_TEMP"));
                db.execSQL("CREATE TEMPORARY TABLE " + quote(table + "_TEMP") + " AS SELECT * FROM " + quote(table));
                saved.add(table);
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : saved) {
            String temp = table + "_TEMP";
            List<String> oldColumns = new ArrayList<>();
            try (Cursor c = db.rawQuery("PRAGMA temp.table_info(" + quote(temp) + ")", null)) {
                while (c.moveToNext()) {
                    oldColumns.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
            }
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            try (Cursor c = db.rawQuery("PRAGMA main.table_info(" + quote(table) + ")", null)) {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    String value;
                    if (oldColumns.contains(name)) {
                        value = quote(name);
                    } else if (c.getInt(c.getColumnIndexOrThrow("notnull")) == 1
                            && c.isNull(c.getColumnIndexOrThrow("dflt_value"))) {
                        value = "TEXT".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("type"))) ? "''" : "0";
                    } else {
                        continue;
                    }
                    into.append(into.length() == 0 ? "" : ", ").append(quote(name));
                    select.append(select.length() == 0 ? "" : ", ").append(value);
                }
            }
            if (into.length() > 0) {
                db.execSQL("INSERT INTO " + quote(table) + " (" + into + ") SELECT " + select + " FROM temp." + quote(temp));
            }
            db.execSQL("DROP TABLE temp." + quote(temp));
        }
    }

    private static String tableName(Class<?> daoClass) {
        try {
            return (String) daoClass.getField("TABLENAME").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(daoClass.getName() + " has no TABLENAME", e);
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
