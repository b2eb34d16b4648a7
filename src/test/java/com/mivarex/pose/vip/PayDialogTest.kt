/*
 * Tests PayDialog as the mine screen shows it. show() signs in, opens the dialog and waits until
 * its price boxes are filled from the backend. The tests then tap options, pay-method boxes, links
 * and buy, and read the texts, AppConfig and the recorded order. When the price request fails,
 * fallback labels fill the boxes instead.
 */
package com.mivarex.pose.vip

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.permission.PayDialog
import app.service.AppConfig
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.account.Fixtures
import com.mivarex.pose.ui.activity.MineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayDialogTest {

    /**
     * Set by show(). The link checks read the activities started from it.
     */
    private lateinit var mine: MineActivity

    /** The dialog as checkPayAccess shows it, with its price options loaded. */
    private fun show(): Pair<PayDialog, Dialog> {
        Fixtures.agreed()
        TestSupport.signIn()
        mine = Fixtures.mine()
        val pay = PayDialog(mine).also { it.show() }
        val dialog = Fixtures.dialogWith(R.id.buy)
        // The prices load after show() returns, so the test waits for exactly four check boxes.
        assertTrue(TestSupport.idleUntil { options(dialog).size == 4 })
        return pay to dialog
    }

    /**
     * Every child of the wrap group is cast to CheckBox, so that group must hold only the price
     * boxes.
     */
    private fun options(d: Dialog) = d.requireViewById<ViewGroup>(R.id.wordwrap).let { g -> (0 until g.childCount).map { g.getChildAt(it) as CheckBox } }
    private fun Dialog.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun pricesComeSortedFromBackendAndFollowTheTappedOption() {
        val (pay, d) = show()
        val boxes = options(d)
        assertEquals(listOf("永久会员 98元", "年度会员 58元", "季度会员 25元", "月度会员 12元"), boxes.map { it.text.toString() })
        // The first, dearest option starts checked, and it drives the title and the buy text.
        assertEquals(listOf(true, false, false, false), boxes.map { it.isChecked })
        assertEquals("开通永久会员，畅享全部姿势", d.text(R.id.title1))
        assertEquals("确认支付98.0元", d.text(R.id.buy))

        // Tapping the third box unchecks the others. The buy text shows that price with one
        // decimal, and priceTime becomes that option's 90.
        boxes[2].performClick()
        assertEquals(listOf(false, false, true, false), boxes.map { it.isChecked })
        assertEquals("确认支付25.0元", d.text(R.id.buy))
        assertEquals(90L, pay.priceTime)
    }

    @Test
    fun failedPriceRequestShowsFallbacksAndCloseDismisses() {
        // withTransport makes app/version fail for the length of the block. The fallback labels
        // show, while the buy text keeps 98.0.
        val (_, d) = Fixtures.withTransport(Fixtures.failing("app/version")) { show() }
        val boxes = options(d)
        assertEquals(listOf("1个月", "3个月", "年费会员", "终生会员"), boxes.map { it.text.toString() })
        assertEquals(listOf(true, false, false, false), boxes.map { it.isChecked })
        assertEquals("确认支付98.0元", d.text(R.id.buy))

        // The relative view works as the close control.
        d.requireViewById<View>(R.id.relative).performClick()
        assertFalse(d.isShowing)
    }

    @Test
    fun payBoxesLinksAndBuy() {
        val (_, d) = show()
        val wx = d.requireViewById<CheckBox>(R.id.icon_wx)
        val ali = d.requireViewById<CheckBox>(R.id.icon_ai)
        d.requireViewById<View>(R.id.aiplay).performClick()
        assertEquals(listOf(false, true), listOf(wx.isChecked, ali.isChecked))
        d.requireViewById<View>(R.id.wxpay).performClick()
        assertEquals(listOf(true, false), listOf(wx.isChecked, ali.isChecked))

        for (link in listOf(R.id.vip, R.id.vipText)) {
            d.requireViewById<View>(link).performClick()
            assertEquals("https://vendor.example/app/vip.html", shadowOf(mine).nextStartedActivity.dataString)
        }

        // Option 1 is 58. WeChat was chosen last, so the order has isAlipay N and the price times
        // 100, which is 5800, with 365 also stored in time1.
        options(d)[1].performClick()
        d.requireViewById<View>(R.id.buy).performClick()
        assertEquals(365L, AppConfig.time1)
        assertFalse(d.isShowing)
        // The order's reply fills sessionKey, so the test waits for it before reading the order.
        assertTrue(TestSupport.idleUntil { App.instance.sessionKey.isNotEmpty() })
        val order = backend.lastRequest("pay/order")!!
        assertEquals(listOf("N", "5800", "365"), listOf(order["isAlipay"], order["price"], order["time"]))
    }
}
