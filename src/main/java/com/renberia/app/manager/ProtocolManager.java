/*
 * Fetches legal and policy documents whose locations are kept under remote config keys, and opens
 * them in AgreementActivity. The HTML kinds (user, third-party, privacy, privacy summary) hand the
 * raw config value straight on as content. The text kinds (account cancellation, member service)
 * go through a longer chain: the config value is passed to DictionaryManager.translate, the result
 * is fetched through an HttpFileMapping cached under the app's external files "ProtocolContent"
 * folder, and the file is read on a background thread. Each start method queries, opens the
 * activity on the current top activity, and then reports the outcome through its Consumer.
 */
package com.renberia.app.manager;

import android.content.Intent;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.FileIOUtils;
import com.dravavio.tool.utils.HttpFileMapping;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.PathUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.module.other.agreement.AgreementActivity;

import java.io.File;

public class ProtocolManager {
    private static final String TAG = "ProtocolManager";
    /**
     * Downloaded text documents are mapped to files under this folder, one folder shared by the
     * whole singleton.
     */
    private final HttpFileMapping fileMapping = new HttpFileMapping(PathUtils.getExternalAppFilesPath() + File.separatorChar + "ProtocolContent");
    private static ProtocolManager mProtocolManagerInstance;

    /**
     * Lazily creates the single instance, checking under a class lock so that concurrent first
     * calls create only one.
     */
    public static ProtocolManager getInstance() {
        if (mProtocolManagerInstance == null) {
            synchronized (ProtocolManager.class) {
                if (mProtocolManagerInstance == null) {
                    mProtocolManagerInstance = new ProtocolManager();
                }
            }
        }

        return mProtocolManagerInstance;
    }

    private ProtocolManager() {
    }

    /**
     * 查询用户协议内容
     */
    public void queryUserProtocolContent(APICallback<String> callback) {
        // The value under this key goes to the callback unchanged, with no download.
        queryProtocolContent(callback, "agreement/user/url");
    }

    /**
     * 查询第三方信息共享清单内容
     */
    public void queryThirdProtocolContent(APICallback<String> callback) {
        queryProtocolContent(callback, "agreement/third_party/url");
    }

    /**
     * 查询隐私政策内容
     */
    public void queryPrivateProtocolContent(APICallback<String> callback) {
        queryProtocolContent(callback, "agreement/privacy/url");
    }

    public void queryPrivateSummaryProtocolContent(APICallback<String> callback) {
        queryProtocolContent(callback, "agreement/privacy_summary/url");
    }
    /**
     * 查询账号注销协议内容
     */
    public void queryLogOffProtocolContent(APICallback<String> callback) {
        // Unlike the HTML queries, this one resolves the config value, downloads it, and delivers
        // the file's text.
        queryTextProtocolContent(callback, "accountCancel/notice/url");
    }
    public void queryMemberService(APICallback<String> callback) {
        queryTextProtocolContent(callback, "agreement/member_service/url");

    }

