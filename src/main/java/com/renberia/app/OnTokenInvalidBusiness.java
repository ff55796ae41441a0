package com.renberia.app;

import android.content.Intent;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.Utils;
import com.renberia.app.module.LaunchActivity;

/**
 * When the service reports an invalid or expired token, drops the signed-in user and starts over
 * at the launch screen, which leads to login again.
 */
class OnTokenInvalidBusiness {

    static void registerOnTokenInvalid() {
        QiWuService.getInstance().registerOnTokenInvalidListener(new QiWuService.OnTokenInvalidListener() {
            @Override
            public void onTokenInvalid() {
                // Several requests can fail together; only the first finds a user to drop.
                if (QiWuService.getInstance().getCurrentUserId() == null) {
                    return;
                }
                QiWuService.getInstance().setCurrentUser(null, null);
                Intent intent = new Intent(Utils.getApp(), LaunchActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.getApp().startActivity(intent);
            }
        });
    }
}
