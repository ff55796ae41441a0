/*
 * Sends two user-scoped requests, for stamina and for ad data, each carrying the current user id
 * and channel id from the QiWuService singleton, so a user must be set there before either call.
 * Both build their URLs through the overridden concatRequestURL, which picks the host from a
 * registry flag and then from the channel id.
 */
package com.renberia.app.api;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.utils.MD5;

import java.util.HashMap;
import java.util.Map;

public class JiaoYouAPI extends BaseAPI {


    public JiaoYouAPI(QiWuService qiWuService) {
        super(qiWuService);
    }


    public String queryPhysicalPower(APICallback<String> callback) {
        LogUtils.d("查询体力值");
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("AppVersion", "1.3.9");
        headerParams.put("Content-Type", "application/json");
        // Here the user id travels as a header; queryCommandData puts it in the JSON body instead.
        headerParams.put("userId", QiWuService.getInstance().getCurrentUserId());
        headerParams.put("App-Channel-Id", QiWuService.getInstance().getChannelId());

        String path = "/api/portrait/user/stamina";
        return request("GET", concatRequestURL(path), true, headerParams, null, null, false, String.class, callback);
    }

    public String queryCommandData(APICallback<String> callback) {

        Map<String,String> headerParams = new HashMap<>();
        headerParams.put("AppVersion", "1.3.9");
        headerParams.put("Content-Type", "application/json");
        headerParams.put("App-Channel-Id", QiWuService.getInstance().getChannelId());

        Map<String,String> params = new HashMap<>();
        params.put("userId", QiWuService.getInstance().getCurrentUserId());
        // encipherId carries MD5.MD5Lower of the same user id, so the body holds the id both plain
        // and hashed.
        params.put("encipherId",MD5.MD5Lower(QiWuService.getInstance().getCurrentUserId()));
        String json = JsonConverter.toJson(params);

        // Unlike queryPhysicalPower, this passes true as the seventh request argument and sends a
        // JSON body rather than none.
        return request("POST",concatRequestURL("/api/portrait/ad/user"),true,headerParams,null,json,true,String.class,callback);
    }


    @Override
    protected String concatRequestURL(String path) {
        // Any channel id containing "test", e.g. "qa-test-1", is sent to the test host. Every
        // other id goes to the live host. The registry key /QiWu/JiaoYou/Local sends both to the
        // service host instead.
        if (RegistryManager.getInstance().getBoolean("/QiWu/JiaoYou/Local", false)) {
            // The registry check runs first, so the local key wins even when the channel id
            // contains test.
            return super.concatRequestURL(path);
        }
        if(QiWuService.getInstance().getChannelId().contains("test")){
            return "https://test.service.example"+path;
        }else {
            return "https://service.example"+path;
        }

    }

}
