/*
 * Tracks an affection score and a chat counter that raises it, driven by a remote config. Init
 * must run first: it restores the counters from RegistryManager and fetches the Character_unlock
 * config, which sets fateSettingEntity, isOpen and default_fate, and through FateLoveAction's
 * callback also sets the current entity. Each sent chat goes through addSendChatNum, which saves
 * the count and asks queryChatNowConfig for the current tier. Reaching that tier's score resets
 * the count, moves to the next tier and adds one to the score. A separate story list, refreshed
 * from the history-story query, answers whether a work name is unlocked.
 */
package com.renberia.app.manager;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.dravavio.storyapi.StoryAPI;
import com.dravavio.storyapi.StoryList;
import com.dravavio.storyapi.StoryListItem;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.api.model.Character_unlock;
import com.renberia.app.api.model.UnLockScore;
import com.renberia.app.dao.action.FateLoveAction;
import com.renberia.app.dao.entity.FateLoveDaoEntity;

import java.util.ArrayList;
import java.util.List;

public class FateSettingManager {
    /**
     * Filled only by refreshStoryList; the synchronous queryUnlockWorkName reads it as last
     * loaded, which may be empty.
     */
    private final List<StoryListItem> fataStoryList = new ArrayList<>();
    /**
     * Set asynchronously by the addTodayTime callback in Init. The score methods read and change
     * it through this field and persist it with updateEntity.
     */
    private FateLoveDaoEntity current;
    private static final FateSettingManager instance = new FateSettingManager();
    //设置的开启和关闭
    public Boolean isOpen = false;

    public static FateSettingManager getInstance() {
        return FateSettingManager.instance;
    }

    //默认好感度
    public int default_fate = 10;
    //当前聊天记录发送的条数
    public int chatCount = 0;
    //当前消息条数index
    public int chatNumIndex = 1;

    //初始化配置文件
    public void Init() {
        // Restores the counters saved by addSendChatNum and queryChatNowConfig. The index default
        // of 1 is written back so the stored value exists from the first run.
        chatCount = RegistryManager.getInstance().getInt("SendChatNum", 0);
        chatNumIndex = RegistryManager.getInstance().getInt("SendChatIndex", 1);
        if (chatNumIndex == 1) {
            RegistryManager.getInstance().put("SendChatIndex", chatNumIndex);
        }
        QiWuService.getInstance()
                .getRequestAPI(AppConfigAPI.class)
                .takeStringValue("Character_unlock", new Consumer<String>() {
                    @Override
                    public void accept(String json) {
                        if (!TextUtils.isEmpty(json)) {
                            LogUtils.d("获取字符串", json);
                            fateSettingEntity = JsonConverter.fromJson(json, Character_unlock.class);
                            // The config's default counter is passed to addTodayTime, and its
                            // callback supplies the entity that the score methods work on.
                            FateLoveAction.getInstance().addTodayTime(new Consumer<FateLoveDaoEntity>() {
                                @Override
                                public void accept(FateLoveDaoEntity entity) {
                                    current = entity;
                                }
                            }, fateSettingEntity.getDefault_counter());
                            isOpen = fateSettingEntity.getOpen();
                            default_fate = fateSettingEntity.getDefault_counter();
                        } else {
                            // With no config, an empty Character_unlock is used, and isOpen and
                            // default_fate keep their earlier values.
                            fateSettingEntity = new Character_unlock();
                        }
                    }
                });
    }

    //设置信息
    public Character_unlock fateSettingEntity;

