// Stand-in for Aliyun's one-key phone number login SDK (PhoneNumberAuthHelper, not served here):
// the carrier's number service can't be reached, so it always reports one-key login unavailable.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper sInstance;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        return sInstance;
    }

    public boolean checkEnvAvailable() {
        return false;
    }
}
