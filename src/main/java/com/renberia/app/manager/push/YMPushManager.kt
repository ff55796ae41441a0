/*
 * Sets up Umeng push for the app and controls how its messages are shown and handled. init
 * configures the PushAgent with the app key and secret, installs the message and click handlers
 * through pushSetting, and then registers the device. setPushFactory separately registers the
 * Huawei, Xiaomi, OPPO and Vivo vendor channels. Incoming notifications are drawn with a custom
 * RemoteViews layout on a channel that getDefaultModeChannel looks up or creates. All callers
 * share one instance reached through getInstance.
 */
package com.renberia.app.manager.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.RemoteViews

import com.dravavio.qiwuservice.QiWuService
import com.dravavio.tool.utils.LogUtils
import com.dravavio.tool.utils.Utils
import com.renberia.app.R
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage

import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

class YMPushManager {

    //<--------------------   调试信息    -------------------->
    private val TAG = "YMPushManger" // 调试打印信息
    //<--------------------   单例    -------------------->
    companion object {
        /**
         * The app key and message secret are passed to PushAgent.setup in init.
         */
        private val APP_KEY = "YOUR_UMENG_APP_KEY"
        private val MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
        private val MiPushAppId = "YOUR_MI_PUSH_APP_ID"  // 小米 APPID
        private val MiPushAppKey = "YOUR_MI_PUSH_APP_KEY"  // 小米 APP_KEY
        /**
         * This OPPO key and secret are passed to OppoRegister in setPushFactory, and the Xiaomi
         * pair above goes to MiPushRegistar there.
         */
        private val OPPOPUSHKEY = "YOUR_OPPO_PUSH_KEY"
        private val OPPOPUSHSECRET = "YOUR_OPPO_PUSH_SECRET"

        /**
         * Created eagerly with the companion object, so every getInstance call returns this same
         * object.
         */
        private val sInstance = YMPushManager()
        fun getInstance(): YMPushManager {
            return sInstance
        }
    }

    fun getTAG(): String {
        return TAG
    }


