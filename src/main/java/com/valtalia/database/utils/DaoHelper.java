/*
 * Keeps one greenDAO session per application context. getInstance builds the open helper and the
 * session on first use and returns the same helper while the application context stays the same.
 * Every DAO getter delegates to that single session, so all DAOs share one writable database. A
 * call with a different application context closes the old helper before opening a new one.
 */
package com.valtalia.database.utils;

import android.content.Context;

import com.valtalia.database.dao.DaoMaster;
import com.valtalia.database.dao.DaoSession;
import com.valtalia.database.dao.TabListBeanDao;
import com.valtalia.database.dao.VoaInfoBeanDao;
import com.valtalia.database.dao.VoaInfoListBeanDao;
import com.valtalia.database.dao.VoaInfoNormalDao;
import com.valtalia.database.dao.VoaUserInfoDao;
import com.valtalia.database.dao.VoaWordInfoDao;

/**
 * Opens the app's greenDAO database (plain SQLite, file {@link #DB_NAME}) once per application and
 * hands out its DAOs.
 */
public class DaoHelper {

    private static final String DB_NAME = "voa_english.db";

    private static DaoHelper instance;

    private final Context context;
    /**
     * greenDAO's DevOpenHelper drops and recreates every table when the schema version rises, so
     * stored rows do not survive such an upgrade.
     */
    private final DaoMaster.DevOpenHelper openHelper;
    private final DaoSession daoSession;

    private DaoHelper(Context context) {
        this.context = context;
        openHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        // getWritableDb opens the database file, creating it if needed, on the calling thread, so
        // the first getInstance does disk work.
        daoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
    }

    /** The helper of the given context's application; a new application gets a new helper. */
    public static synchronized DaoHelper getInstance(Context context) {
        // Identity comparison with the stored application context, so an activity and a service of
        // the same app get the same helper.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                // The old connection is closed before it is replaced; DAOs taken from the old
                // instance then work on a closed database.
                instance.openHelper.close();
            }
            instance = new DaoHelper(app);
        }
        return instance;
    }

    public VoaUserInfoDao getVoaUserInfoDao() {
        return daoSession.getVoaUserInfoDao();
    }

    public VoaWordInfoDao getVoaWordInfoDao() {
        return daoSession.getVoaWordInfoDao();
    }

    public VoaInfoBeanDao getVoaInfoBeanDao() {
        return daoSession.getVoaInfoBeanDao();
    }

    public VoaInfoNormalDao getVoaInfoNormalDao() {
        return daoSession.getVoaInfoNormalDao();
    }

    public TabListBeanDao getTabListBeanDao() {
        return daoSession.getTabListBeanDao();
    }

    public VoaInfoListBeanDao getVoaInfoListBeanDao() {
        return daoSession.getVoaInfoListBeanDao();
    }
}
