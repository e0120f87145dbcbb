/*
 * Maps VoaInfoListBean to the VOA_INFO_LIST_BEAN table for greenDAO, with a text key in place of a
 * row id. Properties fixes column indexes and names, the static methods create and drop the table,
 * the bindValues pair writes the key and JSON into a statement, and the readers rebuild an entity
 * from a cursor row. Because the caller supplies the key, an insert leaves the entity unchanged
 * and a second save under the same key must replace the row rather than insert.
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
 * DAO for table "VOA_INFO_LIST_BEAN".
*/
public class VoaInfoListBeanDao extends AbstractDao<VoaInfoListBean, String> {

    public static final String TABLENAME = "VOA_INFO_LIST_BEAN";

    /**
     * Properties of entity VoaInfoListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, column KEY: parameter 1 in bindValues and cursor column offset + 0 in the
         * readers.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        /**
         * Ordinal 1: parameter 2 and cursor column offset + 1, in the same order as the CREATE
         * TABLE columns.
         */
        public final static Property JsonData = new Property(1, String.class, "jsonData", false, "JSON_DATA");
    }


    public VoaInfoListBeanDao(DaoConfig config) {
        super(config);
    }
    
    public VoaInfoListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL plus PRIMARY KEY: an entity with a null key cannot be inserted, and a plain
        // insert of a key already stored fails; insertOrReplace with key "12" twice leaves one
        // row.
        db.execSQL("CREATE TABLE " + constraint + "\"VOA_INFO_LIST_BEAN\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"JSON_DATA\" TEXT);"); // 1: jsonData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOA_INFO_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoaInfoListBean entity) {
        // Reset first so a key or JSON from the previous entity cannot stay in a slot skipped
        // below for null.
        stmt.clearBindings();
 
        String key = entity.getKey();
        // A null key leaves parameter 1 NULL, which the NOT NULL constraint then rejects on
        // insert.
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String jsonData = entity.getJsonData();
        // A null jsonData is stored as SQL NULL.
        if (jsonData != null) {
            stmt.bindString(2, jsonData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoaInfoListBean entity) {
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String jsonData = entity.getJsonData();
        if (jsonData != null) {
            stmt.bindString(2, jsonData);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key at offset; example: offset 0 reads column 0, and a NULL there gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoaInfoListBean readEntity(Cursor cursor, int offset) {
        // Both columns are text, so the entity is built from two getString reads.
        VoaInfoListBean entity = new VoaInfoListBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // jsonData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoaInfoListBean entity, int offset) {
        // Refills the given object in place; each NULL column becomes null.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setJsonData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(VoaInfoListBean entity, long rowId) {
        // The key is the tab id, so the SQLite rowId is ignored.
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VoaInfoListBean entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VoaInfoListBean entity) {
        // An entity counts as keyed as soon as its key is set, even before it is stored.
        return entity.getKey() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True, so after each insert greenDAO attaches the entity to the identity scope under its
        // own key.
        return true;
    }
    
}
