/*
 * Application subclass that runs process start-up: it stores itself as the shared instance and
 * sets up settings. Only when the user agreement flag is set does it start the ad, analytics and
 * WeChat SDKs, register the alarm receiver and post a version check and a user-info fetch. The
 * replies are handled by companion functions. A version reply whose code is not 200 ends the
 * process. A user-info reply copies VIP fields into AppConfig and can schedule an alarm at the
 * expiry time. alarmMgr is assigned only inside initSdks, so scheduleVipExpiry depends on initSdks
 * having run first.
 */
package com.mivarex.pose

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.WindowManager
import android.widget.Toast
import cn.vove7.smartkey.android.AndroidSettings
import cn.zhxu.okhttps.HttpResult
import cn.zhxu.okhttps.OkHttps
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.mivarex.pose.floatwindow.FloatRingWindow
import com.mivarex.pose.listener.AlarmReceiver
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.model.Version
import com.mivarex.pose.service.ForegroundService
import com.qq.e.comm.managers.GDTAdSdk
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlin.concurrent.thread
import app.service.ApiRequestBuilder
import app.service.AppConfig
import app.service.WxConfig
import app.service.weakLazy
import net.ApiUrls
import web.BrowserLauncher

class App : android.app.Application() {

    var sessionKey = ""
    var updateApkUrl = ""

    var retryLimit = 999

    // 延时队列
    val handler: Handler by weakLazy {
        Handler(Looper.getMainLooper())
    }
    var updateAvailable = false

    /**
     * Assigned only in initSdks; reading it before then, for example through scheduleVipExpiry,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var alarmMgr: AlarmManager

    var notificationShown = false

    var keyBytes: ByteArray? = null

    var notifyEnabled: Boolean = true


    /**
     * Assigned before super.onCreate() so that instance is set before anything else in startup reaches
     * for the companion's lazy system services or the toast helper.
     */
    override fun onCreate() {
        instance = this
        super.onCreate()
        AndroidSettings.init(this)
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", null)
        // When the agreement flag is false at launch, none of the SDKs, the alarm receiver or the
        // network checks are started here.
        if (AppConfig.userAgreement) {
            initSdks()
        }
        FloatRingWindow.instance.showWhenPermitted()
        // The stored version code picks the first-run work. If the key is absent, 3 is written and
        // startBackgroundThread runs. A stored 2 is only overwritten with 3. A stored 3 or more
        // leaves everything unchanged.
        if (!AppConfig.contains("app_version_code")) {
            AppConfig.set("app_version_code", value = 3)
            startBackgroundThread()
        } else if (3 > AppConfig["app_version_code", 0]) {
            AppConfig.set("app_version_code", value = 3)
        }
    }

    private val floatWindowTask = Runnable { dismissFloatWindow() }

    override fun startActivity(intent: Intent?) {
        // An Application context starting an activity outside any activity task needs
        // FLAG_ACTIVITY_NEW_TASK, so it is added to every non-null intent before delegating.
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        super.startActivity(intent)
    }

    fun startBackgroundThread(): Thread = thread {

    }

