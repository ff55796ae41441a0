/*
 * Tracks a daily "physical power" allowance that gates sending chat messages. Init reads the
 * "physicalPower" remote config into a PhysicalPowerBean, copies its switch and layout value into
 * public fields, and only when the feature is on asks PhysicalPowerAction for today's stored
 * record. Later calls read or overwrite that record's value and persist it through
 * PhysicalPowerAction.updateEntity. Every mutator and isSendChat reads physicalPowerBean, so they
 * depend on Init's callback having run first; when the feature is on they also need the record
 * stored by addPhysicalPowerData.
 */
package com.renberia.app.manager;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.dao.action.PhysicalPowerAction;
import com.renberia.app.dao.entity.PhysicalPowerDaoEntity;
import com.renberia.app.manager.config.bean.PhysicalPowerBean;

public class PhysicalPowerManager {

    private static final PhysicalPowerManager instance = new PhysicalPowerManager();

    public static PhysicalPowerManager getInstance() {
        return instance;
    }
    private PhysicalPowerBean physicalPowerBean;

    private PhysicalPowerDaoEntity powerDaoEntity;

    /**
     * Copied from the config bean in Init; it stays 0 until the config callback runs.
     */
    public int layoutUI = 0;

    public boolean isOpen = false;
    Boolean isInit = false;

    /**
     * Reports false when the feature is switched off, and true only once today's record has been
     * loaded.
     */
    public void Init(Consumer<Boolean> consumer){
        QiWuService.getInstance()
                .getRequestAPI(AppConfigAPI.class)
                .takeStringValue("physicalPower", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // An empty config value falls back to a default-constructed bean, so
                        // physicalPowerBean is never left null after this callback.
                        if (!TextUtils.isEmpty(s)){
                            physicalPowerBean = JsonConverter.fromJson(s, PhysicalPowerBean.class);
                        }else {
                            physicalPowerBean = new PhysicalPowerBean();
                        }
                        isOpen = physicalPowerBean.isOpen();
                        layoutUI = physicalPowerBean.getLayoutUI();
                        if (isOpen){
                            addPhysicalPowerData(consumer);
                        }else {
                            consumer.accept(false);
                        }
                    }
                });
    }

    /**
     * Passes the configured daily total to addTodayTime and keeps the entity it returns as
     * powerDaoEntity for all later reads and writes.
     */
    private void addPhysicalPowerData(Consumer<Boolean> consumer) {
        PhysicalPowerAction.getInstance().addTodayTime(new Consumer<PhysicalPowerDaoEntity>() {
            @Override
            public void accept(PhysicalPowerDaoEntity entity) {
                powerDaoEntity = entity;
                consumer.accept(true);
            }
        },physicalPowerBean.getTotalToday());
    }

    /**
     * 累加体力
     */
    private void addPhysicalPower() {
        // Raises the stored value by the per-dialog amount and saves it; it does nothing while the
        // feature is off.
        if (!physicalPowerBean.isOpen()){
            return;
        }
        powerDaoEntity.setPhysical_power(powerDaoEntity.getPhysical_power() + physicalPowerBean.getConsumeEachDialog());
        PhysicalPowerAction.getInstance().updateEntity(powerDaoEntity);
    }

    /**
     * 更新VIP
     */
    public void updateVIP() {
        // Resets the stored value to the full daily total and saves it.
        powerDaoEntity.setPhysical_power(physicalPowerBean.getTotalToday());
        PhysicalPowerAction.getInstance().updateEntity(powerDaoEntity);
    }

    /**
     * 更新VIP
     */
    public void putUpdateVIP() {
        // Does the same as updateVIP: it refills to the daily total and persists.
        powerDaoEntity.setPhysical_power(physicalPowerBean.getTotalToday());
        PhysicalPowerAction.getInstance().updateEntity(powerDaoEntity);
    }

    /**
     * 设置当前体力值
     */
    public void subtractPhysicalPower(int power) {
        // Stores the caller's absolute value rather than subtracting from the current one; it does
        // nothing while the feature is off.
        if (!physicalPowerBean.isOpen()){
            return;
        }
        LogUtils.d("减少体力值",physicalPowerBean.getConsumeEachDialog());
        powerDaoEntity.setPhysical_power(power);
        LogUtils.d("当前体力值",powerDaoEntity.getPhysical_power());
        PhysicalPowerAction.getInstance().updateEntity(powerDaoEntity);
    }

    /**
     * 返回当前的文字
     */
    public String getPhysicalPowerText() {
        // With power 37 and a daily total of 100, this gives "37/100"; before any record is loaded
        // it returns the fixed text.
        if (powerDaoEntity != null){
            return powerDaoEntity.getPhysical_power() + "/" + physicalPowerBean.getTotalToday();
        }
        return "(100/100)";
    }

    public int getPhysicalPower() {
        if (powerDaoEntity != null){
            return powerDaoEntity.getPhysical_power();
        }
        return 0;
    }

    public int getMaxPhysicalPower() {
        // This is 0 until the record is loaded, even though the total itself comes from config.
        if (powerDaoEntity != null){
            return physicalPowerBean.getTotalToday();
        }
        return 0;
    }

    /**
     * Returns true when the feature is off, when power is above 0, or when UserInfoManager reports
     * VIP. Otherwise it hands the text to the consumer and returns false, so the caller can deal
     * with the blocked message.
     */
    public boolean isSendChat(String text, Consumer<String> consumer){
        if (!physicalPowerBean.isOpen()){
            return true;
        }
        if (powerDaoEntity.getPhysical_power() > 0 || UserInfoManager.getInstance().isVIP()){
            return true;
        }
        consumer.accept(text);
        return false;
    }

    public void updateNetNow() {
    }
}
