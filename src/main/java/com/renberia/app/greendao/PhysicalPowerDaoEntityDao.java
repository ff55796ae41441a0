/*
 * Maps PhysicalPowerDaoEntity objects to a five-column table whose key is autoincremented and
 * whose uid may be NULL. Writes bind each field at its column ordinal plus one. Reads take each
 * column at the cursor offset plus the same ordinal, so the Properties order, the CREATE TABLE
 * order and both methods must change together.
 */
package com.renberia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renberia.app.dao.entity.PhysicalPowerDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PHYSICAL_POWER_DAO_ENTITY" (written by hand in greenDAO's generated form).
 */
public class PhysicalPowerDaoEntityDao extends AbstractDao<PhysicalPowerDaoEntity, Long> {

    public static final String TABLENAME = "PHYSICAL_POWER_DAO_ENTITY";

    /**
     * Properties of entity PhysicalPowerDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id and Uid are object types; the other three are primitives and map to NOT NULL
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Physical_power = new Property(2, int.class, "physical_power", false, "PHYSICAL_POWER");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property PlayIndex = new Property(4, int.class, "playIndex", false, "PLAY_INDEX");
    }

    public PhysicalPowerDaoEntityDao(DaoConfig config) {
        super(config);
    }

    public PhysicalPowerDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHYSICAL_POWER_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"PHYSICAL_POWER\" INTEGER NOT NULL," + // 2: physical_power
                "\"TIMESTAMP\" INTEGER NOT NULL," + // 3: timestamp
                "\"PLAY_INDEX\" INTEGER NOT NULL );"); // 4: playIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHYSICAL_POWER_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhysicalPowerDaoEntity entity) {
        // Clearing first matters because null fields are skipped; without it, a reused statement
        // would keep the previous entity's id or uid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null uid is left unbound and stored as NULL. readEntity turns that NULL back into
        // null, so the value survives a round trip.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // Ints widen to long for binding; playIndex at ordinal 4 binds at index 5.
        stmt.bindLong(3, entity.getPhysical_power());
        stmt.bindLong(4, entity.getTimestamp());
        stmt.bindLong(5, entity.getPlayIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhysicalPowerDaoEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PhysicalPowerDaoEntity readEntity(Cursor cursor, int offset) {
        PhysicalPowerDaoEntity entity = new PhysicalPowerDaoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PhysicalPowerDaoEntity entity, int offset) {
        // Each read uses offset plus ordinal. The three primitive columns are read without a null
        // check, relying on their NOT NULL constraint.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhysical_power(cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setPlayIndex(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PhysicalPowerDaoEntity entity, long rowId) {
        // Stores the row id on the entity, so hasKey turns true and later updates target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PhysicalPowerDaoEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhysicalPowerDaoEntity entity) {
        // A null id marks an entity that carries no key. Unlike getKey, this calls the getter
        // directly, so the entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
