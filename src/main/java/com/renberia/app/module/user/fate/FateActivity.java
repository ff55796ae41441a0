/*
 * Decides whether the user may spend a fate unit on a role card, then either plays a short rising
 * and fading icon animation and closes, or shows a dialog with the current count and a button that
 * closes. The launch bundle supplies the role id, together with WorkName and requestCode, which
 * are only stored. onSupportCreate loads the card from RoleCardManager and asks the server for the
 * VIP state through refreshVipState. VIP users, and non-VIP users with a positive count (which is
 * then decremented), get the animation. playUpIcon also moves a status-0 card on through
 * RoleCardManager, and the activity finishes when the animation ends.
 */
package com.renberia.app.module.user.fate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.dao.entity.RoleCardDaoEntity;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.RoleCardManager;

public class FateActivity extends BaseActivity {

    @AutoFindViewId(id = R.id.fate_btn)
    View fate_btn;
    @AutoFindViewId(id = R.id.fate_dialog)
    View fate_dialog;
    @AutoFindViewId(id = R.id.fate_text_1)
    TextView fate_text_1;
    @AutoFindViewId(id = R.id.fate_text_2)
    TextView fate_text_2;
    @AutoFindViewId(id = R.id.fate_text_3)
    TextView fate_text_3;
    @AutoFindViewId(id = R.id.exp_icon)
    ImageView exp_icon;
    @AutoFindViewId(id = R.id.fate_icon)
    View fate_icon;

    /**
     * Defaults used when the bundle lacks a key: workName stays empty, requestCode and role_id
     * become 0.
     */
    private String workName = "";
    private int requestCode = 0;
    private int role_id = 0;

    @Override
    public void onInitParam(Bundle param) {
        super.onInitParam(param);
        // getString returns null for a missing key, and in that case workName keeps its empty
        // default.
        String name = param.getString("WorkName");
        requestCode = param.getInt("requestCode", 0);
        role_id = param.getInt("role_id", 0);
        if (name != null) {
            workName = name;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested in code only on versions below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // 根据角色id获取角色信誉数据
        final RoleCardDaoEntity roleCardDao = RoleCardManager.getInstance().getRoleCard(role_id);
        // The answer comes from a network callback, so each branch makes its view changes through
        // View.post, which runs them on the UI thread after the view is attached; getY in
        // playUpIcon then reads the laid-out position.
        refreshVipState((is_vip) -> {
            if (is_vip) {
                fate_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        fate_icon.setVisibility(View.VISIBLE);
                        playUpIcon(fate_icon, roleCardDao);
                    }
                });
            } else {
                // A non-VIP user pays one unit before the animation: a count of 3 becomes 2 and
                // the icon plays, while a count of 0 shows the dialog and takes nothing.
                if (FateSettingManager.getInstance().getCurrentFateNum() > 0) {
                    FateSettingManager.getInstance().subtractFateNum();
                    fate_icon.post(new Runnable() {
                        @Override
                        public void run() {
                            fate_icon.setVisibility(View.VISIBLE);
                            playUpIcon(fate_icon, roleCardDao);
                        }
                    });
                } else {
                    fate_dialog.post(new Runnable() {
                        @Override
                        public void run() {
                            fate_dialog.setVisibility(View.VISIBLE);
                            fate_text_1.setText("你的当前");
                            fate_text_2.setText("为" + String.valueOf(FateSettingManager.getInstance().getCurrentFateNum()));
                            fate_text_3.setText("进入作品体验可获得！");
                            // The dialog button only closes the activity and changes no counts.
                            fate_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FateActivity.this.finish();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void playUpIcon(View target, RoleCardDaoEntity roleCardDao) {
        // Y goes from the current position up by 200dp while alpha passes 1.0, 0.8 and 0.0 over
        // 1000 ms with a linear interpolator, so at 500 ms the icon is 100dp up at alpha 0.8.
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("Y", target.getY(), target.getY() - ScreenUtils.dp2px(200f));
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.8f, 0.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, translateHolder, alphaHolder);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setInterpolator(new LinearInterpolator());

        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.d("动画播放完成");
                // Closing on animation end means every animated path ends the activity after about
                // one second.
                finish();
            }
        });
        objectAnimator.start();
        // Runs right after start, not on end; only status-0 cards change, with the key built as
        // role id plus _1, so role 12 gives 12_1.
        if (roleCardDao.getRole_status() == 0) {
            RoleCardManager.getInstance().updateRoleCardStatus(roleCardDao.getRole_id() + "_1", false);
        }
    }

    /**
     * Reduces the server reply to a boolean: a positive integer gives true, and null, zero,
     * negative values or an error give false, so a failed request treats the user as non-VIP.
     */
    public void refreshVipState(Consumer<Boolean> isVipConsumer) {
        QiWuService.getInstance()
                .getRequestAPI(MobileAPI.class)
                .queryVipState(new APICallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        if (data != null) {
                            if (data > 0) {
                                isVipConsumer.accept(true);
                            } else {
                                isVipConsumer.accept(false);
                            }
                        } else {
                            isVipConsumer.accept(false);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        isVipConsumer.accept(false);
                    }
                });
    }
}
