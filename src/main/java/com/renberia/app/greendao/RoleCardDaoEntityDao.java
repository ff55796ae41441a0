/*
 * Maps RoleCardDaoEntity objects to a 22-column table: an autoincrement key, four required integer
 * columns and seventeen nullable text columns. bindValues writes every field at its ordinal plus
 * one, skipping null strings so they stay NULL. readEntity reads every column at the cursor offset
 * plus its ordinal, turning NULL text back into null. The Properties list, the CREATE TABLE column
 * list, bindValues and readEntity must keep the same order, or values land in the wrong columns.
 */
package com.renberia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renberia.app.dao.entity.RoleCardDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROLE_CARD_DAO_ENTITY" (written by hand in greenDAO's generated form).
 */
public class RoleCardDaoEntityDao extends AbstractDao<RoleCardDaoEntity, Long> {

    /**
     * Same name the CREATE and DROP statements use; keep them in step if the table is renamed.
     */
    public static final String TABLENAME = "ROLE_CARD_DAO_ENTITY";

    /**
     * Properties of entity RoleCardDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 21 double as cursor offsets and, plus one, as bind indices.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        /**
         * Ordinals 2 to 5 are the primitive int columns; every other property except Id is a
         * String.
         */
        public final static Property Role_id = new Property(2, int.class, "role_id", false, "ROLE_ID");
        public final static Property Role_status = new Property(3, int.class, "role_status", false, "ROLE_STATUS");
        public final static Property SexId = new Property(4, int.class, "sexId", false, "SEX_ID");
        /**
         * The column name INDEX is an SQL keyword. It works as a column only because the CREATE
         * statement double-quotes every column name.
         */
        public final static Property Index = new Property(5, int.class, "index", false, "INDEX");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property BookName = new Property(7, String.class, "bookName", false, "BOOK_NAME");
        public final static Property Chat_bot = new Property(8, String.class, "chat_bot", false, "CHAT_BOT");
        public final static Property Role_portrait_0 = new Property(9, String.class, "role_portrait_0", false, "ROLE_PORTRAIT_0");
        public final static Property Role_portrait = new Property(10, String.class, "role_portrait", false, "ROLE_PORTRAIT");
        public final static Property Role_card_0 = new Property(11, String.class, "role_card_0", false, "ROLE_CARD_0");
        public final static Property Role_card_1 = new Property(12, String.class, "role_card_1", false, "ROLE_CARD_1");
        public final static Property Role_card_100 = new Property(13, String.class, "role_card_100", false, "ROLE_CARD_100");
        public final static Property Role_card_0_big = new Property(14, String.class, "role_card_0_big", false, "ROLE_CARD_0_BIG");
        public final static Property Role_card_1_big = new Property(15, String.class, "role_card_1_big", false, "ROLE_CARD_1_BIG");
        public final static Property Role_card_100_big = new Property(16, String.class, "role_card_100_big", false, "ROLE_CARD_100_BIG");
        public final static Property Role_card_reward_1 = new Property(17, String.class, "role_card_reward_1", false, "ROLE_CARD_REWARD_1");
        public final static Property Role_card_reward_100 = new Property(18, String.class, "role_card_reward_100", false, "ROLE_CARD_REWARD_100");
        public final static Property Role_welcome_speech_1 = new Property(19, String.class, "role_welcome_speech_1", false, "ROLE_WELCOME_SPEECH_1");
        public final static Property Role_welcome_speech_2 = new Property(20, String.class, "role_welcome_speech_2", false, "ROLE_WELCOME_SPEECH_2");
        /**
         * Last ordinal is 21. Adding a property means appending ordinal 22 here and extending the
         * table, bindValues and readEntity to match.
         */
        public final static Property Role_boyfriend_declaration_1 = new Property(21, String.class, "role_boyfriend_declaration_1", false, "ROLE_BOYFRIEND_DECLARATION_1");
    }

    public RoleCardDaoEntityDao(DaoConfig config) {
        super(config);
    }

    public RoleCardDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets the statement run against a database that already has the table
        // without error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the four int columns are declared NOT NULL. The text columns accept NULL, which is
        // how null strings are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"ROLE_CARD_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"ROLE_ID\" INTEGER NOT NULL," + // 2: role_id
                "\"ROLE_STATUS\" INTEGER NOT NULL," + // 3: role_status
                "\"SEX_ID\" INTEGER NOT NULL," + // 4: sexId
                "\"INDEX\" INTEGER NOT NULL," + // 5: index
                "\"NAME\" TEXT," + // 6: name
                "\"BOOK_NAME\" TEXT," + // 7: bookName
                "\"CHAT_BOT\" TEXT," + // 8: chat_bot
                "\"ROLE_PORTRAIT_0\" TEXT," + // 9: role_portrait_0
                "\"ROLE_PORTRAIT\" TEXT," + // 10: role_portrait
                "\"ROLE_CARD_0\" TEXT," + // 11: role_card_0
                "\"ROLE_CARD_1\" TEXT," + // 12: role_card_1
                "\"ROLE_CARD_100\" TEXT," + // 13: role_card_100
                "\"ROLE_CARD_0_BIG\" TEXT," + // 14: role_card_0_big
                "\"ROLE_CARD_1_BIG\" TEXT," + // 15: role_card_1_big
                "\"ROLE_CARD_100_BIG\" TEXT," + // 16: role_card_100_big
                "\"ROLE_CARD_REWARD_1\" TEXT," + // 17: role_card_reward_1
                "\"ROLE_CARD_REWARD_100\" TEXT," + // 18: role_card_reward_100
                "\"ROLE_WELCOME_SPEECH_1\" TEXT," + // 19: role_welcome_speech_1
                "\"ROLE_WELCOME_SPEECH_2\" TEXT," + // 20: role_welcome_speech_2
                "\"ROLE_BOYFRIEND_DECLARATION_1\" TEXT );"); // 21: role_boyfriend_declaration_1
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping deletes all stored role cards; with ifExists false, it fails when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROLE_CARD_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RoleCardDaoEntity entity) {
        // Clearing first makes each skipped null field bind as NULL, instead of keeping a value
        // left from the previous entity on a reused statement.
        stmt.clearBindings();

        // An unbound id lets the AUTOINCREMENT key assign a new id, larger than any used before in
        // this table.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null uid stays NULL in the column and reads back as null.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // The four ints are bound unconditionally; role_id at ordinal 2 goes to parameter 3, and
        // index at ordinal 5 to parameter 6.
        stmt.bindLong(3, entity.getRole_id());
        stmt.bindLong(4, entity.getRole_status());
        stmt.bindLong(5, entity.getSexId());
        stmt.bindLong(6, entity.getIndex());

        // From here each string follows one pattern: bind at ordinal plus one when non-null,
        // otherwise leave the parameter empty so the row stores NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(8, bookName);
        }

        String chat_bot = entity.getChat_bot();
        if (chat_bot != null) {
            stmt.bindString(9, chat_bot);
        }

        // Portrait, card, reward and speech strings are handled alike. None is checked beyond
        // null, so an empty string is stored as empty text rather than NULL.
        String role_portrait_0 = entity.getRole_portrait_0();
        if (role_portrait_0 != null) {
            stmt.bindString(10, role_portrait_0);
        }

        String role_portrait = entity.getRole_portrait();
        if (role_portrait != null) {
            stmt.bindString(11, role_portrait);
        }

        String role_card_0 = entity.getRole_card_0();
        if (role_card_0 != null) {
            stmt.bindString(12, role_card_0);
        }

        String role_card_1 = entity.getRole_card_1();
        if (role_card_1 != null) {
            stmt.bindString(13, role_card_1);
        }

        String role_card_100 = entity.getRole_card_100();
        if (role_card_100 != null) {
            stmt.bindString(14, role_card_100);
        }

        String role_card_0_big = entity.getRole_card_0_big();
        if (role_card_0_big != null) {
            stmt.bindString(15, role_card_0_big);
        }

        String role_card_1_big = entity.getRole_card_1_big();
        if (role_card_1_big != null) {
            stmt.bindString(16, role_card_1_big);
        }

        String role_card_100_big = entity.getRole_card_100_big();
        if (role_card_100_big != null) {
            stmt.bindString(17, role_card_100_big);
        }

        String role_card_reward_1 = entity.getRole_card_reward_1();
        if (role_card_reward_1 != null) {
            stmt.bindString(18, role_card_reward_1);
        }

        String role_card_reward_100 = entity.getRole_card_reward_100();
        if (role_card_reward_100 != null) {
            stmt.bindString(19, role_card_reward_100);
        }

        String role_welcome_speech_1 = entity.getRole_welcome_speech_1();
        if (role_welcome_speech_1 != null) {
            stmt.bindString(20, role_welcome_speech_1);
        }

        String role_welcome_speech_2 = entity.getRole_welcome_speech_2();
        if (role_welcome_speech_2 != null) {
            stmt.bindString(21, role_welcome_speech_2);
        }

        String role_boyfriend_declaration_1 = entity.getRole_boyfriend_declaration_1();
        if (role_boyfriend_declaration_1 != null) {
            // Parameter 22 is the last column, role_boyfriend_declaration_1 at ordinal 21.
            stmt.bindString(22, role_boyfriend_declaration_1);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RoleCardDaoEntity entity) {
        // Wraps the raw Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the offset itself, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RoleCardDaoEntity readEntity(Cursor cursor, int offset) {
        // Fills a fresh object through the three-argument overload, so both read paths set fields
        // identically.
        RoleCardDaoEntity entity = new RoleCardDaoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RoleCardDaoEntity entity, int offset) {
        // Offset is where this entity's columns start in the cursor. For a plain table query it is
        // 0; with offset 4, name would come from column 10.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The int columns are read without a null check, relying on their NOT NULL constraint.
        entity.setRole_id(cursor.getInt(offset + 2));
        entity.setRole_status(cursor.getInt(offset + 3));
        entity.setSexId(cursor.getInt(offset + 4));
        entity.setIndex(cursor.getInt(offset + 5));
        // Each text column is checked for NULL first, so a stored NULL comes back as null rather
        // than through getString.
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChat_bot(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRole_portrait_0(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRole_portrait(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRole_card_0(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRole_card_1(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRole_card_100(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRole_card_0_big(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRole_card_1_big(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRole_card_100_big(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRole_card_reward_1(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRole_card_reward_100(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRole_welcome_speech_1(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRole_welcome_speech_2(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // The highest position read is offset plus 21, so the cursor must expose at least 22
        // columns from the offset onward.
        entity.setRole_boyfriend_declaration_1(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
    }

    @Override
    protected final Long updateKeyAfterInsert(RoleCardDaoEntity entity, long rowId) {
        // Puts the database-assigned row id on the entity, so later updates and deletes find this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RoleCardDaoEntity entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RoleCardDaoEntity entity) {
        // Calls the getter directly, so it expects a non-null entity; a null id means the entity
        // carries no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base DAO update existing rows by key, not only insert new ones.
        return true;
    }
}
