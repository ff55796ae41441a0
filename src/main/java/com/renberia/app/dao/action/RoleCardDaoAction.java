/*
 * Stores role cards in greenDAO, matched by role id. init takes the DAO and seeds rows from the
 * bundled rolecard.json for ids not yet stored. updateNetConfig later merges a server list,
 * updating known ids and inserting new ones in transactions. Both paths first build a map of
 * stored rows by role id, so matching does not depend on row order.
 */
package com.renberia.app.dao.action;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.Utils;
import com.renberia.app.App;
import com.renberia.app.api.model.BookCardEntity;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.greendao.RoleCardDaoEntityDao;
import com.renberia.app.utils.AssetsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleCardDaoAction {

    private static final RoleCardDaoAction instance = new RoleCardDaoAction();

    public static RoleCardDaoAction getInstance() {
        return instance;
    }

    /**
     * Public and static, so any code can reach the DAO once init has run; before that it is null.
     */
    public static RoleCardDaoEntityDao dao;

    public void init() {
        dao = App.getDaoSession().getRoleCardDaoEntityDao();
        fistSaveLocalData(); // 获取本地rolecard.json
    }

    public void fistSaveLocalData() {
        // Parsed into BookCardEntity, the same model as the server list, so both sources fill the
        // same fields.
        final String json = AssetsUtils.loadJsonFromAsset(Utils.getApp(),"rolecard.json");
        List<BookCardEntity> localRoleList = JsonConverter.fromJsonArray(json, BookCardEntity.class);
        List<RoleCardDaoEntity> rblist = queryAllData();
        Map<Integer, RoleCardDaoEntity> bdmap = new HashMap<>();
        // When two stored rows share a role id, the later one in query order stays in the map.
        for(RoleCardDaoEntity r: rblist) {
            bdmap.put(r.getRole_id(), r);
        }
        List<RoleCardDaoEntity> updateList = new ArrayList<>();
        for(BookCardEntity b: localRoleList) {
            // Seeding never changes an existing row and inserts only ids missing from the table;
            // with stored ids 1 and 2 and asset ids 1, 2 and 3, only role 3 is inserted.
            if (!bdmap.containsKey(b.getId())) {
                // New rows take the current user id, and chat_bot is not set here, unlike in
                // updateNetConfig.
                RoleCardDaoEntity rc = new RoleCardDaoEntity();
                rc.setUid(QiWuService.getInstance().getCurrentUserId());
                rc.setRole_status(b.getUnlockedState());
                rc.setRole_id(b.getId());
                rc.setName(b.getName());
                rc.setBookName(b.getBookName());
                rc.setSexId(b.getSex());
                rc.setIndex(b.getIndex());
                rc.setRole_portrait_0(b.getRole_portrait_0());
                rc.setRole_portrait(b.getRole_portrait());
                rc.setRole_card_0(b.getRole_card_0());
                rc.setRole_card_1(b.getRole_card_1());
                rc.setRole_card_100(b.getRole_card_100());
                rc.setRole_card_0_big(b.getRole_card_0_big());
                rc.setRole_card_1_big(b.getRole_card_1_big());
                rc.setRole_card_100_big(b.getRole_card_100_big());
                rc.setRole_card_reward_1(b.getRole_card_reward_1());
                rc.setRole_card_reward_100(b.getRole_card_reward_100());
                rc.setRole_welcome_speech_1(b.getRole_welcome_speech_1());
                rc.setRole_welcome_speech_2(b.getRole_welcome_speech_2());
                rc.setRole_boyfriend_declaration_1(b.getRole_boyfriend_declaration_1());
                updateList.add(rc);
            }
        }
        // No write happens when every asset id is already stored.
        if (updateList.size() > 0) {
            dao.insertInTx(updateList);
        }
    }

    public List<RoleCardDaoEntity> queryAllData() {
        return dao.queryBuilder().list();
    }

    public List<RoleCardDaoEntity> updateNetConfig(List<BookCardEntity> cardBeanList) {
        Map<Integer, RoleCardDaoEntity> bdmap = new HashMap<>();
        List<RoleCardDaoEntity> bd = queryAllData();
        for(RoleCardDaoEntity r: bd) {
            bdmap.put(r.getRole_id(), r);
        }
        List<RoleCardDaoEntity> insertlist = new ArrayList<>();
        List<RoleCardDaoEntity> updatelist = new ArrayList<>();
        for(BookCardEntity b: cardBeanList) {
            if (bdmap.containsKey(b.getId())) {
                // Known ids are changed in place and later written together by updateInTx; the
                // stored row keeps its uid and role id.
                RoleCardDaoEntity rd = bdmap.get(b.getId());
                rd.setName(b.getName());
                rd.setChat_bot(b.getChat_bot());
                rd.setBookName(b.getBookName());
                rd.setSexId(b.getSex());
                rd.setIndex(b.getIndex());
                // role_status only rises: a stored 2 with a server value of 1 stays 2, and a
                // stored 0 with a server value of 1 becomes 1.
                if(rd.getRole_status() < b.getUnlockedState()) {
                    rd.setRole_status(b.getUnlockedState());
                }
                rd.setRole_portrait_0(b.getRole_portrait_0());
                rd.setRole_portrait(b.getRole_portrait());
                rd.setRole_card_0(b.getRole_card_0());
                rd.setRole_card_1(b.getRole_card_1());
                rd.setRole_card_100(b.getRole_card_100());
                rd.setRole_card_0_big(b.getRole_card_0_big());
                rd.setRole_card_1_big(b.getRole_card_1_big());
                rd.setRole_card_100_big(b.getRole_card_100_big());
                rd.setRole_card_reward_1(b.getRole_card_reward_1());
                rd.setRole_card_reward_100(b.getRole_card_reward_100());
                rd.setRole_welcome_speech_1(b.getRole_welcome_speech_1());
                rd.setRole_welcome_speech_2(b.getRole_welcome_speech_2());
                rd.setRole_boyfriend_declaration_1(b.getRole_boyfriend_declaration_1());
                updatelist.add(rd);
            }
            else {
                // Unknown ids become new rows that take the server status unchanged and the
                // current user id.
                RoleCardDaoEntity rc = new RoleCardDaoEntity();
                rc.setUid(QiWuService.getInstance().getCurrentUserId());
                rc.setChat_bot(b.getChat_bot());
                rc.setRole_id(b.getId());
                rc.setName(b.getName());
                rc.setBookName(b.getBookName());
                rc.setSexId(b.getSex());
                rc.setIndex(b.getIndex());
                rc.setRole_status(b.getUnlockedState());
                rc.setRole_portrait_0(b.getRole_portrait_0());
                rc.setRole_portrait(b.getRole_portrait());
                rc.setRole_card_0(b.getRole_card_0());
                rc.setRole_card_1(b.getRole_card_1());
                rc.setRole_card_100(b.getRole_card_100());
                rc.setRole_card_0_big(b.getRole_card_0_big());
                rc.setRole_card_1_big(b.getRole_card_1_big());
                rc.setRole_card_100_big(b.getRole_card_100_big());
                rc.setRole_card_reward_1(b.getRole_card_reward_1());
                rc.setRole_card_reward_100(b.getRole_card_reward_100());
                rc.setRole_welcome_speech_1(b.getRole_welcome_speech_1());
                rc.setRole_welcome_speech_2(b.getRole_welcome_speech_2());
                rc.setRole_boyfriend_declaration_1(b.getRole_boyfriend_declaration_1());
                insertlist.add(rc);
            }
        }
        // Updates are written before inserts, each batch in its own transaction, and empty batches
        // are skipped.
        if (updatelist.size() > 0) {
            dao.updateInTx(updatelist);
        }
        if (insertlist.size() > 0) {
            dao.insertInTx(insertlist);
        }
        // Updated rows come first, then inserted ones; stored rows absent from cardBeanList are
        // neither returned nor removed, and an empty input returns an empty list.
        List<RoleCardDaoEntity> returnList = new ArrayList<>();
        returnList.addAll(updatelist);
        returnList.addAll(insertlist);
        return returnList;
    }

    /**
     * Deletes every role card.
     */
    public void deleteLocalData() {
        List<RoleCardDaoEntity> all = queryAllData();
        // deleteAll runs only when at least one row exists.
        if (all.size() > 0) {
            dao.deleteAll();
        }
    }

    public void updateEntity(RoleCardDaoEntity first) {
        // Writes the given row back by its primary key.
        dao.update(first);
    }
}
