/*
 * Maps the user entity to the VOA_USER_INFO table for greenDAO: the Properties ordinals match the
 * column order in createTable, the bindValues overloads write an entity into a statement's 1-based
 * parameters, and the readEntity pair rebuilds an entity from a cursor starting at a column
 * offset. The primary key is the text column USER_OPEN_ID, so each key method reads or returns
 * that one field rather than the SQLite rowid. The boolean first-pay flag is stored as INTEGER 1
 * or 0 and read back as non-zero.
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
 * DAO for table "VOA_USER_INFO".
*/
public class VoaUserInfoDao extends AbstractDao<VoaUserInfo, String> {

    /**
     * Table name used by the static create and drop methods below.
     */
    public static final String TABLENAME = "VOA_USER_INFO";

    /**
     * Properties of entity VoaUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary-key flag true; this ordinal must stay equal to the column's
         * position in createTable and to the cursor offset used in readKey and readEntity.
         */
        public final static Property UserOpenId = new Property(0, String.class, "UserOpenId", true, "USER_OPEN_ID");
        public final static Property UserName = new Property(1, String.class, "UserName", false, "USER_NAME");
        public final static Property UserIconPath = new Property(2, String.class, "UserIconPath", false, "USER_ICON_PATH");
        public final static Property UserToken = new Property(3, String.class, "UserToken", false, "USER_TOKEN");
        public final static Property UserVipEndTime = new Property(4, long.class, "UserVipEndTime", false, "USER_VIP_END_TIME");
        /**
         * Declared as boolean but stored in an INTEGER column, so bind and read convert it to and
         * from 1 or 0.
         */
        public final static Property UserVipFirstPay = new Property(5, boolean.class, "UserVipFirstPay", false, "USER_VIP_FIRST_PAY");
        public final static Property UserServerTime = new Property(6, long.class, "UserServerTime", false, "USER_SERVER_TIME");
    }


    public VoaUserInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also keeps the session reference in the base DAO; the one-argument form has none.
     */
    public VoaUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VOA_USER_INFO\" (" + //
                "\"USER_OPEN_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: UserOpenId
                "\"USER_NAME\" TEXT NOT NULL ," + // 1: UserName
                "\"USER_ICON_PATH\" TEXT NOT NULL ," + // 2: UserIconPath
                "\"USER_TOKEN\" TEXT NOT NULL ," + // 3: UserToken
                "\"USER_VIP_END_TIME\" INTEGER NOT NULL ," + // 4: UserVipEndTime
                "\"USER_VIP_FIRST_PAY\" INTEGER NOT NULL ," + // 5: UserVipFirstPay
                "\"USER_SERVER_TIME\" INTEGER NOT NULL );"); // 6: UserServerTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOA_USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoaUserInfo entity) {
        // Statements can be reused between entities, so old bindings are cleared first; without
        // this a null key would keep the previous row's key.
        stmt.clearBindings();
 
        // A null open id is left unbound, which SQLite reads as NULL, and the schema's NOT NULL
        // primary key then applies.
        String UserOpenId = entity.getUserOpenId();
        if (UserOpenId != null) {
            stmt.bindString(1, UserOpenId);
        }
        // Name, icon path and token are bound with no null check, so each must be set before
        // insert, matching their NOT NULL columns.
        stmt.bindString(2, entity.getUserName());
        stmt.bindString(3, entity.getUserIconPath());
        stmt.bindString(4, entity.getUserToken());
        stmt.bindLong(5, entity.getUserVipEndTime());
        // true becomes 1 and false becomes 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(6, entity.getUserVipFirstPay() ? 1L: 0L);
        stmt.bindLong(7, entity.getUserServerTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoaUserInfo entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();
 
        String UserOpenId = entity.getUserOpenId();
        if (UserOpenId != null) {
            stmt.bindString(1, UserOpenId);
        }
        stmt.bindString(2, entity.getUserName());
        stmt.bindString(3, entity.getUserIconPath());
        stmt.bindString(4, entity.getUserToken());
        stmt.bindLong(5, entity.getUserVipEndTime());
        stmt.bindLong(6, entity.getUserVipFirstPay() ? 1L: 0L);
        stmt.bindLong(7, entity.getUserServerTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row, so it is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoaUserInfo readEntity(Cursor cursor, int offset) {
        // Builds the entity from seven consecutive columns; with offset 3 the flag comes from
        // column 8, and a stored 1 gives true.
        VoaUserInfo entity = new VoaUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // UserOpenId
            cursor.getString(offset + 1), // UserName
            cursor.getString(offset + 2), // UserIconPath
            cursor.getString(offset + 3), // UserToken
            cursor.getLong(offset + 4), // UserVipEndTime
            cursor.getShort(offset + 5) != 0, // UserVipFirstPay
            cursor.getLong(offset + 6) // UserServerTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoaUserInfo entity, int offset) {
        // Fills an existing instance in place with the same column mapping as the constructor form
        // above.
        entity.setUserOpenId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserName(cursor.getString(offset + 1));
        entity.setUserIconPath(cursor.getString(offset + 2));
        entity.setUserToken(cursor.getString(offset + 3));
        entity.setUserVipEndTime(cursor.getLong(offset + 4));
        entity.setUserVipFirstPay(cursor.getShort(offset + 5) != 0);
        entity.setUserServerTime(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(VoaUserInfo entity, long rowId) {
        // The key is the user's own open id rather than the SQLite rowid, so rowId is ignored and
        // the stored key is returned unchanged.
        return entity.getUserOpenId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VoaUserInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUserOpenId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VoaUserInfo entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null.
        return entity.getUserOpenId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Matches the entity having setters for each column, which the in-place readEntity relies
        // on.
        return true;
    }
    
}
