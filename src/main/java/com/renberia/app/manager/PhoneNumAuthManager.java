package com.renberia.app.manager;

import android.app.Activity;
import android.content.Context;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.CommonResponse;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.renberia.app.App;
import com.renberia.app.api.MobileAPI;
import com.renberia.app.module.user.login.LoginBusiness;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-key login and phone binding through the carrier's number service: its token for the
 * device's number is exchanged through MobileAPI.autoLogin (sent in a header of that request).
 * Where the device can't use that service, login falls back to the app's own login entrance, and
 * binding is refused.
 */
public class PhoneNumAuthManager {
    private static final String TAG = "PhoneNumAuthManager";
    private static final String CODE_UNAVAILABLE = "-1";
    /** The SDK's code for a token got. */
    private static final String CODE_TOKEN_SUCCESS = "600000";
    /** autoLogin's retcode for a one-key error. */
    private static final int RETCODE_ONE_KEY_ERROR = 30036;
    private static final String AUTO_LOGIN_PATH = "/api/sdk/token/aliyun";
    private static final String HEADER_ONE_KEY_TOKEN = "Aliyun-Token";
    private static final int TOKEN_TIMEOUT_MS = 5000;
    private static final PhoneNumAuthManager sInstance = new PhoneNumAuthManager();
    private PhoneNumberAuthHelper mAuthHelper;

    public static PhoneNumAuthManager getInstance() {
        return sInstance;
    }

    private PhoneNumAuthManager() {
    }

    public void init(Context context) {
        mAuthHelper = PhoneNumberAuthHelper.getInstance(context.getApplicationContext(), null);
    }

    /**
     * One-key login answers "AuthLogin" once the device's number is exchanged for its user.
     * Without it, or when it fails, the app's login entrance opens (guest or phone login). A login
     * there answers "AuthLogin"; leaving it without logging in answers an error. The entrance goes
     * on to the main screen by itself, which closes LoginBusiness's host, so in practice only the
     * error comes back.
     */
    public void openLoginPage(Activity activity, APICallback<String> callback) {
        init(activity);
        if (!mAuthHelper.checkEnvAvailable()) {
            LogUtils.i(TAG, "one-key login unavailable, opening the login entrance");
            openLoginEntrance(callback);
            return;
        }
        exchangeToken(activity, null, new APICallback<String>() {
            @Override
            public void onSuccess(String userId) {
                // As the app's other logins do, so the next start goes on as logged in.
                AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
                callback.onSuccess("AuthLogin");
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtils.i(TAG, "one-key login failed, opening the login entrance: " + error.getInfo());
                openLoginEntrance(callback);
            }
        });
    }

    private void openLoginEntrance(APICallback<String> callback) {
        LoginBusiness.loginByAny(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean loggedIn) {
                if (loggedIn) {
                    callback.onSuccess("AuthLogin");
                } else {
                    callback.onError(new ErrorInfo("login cancelled", CODE_UNAVAILABLE, TAG, null));
                }
            }
        });
    }

    /**
     * Binds the device's number to the user of uid/token through one-key login (token sent as the
     * old token), then answers the user id once its info, now with the number, is read again. The
     * app has no other bind screen, so without one-key login the user is told and the callback gets
     * an error.
     */
    public void openBindPage(Activity activity, String uid, String token, APICallback<String> callback) {
        init(activity);
        if (!mAuthHelper.checkEnvAvailable()) {
            LogUtils.i(TAG, "one-key bind unavailable for user " + uid);
            ToastUtils.show("本机号码认证不可用，暂时无法绑定手机号");
            callback.onError(new ErrorInfo("one-key phone binding unavailable", CODE_UNAVAILABLE, TAG, null));
            return;
        }
        exchangeToken(activity, token, new APICallback<String>() {
            @Override
            public void onSuccess(String userId) {
                callback.onSuccess(userId);
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtils.i(TAG, "one-key bind failed for user " + uid + ": " + error.getInfo());
                ToastUtils.show("手机号绑定失败");
                callback.onError(error);
            }
        });
    }

    /**
     * Gets the service's token for the device's number and exchanges it through autoLogin (with
     * oldToken, binding the number to that token's user). The user it answers becomes current with
     * its new token; its info is read again before the callback gets its id.
     */
    private void exchangeToken(Activity activity, String oldToken, APICallback<String> callback) {
        final PhoneNumberAuthHelper authHelper = mAuthHelper;
        mAuthHelper.setAuthListener(new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                String code;
                String oneKeyToken;
                try {
                    JSONObject tokenRet = new JSONObject(ret);
                    code = tokenRet.optString("code");
                    oneKeyToken = tokenRet.optString("token");
                } catch (JSONException e) {
                    authHelper.quitLoginPage();
                    callback.onError(new ErrorInfo(ret, CODE_UNAVAILABLE, TAG, null));
                    return;
                }
                // The SDK answers here too when its authorisation page opens; only a token goes on.
                if (!CODE_TOKEN_SUCCESS.equals(code)) {
                    return;
                }
                App.setOnHeaderListener((url, headers) -> {
                    if (url.contains(AUTO_LOGIN_PATH)) {
                        headers.put(HEADER_ONE_KEY_TOKEN, oneKeyToken);
                    }
                });
                QiWuService.getInstance().getRequestAPI(MobileAPI.class).autoLogin(null, oldToken, new APICallback<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        App.setOnHeaderListener(null);
                        authHelper.quitLoginPage();
                        if (response.getRetCode() == RETCODE_ONE_KEY_ERROR) {
                            String retcode = String.valueOf(RETCODE_ONE_KEY_ERROR);
                            callback.onError(new ErrorInfo("one-key token refused", retcode, TAG, retcode));
                            return;
                        }
                        QiWuService.getInstance().saveToken(response.getPayload(), response.getAccessToken());
                        QiWuService.getInstance().queryUserInfoThen(() -> callback.onSuccess(response.getPayload()));
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        App.setOnHeaderListener(null);
                        authHelper.quitLoginPage();
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onTokenFailed(String ret) {
                authHelper.quitLoginPage();
                callback.onError(new ErrorInfo(ret, CODE_UNAVAILABLE, TAG, null));
            }
        });
        mAuthHelper.getLoginToken(activity, TOKEN_TIMEOUT_MS);
    }

    public void onDestroy() {
        mAuthHelper = null;
    }
}
