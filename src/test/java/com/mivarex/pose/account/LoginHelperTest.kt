package com.mivarex.pose.account

import app.service.AppConfig
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.model.UserBean
import net.LoginHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/** The QQ stand-in cancels every login, so each test hands LoginHelper the answer the QQ SDK would give. */
@RunWith(RobolectricTestRunner::class)
class LoginHelperTest {

    private fun login(answer: JSONObject) = login { it.onComplete(answer) }

    /** A login whose QQ authorization ends with [reply] to the helper's listener. */
    private fun login(reply: (IUiListener) -> Unit): Fixtures.Outcome {
        // Agreement first, so the helper goes on to authorization instead of the agreement notice.
        Fixtures.agreed()
        val outcome = Fixtures.Outcome()
        val helper = LoginHelper(Fixtures.mine())
        helper.login(outcome)
        // The helper's own listener gets the answer directly, after login has registered outcome.
        reply(helper.authListener)
        return outcome
    }

    /**
     * access_token is left out when token is null, for the missing-field case; expires_in 7776000
     * seconds is 90 days of 86400.
     */
    private fun qq(ret: Int, openid: String, token: String?) = JSONObject().put("ret", ret).put("openid", openid)
        .put("expires_in", "7776000").also { if (token != null) it.put("access_token", token) }

    @Test
    fun qqAnswerLogsInWithType2() {
        val openid = "qq-${System.nanoTime()}"
        val outcome = login(qq(0, openid, "qq-token"))
        assertTrue(TestSupport.idleUntil { outcome.result != null })
        val sent = backend.lastRequest("user/login")!!
        // logintype is "2" for QQ; the WeChat login sends "1".
        assertEquals(listOf(openid, "qq-token", "7776000", "2"),
            listOf(sent["code"], sent["access_token"], sent["expires_in"], sent["logintype"]))
        val user = (outcome.result as UserBean).data
        assertEquals(listOf(openid, user.token, user.userId, user.userName, user.key),
            with(AppConfig) { listOf(openid, token, userId, nickname, userKey) })
        assertFalse(outcome.failed)
    }

    @Test
    fun qqRefusalsAndFailedLoginsReportAsTheCodeSays() {
        // ret other than 0: failure, after the openid was stored
        val refused = login(qq(100030, "qq-refused", "qq-token"))
        assertTrue(TestSupport.idleUntil { refused.failed })
        // The openid is stored even though the answer's ret refuses the login.
        assertEquals("qq-refused", AppConfig.openid)

        // the backend refuses an empty access token: failure, nothing stored
        AppConfig.openid = ""
        val failed = login(qq(0, "qq-failed", ""))
        assertTrue(TestSupport.idleUntil { failed.failed })
        // The token stays empty, as the backend refused the login.
        assertEquals("", AppConfig.token)

        // a missing field, or an error from QQ: failure
        val missing = login(qq(0, "qq-missing", null))
        assertTrue(TestSupport.idleUntil { missing.failed })
        val error = login { it.onError(UiError(-1, "auth failed", "")) }
        assertTrue(TestSupport.idleUntil { error.failed })
        // Both results must be null for the Elvis expression to give null.
        assertNull(missing.result ?: error.result)
    }
}
