/*
 * Static helpers for the app's local store, each taking a Context, fetching the needed DAO through
 * DaoHelper.getInstance(mContext) on every call, and doing a single insert, read or delete. It
 * covers the signed-in user and VIP state, a saved word list keyed by the word, and JSON snapshots
 * of the latest and historical VOA data, the home tab list and per-tab article lists. Writes use
 * insertOrReplace, so a row with the same key overwrites the stored one. Reads of single snapshots
 * return null or "" when nothing is stored, and some deletes swallow database errors.
 */
package com.valtalia.database.utils;

import android.content.Context;
import android.util.Log;

import com.valtalia.database.dao.TabListBean;
import com.valtalia.database.dao.TabListBeanDao;
import com.valtalia.database.dao.VoaInfoBean;
import com.valtalia.database.dao.VoaInfoBeanDao;
import com.valtalia.database.dao.VoaInfoListBean;
import com.valtalia.database.dao.VoaInfoListBeanDao;
import com.valtalia.database.dao.VoaInfoNormal;
import com.valtalia.database.dao.VoaInfoNormalDao;
import com.valtalia.database.dao.VoaUserInfo;
import com.valtalia.database.dao.VoaUserInfoDao;
import com.valtalia.database.dao.VoaWordInfo;
import com.valtalia.database.dao.VoaWordInfoDao;

import java.util.List;

import net.sqlcipher.database.SQLiteException;

public class DbUtil {

    /**
     * 添加用户
     *
     * @param mContext
     * @param userName
     * @param userIcon
     * @param token
     * @param uid
     */
    public static VoaUserInfo insertUser(Context mContext, String userName, String userIcon, String token, String uid) {
        // 添加用户信息
        VoaUserInfoDao mVoaUserInfoDao = DaoHelper.getInstance(mContext).getVoaUserInfoDao();

        // A new object is filled and inserted, so fields not set here are written with whatever
        // the new instance holds; an existing row with the same uid is fully replaced, VIP times
        // included.
        VoaUserInfo voaUserInfo = new VoaUserInfo();

        voaUserInfo.setUserIconPath(userIcon);
        voaUserInfo.setUserName(userName);
        voaUserInfo.setUserOpenId(uid);
        voaUserInfo.setUserToken(token);
        // New users are stored with the first-pay flag set to true.
        voaUserInfo.setUserVipFirstPay(true);

        mVoaUserInfoDao.insertOrReplace(voaUserInfo);
        return voaUserInfo;
    }

    /**
     * 修改vip信息
     *
     * @param mContext
     * @param uid            UserOpenId
     * @param userVipState   UserVipFirstPay
     * @param userServerTime UserServerTime
     * @param userVipEndTime UserVipEndTime
     */
    public static void updateVipInfo(Context mContext, String uid, boolean userVipState, long userServerTime, long userVipEndTime) {
        VoaUserInfoDao mVoaUserInfoDao = DaoHelper.getInstance(mContext).getVoaUserInfoDao();
        // Looks the row up by primary key; an unknown uid leaves the table unchanged and returns
        // silently.
        VoaUserInfo userInfo = mVoaUserInfoDao.load(uid);
        if (userInfo == null) {
            return;
        }
        userInfo.setUserVipFirstPay(userVipState);
        userInfo.setUserServerTime(userServerTime);
        userInfo.setUserVipEndTime(userVipEndTime);
        // The whole row is rewritten; name, icon and token keep the values loaded above.
        mVoaUserInfoDao.insertOrReplace(userInfo);
    }

    /**
     * 获取用户信息
     *
     * @param mContext
     * @return
     */
    public static VoaUserInfo getUserInfo(Context mContext) {
        VoaUserInfoDao mVoaUserInfoDao = DaoHelper.getInstance(mContext).getVoaUserInfoDao();
        // Each loadAll call runs its own query; no rows gives null, and with more than one user
        // only the first row returned is used, an order the query does not fix.
        if (mVoaUserInfoDao.loadAll() == null || mVoaUserInfoDao.loadAll().size() == 0) {
            return null;
        }
        return mVoaUserInfoDao.loadAll().get(0);
    }

    /**
     * 移除用户信息
     * @param mContext
     */
    public static void delUserInfo(Context mContext) {
        // Removes every stored user, not only the current one.
        DaoHelper.getInstance(mContext).getVoaUserInfoDao().deleteAll();
    }


    /**
     * 添加单词
     *
     * @param mContext
     * @param desc     单词
     * @param time     插入时间
     */
    public static void insertWord(Context mContext, String desc, long time) {
        VoaWordInfoDao mVoaWordInfoDao = DaoHelper.getInstance(mContext).getVoaWordInfoDao();

        // The word text is the key, so inserting the same word again replaces its time, e.g.
        // "apple" at 100 then at 200 leaves one row with time 200.
        VoaWordInfo voaWordInfo = new VoaWordInfo();
        voaWordInfo.setDesc(desc);
        voaWordInfo.setTime(time);

        mVoaWordInfoDao.insertOrReplace(voaWordInfo);
    }

    /**
     * 获取全部单词
     *
     * @param mContext
     * @return
     */
    public static List<VoaWordInfo> getWords(Context mContext) {
        return DaoHelper.getInstance(mContext).getVoaWordInfoDao().loadAll();
    }
    /**
     * 删除某个单词
     * @param mContext
     * @param desc 单词
     */
    public static void deleteWord(Context mContext,String desc) {
        // Deletes by the word text itself, since that is the table's key.
        DaoHelper.getInstance(mContext).getVoaWordInfoDao().deleteByKey(desc);
    }

