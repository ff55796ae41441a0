/*
 * Holds the role cards in memory, sorted by their index field, and unlocks them. Init takes the
 * "bookCard/cardAry" remote config, merges it into local storage through
 * RoleCardDaoAction.updateNetConfig when present, or otherwise loads what is stored, and sorts the
 * result. updateRoleCardStatus parses a "roleId_status" token, raises a card's status only upward,
 * persists it, and can show a reward overlay built with NewbieGuide. getRoleCard looks cards up by
 * role id for the overlay and other callers.
 */
package com.renberia.app.manager;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.BookCardEntity;
import com.renberia.app.dao.action.RoleCardDaoAction;
import com.renberia.app.dao.entity.RoleCardDaoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoleCardManager {
    private static final RoleCardManager instance = new RoleCardManager();

    /**
     * Starts as an empty list, so the null check in getRoleCardDaoEntityList applies only if null
     * is assigned to it later.
     */
    private List<RoleCardDaoEntity> roleCardDaoEntityList = new ArrayList<>();
    /**
     * Sorts in ascending index order; Integer.compare avoids the overflow that subtracting two
     * indexes could cause.
     */
    Comparator<RoleCardDaoEntity>  comparator = new Comparator<RoleCardDaoEntity>() {
        @Override
        public int compare(RoleCardDaoEntity roleCardDaoEntity, RoleCardDaoEntity t1) {
            return Integer.compare(roleCardDaoEntity.getIndex(),t1.getIndex());
        }
    };

    public static RoleCardManager getInstance() {
        return instance;
    }

    /**
     * Loads from storage and sorts only when the list is null; otherwise it returns the cached
     * list as it is.
     */
    public List<RoleCardDaoEntity> getRoleCardDaoEntityList() {
        if (roleCardDaoEntityList == null){
            roleCardDaoEntityList = RoleCardDaoAction.getInstance().queryAllData();
            Collections.sort(roleCardDaoEntityList,comparator);
        }
        return roleCardDaoEntityList;
    }

    /**
     * The consumer gets true when config was present and merged, and false when the cached local
     * data was used instead. In both cases the list is sorted first.
     */
    public void Init(Consumer<Boolean> consumer){
        QiWuService.getInstance()
                .getRequestAPI(AppConfigAPI.class)
                .takeStringValue("bookCard/cardAry", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        LogUtils.d("获取卡片信息",s);
                        if (!TextUtils.isEmpty(s)){
                            List<BookCardEntity> cardEntityList = JsonConverter.fromJsonArray(s, BookCardEntity.class);
                            // The list returned by updateNetConfig replaces the in-memory list
                            // outright.
                            roleCardDaoEntityList = RoleCardDaoAction.getInstance().updateNetConfig(cardEntityList);
                            Collections.sort(roleCardDaoEntityList,comparator);
                            LogUtils.d("进行回调");
                            consumer.accept(true);
                        }else {
                            roleCardDaoEntityList = RoleCardDaoAction.getInstance().queryAllData();
                            Collections.sort(roleCardDaoEntityList,comparator);
                            consumer.accept(false);
                        }
                        LogUtils.d("进行回调");
                    }
                });
    }



    public List<RoleCardDaoEntity> getLocalRoleCard() {
        return getRoleCardDaoEntityList();
    }

    /**
     * 根据卡更新卡的状态
     */
    public RoleCardDaoEntity updateRoleCardStatus(String s) {
        // Token format is "roleId_status". For example "12_100" gives roleId 12 and status 100. A
        // token with no underscore or a non-numeric part throws an exception from the
        // split-indexing or from parseInt.
        String[] split = s.split("_");
        int roleId = Integer.parseInt(split[0]);
        int i = Integer.parseInt(split[1]);
        List<RoleCardDaoEntity> roleCardDaoEntityList = getRoleCardDaoEntityList();

        for (RoleCardDaoEntity entity : roleCardDaoEntityList) {
            if (entity.getRole_id() == roleId) {
                // Status only ever goes up. A token at or below the stored status is logged and
                // the card is returned unchanged.
                if (entity.getRole_status() < i){
                    entity.setRole_status(i);
                    RoleCardDaoAction.getInstance().updateEntity(entity);
                    playRewardPanel(roleId, i);
                }else {
                    LogUtils.d("解锁状态",i,"小于实际解锁等级",entity.getRole_status());
                }
                return entity;
            }
        }
        // Returns null when no card has this role id.
        return null;
    }

    /**
     * 根据卡更新卡的状态
     */
    public RoleCardDaoEntity updateRoleCardStatus(String s,Boolean isEnableTips) {
        String[] split = s.split("_");
        int roleId = Integer.parseInt(split[0]);
        int i = Integer.parseInt(split[1]);
        List<RoleCardDaoEntity> roleCardDaoEntityList = getRoleCardDaoEntityList();

        for (RoleCardDaoEntity entity : roleCardDaoEntityList) {
            if (entity.getRole_id() == roleId) {
                if (entity.getRole_status() < i){
                    entity.setRole_status(i);
                    RoleCardDaoAction.getInstance().updateEntity(entity);
                        // isEnableTips is unboxed here, so it must not be null. When false, the
                        // upgrade is saved with no overlay.
                        if (isEnableTips){
                            playRewardPanel(roleId, i);
                        }
                }else {
                    LogUtils.d("解锁状态",i,"小于实际解锁等级",entity.getRole_status());
                }
                return entity;
            }
        }
        return null;
    }

    /**
     * The guide label joins the id and status, for example mid 12 and status 1 give "roleId121".
     * The overlay can't be dismissed by tapping, so it is removed only by the 3500 ms timer below.
     */
    public void playRewardPanel(int mid,int status){
        NewbieGuide.with(ActivityUtils.getTopActivity())
                .setLabel("roleId"+mid+status)
                .addGuidePage(
                        GuidePage.newInstance()
                                .setLayoutRes(R.layout.layout_card_reward)
                                .setBackgroundColor(Color.parseColor("#CC262626"))
                                .setEverywhereCancelable(false)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, Controller controller) {
                                                 /*添加缩放*/
                                        ScaleAnimation startAnimation = new ScaleAnimation(0, 1, 0, 1);
                                        startAnimation.setDuration(400);
                                        View container = view.findViewById(R.id.container);
                                        // The animation is set from a posted runnable, so it is
                                        // attached to the container on the next UI-thread pass,
                                        // after the inflation callback returns.
                                        container.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                container.setAnimation(startAnimation);
                                            }
                                        });

                                        // Scheduled before the early return below, so the overlay
                                        // is still removed even when no reward image is set.
                                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                controller.remove();
                                            }
                                        },3500);
                                        ImageView touxiang = view.findViewById(R.id.touxiang);
                                        TextView text = view.findViewById(R.id.role_text);
                                        // getRoleCard never returns null; for an unknown id it
                                        // returns a blank entity whose empty reward image triggers
                                        // the early return.
                                        RoleCardDaoEntity roleCard = RoleCardManager.getInstance().getRoleCard(mid);
                                        if (roleCard.getRole_card_reward_1() == null || roleCard.getRole_card_reward_1().isEmpty()){
                                            return;
                                        }
                                        // Only statuses 1 and 100 fill in the image and text; any
                                        // other value leaves the inflated layout as it is.
                                        if (status == 1){
                                            ImageLoader.loadImage(ActivityUtils.getTopActivity(),roleCard.getRole_card_reward_1(),touxiang);
                                            text.setText("新的邂逅");
                                        }else if (status == 100){
                                            ImageLoader.loadImage(ActivityUtils.getTopActivity(),roleCard.getRole_card_reward_100(),touxiang);
                                            text.setText("获得新恋人");
                                        }

                                    }
                                })
                ).show();
    }

    /**
     * 获得卡
     */
    public RoleCardDaoEntity getRoleCard(int mid) {
        // Linear scan of the cached, sorted list. When nothing matches it returns a new, unsaved
        // entity instead of null.
        List<RoleCardDaoEntity> roleCardDaoEntityList = getRoleCardDaoEntityList();
        for (RoleCardDaoEntity entity : roleCardDaoEntityList) {
            if (entity.getRole_id() == mid) {
                return entity;
            }
        }
        return new RoleCardDaoEntity();
    }
}
