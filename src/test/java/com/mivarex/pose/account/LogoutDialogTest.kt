/*
 * Drives account deletion from the account screen. open() signs in and taps the delete control;
 * askAgain() answers the first dialog to raise a second AlertDialog; confirm() presses its
 * positive button and waits for a given toast. The tests then check the backend's cancel request,
 * the login state and whether the screen finishes.
 */
package com.mivarex.pose.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import app.service.AppConfig
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.TestSupport.backend
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.activity.MineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {

    /**
     * agreed() comes before the screen is built, so no update dialog covers the logout dialog.
     * signIn() stores a login, so the screen offers the delete control.
     */
    private fun open(): MineActivity {
        Fixtures.agreed()
        TestSupport.signIn()
        return Fixtures.mine().also { it.requireViewById<View>(R.id.loginout).performClick() }
    }

    /** Taps the dialog's delete button; returns the second question it asks. */
    private fun askAgain(): AlertDialog {
        // dialogWith takes the last showing dialog that holds R.id.yes, so a closed dialog from an
        // earlier open() in the same test is skipped.
        Fixtures.dialogWith(R.id.yes).requireViewById<View>(R.id.yes).performClick()
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun confirm(answer: String): Boolean {
        askAgain().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast only comes after the backend answers, so this is false if it does not show
        // within idleUntil's default 5000 ms.
        return TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == answer }
    }

    @Test
    fun confirmedDeletionLogsOutAndFinishes() {
        val mine = open()
        val userId = AppConfig.userId
        assertEquals("确定永久注销账号", shadowOf(askAgain()).title)
        assertTrue(confirm("账号注销成功！！"))
        assertEquals(userId, backend.lastRequest("user/cancel")!!["userId"])
        assertFalse(UserBean.isLogin())
        assertTrue(mine.isFinishing)
    }

    @Test
    fun cancelCloses() {
        open()
        val first = Fixtures.dialogWith(R.id.no)
        first.requireViewById<View>(R.id.no).performClick()
        assertFalse(first.isShowing)

        open()
        val second = Fixtures.dialogWith(R.id.yes)
        askAgain().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isShowing)
        assertTrue(UserBean.isLogin())
    }

    @Test
    fun refusedOrFailedDeletionToastsAndKeepsTheUser() {
        val mine = open()
        AppConfig.userId = "no-such-user"
        assertTrue(confirm("注销失败"))
        // Only paths ending in user/cancel throw IOException, so this confirm takes the
        // network-failure path.
        Fixtures.withTransport(Fixtures.failing("user/cancel")) {
            assertTrue(confirm("网络连接失败"))
        }
        assertTrue(UserBean.isLogin())
        assertFalse(mine.isFinishing)
    }
}
