/*
 * Checks what the account screen shows and does when logged out and logged in. This covers the
 * login buttons, the delete control and id row, the nickname and VIP text, the avatar's Glide
 * request, and where the VIP action leads. AppConfig is set before Fixtures.mine() builds the
 * screen, because the screen reads the stored login during setup. showLoggedInState() is called
 * again after VIP fields change to redraw the text.
 */
package com.mivarex.pose.account

import android.view.View
import android.widget.TextView
import app.service.AppConfig
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.activity.MineActivity
import com.umeng.analytics.MobclickAgent
import net.ApiUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineActivityTest {

    /**
     * requireViewById throws if the id is missing, so a layout change fails loudly here.
     */
    private fun MineActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun MineActivity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun loggedOutLoginsStoreNothingWithoutTheApps() {
        Fixtures.agreed()
        // Read before any tap, so assertSame can show that no new login request reached the
        // backend.
        val before = backend.lastRequest("user/login")
        val mine = Fixtures.mine()
        assertTrue(mine.shown(R.id.wxlogin) && mine.shown(R.id.qqlogin))
        assertFalse(mine.shown(R.id.loginout) || mine.shown(R.id.user_id))
        assertEquals("拍照姿势", mine.text(R.id.nick_name))

        mine.requireViewById<View>(R.id.wxlogin).performClick()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        mine.requireViewById<View>(R.id.qqlogin).performClick()
        // The condition never holds, so this waits the full 300 ms for any late toast or request
        // from the QQ tap. The count of one then leaves only the WeChat toast.
        TestSupport.idleUntil(300) { false }
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(UserBean.isLogin())
        assertSame(before, backend.lastRequest("user/login"))
    }

    @Test
    fun loggedInShowsUserAndDeleteOpensLogoutDialog() {
        Fixtures.agreed()
        val user = TestSupport.signIn()
        AppConfig.imageUrl = ApiUrls.BASE + "avatar.png"
        AppConfig.vip1 = true
        // A fixed future expiry in milliseconds, which the screen formats as the date checked
        // below.
        AppConfig.vipExpireDate = 1907582400000L // 2030-06-13 12:00 UTC
        val mine = Fixtures.mine()
        assertEquals(user.userName, mine.text(R.id.nick_name))
        assertEquals("ID：" + user.userId, mine.text(R.id.user_id))
        assertEquals("VIP 到期 2030-06-13", mine.text(R.id.vip1Text))
        assertFalse(mine.shown(R.id.wxlogin) || mine.shown(R.id.qqlogin))
        assertTrue(mine.shown(R.id.loginout))
        val avatar = mine.requireViewById<View>(R.id.head).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertTrue(avatar.toString().contains("[model=" + AppConfig.imageUrl))

        // isVip wins over vip1 in the text. With both false, the text falls back to no VIP.
        AppConfig.isVip = true
        mine.showLoggedInState()
        assertEquals("永久VIP", mine.text(R.id.vip1Text))
        AppConfig.isVip = false
        AppConfig.vip1 = false
        mine.showLoggedInState()
        assertEquals("未开通VIP", mine.text(R.id.vip1Text))

        mine.requireViewById<View>(R.id.loginout).performClick()
        assertTrue(Fixtures.dialogWith(R.id.yes).isShowing)
    }

    @Test
    fun vipActionRunsThePayAccessCheck() {
        // No agreed() in this test yet, so the first tap only adds another dialog that holds
        // R.id.user.
        val mine = Fixtures.mine()
        val notices = { ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.user) != null } }
        val shownBefore = notices()
        mine.requireViewById<View>(R.id.open_vip).performClick()
        assertEquals(shownBefore + 1, notices())

        Fixtures.agreed()
        mine.requireViewById<View>(R.id.open_vip).performClick()
        // Agreement accepted but nobody logged in: the tap reopens the account screen and asks for
        // a login.
        assertEquals(MineActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast())

        TestSupport.signIn()
        AppConfig.isVip = true
        mine.requireViewById<View>(R.id.open_vip).performClick()
        assertEquals("您已经开通永久VIP", ShadowToast.getTextOfLatestToast())

        AppConfig.isVip = false
        mine.requireViewById<View>(R.id.open_vip).performClick()
        // The option views are added only after the price answer returns, so the wait covers that
        // request.
        assertEquals("pay", MobclickAgent.sentEvents.last().id)
        val options = Fixtures.dialogWith(R.id.buy).requireViewById<android.view.ViewGroup>(R.id.wordwrap)
        assertTrue(TestSupport.idleUntil { options.childCount > 0 })
    }
}
