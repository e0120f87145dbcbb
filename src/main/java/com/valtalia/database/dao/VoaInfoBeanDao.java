/*
 * Maps VoaInfoBean to the VOA_INFO_BEAN table for greenDAO. Properties fixes each field's column
 * index and name, the static methods create and drop the table, the bindValues pair fills an
 * insert or update statement from an entity, and the readers build or refill an entity from a
 * cursor row. An insert copies the new row id back into the entity, after which getKey and hasKey
 * see it.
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
 * DAO for table "VOA_INFO_BEAN".
*/
public class VoaInfoBeanDao extends AbstractDao<VoaInfoBean, Long> {

    public static final String TABLENAME = "VOA_INFO_BEAN";

    /**
     * Properties of entity VoaInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, column _id: parameter 1 in bindValues and cursor column offset + 0 in the
         * readers.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1: parameter 2 and cursor column offset + 1, in the same order as the CREATE
         * TABLE columns.
         */
        public final static Property JsonData = new Property(1, String.class, "jsonData", false, "JSON_DATA");
    }


    public VoaInfoBeanDao(DaoConfig config) {
        super(config);
    }
    
    public VoaInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the row id; AUTOINCREMENT keeps ids of deleted rows from
        // coming back.
        db.execSQL("CREATE TABLE " + constraint + "\"VOA_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JSON_DATA\" TEXT);"); // 1: jsonData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOA_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoaInfoBean entity) {
        // Reset first because a reused statement would otherwise keep the last entity's value in
        // any slot skipped for null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id nothing is bound, so parameter 1 stays NULL and an insert lets SQLite
        // choose the id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jsonData = entity.getJsonData();
        // A null jsonData stays unbound and is stored as SQL NULL.
        if (jsonData != null) {
            stmt.bindString(2, jsonData);
        }
    }

    /**
     * Same binding for a raw Android statement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoaInfoBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jsonData = entity.getJsonData();
        if (jsonData != null) {
            stmt.bindString(2, jsonData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because getLong reads NULL as 0; example: offset 0, a NULL _id
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoaInfoBean readEntity(Cursor cursor, int offset) {
        VoaInfoBean entity = new VoaInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // jsonData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoaInfoBean entity, int offset) {
        // Refills the given object in place; each NULL column becomes null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJsonData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VoaInfoBean entity, long rowId) {
        // The key is the SQLite rowid: a new entity gets the id its row was given.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VoaInfoBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VoaInfoBean entity) {
        // False for an entity not yet inserted; a null entity is not handled here, unlike getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True, so each insert goes on to updateKeyAfterInsert and attaches the entity to the
        // identity scope.
        return true;
    }
    
}