    /**
     * 插入最新一期的voa信息
     *
     * @param mContext
     * @param jsonData gson
     */
    public static void insertVoaInfo(Context mContext, String jsonData) {
        VoaInfoBeanDao mVoaInfoBeanDao = DaoHelper.getInstance(mContext).getVoaInfoBeanDao();
        // Only the JSON payload is set; how rows are keyed is left to the entity and its DAO.
        VoaInfoBean mVoaInfo = new VoaInfoBean();
        mVoaInfo.setJsonData(jsonData);
        mVoaInfoBeanDao.insertOrReplace(mVoaInfo);
    }

    /**
     * 获取最新一期的voa信息
     *
     * @param mContext
     * @return
     */
    public static List<VoaInfoBean> getVoaInfos(Context mContext) {
        return DaoHelper.getInstance(mContext).getVoaInfoBeanDao().loadAll();
    }
    /**
     * 删除最新一期的voa信息
     *
     * @param mContext
     */
    public static void delVoaInfos(Context mContext) {
        // Any exception from the delete is caught and logged, so this never throws.
        try {
            DaoHelper.getInstance(mContext).getVoaInfoBeanDao().deleteAll();
        } catch (Exception e) {
            Log.e("delVoaInfos", "error");
            e.printStackTrace();
        }
    }

    /**
     * 插入历史一期的voa信息
     *
     * @param mContext
     * @param jsonData gson
     */
    public static void insertVoaNormalInfo(Context mContext, String jsonData) {
        VoaInfoNormalDao voaInfoNormalDao = DaoHelper.getInstance(mContext).getVoaInfoNormalDao();
        VoaInfoNormal mVoaInfoNormal = new VoaInfoNormal();
        mVoaInfoNormal.setJsonData(jsonData);
        voaInfoNormalDao.insertOrReplace(mVoaInfoNormal);
    }

    /**
     * 获取历史一期的voa信息
     *
     * @param mContext
     * @return
     */
    public static List<VoaInfoNormal> getVoaNormalInfos(Context mContext) {
        return DaoHelper.getInstance(mContext).getVoaInfoNormalDao().loadAll();
    }

    /**
     * 删除历史一期的voa信息
     *
     * @param mContext
     */
    public static void delVoaNormalInfos(Context mContext) {
        // Only net.sqlcipher SQLiteException is caught here; any other exception reaches the
        // caller.
        try {
            DaoHelper.getInstance(mContext).getVoaInfoNormalDao().deleteAll();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入首页切换标签
     *
     * @param mContext
     * @param jsonData
     */
    public static void insertTabListBean(Context mContext, String jsonData) {

        TabListBeanDao tabListBeanDao = DaoHelper.getInstance(mContext).getTabListBeanDao();
        TabListBean tabListBean = new TabListBean();
        tabListBean.setJsonData(jsonData);
        tabListBeanDao.insertOrReplace(tabListBean);
    }

    /**
     * 获取首页切换标签
     *
     * @param mContext
     * @return
     */
    public static String getTabListBean(Context mContext) {
        // Returns the first stored row's JSON, or "" when the table is empty, never null.
        List<TabListBean> beans = DaoHelper.getInstance(mContext).getTabListBeanDao().queryBuilder().list();
        if (beans != null && beans.size() > 0) {
            return beans.get(0).getJsonData();
        } else {
            return "";
        }
    }


    /**
     * 删除首页切换标签
     *
     * @param mContext
     */
    public static void delTabListBean(Context mContext) {
        // As above, only the sqlcipher SQLiteException is swallowed.
        try {
            DaoHelper.getInstance(mContext).getTabListBeanDao().deleteAll();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入切换标签中的文章列表
     *
     * @param mContext
     * @param jsonData
     * @param id
     */
    public static void insertVoaInfoListBean(Context mContext, String jsonData, String id) {
        VoaInfoListBeanDao voaInfoListBeanDao = DaoHelper.getInstance(mContext).getVoaInfoListBeanDao();
        // The id is the first constructor argument and is what the lookup and delete below match
        // on.
        VoaInfoListBean voaInfoListBean = new VoaInfoListBean(id, jsonData);
        voaInfoListBean.setJsonData(jsonData);
        voaInfoListBeanDao.insertOrReplace(voaInfoListBean);
    }

    /**
     * 获取切换标签中的文章列表
     *
     * @param mContext
     * @param cid
     * @return
     */
    public static String getVoaInfoListBean(Context mContext, String cid) {
        // queryRaw appends this clause to the DAO's select over its own table, so "key" must name
        // one of its columns; the first matching row's JSON or "" is returned.
        List<VoaInfoListBean> voaInfoListBeans = DaoHelper.getInstance(mContext).getVoaInfoListBeanDao().queryRaw(" where key = ?", cid);
        if (voaInfoListBeans != null && voaInfoListBeans.size() > 0) {
            return voaInfoListBeans.get(0).getJsonData();
        }
        return "";
    }

    /**
     * 删除切换标签中的文章列表
     *
     * @param mContext
     * @param id
     */
    public static void delVoaInfoListBeanByKey(Context mContext, String id) {
        // Deletes only the list stored under this id; other tabs' lists stay.
        try {
            DaoHelper.getInstance(mContext).getVoaInfoListBeanDao().deleteByKey(id);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }


}
