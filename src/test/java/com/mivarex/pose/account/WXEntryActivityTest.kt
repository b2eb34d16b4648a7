/*
 * Hands WXEntryActivity the SendAuth answers the WeChat SDK would deliver. A success code posts a
 * login with the device id and type 1, stores the user and updates the open account screen. A
 * cancel, or a token already stored, sends nothing. A failed, unreadable or refused login clears
 * the stored user and finishes. withTransport swaps in interceptors for the failures.
 */
package com.mivarex.pose.account

import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.service.AppConfig
import cn.zhxu.okhttps.OkHttps
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import net.ApiUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    /**
     * setup() runs create, start and resume, so onResp can be called directly.
     */
    private fun entry() = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
    private fun auth(code: String, errCode: Int = 0) = SendAuth.Resp().also { it.code = code; it.errCode = errCode }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun successfulAuthLogsInWithTheCode() {
        Fixtures.agreed()
        val mine = Fixtures.mine()
        // A known device id, so the androidId in the login request can be matched.
        Settings.Secure.putString(mine.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val wx = entry()
        wx.onResp(auth("wx-code-1"))
        assertTrue(TestSupport.idleUntil { toast() == "登录成功" })
        val sent = backend.lastRequest("user/login")!!
        assertEquals(listOf("wx-code-1", "a1b2c3", "1"), listOf(sent["code"], sent["androidId"], sent["logintype"]))

        // The backend's own record of the user is fetched afterwards, and each of the nine listed
        // fields stored by the login must match it.
        val u = OkHttps.sync(ApiUrls.USER_INFO).setBodyPara(AppConfig.userId).post().body.toBean(UserBean::class.java).data
        assertEquals(
            listOf(u.token, u.openId, u.refreshToken, u.userName, u.key, u.expiresTime, u.reExpiresTime, u.androidId, u.isInvite),
            with(AppConfig) { listOf(token, openid, refreshToken, nickname, userKey, expiresTime, reExpiresTime, androidId, isInvite) })
        assertEquals(u.userName, mine.requireViewById<TextView>(R.id.nick_name).text.toString())
        assertEquals(View.VISIBLE, mine.requireViewById<View>(R.id.user_id).visibility)
        assertTrue(wx.isFinishing)
    }

    @Test
    fun cancelledAuthFinishesAndStoredTokenSendsNothing() {
        Fixtures.agreed()
        Fixtures.mine()
        val before = backend.lastRequest("user/login")
        val cancelled = entry()
        // errCode -2 with an empty code counts as a cancel: the activity finishes without a
        // request.
        cancelled.onResp(auth("", -2))
        assertTrue(cancelled.isFinishing)

        // With a token already stored, a new code brings no login request within 300 ms.
        AppConfig.token = "stored"
        entry().onResp(auth("wx-code-2"))
        TestSupport.idleUntil(300) { false }
        assertSame(before, backend.lastRequest("user/login"))
    }

    @Test
    fun failedOrUnreadableLoginLogsOut() {
        Fixtures.agreed()
        Fixtures.mine()
        // Three transports on one path: a thrown IOException, a non-JSON body, and JSON with a
        // non-success code. All must end in the same toast and cleared fields.
        val refused = Fixtures.answering("user/login", """{"code":1001,"errmsg":"登录失败"}""")
        for (transport in listOf(Fixtures.failing("user/login"), Fixtures.answering("user/login", "<html>"), refused)) {
            // The fields are seeded each round so their clearing can be seen. ShadowToast.reset()
            // stops the last round's toast from ending this wait.
            AppConfig.openid = "stale"
            AppConfig.nickname = "someone"
            ShadowToast.reset()
            val wx = entry()
            Fixtures.withTransport(transport) {
                wx.onResp(auth("wx-code-3"))
                assertTrue(TestSupport.idleUntil { toast() == "登录失败" })
            }
            assertEquals(listOf("", "拍照姿势"), listOf(AppConfig.openid, AppConfig.nickname))
            assertTrue(wx.isFinishing)
        }
    }
}
