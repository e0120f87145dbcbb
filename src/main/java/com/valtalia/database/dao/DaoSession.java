/*
 * Holds one DAO per entity for a single session. The constructor copies each DAO's config from the
 * master's map, gives the copy an identity scope of the requested type, builds the DAO on it, and
 * registers the DAO under its entity class so AbstractDaoSession's generic insert, load and delete
 * calls find it by the entity's class. The getters return these same DAO instances for the
 * session's whole life.
 */
package com.valtalia.database.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig voaUserInfoDaoConfig;
    private final DaoConfig voaWordInfoDaoConfig;
    private final DaoConfig voaInfoBeanDaoConfig;
    private final DaoConfig voaInfoNormalDaoConfig;
    private final DaoConfig tabListBeanDaoConfig;
    private final DaoConfig voaInfoListBeanDaoConfig;

    private final VoaUserInfoDao voaUserInfoDao;
    private final VoaWordInfoDao voaWordInfoDao;
    private final VoaInfoBeanDao voaInfoBeanDao;
    private final VoaInfoNormalDao voaInfoNormalDao;
    private final TabListBeanDao tabListBeanDao;
    private final VoaInfoListBeanDao voaInfoListBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so each session gets its own identity scope, and sessions made from one master
        // never share cached entities.
        voaUserInfoDaoConfig = daoConfigMap.get(VoaUserInfoDao.class).clone();
        // With IdentityScopeType.None no cache is kept and each load builds a new object; with
        // Session, a row loaded twice by key comes back as the same object.
        voaUserInfoDaoConfig.initIdentityScope(type);

        voaWordInfoDaoConfig = daoConfigMap.get(VoaWordInfoDao.class).clone();
        voaWordInfoDaoConfig.initIdentityScope(type);

        voaInfoBeanDaoConfig = daoConfigMap.get(VoaInfoBeanDao.class).clone();
        voaInfoBeanDaoConfig.initIdentityScope(type);

        voaInfoNormalDaoConfig = daoConfigMap.get(VoaInfoNormalDao.class).clone();
        voaInfoNormalDaoConfig.initIdentityScope(type);

        tabListBeanDaoConfig = daoConfigMap.get(TabListBeanDao.class).clone();
        tabListBeanDaoConfig.initIdentityScope(type);

        voaInfoListBeanDaoConfig = daoConfigMap.get(VoaInfoListBeanDao.class).clone();
        voaInfoListBeanDaoConfig.initIdentityScope(type);

        // Built only after every initIdentityScope call because each DAO takes its identity scope
        // from the config when constructed.
        voaUserInfoDao = new VoaUserInfoDao(voaUserInfoDaoConfig, this);
        voaWordInfoDao = new VoaWordInfoDao(voaWordInfoDaoConfig, this);
        voaInfoBeanDao = new VoaInfoBeanDao(voaInfoBeanDaoConfig, this);
        voaInfoNormalDao = new VoaInfoNormalDao(voaInfoNormalDaoConfig, this);
        tabListBeanDao = new TabListBeanDao(tabListBeanDaoConfig, this);
        voaInfoListBeanDao = new VoaInfoListBeanDao(voaInfoListBeanDaoConfig, this);

        // Keyed by entity class: a session call such as insert(new TabListBean(null, json)) is
        // routed to tabListBeanDao.
        registerDao(VoaUserInfo.class, voaUserInfoDao);
        registerDao(VoaWordInfo.class, voaWordInfoDao);
        registerDao(VoaInfoBean.class, voaInfoBeanDao);
        registerDao(VoaInfoNormal.class, voaInfoNormalDao);
        registerDao(TabListBean.class, tabListBeanDao);
        registerDao(VoaInfoListBean.class, voaInfoListBeanDao);
    }

    public VoaUserInfoDao getVoaUserInfoDao() {
        return voaUserInfoDao;
    }

    public VoaWordInfoDao getVoaWordInfoDao() {
        return voaWordInfoDao;
    }

    public VoaInfoBeanDao getVoaInfoBeanDao() {
        return voaInfoBeanDao;
    }

    public VoaInfoNormalDao getVoaInfoNormalDao() {
        return voaInfoNormalDao;
    }

    public TabListBeanDao getTabListBeanDao() {
        return tabListBeanDao;
    }

    public VoaInfoListBeanDao getVoaInfoListBeanDao() {
        return voaInfoListBeanDao;
    }

}
