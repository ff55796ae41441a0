/*
 * Shows whether the storage, microphone and camera permissions are granted. Any of those rows, or
 * the system_click text, opens this app's system details page. The labels are computed once, when
 * the fragment is created.
 */
package com.renberia.app.module.other.systempermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

public class SystemPermissionFragment extends BaseFragment {


    @AutoFindViewId(id = R.id.permission_save)
    SettingView permission_save;
    @AutoFindViewId(id = R.id.permission_mic)
    SettingView permission_mic;
    @AutoFindViewId(id = R.id.permission_camera)
    SettingView permission_camera;
    /**
     * This plain text view shares the rows' listener, so it also opens settings.
     */
    @AutoFindViewId(id = R.id.system_click)
    TextView system_click;

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);


        selectPermissionContent();

        // There is no branch on the view id, so every bound view sends the user to the same
        // settings page.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toSelfSetting(getContext());
            }
        };

        permission_save.setOnClickListener(clickListener);
        permission_mic.setOnClickListener(clickListener);
        permission_camera.setOnClickListener(clickListener);
        system_click.setOnClickListener(clickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_permission;
    }

    /**
     * Maps each permission name that has a case to its row and sets that row's label.
     */
    private void selectPermissionContent() {
        final String[] permissions = {"LOCATION", "STORAGE", "MICROPHONE", "CAMERA"};
        for (String permission : permissions) {

            switch (permission) {
                case "STORAGE":
                    setPermissionContent(permission_save, permission);
                    break;
                case "MICROPHONE":
                    setPermissionContent(permission_mic, permission);
                    break;
                case "CAMERA":
                    setPermissionContent(permission_camera, permission);
                    break;
            }
        }
    }

    /**
     * Shows "has open" when PermissionUtils.isGranted is true and "to setting" otherwise. The row
     * stays clickable either way.
     */
    private void setPermissionContent(SettingView settingView, String permission) {
        if (PermissionUtils.isGranted(permission)) {
            settingView.setContent(ResourceUtils.getString(R.string.qiwu_has_open));
        } else {
            settingView.setContent(ResourceUtils.getString(R.string.qiwu_to_setting));
        }
    }

    /**
     * NEW_TASK lets startActivity work even when the context is not an activity.
     */
    private void toSelfSetting(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9, the APPLICATION_DETAILS_SETTINGS action with a package: URI targets this
        // app. Older releases pass the package name to an explicit settings component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }
}
