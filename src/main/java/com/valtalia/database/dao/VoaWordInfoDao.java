/*
 * Maps the word entity to the VOA_WORD_INFO table for greenDAO, with the word text in DESC as the
 * primary key and a nullable TIME column. Unlike the user table, the key is the second column, so
 * readKey and the key methods use offset + 1 and the desc field. Both fields are nullable
 * wrappers: a null value is left unbound on write, giving NULL, and an SQL NULL reads back as Java
 * null.
 */
package com.valtalia.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VOA_WORD_INFO".
*/
public class VoaWordInfoDao extends AbstractDao<VoaWordInfo, String> {

    public static final String TABLENAME = "VOA_WORD_INFO";

    /**
     * Properties of entity VoaWordInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is a plain nullable column; the key is ordinal 1 below, so column order and
         * key position differ here.
         */
        public final static Property Time = new Property(0, Long.class, "time", false, "TIME");
        public final static Property Desc = new Property(1, String.class, "desc", true, "DESC");
    }


    public VoaWordInfoDao(DaoConfig config) {
        super(config);
    }
    
    public VoaWordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME has no NOT NULL, so words may be stored with no time; DESC carries the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"VOA_WORD_INFO\" (" + //
                "\"TIME\" INTEGER," + // 0: time
                "\"DESC\" TEXT PRIMARY KEY NOT NULL );"); // 1: desc
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOA_WORD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoaWordInfo entity) {
        // Bindings are cleared so a null field does not inherit the previous entity's value on a
        // reused statement.
        stmt.clearBindings();
 
        // An unset time stays unbound and is stored as NULL.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(1, time);
        }
 
        // A null desc is also left unbound; the primary key column is NOT NULL, so such a row
        // cannot be stored.
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(2, desc);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoaWordInfo entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement.
        stmt.clearBindings();
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(1, time);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(2, desc);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the second column, so it is read at offset + 1, not offset + 0.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public VoaWordInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so SQL NULL becomes Java null rather than 0 or
        // an empty string.
        VoaWordInfo entity = new VoaWordInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // time
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // desc
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoaWordInfo entity, int offset) {
        // Fills an existing instance in place with the same mapping as the constructor form above.
        entity.setTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDesc(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(VoaWordInfo entity, long rowId) {
        // The text key is kept; the rowid from the insert plays no part.
        return entity.getDesc();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VoaWordInfo entity) {
        if(entity != null) {
            return entity.getDesc();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VoaWordInfo entity) {
        // Dereferences the entity, so a null argument is not allowed here.
        return entity.getDesc() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
