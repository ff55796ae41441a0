/*
 * Maps FateLoveDaoEntity objects to rows of a three-column table with an autoincrement key. Static
 * methods create and drop the table; bindValues copies fields into statement parameters for
 * writes, and readEntity copies cursor columns back. Column position is the shared contract:
 * property ordinal, cursor offset and bind index minus one all name the same column.
 */
package com.renberia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renberia.app.dao.entity.FateLoveDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FATE_LOVE_DAO_ENTITY" (written by hand in greenDAO's generated form).
 */
public class FateLoveDaoEntityDao extends AbstractDao<FateLoveDaoEntity, Long> {

    public static final String TABLENAME = "FATE_LOVE_DAO_ENTITY";

    /**
     * Properties of entity FateLoveDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the CREATE TABLE column order, since readEntity and
         * bindValues use them as positions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Fate_love = new Property(2, int.class, "fate_love", false, "FATE_LOVE");
    }

    public FateLoveDaoEntityDao(DaoConfig config) {
        super(config);
    }

    public FateLoveDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FATE_LOVE_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL," + // 1: timestamp
                "\"FATE_LOVE\" INTEGER NOT NULL );"); // 2: fate_love
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FATE_LOVE_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FateLoveDaoEntity entity) {
        // Statements can be reused across rows, so stale parameters are cleared first. A null id
        // then stays unbound as NULL and SQLite assigns the next key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indices start at 1, so the column with ordinal 1 binds at 2. The primitive fields
        // are always bound, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getFate_love());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FateLoveDaoEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FateLoveDaoEntity readEntity(Cursor cursor, int offset) {
        FateLoveDaoEntity entity = new FateLoveDaoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FateLoveDaoEntity entity, int offset) {
        // Offset is where this entity's columns begin in the cursor row. With offset 3 the key is
        // read from column 3, timestamp from 4 and fate_love from 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setFate_love(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FateLoveDaoEntity entity, long rowId) {
        // Writes the database-assigned row id back, so later updates and deletes on the same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FateLoveDaoEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FateLoveDaoEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
