package com.renberia.app.helper

import android.app.Activity
import android.content.Intent
import com.dravavio.qiwuservice.APICallback
import com.dravavio.qiwuservice.ErrorInfo
import com.dravavio.qiwuservice.QiWuService
import com.dravavio.tool.utils.LogUtils
import com.dravavio.tool.utils.MetaDataUtils
import com.renberia.app.api.JiaoYouAPI
import com.renberia.app.module.other.webview.WebViewActivity
import com.renberia.app.utils.JsonPathUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException

/**
 * Targets of the NLU page and mini-program ad commands. queryCommandData loads, for the current
 * user, a JSON object that maps each command's data to its target: an H5 URL, or
 * {"userName","path"} of a WeChat mini program.
 */
object CommandDataHelper {
    private const val TAG = "CommandDataHelper"

    @Volatile
    private var commandData: String? = null

    fun queryCommandData() {
        QiWuService.getInstance().getRequestAPI(JiaoYouAPI::class.java)
            .queryCommandData(object : APICallback<String> {
                override fun onSuccess(data: String?) {
                    commandData = data
                }

                override fun onError(errorInfo: ErrorInfo?) {
                    LogUtils.e(TAG, errorInfo)
                }
            })
    }

    /** Opens the H5 page stored for key; a key that is itself a web address opens as is. */
    fun toH5Page(activity: Activity, key: String?) {
        val url = value(key) ?: key?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
        if (url == null) {
            LogUtils.e(TAG, "no H5 page for $key")
            return
        }
        activity.startActivity(
            Intent(activity, WebViewActivity::class.java).putExtra("Url", url).putExtra("Title", "")
        )
    }

    /** Launches the WeChat mini program stored for key. */
    fun toWeChatMiniProgram(activity: Activity, key: String?) {
        val userName = value("$key/userName")
        if (userName == null) {
            LogUtils.e(TAG, "no mini program for $key")
            return
        }
        val api = WXAPIFactory.createWXAPI(activity, MetaDataUtils.getMetaDataInApp("wxAppId"), false)
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = value("$key/path") ?: ""
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    private fun value(path: String?): String? {
        val data = commandData
        if (data == null || path.isNullOrEmpty()) return null
        return try {
            JsonPathUtils.getStringValue(data, path)
        } catch (e: JSONException) {
            null
        }
    }
}
