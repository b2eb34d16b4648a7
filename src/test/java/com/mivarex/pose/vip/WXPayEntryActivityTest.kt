/*
 * @Before places a WeChat order of 5800 for 365 and keeps its trade number from sessionKey. Each
 * test then hands WXPayEntryActivity a PayResp carrying only an error code. Code 0 sends
 * pay/callback, and VIP follows only if the backend has the trade marked paid. A negative code
 * shows a toast, finishes the activity and sends a pay/fail report.
 */
package com.mivarex.pose.vip

import android.app.AlarmManager
import app.service.AppConfig
import app.service.UpdateAndPayManager
import com.mivarex.pose.App
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.account.Fixtures
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** WeChat answers a pay request (a 58-yuan year, as the pay dialog started it) by calling onResp. */
@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    private lateinit var user: UserBean.DataBean
    private lateinit var tradeNo: String

    @Before
    fun orderPlaced() {
        Fixtures.agreed()
        user = TestSupport.signIn()
        // time1 is set as the buy click sets it before pay.
        AppConfig.time1 = 365
        UpdateAndPayManager.getInstance().pay(Fixtures.mine(), true, 5800, 365)
        assertTrue(TestSupport.idleUntil { App.instance.sessionKey.isNotEmpty() })
        tradeNo = App.instance.sessionKey
    }

    /**
     * setup() runs create, start and resume. onResp is then called directly, with only errCode
     * set.
     */
    private fun answer(errCode: Int) = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        .also { it.onResp(PayResp().apply { this.errCode = errCode }) }

    @Test
    fun paidOrderMakesTheUserVip() {
        // The trade is marked paid before the answer, since the backend's state decides whether
        // VIP follows.
        backend.markPaid(tradeNo)
        val entry = answer(0)
        assertEquals("paysuccess", MobclickAgent.sentEvents.last().id)
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "成功开通vip" })
        val sent = backend.lastRequest("pay/callback")!!
        assertEquals(listOf("365", tradeNo, "5800", user.userId, user.key),
            listOf(sent["time"], sent["tradeNo"], sent["price"], sent["userId"], sent["key"]))
        assertTrue(AppConfig.vip1)
        val alarm = shadowOf(App.instance.alarmMgr).peekNextScheduledAlarm()!!
        assertEquals(AppConfig.vipExpireDate, alarm.triggerAtTime)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun unpaidOrderLeavesTheUserWithoutVip() {
        answer(0)
        // errCode 0 alone gives no VIP. The callback is sent, and with the trade never marked
        // paid, vip1 and isVip are both still false after a further 300 wait.
        assertTrue(TestSupport.idleUntil { backend.lastRequest("pay/callback")?.get("tradeNo") == tradeNo })
        TestSupport.idleUntil(300) { false }
        assertFalse(AppConfig.vip1 || AppConfig.isVip)
    }

    @Test
    fun failedPaymentIsReported() {
        // The reports are counted first, so the wait accepts only a new one.
        val reports = backend.failures().size
        val entry = answer(-1)
        // The toast and the finish happen at once, before any idling; only the report is
        // asynchronous.
        assertEquals("遇到支付问题，请联系客服！", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
        assertTrue(TestSupport.idleUntil { backend.failures().size > reports })
        val report = backend.failures().last()
        assertEquals(listOf("pay/fail", tradeNo, user.key), listOf(report["_path"], report["tradeNo"], report["key"]))
    }
}
