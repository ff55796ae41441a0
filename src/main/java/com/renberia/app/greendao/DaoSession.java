/*
 * Builds a private set of the five DAOs for one database handle. For each DAO, its config is
 * cloned from the master's map and given the requested identity scope. The config is then used to
 * build the DAO, which is registered under its entity class. Callers reach a DAO either through
 * the typed getters or through the base session's entity-class lookup.
 */
package com.renberia.app.greendao;

import com.renberia.app.dao.entity.FateLoveDaoEntity;
import com.renberia.app.dao.entity.PhysicalPowerDaoEntity;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the five DAOs (written by hand in greenDAO's generated form).
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so setting an identity scope here leaves the master's shared configs
     * untouched.
     */
    private final DaoConfig fateLoveDaoEntityDaoConfig;
    private final DaoConfig physicalPowerDaoEntityDaoConfig;
    private final DaoConfig roleCardDaoEntityDaoConfig;
    private final DaoConfig virtualImageDaoEntityDaoConfig;
    private final DaoConfig workBackGroundAudioDaoEntityDaoConfig;

    private final FateLoveDaoEntityDao fateLoveDaoEntityDao;
    private final PhysicalPowerDaoEntityDao physicalPowerDaoEntityDao;
    private final RoleCardDaoEntityDao roleCardDaoEntityDao;
    private final VirtualImageDaoEntityDao virtualImageDaoEntityDao;
    private final WorkBackGroundAudioDaoEntityDao workBackGroundAudioDaoEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class, as DaoMaster's constructor registers
        // them; a missing one makes get return null and the clone call throw.
        fateLoveDaoEntityDaoConfig = daoConfigMap.get(FateLoveDaoEntityDao.class).clone();
        // Must follow the clone. With IdentityScopeType.Session each DAO caches loaded entities by
        // key for this session, while None turns that cache off.
        fateLoveDaoEntityDaoConfig.initIdentityScope(type);

        physicalPowerDaoEntityDaoConfig = daoConfigMap.get(PhysicalPowerDaoEntityDao.class).clone();
        physicalPowerDaoEntityDaoConfig.initIdentityScope(type);

        roleCardDaoEntityDaoConfig = daoConfigMap.get(RoleCardDaoEntityDao.class).clone();
        roleCardDaoEntityDaoConfig.initIdentityScope(type);

        virtualImageDaoEntityDaoConfig = daoConfigMap.get(VirtualImageDaoEntityDao.class).clone();
        virtualImageDaoEntityDaoConfig.initIdentityScope(type);

        workBackGroundAudioDaoEntityDaoConfig = daoConfigMap.get(WorkBackGroundAudioDaoEntityDao.class).clone();
        workBackGroundAudioDaoEntityDaoConfig.initIdentityScope(type);

        // Built only after every config is ready; passing this gives each DAO a reference back to
        // its session.
        fateLoveDaoEntityDao = new FateLoveDaoEntityDao(fateLoveDaoEntityDaoConfig, this);
        physicalPowerDaoEntityDao = new PhysicalPowerDaoEntityDao(physicalPowerDaoEntityDaoConfig, this);
        roleCardDaoEntityDao = new RoleCardDaoEntityDao(roleCardDaoEntityDaoConfig, this);
        virtualImageDaoEntityDao = new VirtualImageDaoEntityDao(virtualImageDaoEntityDaoConfig, this);
        workBackGroundAudioDaoEntityDao = new WorkBackGroundAudioDaoEntityDao(workBackGroundAudioDaoEntityDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic insert, load and delete
        // calls by entity type reach the right table.
        registerDao(FateLoveDaoEntity.class, fateLoveDaoEntityDao);
        registerDao(PhysicalPowerDaoEntity.class, physicalPowerDaoEntityDao);
        registerDao(RoleCardDaoEntity.class, roleCardDaoEntityDao);
        registerDao(VirtualImageDaoEntity.class, virtualImageDaoEntityDao);
        registerDao(WorkBackGroundAudioDaoEntity.class, workBackGroundAudioDaoEntityDao);
    }

    /**
     * Each getter returns the same DAO instance for the session's whole life, so its identity
     * cache is shared by every caller of this session.
     */
    public FateLoveDaoEntityDao getFateLoveDaoEntityDao() {
        return fateLoveDaoEntityDao;
    }

    public PhysicalPowerDaoEntityDao getPhysicalPowerDaoEntityDao() {
        return physicalPowerDaoEntityDao;
    }

    public RoleCardDaoEntityDao getRoleCardDaoEntityDao() {
        return roleCardDaoEntityDao;
    }

    public VirtualImageDaoEntityDao getVirtualImageDaoEntityDao() {
        return virtualImageDaoEntityDao;
    }

    public WorkBackGroundAudioDaoEntityDao getWorkBackGroundAudioDaoEntityDao() {
        return workBackGroundAudioDaoEntityDao;
    }
}
