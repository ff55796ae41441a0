/*
 * Maps VirtualImageDaoEntity objects to a five-column table with an autoincrement key, nullable
 * uid and bodyId text, and required sexId and isVip integers. Writes bind each field at its
 * ordinal plus one, leaving null strings unbound. Reads take each column at the cursor offset plus
 * its ordinal and restore NULL text as null. DaoSession builds one instance per session, and
 * DaoMaster creates and drops its table.
 */
package com.renberia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renberia.app.dao.entity.VirtualImageDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIRTUAL_IMAGE_DAO_ENTITY" (written by hand in greenDAO's generated form).
 */
public class VirtualImageDaoEntityDao extends AbstractDao<VirtualImageDaoEntity, Long> {

    public static final String TABLENAME = "VIRTUAL_IMAGE_DAO_ENTITY";

    /**
     * Properties of entity VirtualImageDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here are the column positions used by createTable, bindValues and readEntity;
         * reordering one without the others swaps values.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property SexId = new Property(2, int.class, "sexId", false, "SEX_ID");
        /**
         * bodyId is stored as TEXT while sexId is an int, so the two are read and bound
         * differently.
         */
        public final static Property BodyId = new Property(3, String.class, "bodyId", false, "BODY_ID");
        public final static Property IsVip = new Property(4, int.class, "isVip", false, "IS_VIP");
    }

    public VirtualImageDaoEntityDao(DaoConfig config) {
        super(config);
    }

    public VirtualImageDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIRTUAL_IMAGE_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"SEX_ID\" INTEGER NOT NULL," + // 2: sexId
                "\"BODY_ID\" TEXT," + // 3: bodyId
                "\"IS_VIP\" INTEGER NOT NULL );"); // 4: isVip
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIRTUAL_IMAGE_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VirtualImageDaoEntity entity) {
        // Clearing stops a reused statement from keeping a previous entity's id, uid or bodyId
        // when the current one has null there.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // sexId and isVip are always bound, as ints widened to long, at parameters 3 and 5.
        stmt.bindLong(3, entity.getSexId());

        // A null bodyId leaves parameter 4 unbound, so the row stores NULL.
        String bodyId = entity.getBodyId();
        if (bodyId != null) {
            stmt.bindString(4, bodyId);
        }
        stmt.bindLong(5, entity.getIsVip());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VirtualImageDaoEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VirtualImageDaoEntity readEntity(Cursor cursor, int offset) {
        VirtualImageDaoEntity entity = new VirtualImageDaoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VirtualImageDaoEntity entity, int offset) {
        // With offset 0 the columns are read at positions 0 to 4. A larger offset shifts all five,
        // as when this entity's columns follow another's in a row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSexId(cursor.getInt(offset + 2));
        entity.setBodyId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // isVip has no null check; its column is NOT NULL, and the int is copied as stored.
        entity.setIsVip(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(VirtualImageDaoEntity entity, long rowId) {
        // Writes the row id back, so hasKey becomes true and a later update targets this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VirtualImageDaoEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VirtualImageDaoEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
