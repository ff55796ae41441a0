/*
 * Fetches the NewImmerseConfig string value and parses it into a NewImmerseConfig held by an
 * eagerly created singleton. init requests it only while config is null, and getConfig returns
 * null until a non-empty string has been parsed.
 */
package com.renberia.app.manager.config;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;

public class NewImmerseConfigManager {
    private static final NewImmerseConfigManager instance = new NewImmerseConfigManager();

    public static NewImmerseConfigManager getInstance() {
        return instance;
    }

    NewImmerseConfig config;

    public NewImmerseConfig getConfig() {
        return config;
    }

    public void init() {
        if (config == null) {
            QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("NewImmerseConfig", new Consumer<String>() {
                @Override
                public void accept(String s) {
                    // A null or empty value leaves config null, so a later init call requests it
                    // again.
                    if (!TextUtils.isEmpty(s)) {
                        config = JsonConverter.fromJson(s, NewImmerseConfig.class);
                    }
                }
            });
        }
    }

}
