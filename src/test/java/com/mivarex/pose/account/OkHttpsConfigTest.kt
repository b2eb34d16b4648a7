package com.mivarex.pose.account

import android.os.Looper
import app.service.AppConfig
import app.service.UpdateAndPayManager
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.activity.MineActivity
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

    private fun request(): Fixtures.Outcome =
        Fixtures.Outcome().also { UpdateAndPayManager.getInstance().fetchVersion("price", it) }

    private fun answered(outcome: Fixtures.Outcome) = TestSupport.idleUntil { outcome.result != null || outcome.failed }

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
        AppConfig.reExpiresTime = System.currentTimeMillis() - 1000
        Fixtures.mine()
        assertTrue(answered(request()))
        assertTrue(accountScreenOpened())
        assertNull(backend.lastRequest("app/version")!!["_token"])
    }

    @Test
    fun sessionExpiredAnswerClearsUserAndStops() {
        Fixtures.agreed()
        TestSupport.signIn()
        Fixtures.mine()
        val outcome = Fixtures.withTransport(Fixtures.answering("app/version", """{"code":2001,"errmsg":"登录已过期"}""")) {
            request().also { assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "登录已过期" }) }
        }
        assertFalse(UserBean.isLogin())
        assertEquals("拍照姿势", AppConfig.nickname)
        assertTrue(accountScreenOpened())
        assertFalse(TestSupport.idleUntil(300) { outcome.result != null || outcome.failed })
    }
}
