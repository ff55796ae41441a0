/*
 * Runs a WeChat Pay request and reports its outcome to an OnPayListener. startPay hands the order
 * JSON to toPay. toPay files the listener in the static listenerMap under a fresh UUID and starts
 * a UtilsTransActivity whose delegate does the work. On creation the delegate clears any stored
 * result, builds a PayReq from the order and sends it through the WeChat SDK. After the activity
 * has been paused and then resumed, it reads the result JSON from SharedPreferences, calls the
 * listener and finishes. A listener is removed from the map when it is called, so it fires at most
 * once.
 */
package com.dravavio.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dravavio.tool.utils.UtilsTransActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付类
 **/
public class WXPay implements IPay {

    /**
     * Name of the SharedPreferences file, and the key inside it, from which onResumed reads the
     * payment result JSON.
     */
    public static final String SP_NAME = "WXPay";
    public static final String KEY_PAY_RESULT = "PayResult";

    /**
     * Shared by all requests; an entry is removed as its callback runs, so an id that is no longer
     * present gets no further callback.
     */
    private final static Map<String, OnPayListener> listenerMap = new HashMap<>();

    @Override
    public void startPay(Context context, String orderString, OnPayListener onPayListener) {
        toPay(orderString, onPayListener);
    }

    private static void toPay(final String wxPayBodyJson, OnPayListener onPayListener) {

        // A random id per call keeps two payments from overwriting each other's listener.
        final String requestId = UUID.randomUUID().toString();
        listenerMap.put(requestId, onPayListener);

        UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {

            // False until the first onPaused, so the resume that directly follows creation skips
            // reading a result: create, resume (skipped), pause when another activity comes to the
            // front, resume (result read).
            boolean isPauseFlag = false;

            @Override
            public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
                super.onCreated(activity, savedInstanceState);

                // Clearing first means a result left by an earlier payment cannot be taken for
                // this one.
                activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(KEY_PAY_RESULT).apply();

                // Null if the package lookup fails; see getMetaDataInApplication.
                String wxAppId = getMetaDataInApplication(activity, "wxAppId");

                final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, wxAppId, false);

                // 判断微信是否安装
                if (!msgApi.isWXAppInstalled()) {
                    activity.finish();
                    // The containsKey check plus remove calls the listener at most once; here it
                    // gets the install message with code "-1".
                    if (listenerMap.containsKey(requestId)){
                        listenerMap.remove(requestId).onPayError("Please install Wechat", String.valueOf(-1));
                    }
                    return;
                }

                // 微信支付注册 app 各种key
                msgApi.registerApp(wxAppId);

                try {

                    // The order string is a JSON object whose "xml" member holds the fields below;
                    // a missing key makes getString throw JSONException, which is only printed,
                    // and no request is sent.
                    JSONObject xmlObj = new JSONObject(wxPayBodyJson);
                    final JSONObject wxPayBody = xmlObj.optJSONObject("xml");

                    PayReq request = new PayReq();
                    request.appId = wxPayBody.getString("appid"); // 微信开放平台审核通过的应用APPID
                    request.partnerId = wxPayBody.getString("partnerid"); // 微信支付分配的商户号
                    request.prepayId = wxPayBody.getString("prepayid"); // 微信返回的支付交易会话ID
                    request.nonceStr = wxPayBody.getString("noncestr"); // 随机字符串
                    request.timeStamp = wxPayBody.getString("timestamp"); // 时间戳
                    request.packageValue = wxPayBody.getString("package");
                    request.sign = wxPayBody.getString("sign");
                    request.extData = "watch data";
                    msgApi.sendReq(request);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResumed(UtilsTransActivity activity) {
                super.onResumed(activity);

                if (isPauseFlag) {
                    try {
                        // The default is used when no result has been stored.
                        final String wxPayResult = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_PAY_RESULT, "");
                        JSONObject resultObj = new JSONObject(wxPayResult);

                        final String errStr = resultObj.optString("errStr");
                        // getInt throws if errCode is absent or not a number, which lands in the
                        // catch below.
                        final int errCode = resultObj.getInt("errCode");

                        // Zero means success; any other code goes to onPayError as a string, so
                        // errCode -2 gives onPayError(errStr, "-2").
                        if (errCode == 0) {
                            if (listenerMap.containsKey(requestId)){
                                listenerMap.remove(requestId).onPaySuccess();
                            }
                        } else {
                            if (listenerMap.containsKey(requestId)){
                                listenerMap.remove(requestId).onPayError(errStr, String.valueOf(errCode));
                            }
                        }

                        activity.finish();

                    } catch (JSONException err) {
                        err.printStackTrace();
                        if (listenerMap.containsKey(requestId)){
                            // A missing or unreadable result is reported as a cancellation with an
                            // empty code.
                            listenerMap.remove(requestId).onPayError("取消支付","");
                        }
                        activity.finish();
                    }
                }
            }

            @Override
            public void onPaused(UtilsTransActivity activity) {
                super.onPaused(activity);
                // Lets the next onResumed read the result.
                isPauseFlag = true;
            }

            // Reads a string from the application's meta-data Bundle; returns null when the
            // package name cannot be found.
            private String getMetaDataInApplication(Context context, String name) {
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    return appInfo.metaData.getString(name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }
}
