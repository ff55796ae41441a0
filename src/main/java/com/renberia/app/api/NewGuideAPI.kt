/*
 * Wraps three new-user guide endpoints. Two GET calls fetch the guide settings and a label
 * classification, and one POST sends a profile. Each method builds its URL with concatRequestURL
 * and passes a String-typed callback to the shared QiWuService request call. It returns whatever
 * that call returns.
 */
package com.renberia.app.api

import com.dravavio.qiwuservice.APICallback
import com.dravavio.qiwuservice.BaseAPI
import com.dravavio.qiwuservice.QiWuService

class NewGuideAPI(qiWuService: QiWuService) : BaseAPI(qiWuService) {

    fun questNewGuideConfig(callback: APICallback<String>): String {
        return QiWuService.getInstance().request("GET",
                concatRequestURL("/api/v2/sdk/jiaoyou/newuser-guide/setting"), true,
                null, null,
                null, true, String::class.java, callback)
    }


    /**
     * The params map is turned into the request body by mapToJsonString. The GET methods pass null
     * in that slot.
     */
    fun reportedUserLabel(params: HashMap<String, String>, callback: APICallback<String>): String {
        return QiWuService.getInstance().request("POST",
                concatRequestURL("/api/v2/sdk/jiaoyou/newuser-guide/profile"), true,
                null, null,
                mapToJsonString(params), true, String::class.java, callback)
    }

    fun questNewGuideWord(callback: APICallback<String>): String {
        return QiWuService.getInstance().request("GET",
                concatRequestURL("/api/v2/sdk/jiaoyou/works/label-classify"), true,
                null, null,
                null, true, String::class.java, callback)
    }

}
