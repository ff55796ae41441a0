/*
 * Shows the app version and two hidden or secondary actions. Tapping the record-number text
 * fetches a URL from the app config service and opens it in WebViewActivity. Tapping the app icon
 * more than eight times, with less than 3 seconds between taps, shows a shortened channel id from
 * the registry and starts a test screen through an implicit intent action.
 */
package com.renberia.app.module.other.appdetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.other.webview.WebViewActivity;

public class AppDetailFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.appIconView)
    private ImageView appIconView;

    @AutoFindViewId(id = R.id.versionNameView)
    private TextView versionNameView;

    @AutoFindViewId(id = R.id.beian)
    TextView beian;

    @Override
    public int getLayoutId() {
        return R.layout.layout_app_detail;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        initListener();
        // The displayed text is "V " followed by the app's version name.
        versionNameView.setText("V " + AppUtils.getAppVersionName());
        beian.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The URL is fetched on every tap instead of being cached, and the web page opens
                // only when the config callback delivers it.
                QiWuService.getInstance()
                        .getRequestAPI(AppConfigAPI.class)
                        .takeStringValue("agreement/beianhao/url", new Consumer<String>() {
                            @Override
                            public void accept(String url) {
                                // WebViewActivity receives the page through the "Url" extra and
                                // its title bar text through the "Title" extra.
                                ActivityUtils.startActivity(
                                        BundleUtil.newBuilder().putString("Url", url).putString("Title", "备案号 粤ICP备2023001764号-19A").build(),
                                        WebViewActivity.class);
                            }
                        });
            }
        });
    }

    private void initListener() {
        appIconView.setOnClickListener(new View.OnClickListener() {

            // Resets the tap counter; it runs only when 3 seconds pass with no new tap.
            final Runnable clearCount = new Runnable() {
                @Override
                public void run() {
                    count = 0;
                }
            };
            // The counter lives in this anonymous listener, so it keeps its value across taps for
            // as long as the listener is attached.
            int count = 0;

            @Override
            public void onClick(View v) {
                // Each tap cancels the pending reset, which keeps a fast series of taps counting
                // upward.
                v.getHandler().removeCallbacks(clearCount);
                count++;
                LogUtils.i("count:" + count);
                // The ninth tap crosses the threshold. Any later tap that comes before a reset
                // triggers again, because count is not cleared here.
                if (count > 8) {
                    String url = RegistryManager.getInstance().get("/QiWu/Service/ChannelId");
                    // If the value contains "pro", every "pro" is shortened to "p"; otherwise
                    // every "test" becomes "t".
                    ToastUtils.show(
                            url.contains("pro") ? url.replace("pro", "p") : url.replace("test", "t")
                    );
                    //启动TestActivity
                    Intent intent = new Intent();
                    // The test screen is found by action and the DEFAULT category. If no activity
                    // matches, startActivity throws ActivityNotFoundException.
                    intent.setAction("com.renberia.modultest.TestActivity");
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                }
                // Starts the 3-second window again from the latest tap.
                v.getHandler().postDelayed(clearCount, 3000);
            }
        });
    }
}
