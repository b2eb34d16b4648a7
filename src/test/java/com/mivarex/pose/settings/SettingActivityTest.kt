/*
 * Covers SettingActivity and AboutActivity. It tests the recents switch, which changes only after
 * its restart dialog is confirmed, and the photo switch, which depends on whether AccService is
 * running. It also covers rows that open pages or the share sheet, the version check that runs
 * only with the agreement, and the share sheet's actions. before() stores the agreement and clears
 * isFirstPerm for every test. Dialog buttons are clicked through press, which idles the main
 * looper so that work posted by the click has run before the assertions.
 */
package com.mivarex.pose.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.service.AppConfig
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.main.v
import com.mivarex.pose.service.AccService
import com.mivarex.pose.ui.activity.AboutActivity
import com.mivarex.pose.ui.activity.ImageActivity
import com.mivarex.pose.ui.activity.SettingActivity
import com.mivarex.pose.ui.view.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun before() {
        TestSupport.backend
        AppConfig.userAgreement = true
        AppConfig.isFirstPerm = false
    }

    private fun setting() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Casts the latest alert dialog to the platform AlertDialog so its buttons can be fetched by
     * their which constant.
     */
    private fun latest() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    @Test
    fun recentsLockChangesOnlyOnConfirm() {
        val a = setting()
        val sw = a.v<SwitchButton>(R.id.switchYincang)
        assertFalse(sw.isChecked)

        // Cancel and back keep the stored value; the switch shows it again and still asks on the next tap.
        sw.performClick()
        // The tap opens the restart dialog without moving the switch.
        assertFalse(sw.isChecked)
        val first = latest()
        assertEquals("确定重启应用", shadowOf(first).title)
        // Neutral only closes the dialog; isRecents and the switch stay as they were.
        press(first, DialogInterface.BUTTON_NEUTRAL)
        assertFalse(first.isShowing)
        assertFalse(AppConfig.isRecents)
        assertFalse(sw.isChecked)
        sw.performClick()
        val second = latest()
        // Cancelling the dialog leaves the switch off, just as neutral did.
        second.cancel()
        idle()
        assertFalse(sw.isChecked)

        // The tutorial button opens the tutorial page.
        sw.performClick()
        // Negative starts ImageActivity and still leaves the switch unchanged.
        press(latest(), DialogInterface.BUTTON_NEGATIVE)
        assertFalse(sw.isChecked)
        val tutorial = shadowOf(a).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, tutorial.component!!.className)
        val image = Robolectric.buildActivity(ImageActivity::class.java, tutorial).setup().get()
        assertEquals("教程", image.v<TextView>(R.id.title1).text.toString())

        sw.performClick()
        // Only the positive button stores isRecents, sets RESULT_OK and finishes the screen;
        // MainActivityTest shows MainActivity relaunching on that result. A new SettingActivity
        // then shows the switch on.
        press(latest(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppConfig.isRecents)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        assertTrue(setting().v<SwitchButton>(R.id.switchYincang).isChecked)
    }

    @Test
    fun photoSwitchStoresAndLeadsToAccessibility() {
        // isPhoto is stored on while AccService is not running, so opening the screen turns both
        // the switch and the stored value off.
        AppConfig.isPhoto = true
        val a = setting()
        val sw = a.v<SwitchButton>(R.id.switchPhoto)
        // The service is not running: stored value forced off.
        assertFalse(sw.isChecked)
        assertFalse(AppConfig.isPhoto)

        // Each click toggles isPhoto. While the service is off, each click also opens the
        // accessibility dialog: negative opens the tutorial page, neutral only closes it and
        // positive opens the system accessibility settings.
        sw.performClick()
        assertTrue(AppConfig.isPhoto)
        assertEquals("打开辅助功能，进入相机应用自动打开", shadowOf(latest()).title)
        press(latest(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(shadowOf(a).nextStartedActivity.dataString!!.startsWith("https://tutorial.example/romsetting/acc"))
        sw.performClick()
        assertFalse(AppConfig.isPhoto)
        press(latest(), DialogInterface.BUTTON_NEUTRAL)
        assertNull(shadowOf(a).nextStartedActivity)
        sw.performClick()
        press(latest(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)

        // With the service running the stored value shows and a toggle asks nothing.
        val service = Robolectric.buildService(AccService::class.java).create()
        try {
            val dialog = latest()
            val b = setting()
            assertTrue(b.v<SwitchButton>(R.id.switchPhoto).isChecked)
            b.v<SwitchButton>(R.id.switchPhoto).performClick()
            assertFalse(AppConfig.isPhoto)
            // assertSame against the dialog fetched before the toggle shows that the toggle opened
            // no new dialog.
            assertSame(dialog, latest())
        } finally {
            service.destroy()
        }
    }

    @Test
    fun rowsOpenTheirPages() {
        val a = setting()
        a.v<View>(R.id.notset).performClick()
        val accessibility = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.action)
        // The :settings:fragment_args_key extra carries the service component in the form
        // package/class.
        assertEquals("${app.packageName}/${AccService::class.java.name}", accessibility.getStringExtra(":settings:fragment_args_key"))
        a.v<View>(R.id.third).performClick()
        assertEquals("https://app.example/app/poseappsdk.html", shadowOf(a).nextStartedActivity.dataString)
        a.v<View>(R.id.about).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.v<View>(R.id.shared).performClick()
        // The share row is expected to open the share sheet, recognised by its app_link row.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_link) != null)
    }

    @Test
    fun versionRowChecksOnlyWithAgreement() {
        AppConfig.userAgreement = false
        val a = setting()
        // The backend's version is the app's own, so the row's answer is the latest-version toast.
        fun answered() = ShadowToast.getTextOfLatestToast() == "已是最新版"
        a.v<View>(R.id.version).performClick()
        // With the agreement off, no answer arrives within 1000 ms of idling. Once it is on, the
        // same tap gets the toast.
        assertFalse(TestSupport.idleUntil(1000) { answered() })
        AppConfig.userAgreement = true
        a.v<View>(R.id.version).performClick()
        assertTrue(TestSupport.idleUntil { answered() })
    }

    @Test
    fun shareSheetSharesCopiesAndCloses() {
        val a = setting()
        a.v<View>(R.id.shared).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Idling once lets work posted while the sheet opens finish before the taps.
        idle()
        fun tap(id: Int) = sheet.findViewById<View>(id)!!.performClick()

        // No WeChat app here: the SDK says so and the sheet tells the user.
        tap(R.id.friend)
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        tap(R.id.wx)
        // There are two toasts in all, one for each of the first two share rows.
        assertEquals(2, ShadowToast.shownToastCount())
        // The QQ stand-in answers each share on the main looper.
        tap(R.id.zone)
        // These two rows answer by posting to the main looper. The looper is busy right after each
        // tap and is drained before the next tap.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle)
        idle()
        tap(R.id.qq)
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle)
        idle()
        tap(R.id.app_link)
        val clip = app.getSystemService(ClipboardManager::class.java)!!
        // The link row copies the app page link and leaves the sheet open; only the relative row
        // closes it.
        assertEquals("https://sj.qq.com/appdetail/com.example.app", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isShowing)
        tap(R.id.relative)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun aboutCopiesContactAndOpensPages() {
        val a = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val contact = a.v<TextView>(R.id.contact)
        // A long press on the contact text copies exactly the text shown.
        contact.performLongClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals(contact.text.toString(), clip.primaryClip!!.getItemAt(0).text.toString())
        a.v<View>(R.id.user).performClick()
        assertEquals("https://docs.example/app/poseappuser.html", shadowOf(a).nextStartedActivity.dataString)
        a.v<View>(R.id.owen).performClick()
        assertEquals("https://docs.example/app/poseappprivacy.html", shadowOf(a).nextStartedActivity.dataString)
    }
}
