/*
 * Checks and requests permissions by group name through utilcode, turning a group into permission
 * strings with getPermissions. A request is built as permission(group), then callback, then
 * request. isGranted handles the notification group apart and reads the app's notification switch
 * instead of a grant.
 */
package com.dravavio.tool.utils;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.constant.PermissionConstants;

import java.util.List;

/**
 * 按权限组 (如 "MICROPHONE", "STORAGE", "POST_NOTIFICATIONS") 检查与申请权限, 交给 utilcodex 的
 * PermissionUtils. utilcodex 不认识的组名按 "android.permission." + 组名处理.
 */
public final class PermissionUtils {

    private static final String POST_NOTIFICATIONS = "POST_NOTIFICATIONS";

    private final com.blankj.utilcode.util.PermissionUtils request;

    private PermissionUtils(String group) {
        request = com.blankj.utilcode.util.PermissionUtils.permission(getPermissions(group));
    }

    /**
     * When the lookup returns just the group name itself, it is prefixed into a full permission
     * name: group "FOO" answered with {"FOO"} becomes {"android.permission.FOO"}; any other result
     * is returned as is.
     */
    static String[] getPermissions(String group) {
        String[] permissions = PermissionConstants.getPermissions(group);
        if (permissions.length == 1 && permissions[0].equals(group)) {
            return new String[]{"android.permission." + group};
        }
        return permissions;
    }

    public static boolean isGranted(String group) {
        // 通知权限在 Android 13 之前不是运行时权限, 以通知开关为准.
        if (POST_NOTIFICATIONS.equals(group)) {
            return NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled();
        }
        return com.blankj.utilcode.util.PermissionUtils.isGranted(getPermissions(group));
    }

    public static PermissionUtils permission(String group) {
        return new PermissionUtils(group);
    }

    /**
     * Returns this so permission(group).callback(cb).request() reads as one chain; both lists
     * reach the caller's callback unchanged.
     */
    public PermissionUtils callback(final FullCallback callback) {
        request.callback(new com.blankj.utilcode.util.PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                callback.onGranted(granted);
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                callback.onDenied(deniedForever, denied);
            }
        });
        return this;
    }

    public void request() {
        request.request();
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