    /**
     * show is passed to the activity as SHOW_BTN. The consumer gets true only after startActivity
     * has been called, and false when the query reports an error.
     */
    public void startUserAgreementActivity(Consumer<Boolean> consumer,Boolean show) {
        queryUserProtocolContent(new APICallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d("查询用户协议", data);
                startAgreementActivity(ResourceUtils.getString(R.string.qiwu_user_protocol), data,show);
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                consumer.accept(false);
                LogUtils.i(errorInfo.getInfo());
            }
        });
    }

    public void startThirdAgreementActivity(Consumer<Boolean> consumer,Boolean show) {
        queryThirdProtocolContent(new APICallback<String>() {
            @Override
            public void onSuccess(String data) {
                // A query string with the channel id is appended to the configured value; if the
                // value already has its own query, a second "?" is added.
                String url = data + "?Channelld=" + QiWuService.getInstance().getChannelId();
                LogUtils.d("查询三方协议", url);
                startAgreementActivity("第三方信息共享清单", url,show);
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                consumer.accept(false);
                LogUtils.i(errorInfo.getInfo());
            }
        });
    }

    public void startPrivacyAgreementActivity(Consumer<Boolean> consumer,Boolean show) {
        queryPrivateProtocolContent(new APICallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The privacy policy is opened as HTML, with the title taken from string
                // resources.
                startAgreementActivity(ResourceUtils.getString(R.string.qiwu_private_protocol), data,show);
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                consumer.accept(false);
                LogUtils.i(errorInfo.getInfo());
            }
        });
    }
    public void startPrivacySummaryAgreementActivity(Consumer<Boolean> consumer, Boolean show) {
        queryPrivateSummaryProtocolContent(new APICallback<String>() {
            @Override
            public void onSuccess(String data) {
                startAgreementActivity("隐私摘要", data,show);
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                consumer.accept(false);
                LogUtils.i(errorInfo.getInfo());
            }
        });
    }

    /**
     * Uses the text path, so the content shown is the downloaded file's text and not the config
     * value itself.
     */
    public void starMemberServiceActivity(Consumer<Boolean> consumer, Boolean show) {
        queryMemberService(new APICallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("获取结果",result);
                startAgreementTextActivity("会员服务协议", result,show);
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                consumer.accept(false);
                LogUtils.i(errorInfo.getInfo());
            }
        });
    }

    public void startLogOffAgreementActivity(Consumer<Boolean> consumer, Boolean show) {
        queryLogOffProtocolContent(new APICallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("获取结果",result);
                // The title is the app name followed by the cancellation-notice suffix.
                startAgreementTextActivity(AppUtils.getAppName() +"注销须知", result,show);
                consumer.accept(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                consumer.accept(false);
                LogUtils.i(errorInfo.getInfo());
            }
        });
    }

    /**
     * The top activity serves both as the Intent's context and as the activity that starts the
     * agreement screen. ResType "html" tells AgreementActivity that Content holds HTML-type
     * content, not plain text.
     */
    private void startAgreementActivity(String title, String content,Boolean show) {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), AgreementActivity.class);
        intent.putExtras(BundleUtil.newBuilder()
                .putString("Title", title)
                .putBoolean("SHOW_BTN",show)
                .putString("Content", content)
                .putString("ResType", "html")
                .build()
        );
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    /**
     * Matches startAgreementActivity except that ResType is "txt", so Content is shown as plain
     * text.
     */
    private void startAgreementTextActivity(String title, String data,Boolean show) {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), AgreementActivity.class);
        intent.putExtras(BundleUtil.newBuilder()
                .putString("Title", title)
                .putBoolean("SHOW_BTN",show)
                .putString("Content", data)
                .putString("ResType", "txt")
                .build()
        );
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    /**
     * Chain of callbacks: config value, then translate, then download or cache lookup, then
     * background file read, then callback.onSuccess on ThreadUtils' result side. Only a download
     * failure reaches callback.onError, carrying the download code and message with TAG as the
     * source.
     */
    private void queryTextProtocolContent(APICallback<String> callback, String dictKey) {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeStringValue(dictKey, new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        DictionaryManager.getInstance().translate(value, new Consumer<String>() {
                            @Override
                            public void accept(String s) {
                                fileMapping.take(s, new HttpFileMapping.OnDownloadCallback() {
                                    @Override
                                    public void onDownloadSuccess(File file) {
                                        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<String>() {
                                            @Override
                                            public String doInBackground() throws Throwable {
                                                return FileIOUtils.readFile2String(file);
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                callback.onSuccess(result);
                                            }
                                        });
                                    }

                                    // Progress is ignored because callers get only the final text.
                                    @Override
                                    public void onDownloadProgress(float progress) {

                                    }

                                    @Override
                                    public void onDownloadError(String code, String msg) {
                                        callback.onError(new ErrorInfo(code, null, TAG, msg));
                                    }
                                });
                            }
                        });

                    }
                });
    }


    /**
     * This path calls only onSuccess, passing the config value as-is, even when it is empty.
     */
    private void queryProtocolContent(APICallback<String> callback, String dictKey) {
        QiWuService.getInstance().getRequestAPI(AppConfigAPI.class)
                .takeStringValue(dictKey, new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        callback.onSuccess(value);
                    }
                });
    }
}
