/*
 * Application start-up that wires the app's shared services, in the main process only. onCreate
 * stores the static context, installs crash and ANR handlers that write reports to files, opens
 * the database session exposed by getDaoSession, sets up the image cache, registry and session
 * language, and hooks every service request to adjust its headers and body. Analytics, push,
 * dictionary and online-time setup wait until the agreement-compliance registry key becomes true.
 * Last, a pending login left in the service's system store is turned into the current user. Static
 * fields share the context, the DAO session and the header listener with the rest of the app.
 */
package com.renberia.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.multidex.MultiDexApplication;

import com.dravavio.action.ActionManager;
import com.dravavio.push.Utils;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.qiwusession.SessionManager;
import com.dravavio.registry.RegistryManager;
import com.dravavio.share.manager.ShareConfig;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.imageloader.LoaderSetting;
import com.dravavio.tool.utils.ANRUtils;
import com.dravavio.tool.utils.CrashUtils;
import com.dravavio.tool.utils.FileIOUtils;
import com.dravavio.tool.utils.LanguageUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.MapUtils;
import com.dravavio.tool.utils.PathUtils;
import com.dravavio.tool.utils.PhoneUtils;
import com.dravavio.tool.utils.ProcessUtils;
import com.dravavio.tool.utils.ThrowableUtils;
import com.dravavio.tool.utils.TimeUtils;
import com.renberia.app.dao.QWDaoHelper;
import com.renberia.app.greendao.DaoMaster;
import com.renberia.app.greendao.DaoSession;
import com.renberia.app.manager.OnlineTimeManager;
import com.renberia.app.manager.push.YMPushManager;
import com.renberia.app.widget.CrashHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends MultiDexApplication {
    /**
     * Registry key paths; AGREEMENT_COMPLIANCE is watched in onCreate to start the services that
     * wait for the user's agreement.
     */
    public static final String IsTipsSwitch = "/App/IsTipsSwitch";
    public static final String IsMute = "/App/IsMute";
    public static final String IsRedDotClicked = "/App/IsRedDotClicked";
    public static final String IsASRModel = "/App/IsASRModel";
    public static final String AGREEMENT_COMPLIANCE = "/App/AgreementCompliance";
    /**
     * Assigned at the very start of onCreate, before the process check, so it is set in secondary
     * processes too.
     */
    public static Context sContext;
    private static final String TAG = "App";
    /**
     * Stays null in any process other than the main one, because onCreate returns there before the
     * database is opened.
     */
    private static DaoSession daoSession;
    /**
     * Static, so the request hook always reads the listener set most recently; while it is null,
     * requests get only the app-version header from the hook.
     */
    private static OnChangeHeaderListener onHeaderListener;

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void setOnHeaderListener(OnChangeHeaderListener onHeaderListener) {
        App.onHeaderListener = onHeaderListener;
    }

    @Override
    public void onCreate() {
        sContext = this;
        super.onCreate();
        // Secondary processes stop here with only sContext set; everything below, including the
        // database, exists only in the main process.
        if (!ProcessUtils.isMainProcess()) {
            return;
        }
        CrashHandler.getInstance().init(this);
        // Makes the same CrashHandler instance, initialised just above, the default
        // uncaught-exception handler for every thread.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        Map<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // Settings are passed before initX5Environment so that they apply to that initialisation.
        // Both callbacks are empty, so nothing later in onCreate depends on their results.
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

            }
        });
        // Opens the writable database synchronously on the calling thread and builds the single
        // DaoSession that the rest of the app reads through getDaoSession.
        QWDaoHelper helper = new QWDaoHelper(this, "qiwu_user_data.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        // Crash reports go under the external app cache path and ANR reports under the external
        // app data path. Each file is named from the pattern yyyy-MM-dd_HH:mm:ss, so two reports
        // in the same second get the same name.
        final String PATH_DIR_CRASH =
                PathUtils.getExternalAppCachePath() + File.separator + "Crash";
        final String PATH_DIR_ANR = PathUtils.getExternalAppDataPath() + File.separator + "ANR";
        final String imageLoaderCachePath = PathUtils.getExternalAppDataPath() + File.separator + "ImageLoader";
        CrashUtils.init(new CrashUtils.OnCrashListener() {
            @Override
            public void onCrash(CrashUtils.CrashInfo error) {
                FileIOUtils.writeFileFromBytesByStream(PATH_DIR_CRASH + File.separator + TimeUtils.date2String(TimeUtils.getNowDate(), "yyyy-MM-dd_HH:mm:ss") + ".txt", error.toString().getBytes());
            }
        });
        ANRUtils.init(new ANRUtils.ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRUtils.ANRError error) {
                FileIOUtils.writeFileFromBytesByStream(PATH_DIR_ANR + File.separator + TimeUtils.date2String(TimeUtils.getNowDate(), "yyyy-MM-dd_HH:mm:ss") + ".txt", ThrowableUtils.getFullStackTrace(error).getBytes());
            }
        });
        // The cache size passed is 256 * 1024 * 1024 = 268,435,456, with the cache folder under
        // the external app data path.
        ImageLoader.setLoaderSetting(new LoaderSetting().setCachePath(imageLoaderCachePath).setCacheSize(256 * 1024 * 1024));
        RegistryManager.getInstance().putAssetsFile("registry");
        ActionManager.getInstance().init(this);
        OnTokenInvalidBusiness.registerOnTokenInvalid();
        // Both the from_lang and to_lang extras take the app context's current language code, as
        // does the ASR language registry key below.
        SessionManager.getInstance()
                .setNLUExtras(MapUtils.newHashMap(new Pair<>("from_lang",
                        LanguageUtils.getAppContextLanguage().getLanguage())));
        SessionManager.getInstance()
                .setNLUExtras(MapUtils.newHashMap(new Pair<>("to_lang",
                        LanguageUtils.getAppContextLanguage().getLanguage())));
        RegistryManager.getInstance()
                .put("/QiWu/ASR/Language", LanguageUtils.getAppContextLanguage().getLanguage());
        // Runs for every outgoing service request. It first adds the app-version header, then
        // rewrites the guest-token request body, and last hands the headers to the registered
        // listener, which can therefore override app-version.
        QiWuService.getInstance().setCustomizeRequestArgument(new QiWuService.CustomizeRequestArgument() {

            @Override
            public void onCustomizeRequestArgument(String method, String url, Map<String, Object> headers, Map<String, Object> arguments, AtomicReference<Object> body) {
                headers.put("app-version", BuildConfig.VERSION_NAME);
                if (url.contains("/api/v2/guest/token")) {
                    LogUtils.i(TAG, "/api/v2/guest/token");
                    try {
                        // The body is parsed from its string form, given a hardware field and
                        // stored back as a JSON string; if it is not valid JSON the exception is
                        // printed and the body is left unchanged.
                        JSONObject jsonObject = new JSONObject(body.get().toString());
                        jsonObject.put("hardware", PhoneUtils.getAndroidInfo());
                        body.set(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (onHeaderListener != null) {
                    onHeaderListener.onChangeHeader(url, headers);
                }
            }
        });
        // Only pre-initialisation happens here; the full init call is in the watch callback below
        // and runs only once the agreement key holds true.
        UMConfigure.preInit(this, Utils.getMetaDataInApp(this, "UMENG_APPKEY"),
                BuildConfig.FLAVOR);
        // The Runnable runs when the registry value at AGREEMENT_COMPLIANCE matches the string
        // "true"; the dictionary download (DictionaryManager.prepare) and online-time tracking
        // also wait for it.
        RegistryManager.getInstance()
                .watch(AGREEMENT_COMPLIANCE, Boolean.valueOf(true).toString(), new Runnable() {

                    @Override
                    public void run() {
                        UMConfigure.init(App.this, Utils.getMetaDataInApp(App.this, "UMENG_APPKEY"),
                                BuildConfig.FLAVOR, UMConfigure.DEVICE_TYPE_PHONE, null);
                        YMPushManager.Companion.getInstance()
                                .init(App.this.getApplicationContext());
                        YMPushManager.Companion.getInstance()
                                .setPushFactory(App.this.getApplicationContext());
                        LogUtils.i(TAG, "UMConfigure.init");
                        DictionaryManager.getInstance().prepare();
                        OnlineTimeManager.getInstance().init();
                    }
                });
        ShareConfig.init(this);
        // A LoginState of 0 marks a pending login in the system store: the stored user id becomes
        // the current user, its profile is queried with both results ignored, and both keys are
        // removed so the block does not repeat on the next start. A null or non-zero state skips
        // it.
        Integer loginState = (Integer) QiWuService.getInstance().getOfSystem("LoginState");
        LogUtils.d(loginState);
        if (loginState != null && loginState == 0) {
            String userId = (String) QiWuService.getInstance().getOfSystem("CurUserId");
            QiWuService.getInstance().setCurrentUser("User", userId);
            QiWuService.getInstance().addUser(userId);
            QiWuService.getInstance().queryUserInfo(new APICallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo result) {

                }

                @Override
                public void onError(ErrorInfo error) {

                }
            });
            QiWuService.getInstance().removeOfSystem("LoginState");
            QiWuService.getInstance().removeOfSystem("CurUserId");
        }
    }

    /**
     * Called by the request hook with the request URL and the mutable header map, which already
     * holds app-version and can be changed in place.
     */
    public interface OnChangeHeaderListener {
        void onChangeHeader(String url, Map<String, Object> headers);
    }
}
