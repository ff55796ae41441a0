/*
 * Shows the avatar, user id, nickname and phone-binding row from QiWuService's current user info
 * and redraws them whenever the service reports a change. The change listener is registered in
 * onSupportCreate and removed in onSupportDestroy, so redraws stop with the fragment. Nickname and
 * bind-phone taps are passed to the host through UserInfoDetailListener, obtained with
 * getParentBehavior.
 */
package com.renberia.app.module.user.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

public class UserInfoDetailFragment extends BaseFragment {

    /**
     * Implemented by the hosting activity; this fragment calls only onModifyNickName and
     * onBindPhone.
     */
    public interface UserInfoDetailListener {
        void onModifyHead();
        void onModifyNickName();
        void onModifyPassword();
        void onBindPhone();
    }

    @AutoFindViewId(id = R.id.avatarView)
    SettingView avatarView;
    @AutoFindViewId(id = R.id.use_nick_name)
    SettingView use_nick_name;
    @AutoFindViewId(id = R.id.user_id)
    SettingView user_id;
    @AutoFindViewId(id = R.id.bind_phone_num)
    SettingView bind_phone_num;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_info_detail;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        use_nick_name.setOnClickListener(view -> {
            getParentBehavior(UserInfoDetailListener.class).onModifyNickName();
        });

        // 注册监听用户信息监听
        QiWuService.getInstance().registerOnUserInfoChangedListener(onUserInfoChangedListener);

        // Fills the rows at once rather than waiting for the first change notification.
        refreshUserInfo();
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();

        // 移除监听
        QiWuService.getInstance().unregisterOnUserInfoChangedListener(onUserInfoChangedListener);
    }

    /**
     * Posting through the root view runs refreshUserInfo on the UI thread whichever thread
     * delivers the change.
     */
    private QiWuService.OnUserInfoChangedListener onUserInfoChangedListener = userInfo -> {
        getRootView().post(() -> {
            refreshUserInfo();
        });
    };

    private void refreshUserInfo() {
        UserInfo userInfo = QiWuService.getInstance().getUserInfo();
        if (userInfo != null) {
            use_nick_name.setVisibility(View.VISIBLE);
            bind_phone_num.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(getContext(), userInfo.getPhotoName(), R.mipmap.ic_user_avatar_default, avatarView.getContentImageView());
            user_id.setContent(userInfo.getId());
            use_nick_name.setContent(userInfo.getNickName());

            // 判断是否绑定手机
            if (TextUtils.isEmpty(userInfo.getUserPhone())) {
                bind_phone_num.setContent(ResourceUtils.getString(R.string.qiwu_bind_now));
                bind_phone_num.setActionImageResource(R.mipmap.ic_default_action);
                bind_phone_num.setOnClickListener(view -> {
                    getParentBehavior(UserInfoDetailListener.class).onBindPhone();
                });
            } else {
                bind_phone_num.setContent(userInfo.getUserPhone());
                bind_phone_num.setActionImageDrawable(null);
                bind_phone_num.setOnClickListener(null);
            }
        } else {
            // With no user info, the nickname and phone rows are hidden and the avatar and id fall
            // back to defaults.
            use_nick_name.setVisibility(View.GONE);
            bind_phone_num.setVisibility(View.GONE);
            avatarView.setContentImageResource(R.mipmap.ic_user_avatar_default);
            user_id.setContent(ResourceUtils.getString(R.string.qiwu_unknow));
            use_nick_name.setContent("");
            bind_phone_num.setActionImageDrawable(null);
        }
    }
}
