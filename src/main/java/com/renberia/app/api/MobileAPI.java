/*
 * Wraps the app's REST calls on BaseAPI.request: config lookups, guide state, user portrait
 * updates, VIP state and purchase, login token exchange and subscription orders. Most config reads
 * POST to one dispatch endpoint whose body names the real path, the HTTP method and a JSON string
 * of params, and the field named there selects the section returned as the given bean class.
 * Several methods wrap the caller's callback in an adapter that parses the raw String reply into a
 * Boolean, Integer, SkillPayData or CommonResponse. autoLogin stores the returned user id in
 * QiWuService, where later calls read the current user.
 */
package com.renberia.app.api;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.CommonResponse;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.module.home.StoryBannerBean;
import com.renberia.app.module.pay.SkillPayData;
import com.renberia.app.utils.JsonPathUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAPI extends BaseAPI {

    private static final String TAG = "MobileAPI";

    public MobileAPI(QiWuService qiWuService) {
        super(qiWuService);
    }


    /**
     * The params value is itself JSON text, so the dispatch body nests it as a string; field
     * banner selects the section mapped to StoryBannerBean.
     */
    public String queryBanner(APICallback<StoryBannerBean> callback) {
        //执行mobileApi 请求
        String path = "/api/jiaoyou/v1/dispatch";
        Map<String, String> params = new HashMap<>();
        params.put("path", "/api/app/hint");
        params.put("method", "GET");
        params.put("params", "{\"field\":\"banner\"}");
        String json = JsonConverter.toJson(params);
        return request("POST", concatRequestURL(path), true, null, null, json, true, StoryBannerBean.class, callback);
    }

    public String queryAccountCancelConfig(APICallback<AccountCancelConfig> callback) {
        //执行mobileApi 请求
        String path = "/api/jiaoyou/v1/dispatch";
        Map<String, String> params = new HashMap<>();
        params.put("path", "/api/app/hint");
        params.put("method", "GET");
        // Same dispatch body as queryBanner, with field accountCancel and AccountCancelConfig as
        // the result type.
        params.put("params", "{\"field\":\"accountCancel\"}");
        String json = JsonConverter.toJson(params);
        return request("POST", concatRequestURL(path), true, null, null, json, true, AccountCancelConfig.class, callback);
    }


    public String queryTutorialGuide(APICallback<TutorialSettingConfig> callback) {
        //执行mobileApi 请求
        String path = "/api/jiaoyou/v1/dispatch";
        Map<String, String> params = new HashMap<>();
        params.put("path", "/api/app/hint");
        params.put("method", "GET");
        // tutorialSetting matches the field name in TutorialSettingConfig, which wraps that
        // section.
        params.put("params", "{\"field\":\"tutorialSetting\"}");
        String json = JsonConverter.toJson(params);
        return request("POST", concatRequestURL(path), true, null, null, json, true, TutorialSettingConfig.class, callback);
    }


    /**
     * Reports true when the raw reply contains NOVEL_BEGINNER anywhere, the same item
     * completeGuide marks; the text is matched as a substring, not parsed as JSON.
     */
    public String queryGuideComplete(APICallback<Boolean> callback) {
        String path = "/api/v1/user/teach-items/completed";

        String s = request("GET", concatRequestURL(path), true, null, null, null, true, String.class, new APICallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.contains("NOVEL_BEGINNER")) {
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        });

        return s;

    }

    /**
     * Marks the NOVEL_BEGINNER item, the name queryGuideComplete searches its reply for.
     */
    public String completeGuide(APICallback<Void> callback) {
        //执行mobileApi 请求
        String path = "/api/v1/user/teach-items/mark";
        Map<String, String> params = new HashMap<>();
        params.put("item", "NOVEL_BEGINNER");
        String json = mapToJsonString(params);
        return request("POST", concatRequestURL(path), true, null, null, json, true, Void.class, callback);
    }

    public String queryShareAPP(APICallback<AppShareConfig> callback) {
        //执行mobileApi 请求
        String path = "/api/jiaoyou/v1/dispatch";
        Map<String, String> params = new HashMap<>();
        params.put("path", "/api/app/hint");
        params.put("method", "GET");
        // Field shareAppCard selects the share card section; this body is built with
        // mapToJsonString rather than JsonConverter.toJson.
        params.put("params", "{\"field\":\"shareAppCard\"}");
        String json = mapToJsonString(params);
        return request("POST", concatRequestURL(path), true, null, null, json, true, AppShareConfig.class, callback);
    }


    /**
     * Reads the portrait from the same path that updateUserPortrait posts to.
     */
    public String queryUserPortrait(APICallback<UserPortrait> callback) {
        String path = "/api/v2/sdk/jiaoyou/portrait/user";
        return request("GET", concatRequestURL(path), true, null, null, null, true, UserPortrait.class, callback);
    }

    /**
     * 上报用户输入模式和埋点数据
     *
     * @param inputMode
     * @param buriedPointData
     * @return
     */
    public String updateBuriedPointData(InputMode inputMode, BuriedPointData buriedPointData) {
        // The callback does nothing, so both success and error are dropped and only request's
        // return value reaches the caller.
        return updateUserPortrait(inputMode, null, buriedPointData, new APICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                //do nothing
            }

            @Override
            public void onError(ErrorInfo error) {
                //do nothing
            }
        });
    }

    /**
     * 上报埋点数据
     */
    public String updateBuriedPointData(BuriedPointData buriedPointData) {
        // Sends only the buried point data; inputMode and sex are left out of the body, and the
        // result is ignored as in the overload above.
        return updateUserPortrait(null, null, buriedPointData, new APICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    /**
     * 上报用户输入模式、性别或者埋点数据
     *
     * @param mode
     * @param sex
     * @param buriedPointData
     * @param callback
     * @return
     */
    public String updateUserPortrait(InputMode mode, Sex sex, BuriedPointData buriedPointData, APICallback<Void> callback) {
        // Each null argument is left out of the map, so a call with only sex set sends a single
        // key; values are sent as their enum name() strings.
        Map<String, String> params = new HashMap<>();
        if (mode != null) {
            params.put("inputMode", mode.name());
        }
        if (sex != null) {
            params.put("sex", sex.name());
        }
        if (buriedPointData != null) {
            params.put("buriedPointData", buriedPointData.name());
        }
        String json = mapToJsonString(params);
        return request("POST", concatRequestURL("/api/v2/sdk/jiaoyou/portrait/user"), true, null, null, json, true, Void.class, callback);

    }

    /**
     * 查询激励广告配置
     *
     * @return
     */
    public String queryRewardConfig(APICallback<AdRewardConfigBean> callback) {
        //执行mobileApi 请求
        String path = "/api/jiaoyou/v1/dispatch";
        Map<String, String> params = new HashMap<>();
        params.put("path", "/api/ad/v2/interactnovel/config/encourage");
        params.put("method", "GET");
        // The uid comes from the current user held by QiWuService and is inserted into the params
        // text with String.format, unlike the fixed field strings of the other dispatch calls.
        params.put("params", String.format("{\"uid\":\"%s\"}",getQiWuService().getCurrentUserId()));
        String json = JsonConverter.toJson(params);
        // The reply is mapped onto AdRewardConfigBean, whose EncourageAd holds the ad configs and
        // limits.
        return request("POST", concatRequestURL(path), true, null, null, json, true, AdRewardConfigBean.class, callback);
    }

    public String queryVipState(APICallback<Integer> callback) {

        // The reply is fetched as a plain String and parsed here, because only the vip value is
        // needed.
        return request("GET", concatRequestURL("/api/v2/sdk/jiaoyou/user/status"), true, null, null, null, true, String.class, new APICallback<String>() {
            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when vip is missing or not a number, and the
                    // catch turns that into an error.
                    callback.onSuccess(jsonObject.getInt("vip"));
                } catch (JSONException e) {
                    // Calls this adapter's own onError, which forwards to the caller, so a parse
                    // failure reaches callback.onError the same way a request error does.
                    onError(new ErrorInfo("数据解析失败",null,"MobileAPI",""));
                }
            }
        });
    }

    /**
     * 查询支付页面配置
     * @param workName
     * @param callback
     * @return
     */
    public String queryPayDescription(String workName, APICallback<PayPageSettingEntity> callback) {
        //执行mobileApi 请求
        String path = "/api/jiaoyou/v1/dispatch";
        Map<String, String> params = new HashMap<>();
        params.put("path", "/api/app/bot/hint");
        params.put("method", "GET");
        // JSONObject.quote adds quotes and escapes workName, so a name containing a double quote
        // still yields valid JSON text; this dispatch targets /api/app/bot/hint, not
        // /api/app/hint.
        params.put("params", "{\"field\":\"payPageSetting\",\"workName\":" + JSONObject.quote(workName) + "}");
        String json = JsonConverter.toJson(params);
        return request("POST", concatRequestURL(path), true, null, null, json, true, PayPageSettingEntity.class, callback);
    }


    public String buyVipWork(APICallback<String> callback) {
        HashMap map = new HashMap();

        return request("GET", concatRequestURL("/api/v2/sdk/skill-pack/pay/chat"), true, null, map, null, true, String.class, callback);
    }

    /**
     * Reads the value at data/data/skillPayData from the raw reply and converts it to
     * SkillPayData; any exception during extraction or conversion is reported with the whole reply
     * text in the message.
     */
    public void buyVip(APICallback<SkillPayData> apiCallback) {
        buyVipWork(new APICallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i("json = " + json);
                try {
                    SkillPayData skillPayData = (SkillPayData) JsonConverter.fromJson(JsonPathUtils.getStringValue(json, "data/data/skillPayData"), SkillPayData.class);
                    apiCallback.onSuccess(skillPayData);
                    LogUtils.d();
                } catch (Exception e) {
                    apiCallback.onError(new ErrorInfo("json转换出错：" + json, null, null, null));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * 通过 aliyun 接口换取 accessToken refreshToken
     *
     * @param channel 未使用
     * @param oldToken
     * @param openIdType
     * @param openId
     * @param callback
     * @return
     */
    public String autoLogin(String channel, String oldToken, String openIdType, String openId, APICallback<String> callback) {
        //执行mobileApi 请求
        Map<String, String> params = new HashMap<>();
        // The stored token is sent with a Bearer prefix, e.g. abc becomes Bearer abc.
        if (oldToken != null) {
            params.put("oldToken", "Bearer " + oldToken);
        }
        if (openIdType != null) {
            params.put("openIdType", openIdType);
        }
        if (openId != null) {
            params.put("openId", openId);
        }

        // Only the key names are logged, not the token or open id values.
        LogUtils.i(TAG, "autoLogin params: " + params.keySet());

        // With no arguments set the map is empty and null is passed in its place; the third
        // request argument is false here, unlike the other calls in this class.
        return request("GET", concatRequestURL("/api/sdk/token/aliyun"), false, null, params.size() == 0 ? null : params, null, false, String.class, callback);
    }

    /**
     * Parses the token reply by hand into a CommonResponse, and always passes null for openIdType
     * and openId.
     */
    public void autoLogin(String channel, String oldToken, APICallback<CommonResponse> apiCallback) {
        autoLogin(channel, oldToken, null, null, new APICallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtils.i("返回登录信息");
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    CommonResponse response = new CommonResponse();
                    response.setTimestamp(jsonObject1.optLong("timestamp"));
                    response.setRetcode(jsonObject1.optInt("retcode"));
                    response.setMessage(jsonObject1.optString("message"));
                    // Retcode 30036 is returned as a success carrying only timestamp, retcode and
                    // message, so callers must check getRetCode before reading the token fields.
                    if (response.getRetCode() == 30036) {
                        apiCallback.onSuccess(response);
                        LogUtils.d("一键登录出错，直接返回错误信息");
                        return;
                    }
                    response.setTokenType(jsonObject1.optString("tokenType"));
                    response.setAccessToken(jsonObject1.optString("accessToken"));
                    response.setRefreshToken(jsonObject1.optString("refreshToken"));
                    response.setEncrypt(jsonObject1.optInt("encrypt"));
                    // payload is a nested JSON object sent as a string, so it is parsed a second
                    // time; if it is absent, optString gives an empty string and the JSONObject
                    // constructor throws, which lands in the catch.
                    JSONObject jsonObject2 = new JSONObject(jsonObject1.optString("payload"));
                    String userId = jsonObject2.optString("userId");
                    LogUtils.d("用户id", userId);

                    // The user id is stored before the callback fires, so calls made inside
                    // onSuccess that read the current user from QiWuService run after it is set.
                    QiWuService.getInstance().setCurrentUser("User", userId);

                    response.setPayload(userId);

                    apiCallback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSON parse failure, is passed on with only its
                    // message.
                    apiCallback.onError(new ErrorInfo(e.getMessage(), null, null, null));
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                apiCallback.onError(error);
                LogUtils.e("autoLogin Fail = " + error);

            }
        });
    }

    public String querySubscriptions(String openId,APICallback<String> callback) {
        Map<String,String> params = new HashMap<>();
        // The openId argument is sent under the key mobile.
        params.put("mobile", openId);
        String json = mapToJsonString(params);
        return request("POST",concatRequestURL("/api/sdk/union/vip/xwstory-h5/order"),true,null,null,json,false,String.class,callback);
    }

}
