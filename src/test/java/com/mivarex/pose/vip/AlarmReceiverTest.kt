/*
 * Checks that AlarmReceiver acts only on its own alarm action. That action clears vip1 and sends
 * user/info for the signed-in user. Any other action leaves the flag and the last recorded request
 * as they were.
 */
package com.mivarex.pose.vip

import android.content.Intent
import app.service.AppConfig
import com.mivarex.pose.App
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.account.Fixtures
import com.mivarex.pose.listener.AlarmReceiver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    @Test
    fun expiryAlarmClearsVip1AndAsksTheBackend() {
        Fixtures.agreed()
        val user = TestSupport.signIn()
        AppConfig.vip1 = true
        AlarmReceiver().onReceive(App.instance, Intent(AlarmReceiver.getAlarmAction()))
        assertFalse(AppConfig.vip1)
        // vip1 is already false when onReceive returns. The backend request comes later, so the
        // test waits for one carrying this user's id.
        assertTrue(TestSupport.idleUntil { backend.lastRequest("user/info")?.get("userId") == user.userId })
    }

    @Test
    fun otherActionsAreIgnored() {
        Fixtures.agreed()
        TestSupport.signIn()
        AppConfig.vip1 = true
        val before = backend.lastRequest("user/info")
        AlarmReceiver().onReceive(App.instance, Intent("com.mivarex.pose.OTHER"))
        TestSupport.idleUntil(300) { false }
        assertTrue(AppConfig.vip1)
        // assertSame shows that no new user/info request was recorded during the 300 wait.
        assertSame(before, backend.lastRequest("user/info"))
    }
}