    fun initSdks() {

        TTAdSdk.init(this, buildAdConfig(this), object : TTAdSdk.InitCallback {
            override fun fail(code: Int, msg: String) {
            }

            override fun success() {
            }
        })

        alarmMgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // 注册广播接收器，接收闹铃触发的广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(AlarmReceiver.getAlarmAction())
        // Registered on the application context for the same action string that scheduleVipExpiry
        // broadcasts, so a scheduled alarm reaches this receiver while the process lives.
        registerReceiver(AlarmReceiver(), intentFilter)

        initWxApi()


        GDTAdSdk.init(this, "YOUR_GDT_APP_ID")

        AnalyticsConfig.getChannel(this)
        UMConfigure.init(this, 1, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(true)

        val requestBuilder = ApiRequestBuilder(this).apply { buildParams() }
        // The request is asynchronous; checkVersion receives this App and the response once the
        // reply arrives.
        OkHttps.async(ApiUrls.CHECK_VERSION)
            .setBodyPara(requestBuilder.buildParams())
            .setOnResponse { response ->
                checkVersion(this, response)
            }.post()
        if (UserBean.isLogin()) {
            // Posted to the main looper 10 ms later, so the user-info request is sent after
            // initSdks has returned.
            handler.postDelayed(Runnable {
                fetchUserInfo(this)
            }, 10)
        }
    }

    companion object {
        lateinit var instance: App

        /**
         * Each service is fetched from instance on first access, so onCreate must have set
         * instance already; a null service becomes an exception through the !!.
         */
        private val powerManagerLazy = lazy { instance.getSystemService(PowerManager::class.java)!! }

        val windowManager: WindowManager
            get() = windowManagerLazy.value

        private val windowManagerLazy = lazy { instance.getSystemService(WindowManager::class.java)!! }

        private val keyguardManagerLazy = lazy { instance.getSystemService(KeyguardManager::class.java)!! }

        fun showToast(msg: String) {
            Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show()
        }

        fun checkVersion(app: App, result: HttpResult) {
            // Any code other than 200, for example 403, takes the exit path in a fixed order:
            // toast, store page, foreground service stop, then process exit.
            if (result.body.toBean(Version::class.java).code != 200) {
                showToast("请使用正版软件，软件即将退出")
                BrowserLauncher.open(app, "https://sj.qq.com/appdetail/com.mivarex.pose")
                app.stopService(Intent(app, ForegroundService::class.java))
                System.exit(0)
            }
        }

        fun fetchUserInfo(app: App) {
            OkHttps.async(ApiUrls.USER_INFO)
                .setBodyPara(AppConfig.userInfoParams())
                .setOnResponse { response ->
                        handleUserResponse(app, response)
                }
                .post()
        }

        fun handleUserResponse(app: App, result: HttpResult) {
            // Any exception while parsing or copying is caught and dropped, so fields already
            // written to AppConfig keep their new values.
            try {
                val bean = result.body.toBean(UserBean::class.java)
                if (bean.code == 200) {
                    AppConfig.isVip = bean.data.isVip
                    AppConfig.vip1 = bean.data.vip1
                    AppConfig.vipExpireDate = bean.data.vipExpireDate
                    AppConfig.inviteCodes = bean.data.inviteCodes
                    AppConfig.vipBean = bean.data.vipBean
                    AppConfig.isInvite = bean.data.isInvite
                    AppConfig.isVip = bean.data.isVip
                    // Expiry handling runs only for a positive expiry time while isVip is false.
                    // An expiry of 0 skips it entirely. With vip1 true an alarm is set for that
                    // time; otherwise handleVipExpired runs.
                    if ( bean.data.vipExpireDate > 0L && !bean.data.isVip) {
                        if (bean.data.vip1) {
                            app.scheduleVipExpiry(bean.data.vipExpireDate)
                        } else {
                            app.handleVipExpired()
                        }
                    }
                }
            } catch (e: Exception) {
                e.toString()
            }
        }

        fun dismissFloatWindow() {

            FloatRingWindow.instance.hide()
        }

    }

    var wxApi: IWXAPI? = null
        private set

    fun initWxApi() {
        // The created API is registered with the same app id before it is stored; the ?. skips
        // registration if createWXAPI returns null.
        wxApi = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false).also { api ->
            api?.registerApp(WxConfig.APP_ID)
        }
    }

    fun buildAdConfig(context: Context): TTAdConfig {
       return TTAdConfig.Builder()
            .appId("YOUR_PANGLE_APP_ID")
            .useTextureView(true)
            .allowShowNotify(true)
            .directDownloadNetworkType(4, 3)
            .supportMultiProcess(false)
            .needClearTaskReset()
            .build()
    }

    fun handleVipExpired() {
    }

    fun scheduleVipExpiry(timestamp: Long) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new call replaces
        // the earlier alarm rather than adding another. RTC_WAKEUP reads timestamp as wall-clock
        // milliseconds and wakes the device.
        val alarmIntent = PendingIntent.getBroadcast(this, 0, Intent(AlarmReceiver.getAlarmAction()), PendingIntent.FLAG_UPDATE_CURRENT)
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timestamp, alarmIntent)
    }
}
