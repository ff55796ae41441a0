package com.renberia.app.manager;

import android.app.Activity;
import android.content.Context;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.renberia.app.module.user.login.LoginBusiness;

/**
 * One-key login and phone binding through the carrier's number service. Where the device can't
 * use that service (always with the stand-in helper), login falls back to the app's own login
 * entrance, and binding is refused.
 */
public class PhoneNumAuthManager {
    private static final String TAG = "PhoneNumAuthManager";
    private static final String CODE_UNAVAILABLE = "-1";
    private static final PhoneNumAuthManager sInstance = new PhoneNumAuthManager();
    private PhoneNumberAuthHelper mAuthHelper;

    public static PhoneNumAuthManager getInstance() {
        return sInstance;
    }

    private PhoneNumAuthManager() {
    }

    public void init(Context context) {
        if (mAuthHelper == null) {
            mAuthHelper = PhoneNumberAuthHelper.getInstance(context.getApplicationContext());
        }
    }

    /**
     * Without one-key login the app's login entrance opens (guest or phone login). A login there
     * answers "AuthLogin"; leaving it without logging in answers an error. The entrance goes on to
     * the main screen by itself, which closes LoginBusiness's host, so in practice only the error
     * comes back.
     */
    public void openLoginPage(Activity activity, APICallback<String> callback) {
        init(activity);
        if (!mAuthHelper.checkEnvAvailable()) {
            LogUtils.i(TAG, "one-key login unavailable, opening the login entrance");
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
    }

    /**
     * Binding a phone number to the user of uid/token needs one-key login; the app has no other
     * bind screen, so without it the user is told and the callback gets an error.
     */
    public void openBindPage(Activity activity, String uid, String token, APICallback<String> callback) {
        init(activity);
        if (!mAuthHelper.checkEnvAvailable()) {
            LogUtils.i(TAG, "one-key bind unavailable for user " + uid);
            ToastUtils.show("本机号码认证不可用，暂时无法绑定手机号");
            callback.onError(new ErrorInfo("one-key phone binding unavailable", CODE_UNAVAILABLE, TAG, null));
        }
    }

    public void onDestroy() {
        mAuthHelper = null;
    }
}
