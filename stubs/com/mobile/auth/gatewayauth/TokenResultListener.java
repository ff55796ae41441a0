// Stand-in for the listener of Aliyun's one-key phone number login SDK (not served here): it gets
// PhoneNumberAuthHelper's results as JSON text ("code", "msg", "token").
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
