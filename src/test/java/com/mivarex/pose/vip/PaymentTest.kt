/*
 * The tests check the pay/order request and what is handed to WeChat or to the Alipay task. They
 * also check the record or report that follows and the VIP state that results.
 * PayTask.answerPaidForTest decides the Alipay outcome, and it is reset to unpaid after each test.
 * WeChat counts as installed only after installWeChat() registers a package with the certificate
 * the SDK expects and a pay entry class.
 */
package com.mivarex.pose.vip

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import app.service.AppConfig
import app.service.UpdateAndPayManager
import app.service.WxConfig
import com.alipay.sdk.app.PayTask
import com.mivarex.pose.App
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.account.Fixtures
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.activity.MineActivity
import com.umeng.analytics.MobclickAgent
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** UpdateAndPayManager.pay as the pay dialog's buy button calls it. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private lateinit var user: UserBean.DataBean
    private lateinit var mine: MineActivity

    @Before
    fun signIn() {
        Fixtures.agreed()
        user = TestSupport.signIn()
        mine = Fixtures.mine()
    }

    @After
    fun unpaid() = PayTask.answerPaidForTest(false)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** WeChat installed as the SDK checks it: the signing certificate the SDK expects, and a pay entry. */
    private fun installWeChat() {
        // The certificate is read from the SDK's own class file, so the installed package's
        // signature matches what this SDK compares against.
        val sdk = javaClass.classLoader!!.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!
        // ISO-8859-1 maps each byte to one char. The regex therefore finds the first hex run that
        // starts with 3082 and has at least 1000 more hex digits.
        val cert = Regex("3082[0-9a-f]{1000,}").find(String(sdk.readBytes(), Charsets.ISO_8859_1))!!.value
        shadowOf(mine.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(cert))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // This meta-data names the pay entry class, and the started pay request must
                // target exactly that class name.
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay") }
            }
        })
    }

    @Test
    fun weChatPayHandsTheOrderToWeChat() {
        installWeChat()
        // true selects WeChat. 2500 and 90 come back in the order as "2500" and "90".
        UpdateAndPayManager.getInstance().pay(mine, true, 2500, 90)
        assertTrue(TestSupport.idleUntil { App.instance.sessionKey.isNotEmpty() })
        val order = backend.lastRequest("pay/order")!!
        assertEquals(listOf("N", "2500", "90", user.userId, user.key),
            listOf(order["isAlipay"], order["price"], order["time"], order["userId"], order["key"]))
        assertEquals(2500, App.instance.retryLimit)

        val req = shadowOf(mine).nextStartedActivity
        assertEquals("com.tencent.mm.Pay", req.component!!.className)
        // The pay request travels as extras of the started activity. Its prepay id starts with wx,
        // and the trade number kept in sessionKey starts with T.
        val prepayId = req.getStringExtra("_wxapi_payreq_prepayid")!!
        assertTrue(prepayId.startsWith("wx") && App.instance.sessionKey.startsWith("T"))
        // The nonce and the sign are checked only by length: 32 and 64 characters.
        assertEquals(listOf(WxConfig.appId, "prepay_id=$prepayId", 32, 64), listOf(req.getStringExtra("_wxapi_payreq_appid"),
            req.getStringExtra("_wxapi_payreq_packagevalue"), req.getStringExtra("_wxapi_payreq_noncestr")!!.length, req.getStringExtra("_wxapi_payreq_sign")!!.length))
    }

    @Test
    fun unpaidAlipayOrderIsReported() {
        // The reports are counted first, so the wait accepts only one newer than this point.
        val reports = backend.failures().size
        UpdateAndPayManager.getInstance().pay(mine, false, 1200, 30)
        // The Alipay task answers unpaid by default. The manager then reports the trade to
        // pay/alipayReport with the user's key and shows the support toast, and vip1 stays false.
        assertTrue(TestSupport.idleUntil { backend.failures().size > reports && toast() == "请联系客服反馈" })
        assertEquals("Y", backend.lastRequest("pay/order")!!["isAlipay"])
        val report = backend.failures().last()
        assertEquals(listOf("pay/alipayReport", App.instance.sessionKey, user.key), listOf(report["_path"], report["tradeNo"], report["key"]))
        assertFalse(AppConfig.vip1)
    }

    @Test
    fun paidAlipayOrderStoresTheVipUser() {
        // The Alipay task answers paid, but the backend learns of it only through the interceptor.
        // The trade is marked paid just before pay/record is forwarded, so the record call sees a
        // paid trade.
        PayTask.answerPaidForTest(true)
        // The user pays in Alipay before the app sends its payment record
        val paysInAlipay = Interceptor { c ->
            if (c.request().url().encodedPath().endsWith("pay/record")) backend.markPaid(App.instance.sessionKey)
            c.proceed(c.request())
        }
        Fixtures.withTransport(paysInAlipay) {
            UpdateAndPayManager.getInstance().pay(mine, false, 1200, 30)
            assertTrue(TestSupport.idleUntil { toast() == "成功开通vip" })
        }
        val record = backend.lastRequest("pay/record")!!
        assertEquals(listOf(App.instance.sessionKey, "1200", "30", user.userId),
            listOf(record["tradeNo"], record["price"], record["time"], record["userId"]))
        // sentEvents is the analytics log; a paid order must end it with paysuccess.
        assertEquals("paysuccess", MobclickAgent.sentEvents.last().id)
        assertTrue(AppConfig.vip1)
        // 29 days is 29 × 86,400,000 = 2,505,600,000 ms, so the 30-day order must set the expiry
        // later than now plus that.
        assertTrue(AppConfig.vipExpireDate > System.currentTimeMillis() + 29 * 86_400_000L)
        val alarm = shadowOf(App.instance.alarmMgr).peekNextScheduledAlarm()!!
        // The next scheduled alarm fires exactly at vipExpireDate.
        assertEquals(AppConfig.vipExpireDate, alarm.triggerAtTime)
    }
}
