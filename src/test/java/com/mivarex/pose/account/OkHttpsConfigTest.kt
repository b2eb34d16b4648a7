package com.mivarex.pose.account

import android.os.Looper
import app.service.AppConfig
import app.service.UpdateAndPayManager
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.activity.MineActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Every request below is the pay dialog's price request (UpdateAndPayManager.fetchVersion). */
@RunWith(RobolectricTestRunner::class)
class OkHttpsConfigTest {

    /**
     * A fresh Outcome per call, so an earlier request's answer cannot satisfy the wait.
     */
    private fun request(): Fixtures.Outcome =
        Fixtures.Outcome().also { UpdateAndPayManager.getInstance().fetchVersion("price", it) }

    /**
     * True on either callback. False after 5000 ms if neither has come.
     */
    private fun answered(outcome: Fixtures.Outcome) = TestSupport.idleUntil { outcome.result != null || outcome.failed }

    /** A token step that never goes on blocks the shared client's later requests: each test starts with a new one. */
    @After
    fun newClient() = Fixtures.newClient()

    /**
     * nextStartedActivity removes the intent it returns, so each test can see the opening only
     * once.
     */
    private fun accountScreenOpened() =
        MineActivity::class.java.name == shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun loggedInRequestCarriesTokenAndAnswersOnMainThread() {
        Fixtures.agreed()
        val user = TestSupport.signIn()
        val outcome = request()
        assertTrue(answered(outcome))
        assertSame(Looper.getMainLooper().thread, outcome.thread)
        assertEquals(user.token, backend.lastRequest("app/version")!!["_token"])
    }

    @Test
    fun expiringTokenIsRefreshedFirst() {
        Fixtures.agreed()
        val user = TestSupport.signIn()
        // Thirty seconds left counts as expiring, so the refresh runs before the price request,
        // which then carries the new token.
        AppConfig.expiresTime = System.currentTimeMillis() + 30_000
        assertTrue(answered(request()))
        assertEquals(user.refreshToken, backend.lastRequest("user/refreshToken")!!["refreshToken"])
        assertNotEquals(user.token, AppConfig.token)
        assertEquals(AppConfig.token, backend.lastRequest("app/version")!!["_token"])
    }

    @Test
    fun expiredRefreshTokenOpensAccountScreen() {
        Fixtures.agreed()
        TestSupport.signIn()
        // The refresh token is already past, so no refresh is tried and the request goes out
        // without _token.
        AppConfig.reExpiresTime = System.currentTimeMillis() - 1000
        Fixtures.mine()
        assertTrue(answered(request()))
        assertTrue(accountScreenOpened())
        assertNull(backend.lastRequest("app/version")!!["_token"])
    }

    /** The stored session of a user whose account then logged in again elsewhere, replacing its tokens. */
    private fun replacedSession() {
        // The same code logs the same account in twice. The second login issues new tokens, so
        // restoring the first pair leaves a stale session.
        val code = "test-${System.nanoTime()}"
        val first = TestSupport.signIn(code)
        TestSupport.signIn(code)
        AppConfig.token = first.token
        AppConfig.refreshToken = first.refreshToken
    }

    @Test
    fun replacedTokenClearsUserAndStops() {
        Fixtures.agreed()
        replacedSession()
        Fixtures.mine()
        val outcome = request()
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" })
        assertFalse(UserBean.isLogin())
        assertEquals("拍照姿势", AppConfig.nickname)
        assertTrue(accountScreenOpened())
        // No callback within 300 ms shows the request was dropped once the session was cleared.
        assertFalse(TestSupport.idleUntil(300) { outcome.result != null || outcome.failed })
    }

    @Test
    fun refusedRefreshOpensAccountScreenAndRequestGoesOn() {
        Fixtures.agreed()
        replacedSession()
        // Near expiry forces a refresh with the stale refresh token, which the backend refuses.
        // The request is still sent, without _token.
        AppConfig.expiresTime = System.currentTimeMillis() + 30_000
        Fixtures.mine()
        assertTrue(answered(request()))
        assertEquals(AppConfig.refreshToken, backend.lastRequest("user/refreshToken")!!["refreshToken"])
        assertTrue(accountScreenOpened())
        assertNull(backend.lastRequest("app/version")!!["_token"])
    }
}
