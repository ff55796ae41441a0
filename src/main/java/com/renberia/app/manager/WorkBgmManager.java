/*
 * Stores which background music each story uses, one WorkBackGroundAudioDaoEntity per story name,
 * through WorkBGMDaoAction. updateWorkBgm and queryWorkBgm both load every stored row via
 * getRoleCardDaoEntityList and find the story by a linear scan on its name. updateWorkBgm then
 * either adds a new row or rewrites the bgm id and URL of the row it found. The eagerly created
 * instance caches nothing, since each call reads storage again.
 */
package com.renberia.app.manager;

import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.dao.action.WorkBGMDaoAction;
import com.renberia.app.dao.entity.WorkBackGroundAudioDaoEntity;

import java.util.ArrayList;
import java.util.List;

public class WorkBgmManager {
    private static final WorkBgmManager instance = new WorkBgmManager();

    public static WorkBgmManager getInstance() {
        return instance;
    }

    List<WorkBackGroundAudioDaoEntity>  workBackGroundAudioDaoEntityList=new ArrayList<WorkBackGroundAudioDaoEntity>();
    /**
     * Reads all stored story-to-BGM rows from the DAO afresh on every call.
     */
    public List<WorkBackGroundAudioDaoEntity> getRoleCardDaoEntityList(){
        return  WorkBGMDaoAction.getInstance().queryAllData();
    }


    public WorkBackGroundAudioDaoEntity updateWorkBgm(String storyName,String bgmId,String bgmUrl){
        WorkBackGroundAudioDaoEntity workBackGroundAudioDaoEntity=null;
        List<WorkBackGroundAudioDaoEntity> workBackGroundAudioDaoEntityList=getRoleCardDaoEntityList();
        // The loop does not stop at a match, so if several rows share storyName the last one wins,
        // e.g. rows A then B both named X yield B.
        for (int i=0;i<workBackGroundAudioDaoEntityList.size();i++){
            WorkBackGroundAudioDaoEntity temp=workBackGroundAudioDaoEntityList.get(i);
            LogUtils.d("遍历音乐数据",temp.getStoryName(),storyName);
            if (temp.getStoryName().equals(storyName)){
                workBackGroundAudioDaoEntity=temp;
            }
        }
        // No row exists for this story yet, so a new one is built and added; otherwise the matched
        // row is changed in place and written back with updateEntity.
        if (workBackGroundAudioDaoEntity==null){
            workBackGroundAudioDaoEntity=new WorkBackGroundAudioDaoEntity();
            workBackGroundAudioDaoEntity.setStoryName(storyName);
            workBackGroundAudioDaoEntity.setBgmId(bgmId);
            workBackGroundAudioDaoEntity.setBgmUrl(bgmUrl);
            WorkBGMDaoAction.getInstance().add(workBackGroundAudioDaoEntity);
        }else{
            workBackGroundAudioDaoEntity.setBgmUrl(bgmUrl);
            workBackGroundAudioDaoEntity.setBgmId(bgmId);
            WorkBGMDaoAction.getInstance().updateEntity(workBackGroundAudioDaoEntity);
        }
        return workBackGroundAudioDaoEntity;
    }

    public WorkBackGroundAudioDaoEntity queryWorkBgm(String storyName){
        List<WorkBackGroundAudioDaoEntity> workBackGroundAudioDaoEntityList=getRoleCardDaoEntityList();
        for (int i=0;i<workBackGroundAudioDaoEntityList.size();i++){
            WorkBackGroundAudioDaoEntity temp=workBackGroundAudioDaoEntityList.get(i);
            // Unlike updateWorkBgm this returns the first match; null means the story has no saved
            // music.
            if (temp.getStoryName().equals(storyName)){
                return temp;
            }
        }
        return null;
    }

}
