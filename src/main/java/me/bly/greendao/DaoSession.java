/*
 * greenDAO session that owns one DAO each for BaoLiaoInfo and VoiceUrlInfo, built from a shared
 * map of configs. Each config is cloned and given its own identity scope, so cached entities
 * belong to this session alone.
 */
package me.bly.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig baoLiaoInfoDaoConfig;
    private final DaoConfig voiceUrlInfoDaoConfig;

    private final BaoLiaoInfoDao baoLiaoInfoDao;
    private final VoiceUrlInfoDao voiceUrlInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the shared map; if the map
        // lacks either DAO class, get returns null and the constructor throws.
        baoLiaoInfoDaoConfig = daoConfigMap.get(BaoLiaoInfoDao.class).clone();
        baoLiaoInfoDaoConfig.initIdentityScope(type);

        voiceUrlInfoDaoConfig = daoConfigMap.get(VoiceUrlInfoDao.class).clone();
        voiceUrlInfoDaoConfig.initIdentityScope(type);

        baoLiaoInfoDao = new BaoLiaoInfoDao(baoLiaoInfoDaoConfig, this);
        voiceUrlInfoDao = new VoiceUrlInfoDao(voiceUrlInfoDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic insert,
        // update and load calls reach the right table.
        registerDao(BaoLiaoInfo.class, baoLiaoInfoDao);
        registerDao(VoiceUrlInfo.class, voiceUrlInfoDao);
    }
    
    /**
     * Drops cached entities from both identity scopes; rows in the database are untouched.
     */
    public void clear() {
        baoLiaoInfoDaoConfig.clearIdentityScope();
        voiceUrlInfoDaoConfig.clearIdentityScope();
    }

    public BaoLiaoInfoDao getBaoLiaoInfoDao() {
        return baoLiaoInfoDao;
    }

    public VoiceUrlInfoDao getVoiceUrlInfoDao() {
        return voiceUrlInfoDao;
    }

}
