package com.mivarex.pose

import android.os.Looper
import android.view.View
import app.service.AppConfig
import backend.BackendServer
import cn.zhxu.okhttps.OkHttps
import com.google.gson.JsonParser
import com.mivarex.pose.model.UserBean
import net.ApiUrls
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.security.Permission

/**
 * What the app's tests share: the backend stand-in on the address ApiUrls is built from, a guard
 * that turns the app's System.exit into a recorded attempt, and a main-looper wait.
 */
object TestSupport {
    /** Exit attempts the guard stopped (the genuineness check's exit path). */
    @Volatile
    var exitAttempts = 0

    /** The backend stand-in alone, without the guard: the start command runs the app with its exit in force. */
    val server: BackendServer by lazy { BackendServer.start(URI(ApiUrls.BASE).port) }

    /** The backend stand-in, the guard installed first. */
    val backend: BackendServer by lazy {
        // Installed before the server starts and only once, since the lazy body runs once; every
        // user of backend gets the guard.
        System.setSecurityManager(object : SecurityManager() {
            // Both permission checks allow everything, so exit is the only thing the guard
            // refuses.
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                // Only the app's own exit is stopped; the test runner's exit at the end goes through.
                if (Thread.currentThread().stackTrace.none { it.className.startsWith("com.mivarex.pose.") && !it.className.startsWith("com.mivarex.pose.TestSupport") }) return
                exitAttempts++
                throw SecurityException("exit($status) stopped by the test guard")
            }
        })
        server
    }

    /** A user logged in at the backend stand-in (a new one unless [code] is reused), stored the way the app stores a login answer. */
    fun signIn(code: String = "test-${System.nanoTime()}"): UserBean.DataBean {
        backend
        val d = OkHttps.sync(ApiUrls.LOGIN)
            .addBodyPara(mapOf("code" to code, "androidId" to "test", "logintype" to 1))
            .post().body.toBean(UserBean::class.java).data
        // Each field is stored as the app stores a login answer, so later code and assertions read
        // them back from AppConfig.
        AppConfig.token = d.token
        AppConfig.openid = d.openId
        AppConfig.refreshToken = d.refreshToken
        AppConfig.nickname = d.userName
        AppConfig.userId = d.userId
        AppConfig.userKey = d.key
        AppConfig.expiresTime = d.expiresTime
        AppConfig.reExpiresTime = d.reExpiresTime
        return d
    }

    /** Pay key, an order of [days], the test's markPaid, then the pay record: the backend's answer code. */
    fun payOrder(userId: String, days: Int): Int {
        // The whole answer is parsed as a JSON object; an answer that is not one throws here.
        fun post(url: String, vararg params: Pair<String, Any>) =
            OkHttps.sync(url).addBodyPara(params.toMap()).post().body.toString().let { JsonParser.parseString(it).asJsonObject }
        val key = post(ApiUrls.PAY_URL)["data"].asString
        // The order answer's data is itself a JSON string, so it is parsed a second time for
        // tradeNo.
        val order = post(ApiUrls.ORDER_URL, "userId" to userId, "secondKey" to key, "price" to 9800, "time" to days, "isAlipay" to "N")
        val tradeNo = JsonParser.parseString(order["data"].asString).asJsonObject["tradeNo"].asString
        // Marked paid before the pay record is asked for, so the record finds the order paid.
        backend.markPaid(tradeNo)
        return post(ApiUrls.PAY_RECORD_URL, "tradeNo" to tradeNo, "userId" to userId)["code"].asInt
    }

    /** The model of the Glide request the view holds (no pixels are looked at); null if none. */
    fun glideModel(view: View): String? = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        ?.toString()?.substringAfter("[model=")?.substringBefore(", transcodeClass")

    /** Runs the main looper until [done] holds or [timeoutMs] passes; a stopped exit is swallowed. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        // Touching backend installs the guard, so an exit during idle arrives as the
        // SecurityException caught below.
        backend
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle()
            } catch (e: SecurityException) {
                // Only the guard's exceptions, whose message starts with "exit(", are swallowed;
                // any other SecurityException still fails the test.
                if (e.message?.startsWith("exit(") != true) throw e
            }
            // done is tested after each idle, and the timeout after done, so a last pass may still
            // succeed; with 300 ms that is about 15 passes of 20 ms.
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }
}
