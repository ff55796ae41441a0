// Stand-in for Aliyun's one-key phone number login SDK (PhoneNumberAuthHelper, not served here):
// the carrier's number service can't be reached, so the device's own number (TelephonyManager's
// line 1) stands in for the one the carrier would confirm. Without a number one-key login is
// unavailable. No authorisation page is shown: getLoginToken answers as if the user confirmed, with
// a plain token "phone:<number>" that the stand-in server reads back.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    private final Context context;
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A helper reading the number of this context's application. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context.getApplicationContext(), listener);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public boolean checkEnvAvailable() {
        return number() != null;
    }

    /** Answers the listener at once: 600000 with the token, or 600011 (no token) without a number. */
    public void getLoginToken(Context context, int totalTimeout) {
        String number = number();
        Map<String, String> ret = new HashMap<>();
        ret.put("code", number != null ? "600000" : "600011");
        ret.put("msg", number != null ? "获取token成功" : "获取token失败");
        if (number != null) {
            ret.put("token", "phone:" + number);
            listener.onTokenSuccess(new JSONObject(ret).toString());
        } else {
            listener.onTokenFailed(new JSONObject(ret).toString());
        }
    }

    /** Closes the authorisation page; none is shown here, so there is nothing to close. */
    public void quitLoginPage() {
    }

    private String number() {
        try {
            String number = context.getSystemService(TelephonyManager.class).getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            // Not allowed to read the phone number: as if there were none.
            return null;
        }
    }
}