    /**
     * setup is called first, so the agent returned by PushAgent.getInstance is configured with
     * this app key and secret.
     */
    fun init(context: Context) {
        //开启log
        UMConfigure.setLogEnabled(true)
        LogUtils.d("推送激活 " + APP_KEY + "  " + QiWuService
                .getInstance().channelId)
        PushAgent.setup(context, APP_KEY, MESSAGE_SECRET)
        val mPushAgent: PushAgent = PushAgent.getInstance(context)
        // Fixed to this app's package name rather than read from the context.
        mPushAgent.setResourcePackageName("com.renberia.app")
        // The handlers are installed before register is called, so they are in place by the time
        // registration starts.
        pushSetting(mPushAgent)

        // The result arrives through this callback. Both outcomes are only logged, and the device
        // token is not stored here.
        mPushAgent.register(object : UPushRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                Log.i(TAG, "注册推送成功 deviceToken --> ${deviceToken}")
            }

            override fun onFailure(code: String, desc: String) {
                Log.e(TAG, "register failure：--> code:" + code + ",desc:" + desc)
            }
        })

    }

    /**
     * Runs independently of init. Huawei is given the application from Utils.getApp(), while the
     * other vendors receive the passed context.
     */
    fun setPushFactory(context: Context) {
        LogUtils.d("推送注册" + MiPushAppId + "  " + MiPushAppKey)
        QiWuService.getInstance().channelId
        HuaWeiRegister.register(Utils.getApp())
        MiPushRegistar.register(context, MiPushAppId, MiPushAppKey, false)
        OppoRegister.register(context, OPPOPUSHKEY, OPPOPUSHSECRET)
        //VIVO 初始化：
        VivoRegister.register(context)
    }

    /**
     * 推送设置
     */
    private fun pushSetting(mPushAgent: PushAgent) {
        /**
         * 设置通知栏显示的通知数量，0表示不合并
         */
        mPushAgent.setDisplayNotificationNumber(0)
        /**
         * 消息处理类
         */
        mPushAgent.messageHandler = object : UmengMessageHandler() {
            /**
             * 通知消息到达的回调
             */
            override fun dealWithNotificationMessage(context: Context, msg: UMessage) {
                // The default handling runs first, and then the raw payload is logged.
                super.dealWithNotificationMessage(context, msg)
                Log.i(TAG, "notification receiver:" + msg.raw)
            }

            /**
             * 默认显示的通知方法。用户在下拉通知栏中可以看到此消息
             */
            override fun getNotification(context: Context, uMessage: UMessage): Notification {

                val builder: Notification.Builder
                // From Android 8.0 on, the builder needs a channel id. Older versions use the
                // constructor without a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //创建Channel
                    val defaultMode = getDefaultModeChannel(context)
                    // The !! holds because on these versions getDefaultModeChannel returns either
                    // the existing channel or the one it has just created.
                    builder = Notification.Builder(context, defaultMode!!.getId())
                } else {
                    //Android 8.0以下的表现形式
                    builder = Notification.Builder(context)
                }
                //借助RemoteView 实现自定义通知布局，布局文件为resource的layout目录下的auto_notification_view.xml
                val myNotificationView =
                        RemoteViews(context.packageName, R.layout.auto_notification_view)
                // 运用RemoteViews的setTextViewText()方法设置通知的标题
                myNotificationView.setTextViewText(R.id.notification_title, uMessage.title)
                // 运用RemoteViews的setTextViewText()方法设置通知的正文
                myNotificationView.setTextViewText(R.id.notification_text, uMessage.text)
                // 设置通知的大图标
                val mLargeIcon = getLargeIcon(context, uMessage)
                // getLargeIcon and getSmallIconId are inherited from UmengMessageHandler and take
                // the incoming message.
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon, mLargeIcon)
                // 运用RemoteViews的setImageViewResource()方法设置通知左侧的图标
                myNotificationView.setImageViewResource(
                        R.id.notification_small_icon,
                        getSmallIconId(context, uMessage)
                )

                // The small icon is set on the builder as well as in the layout, because the
                // builder's icon is the one used in the status bar. setAutoCancel removes the
                // notification once it is tapped.
                builder.setContent(myNotificationView)
                        .setSmallIcon(getSmallIconId(context, uMessage))
                        .setTicker(uMessage.ticker)//通知首次出现在通知栏，带上升动画效果的
                        .setAutoCancel(true)
                return builder.getNotification()
            }

            /**
             * 自定义消息的回调方法
             */
            override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                // After default handling and logging, the click is reported to UTrack on the main
                // thread. This counts every custom message as clicked as soon as it arrives.
                super.dealWithCustomMessage(context, msg)
                Log.i(TAG, "custom receiver:" + msg.raw)
                Handler(Looper.getMainLooper()).post {
                    UTrack.getInstance().trackMsgClick(msg)
                }
            }
        }

        //通知点击处理类
        mPushAgent.setNotificationClickHandler(object : UmengNotificationClickHandler() {

            // Each click override calls super first, which keeps the SDK's default action for that
            // click type, and then logs the raw message.
            override fun openActivity(context: Context, uMessage: UMessage) {
                super.openActivity(context, uMessage)
                Log.i(TAG, "click openActivity: " + uMessage.raw)
            }

            override fun launchApp(context: Context, uMessage: UMessage) {
                super.launchApp(context, uMessage)
                Log.i(TAG, "click launchApp: " + uMessage.raw)
            }

            override fun dismissNotification(context: Context, uMessage: UMessage) {
                super.dismissNotification(context, uMessage)
                Log.i(TAG, "click dismissNotification: " + uMessage.raw)
            }
        })
    }

    /**
     * 获取默认的推送通道，不存在时创建
     */
    private fun getDefaultModeChannel(context: Context): NotificationChannel? {
        // Stays null below Android 8.0, which has no channels. getNotification uses the result
        // only on 8.0 and later.
        var channel: NotificationChannel? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Looking the channel up by a fixed id means it is created once and then reused for
            // every later notification.
            channel = notificationManager.getNotificationChannel("qiwuaidongmanxuninanyou")
            if (null == channel) {
                //Android 8.0以上走这里，创建通道
                channel = NotificationChannel(
                        "qiwuaidongmanxuninanyou",
                        PushAgent.getInstance(context).notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT
                )
                // Registered with default importance and the name configured on the PushAgent. The
                // lookup above finds it on later calls.
                notificationManager.createNotificationChannel(channel)
            }
        }
        return channel


    }

}
