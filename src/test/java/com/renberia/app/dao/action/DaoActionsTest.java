/*
 * Tests the greenDAO action singletons against a real in-memory SQLite database. setUp creates
 * every table and injects a session over that database into App's private static daoSession by
 * reflection. It also sets the current user to u1, whose id the actions write into their rows.
 * Each test writes through an action, then reads through a second session over the same database.
 */
package com.renberia.app.dao.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.renberia.app.App;
import com.renberia.app.dao.entity.FateLoveDaoEntity;
import com.renberia.app.dao.entity.PhysicalPowerDaoEntity;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;
import com.renberia.app.greendao.DaoMaster;
import com.renberia.app.greendao.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each action against a real in-memory SQLite database; rows are read back through a fresh
 * session, so the identity cache cannot hide a missing write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoActionsTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // A null path gives an in-memory database, so each test starts with empty tables.
        db = SQLiteDatabase.create(null);
        // false creates the tables without IF NOT EXISTS, which is fine because the database was
        // just made.
        DaoMaster.createAllTables(new StandardDatabase(db), false);
        // The actions use App's static session, so replacing the field points them at this
        // database without running App.onCreate.
        Field field = App.class.getDeclaredField("daoSession");
        field.setAccessible(true);
        field.set(null, new DaoMaster(db).newSession());
        // The user id set here is what the VirtualImage and PhysicalPower tests later find in
        // their rows.
        QiWuService.getInstance().setCurrentUser("User", "u1");
    }

    private DaoSession fresh() {
        return new DaoMaster(db).newSession();
    }

    @Test
    public void workBgmKeepsOneRowPerWorkWithItsLastImage() {
        // Two updateImage calls for one work must leave a single row holding the last image,
        // b.png. The entity added afterwards becomes the second row, and its bgm change is stored
        // by updateEntity. queryWorkImage returns null for a work whose row has no image.
        WorkBGMDaoAction action = WorkBGMDaoAction.getInstance();
        action.init();
        action.updateImage("雾港来信", "a.png");
        action.updateImage("雾港来信", "b.png");
        WorkBackGroundAudioDaoEntity bgm = new WorkBackGroundAudioDaoEntity();
        bgm.setStoryName("青瓦巷的猫");
        action.add(bgm);
        bgm.setBgmUrl("m.mp3");
        action.updateEntity(bgm);

        List<WorkBackGroundAudioDaoEntity> rows = fresh().getWorkBackGroundAudioDaoEntityDao().loadAll();
        assertEquals(2, rows.size());
        assertEquals("b.png", rows.get(0).getImage());
        assertEquals("m.mp3", rows.get(1).getBgmUrl());
        assertEquals("b.png", action.queryWorkImage("雾港来信"));
        assertNull(action.queryWorkImage("青瓦巷的猫"));
    }

    @Test
    public void fateLoveSeedsOnceThenKeepsTheStoredDegree() {
        FateLoveAction action = FateLoveAction.getInstance();
        action.init();
        AtomicReference<FateLoveDaoEntity> current = new AtomicReference<>();
        // The first addTodayTime creates the row and hands it to the callback. After the degree is
        // set to 7 and stored, the second call with 9 must return the stored 7, and the table must
        // still hold one row.
        action.addTodayTime(current::set, 5);
        current.get().setFate_love(7);
        action.updateEntity(current.get());
        action.addTodayTime(current::set, 9);

        assertEquals(7, current.get().getFate_love());
        List<FateLoveDaoEntity> rows = fresh().getFateLoveDaoEntityDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(7, rows.get(0).getFate_love());
    }

    @Test
    public void virtualImageInsertsTheDefaultForTheUserAndStoresChanges() {
        VirtualImageAction action = VirtualImageAction.getInstance();
        action.init();
        // queryCurrentData(true) inserts a default row for u1 when none exists. The later
        // no-argument call must return that same row, compared by id.
        VirtualImageDaoEntity image = action.queryCurrentData(true);
        image.setBodyId("girl_0002");
        action.updateEntity(image);

        List<VirtualImageDaoEntity> rows = fresh().getVirtualImageDaoEntityDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("u1", rows.get(0).getUid());
        assertEquals("girl_0002", rows.get(0).getBodyId());
        assertEquals(image.getId(), action.queryCurrentData().getId());
    }

    @Test
    public void physicalPowerStoresTheGivenValueWhenTheServiceFails() throws Exception {
        RegistryManager.getInstance().put("/QiWu/JiaoYou/Local", "true");
        RegistryManager.getInstance().put("/QiWu/Service/Schema", "http://");
        RegistryManager.getInstance().put("/QiWu/Service/Host", "localhost");
        // Nothing listens on port 1 of localhost, so the service call fails and the action must
        // store the value it was given, 30.
        RegistryManager.getInstance().put("/QiWu/Service/Port", "1");
        PhysicalPowerAction action = PhysicalPowerAction.getInstance();
        action.init();
        AtomicReference<PhysicalPowerDaoEntity> current = new AtomicReference<>();
        action.addTodayTime(current::set, 30);
        // The callback comes only after the failed network attempt. The loop sleeps and then idles
        // the main looper, up to 200 rounds of 50 ms, about 10 s.
        for (int i = 0; i < 200 && current.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        current.get().setPhysical_power(29);
        action.updateEntity(current.get());

        List<PhysicalPowerDaoEntity> rows = fresh().getPhysicalPowerDaoEntityDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(29, rows.get(0).getPhysical_power());
        assertEquals("u1", rows.get(0).getUid());
    }

    @Test
    public void roleCardsSeedFromTheAssetOnceAndMergeServerCardsById() {
        RoleCardDaoAction action = RoleCardDaoAction.getInstance();
        action.init();
        // The second init must not seed again: the asset yields two cards, the first with role id
        // 1 and a first card image.
        action.init();
        List<RoleCardDaoEntity> rows = fresh().getRoleCardDaoEntityDao().loadAll();
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getRole_id());
        assertNotNull(rows.get(0).getRole_card_0());

        com.renberia.app.api.model.BookCardEntity server = new com.renberia.app.api.model.BookCardEntity();
        server.setId(2);
        server.setName("陈婆婆");
        server.setChat_bot("b1002");
        // The server card with id 2 updates the existing row with that id rather than adding a
        // third. The count stays at two and the second row takes the server's chat_bot.
        action.updateNetConfig(java.util.Collections.singletonList(server));
        rows = fresh().getRoleCardDaoEntityDao().loadAll();
        assertEquals(2, rows.size());
        assertEquals("b1002", rows.get(1).getChat_bot());
    }
}
