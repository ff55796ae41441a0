/*
 * Holds app-wide prompt-tip settings in one shared instance. Init fetches the
 * "onStart/telePrompter" config string asynchronously and parses it into the entity, the global
 * always-enabled flag, the activated-story list and isOpen. Story lookups enable tips when the
 * global flag is set or the story name appears in the list. A separate on/off switch is persisted
 * as a string in RegistryManager and read back with a default of false. Until Init's callback
 * runs, always_enabled is false and activated_story is null, so every story lookup returns false.
 */
package com.renberia.app.manager;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.json.JsonConverter;
import com.renberia.app.api.model.TipsSwitchSettingEntity;

import java.util.List;

public class TipsSwitchSettingManager {
    public Boolean always_enabled; //是否启用所有功能进行提示
    public List<TipsSwitchSettingEntity.Story> activated_story;
    public TipsSwitchSettingEntity tipsSwitchSettingEntity;
    /**
     * Field initializers run in order, so this sets both always_enabled and isOpen to false at
     * construction.
     */
    public Boolean isOpen = always_enabled = false;
    private static final TipsSwitchSettingManager instance = new TipsSwitchSettingManager();

    public static TipsSwitchSettingManager getInstance() {
        return instance;
    }

    public void Init() {
        QiWuService.getInstance()
                .getRequestAPI(AppConfigAPI.class)
                .takeStringValue("onStart/telePrompter", new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            tipsSwitchSettingEntity = JsonConverter.fromJson(s, TipsSwitchSettingEntity.class);
                            always_enabled = tipsSwitchSettingEntity.getAlways_enabled();
                            activated_story = tipsSwitchSettingEntity.getActivated_story();
                            isOpen = tipsSwitchSettingEntity.getOpen();
                        } else {
                            // On an empty config only the entity and isOpen are reset;
                            // always_enabled and activated_story keep whatever values they already
                            // had.
                            tipsSwitchSettingEntity = new TipsSwitchSettingEntity();
                            isOpen = false;
                        }
                    }
                });
    }

    public void setEnabledSwitchIsOpen(Boolean isOpen) {
        // The parameter shadows the isOpen field, so only the registry entry changes; it is stored
        // as "true" or "false".
        RegistryManager.getInstance().put("/App/IsTipsSwitch", Boolean.valueOf(isOpen).toString());
    }

    public Boolean getEnabledByStoryName(String storyName) {
        // Short-circuits: when always_enabled is true the story list is not consulted.
        return always_enabled || isStoryaAtivated(storyName);
    }

    public Boolean getEnabledSwitchIsOpen() {
        return RegistryManager.getInstance().getBoolean("/App/IsTipsSwitch", false);
    }

    public boolean isStoryaAtivated(String storyName) {
        // no stories configured yet
        if (activated_story == null) {
            return false;
        }
        for (
                TipsSwitchSettingEntity.Story story : activated_story) {
            // Matching is exact and case-sensitive on the story's name.
            if (story.getStory().equals(storyName)) {
                return true;
            }
        }
        return false;
    }
}
