/*
 * Hosts UserSettingFragment in a titled container activity and answers each SettingListener
 * callback by navigating. Most callbacks start another activity directly. The three agreement
 * callbacks go through ProtocolManager. The two information lists open WebViewActivity with a
 * bundle carrying "Url" and "Title". Logout restarts the app at LaunchActivity in a fresh task.
 * Logout and two of the agreement callbacks also record a named action with UpdateManager.
 */
package com.renberia.app.module.other.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.appdetail.AppDetailActivity;
import com.renberia.app.module.other.feedback.UserFeedBackActivity;
import com.renberia.app.module.other.systempermission.PrivacyActivity;
import com.renberia.app.module.other.webview.WebViewActivity;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends AbstractContainerActivity<UserSettingFragment> implements UserSettingFragment.SettingListener{

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        // Super runs before the title, icon and back-click listener are set, so these values are
        // applied after the base setup.
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(ResourceUtils.getString(R.string.qiwu_setting));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected FragmentBean<UserSettingFragment> getFragmentBean() {
        // The settings fragment is named by its class name string, with null for both other
        // constructor arguments.
        return new FragmentBean<>(null, UserSettingFragment.class.getName(),null);
    }

    @Override
    public void onLogout() {
        // The intent is built against whichever activity ActivityUtils reports on top, not
        // necessarily this one.
        Intent intent=new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
        // CLEAR_TASK combined with NEW_TASK removes every activity in the existing task and makes
        // LaunchActivity the root of a new one, so back cannot return to this settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(intent);
        // The action is recorded after the start request, and startActivity returns without
        // waiting for the new screen to appear.
        UpdateManager.updateAction("Enter_Startup_Page");
    }

    @Override
    public void onStartUserInfo() {
        // Reached from the account and security row, which the fragment hides when the user has no
        // phone number.
        ActivityUtils.startActivity(UserAccountDetailActivity.class);
    }


    @Override
    public void onSystemPermission() {
        ActivityUtils.startActivity(PrivacyActivity.class);
    }

    @Override
    public void onFeedCallBack() {
        ActivityUtils.startActivity(UserFeedBackActivity.class);
    }

    @Override
    public void onStartAppDetail() {
        ActivityUtils.startActivity(AppDetailActivity.class);
    }

    @Override
    public void onStartUserAgreement() {
        ProtocolManager.getInstance().startUserAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        }, false);

        // Recorded right after requesting the agreement screen, without waiting for the consumer
        // to be called.
        UpdateManager.updateAction("Agreement_Check_Usercontent");
    }

    @Override
    public void onStartPrivacyAgreement() {
        ProtocolManager.getInstance().startPrivacyAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },false);
        // Same pattern as the user agreement: open first, then record "Agreement_Check_Privacy".
        UpdateManager.updateAction("Agreement_Check_Privacy");
    }

    @Override
    public void onStartPrivacy_SummaryAgreement() {
        // Unlike the two agreement callbacks above, this path records no UpdateManager action.
        ProtocolManager.getInstance().startPrivacySummaryAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },false);
    }

    @Override
    public void onUserIfo() {
        // The URL is built at click time from the service's current access token and channel id.
        // Each visit therefore uses the values held at that moment.
        Bundle bundle = BundleUtil.newBuilder()
                .putString("Url", "https://app.example/app/user/collectInfo/?token=" + QiWuService.getInstance().getAccessToken()+ "&ChannelId="+QiWuService.getInstance().getChannelId()+ "#/")
                .putString("Title", "收集个人信息明示清单")
                .build();
        // WebViewActivity reads the page address and heading from the "Url" and "Title" keys of
        // this bundle.
        ActivityUtils.startActivity(bundle, WebViewActivity.class);
    }

    /**
     * The list address is not fixed here. It is fetched from app config under the key
     * "agreement/third_party/url", and the page opens only when that value arrives in the
     * consumer.
     */
    @Override
    public void onGongxiangQingdan() {
        //获取分享清单地址

        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("agreement/third_party/url", new Consumer<String>() {
            @Override
            public void accept(String url) {
                // The channel id is appended with "?", so the configured value must not already
                // contain a query string. For example, a base ".../list" becomes
                // ".../list?Channelld=" followed by the id.
                String url1=url+"?Channelld="+QiWuService.getInstance().getChannelId();
                Bundle bundle = BundleUtil.newBuilder()
                        .putString("Url", url1)
                        .putString("Title", "第三方信息共享清单")
                        .build();
                // Started from inside the config callback through ActivityUtils, not through this
                // activity's own context.
                ActivityUtils.startActivity(bundle, WebViewActivity.class);
            }
        });


    }
}
