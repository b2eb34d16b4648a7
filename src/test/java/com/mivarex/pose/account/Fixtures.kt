package com.mivarex.pose.account

import android.app.AlarmManager
import android.app.Dialog
import android.view.View
import app.service.AppConfig
import cn.zhxu.okhttps.OkHttps
import com.mivarex.pose.App
import com.mivarex.pose.TestSupport
import com.mivarex.pose.ui.activity.MineActivity
import net.HttpCallback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.IOException

/** What the account and VIP tests share. */
object Fixtures {
    /**
     * Agreement accepted and first-run checks done, as after an earlier launch (with initSdks' alarm
     * service); isDownload keeps screens from popping the update dialog over the ones under test.
     */
    fun agreed() {
        // Touching backend first has the exit guard in force before app code under test runs.
        TestSupport.backend
        AppConfig.userAgreement = true
        AppConfig.isFirstPerm = false
        AppConfig.isDownload = true
        App.instance.alarmMgr = App.instance.getSystemService(AlarmManager::class.java)!!
    }

    /**
     * setup runs create, start and resume, so the screen's views are laid out when it is returned.
     */
    fun mine(): MineActivity = Robolectric.buildActivity(MineActivity::class.java).setup().get()

    /** OkHttps' shared client; OkHttps builds a new one with the app's config when it is null. */
    private val client = OkHttps::class.java.getDeclaredField("instance").apply { isAccessible = true }

    /** The next request builds a new client: nothing waits in the old one's serial token step. */
    fun newClient() = client.set(null, null)

    /** Runs [block] with the app's HTTP client sending through [interceptor]: a failing or scripted server. */
    fun <T> withTransport(interceptor: Interceptor, block: () -> T): T {
        val real = OkHttps.getHttp()
        // A copy of the real client with the interceptor added replaces the shared one; finally
        // puts the real one back even when block throws.
        client.set(null, real.newBuilder().config { it.addInterceptor(interceptor) }.build())
        try {
            return block()
        } finally {
            client.set(null, real)
        }
    }

    /**
     * Only requests whose path ends in [path] are answered here; the rest go on through the chain
     * unchanged.
     */
    private fun on(path: String, answer: (Interceptor.Chain) -> Response) = Interceptor { c ->
        if (c.request().url().encodedPath().endsWith(path)) answer(c) else c.proceed(c.request())
    }

    /**
     * LogoutDialogTest expects this message as the toast of a failed request.
     */
    fun failing(path: String) = on(path) { throw IOException("网络连接失败") }

    /**
     * A fixed 200 answer with [body], the server never reached; the body need not be valid JSON.
     */
    fun answering(path: String, body: String) = on(path) { c ->
        Response.Builder().request(c.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), body)).build()
    }

    /** The showing dialog that holds the view [id]. */
    fun dialogWith(id: Int): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /** An HttpCallback that records what it is told. */
    class Outcome : HttpCallback() {
        var result: Any? = null
        var failed = false
        /**
         * The calling thread is kept so tests can check the callback ran on the main looper.
         */
        var thread: Thread? = null
        override fun onSuccess(message: Any?) {
            result = message
            thread = Thread.currentThread()
        }

        override fun onFailure(error: Exception?) {
            failed = true
            thread = Thread.currentThread()
        }
    }
}