    //刷新好感度故事列表
    public void refreshStoryList(Consumer<Boolean> consumer) {
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).queryHistoryStory(100, 0, new APICallback<StoryList>() {
            @Override
            public void onSuccess(StoryList storyList) {
                // On success the list is replaced wholesale, so works no longer returned disappear
                // from it too.
                fataStoryList.clear();
                fataStoryList.addAll(storyList.getWorks());
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo error) {
                // Errors report false and keep the previous list.
                consumer.accept(false);
            }
        });
    }

    //查询当前作品是否已经解锁
    public void queryUnlockWorkName(String workName, Consumer<Boolean> consumer) {
        // The list is scanned whether or not the refresh succeeded, so on error the answer comes
        // from the previously loaded list. Names are compared with equals, so exact case matters.
        refreshStoryList(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean refresh) {
                for (StoryListItem item : fataStoryList) {
                    if (workName.equals(item.getWorkName())) {
                        LogUtils.d("作品已经解锁", workName);
                        consumer.accept(true);
                        return;
                    }
                }
                LogUtils.d("作品需要解锁", workName);
                consumer.accept(false);
            }
        });

    }

    //查询当前作品是否已经解锁
    public Boolean queryUnlockWorkName(String workName) {
        // Uses the list as it stands, without refreshing; before any refresh it is empty and every
        // name reads as locked.
        for (StoryListItem item : fataStoryList) {
            if (workName.equals(item.getWorkName())) {
                LogUtils.d("作品已经解锁", workName);
                return Boolean.TRUE;
            }
        }
        LogUtils.d("作品需要解锁", workName);
        return Boolean.FALSE;
    }

    //获取当前好感度
    public int getCurrentFateNum() {
        return current.getFate_love();
    }

    //获取好感度进度信息
    public String getFateStr() {
        // For example, a score of 3 with default_fate 10 gives "3/10".
        return current.getFate_love() + "/" + default_fate;
    }

    //减少好感度
    public void subtractFateNum() {
        // Clamped at zero: a score of 0 becomes -1 and is reset to 0 before saving.
        current.setFate_love(current.getFate_love() - 1);
        if (current.getFate_love() <= 0) {
            current.setFate_love(0);
        }
        FateLoveAction.getInstance().updateEntity(current);
    }

    //对话数量加一
    public void addSendChatNum(FataChatNumListener chatNumExp) {
        // The count is saved before the tier check, which may then reset it to 0 and save it
        // again.
        chatCount++;
        RegistryManager.getInstance().put("SendChatNum", chatCount);
        queryChatNowConfig(chatNumExp);
    }

    //增加好感度
    public void addFataNum() {
        current.setFate_love(current.getFate_love() + 1);
        FateLoveAction.getInstance().updateEntity(current);
    }

    //  获取当前档次的配置
    public void queryChatNowConfig(FataChatNumListener chatNumExp) {
        // tIndex counts visited tiers starting from 1, so it ends one past the position of the
        // match. With tiers indexed 1, 2, 3 and chatNumIndex 2, the loop stops at the second tier
        // with tIndex 3. With no match, the last tier is used and tIndex becomes the tier count
        // plus one.
        int tIndex = 1;
        UnLockScore currency = null;
        for (UnLockScore score : fateSettingEntity.getUnlock_score()) {
            tIndex++;
            LogUtils.d("设置当前index" + chatNumIndex);
            if (chatNumIndex == score.getIndex()) {
                currency = score;
                break;
            }
        }
        if (currency == null) {
            currency = fateSettingEntity.getUnlock_score().get(fateSettingEntity.getUnlock_score().size() - 1);
        }
        // The listener always gets the tier and the count before any reset, so on the chat that
        // reaches the score it sees num equal to that score.
        chatNumExp.chatNumExp(currency, chatCount);
        //tIndex 是下一个的Index
        if (chatCount == currency.getScore()) {
            // Only an exact match advances. With a score of 5, the fifth chat resets chatCount to
            // 0, moves chatNumIndex to tIndex, adds one to the affection score and saves both
            // counters.
            chatCount = 0;
            chatNumIndex = tIndex;
            getInstance().addFataNum();
            RegistryManager.getInstance().put("SendChatIndex", chatNumIndex);
            RegistryManager.getInstance().put("SendChatNum", chatCount);
        }
    }


    public interface FataChatNumListener {
        void chatNumExp(UnLockScore score, int num);
    }
}
