/*
 * Maps WorkBackGroundAudioDaoEntity objects to a five-column SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, and bindValues writes an entity's
 * fields into an insert or update statement. readEntity and readKey rebuild entities from cursor
 * rows. Four things share the same column positions: the Properties ordinals, the CREATE TABLE
 * column order, the bind indexes (ordinal plus one) and the cursor offsets, so they must change
 * together. The key is the nullable Long id, which is filled in from the row id after an insert.
 */
package com.renberia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WORK_BACK_GROUND_AUDIO_DAO_ENTITY" (written by hand in greenDAO's generated form).
 */
public class WorkBackGroundAudioDaoEntityDao extends AbstractDao<WorkBackGroundAudioDaoEntity, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable repeat literally.
     */
    public static final String TABLENAME = "WORK_BACK_GROUND_AUDIO_DAO_ENTITY";

    /**
     * Properties of entity WorkBackGroundAudioDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in SQLite's _id column; each ordinal is the cursor
         * offset readEntity uses and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StoryName = new Property(1, String.class, "storyName", false, "STORY_NAME");
        public final static Property BgmId = new Property(2, String.class, "bgmId", false, "BGM_ID");
        public final static Property BgmUrl = new Property(3, String.class, "bgmUrl", false, "BGM_URL");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
    }

    public WorkBackGroundAudioDaoEntityDao(DaoConfig config) {
        super(config);
    }

    public WorkBackGroundAudioDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the row id, so SQLite assigns an increasing value when an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_BACK_GROUND_AUDIO_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STORY_NAME\" TEXT," + // 1: storyName
                "\"BGM_ID\" TEXT," + // 2: bgmId
                "\"BGM_URL\" TEXT," + // 3: bgmUrl
                "\"IMAGE\" TEXT );"); // 4: image
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_BACK_GROUND_AUDIO_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkBackGroundAudioDaoEntity entity) {
        // The statement is reused, and a null field below is simply not bound, so without clearing
        // it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Index 1 matches ordinal 0; leaving id unbound lets SQLite assign it on insert.
            stmt.bindLong(1, id);
        }

        String storyName = entity.getStoryName();
        if (storyName != null) {
            stmt.bindString(2, storyName);
        }

        String bgmId = entity.getBgmId();
        if (bgmId != null) {
            stmt.bindString(3, bgmId);
        }

        String bgmUrl = entity.getBgmUrl();
        if (bgmUrl != null) {
            stmt.bindString(4, bgmUrl);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkBackGroundAudioDaoEntity entity) {
        // Wraps the raw SQLiteStatement so both bindValues forms share one column mapping.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so offset + 0 is _id; a NULL key
        // reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WorkBackGroundAudioDaoEntity readEntity(Cursor cursor, int offset) {
        WorkBackGroundAudioDaoEntity entity = new WorkBackGroundAudioDaoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WorkBackGroundAudioDaoEntity entity, int offset) {
        // Each read is guarded by isNull because getLong on NULL gives 0; e.g. a row at offset 0
        // with _id 7 and STORY_NAME NULL yields id 7 and storyName null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoryName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBgmId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgmUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(WorkBackGroundAudioDaoEntity entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity so later updates and deletes can
        // find it by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WorkBackGroundAudioDaoEntity entity) {
        // A null entity gives a null key instead of a call on null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkBackGroundAudioDaoEntity entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update calls write to this table's rows.
        return true;
    }
}
