/*
 * Tests the update check against the "version" entry of TestSupport.backend. Each test edits that
 * map, opens a settings or mine screen to trigger a check, and then reads the update dialog, the
 * toasts, the notifications and any started install intent. The map is copied before each test and
 * restored after it, so one test's edits never reach the next. The download starts only after the
 * dialog's permission request is answered through the activity's own callback.
 */
package com.mivarex.pose.update

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.service.AppConfig
import app.service.WxConfig
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.ui.activity.MineActivity
import com.mivarex.pose.ui.activity.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Read on each access, so it always gives the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Writes to this map change what the next update check receives.
     */
    @Suppress("UNCHECKED_CAST")
    private val version get() = TestSupport.backend.data()["version"] as MutableMap<String, Any?>
    private lateinit var saved: Map<String, Any?>

    @Before
    fun agreed() {
        // A HashMap copy is kept because the map itself is edited in place all through the test.
        saved = HashMap(version)
        offerNewer()
        AppConfig.userAgreement = true
        AppConfig.isFirstPerm = false
    }

    @After
    fun restoreVersion() {
        version.clear()
        version.putAll(saved)
    }

    /** The backend offers 3.1 (version_i 4) over the app's version code 3. */
    private fun offerNewer() {
        // Restores first, so every case starts from the saved entry. Only the two version fields
        // are then overridden; url, isforce and channel keep their saved values.
        restoreVersion()
        version["version"] = "3.1"
        version["version_i"] = 4
    }

    private fun updateDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.ud_msg) != null }

    private fun dismissable(d: Dialog) =
        shadowOf(d).isCancelable && d.findViewById<View>(R.id.ud_later)!!.visibility == View.VISIBLE

    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** The system's answer to the dialog's storage request: granted. */
    private fun grantRequestedPermission(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission
        // Pops the system permission screen, so later nextStartedActivity calls see only what the
        // app itself starts.
        shadowOf(activity).nextStartedActivity // the system's permission screen
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // A fresh IntArray is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission comes back granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
    }

    @Test
    fun startCheckOffersUpdateAndDownloadInstallsApk() {
        val activity = settings()
        // Building SettingActivity runs the start-up check. idleUntil returns whether its
        // condition came true, so the assert fails if no dialog appears.
        assertTrue(TestSupport.idleUntil { updateDialog() != null })
        val dialog = updateDialog()!!
        // The message joins the version, the size and the notes. The 4KB here matches the
        // 4096-byte file checked after the download.
        assertEquals("最新版本：3.1\n最新版本大小：4KB\n\n更新内容\n修复已知问题", dialog.findViewById<TextView>(R.id.ud_msg)!!.text.toString())
        val apkUrl = TestSupport.backend.base() + "files/pose.apk"
        assertEquals(apkUrl, AppConfig.appUrl)
        assertTrue(dismissable(dialog)) // the server's isforce is false

        dialog.findViewById<View>(R.id.ud_update)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(apkUrl, app.updateApkUrl)
        grantRequestedPermission(activity)
        assertTrue(AppConfig.isDownload)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val looper = shadowOf(Looper.getMainLooper())
        var progress: Notification? = null
        var install: Intent? = null
        // Polls for up to 10 seconds. Each pass runs one main-looper task, or sleeps 10 ms when
        // the looper is idle. Notification 2 is caught the first time it appears, because it is
        // gone once the download ends. The loop stops at the first started activity.
        val end = System.currentTimeMillis() + 10_000
        while (install == null && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            progress = progress ?: notifications.getNotification(2)
            install = shadowOf(activity).nextStartedActivity
        }
        // The progress text is the download prefix followed by a whole-number percent.
        assertTrue(progress!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches(Regex("下载\\d+%")))
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.mivarex.pose.fileprovider", install.data!!.authority)
        // The read-grant flag lets the installer open the content URI from the file provider.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(4096L, File(WxConfig.ROOT_FOLDER + "拍照姿势.apk").length())
        // Once the install intent is started, the download flag is cleared, the progress
        // notification is removed and updateApkUrl is emptied.
        assertFalse(AppConfig.isDownload)
        assertNull(notifications.getNotification(2))
        assertEquals("", app.updateApkUrl)

        // again with a forced update whose file the server doesn't have: nothing is installed and the flag goes
        version["url"] = TestSupport.backend.base() + "files/missing.apk"
        // With isforce true the dialog can't be dismissed. Tapping update leaves it open, where
        // the optional dialog closed.
        version["isforce"] = true
        // A second SettingActivity repeats the start-up check against the edited map.
        val second = settings()
        assertTrue(TestSupport.idleUntil { updateDialog() != null })
        val forced = updateDialog()!!
        assertFalse(dismissable(forced))
        forced.onBackPressed()
        assertTrue(forced.isShowing)
        forced.findViewById<View>(R.id.ud_update)!!.performClick()
        assertTrue(forced.isShowing)
        grantRequestedPermission(second)
        // The missing file still ends the download with isDownload cleared, but no install intent
        // is started and no apk is left on disk.
        assertTrue(TestSupport.idleUntil { !AppConfig.isDownload })
        assertNull(shadowOf(second).nextStartedActivity)
        assertFalse(File(WxConfig.ROOT_FOLDER + "拍照姿势.apk").exists())
    }

    @Test
    fun settingsRowSaysLatestWhereStartCheckStaysSilent() {
        // Each object throws from toString. The case names pair the IOException with a failed
        // request and the IllegalStateException with a non-200 answer.
        val dropped = object { override fun toString(): String = throw IOException("stand-in drops the request") }
        val broken = object { override fun toString(): String = throw IllegalStateException("stand-in answers 500") }
        val cases = listOf<Pair<String, (MutableMap<String, Any?>) -> Unit>>(
            "other channel" to { it["channel"] = "huawei" }, "same version" to { it["version_i"] = 0 },
            "non-200" to { it["url"] = broken }, "failed request" to { it["url"] = dropped })
        // In every case the start-up check shows nothing. The row click then gives exactly one
        // toast saying the app is already up to date, and no dialog.
        for ((case, setUp) in cases) {
            offerNewer()
            setUp(version)
            ShadowToast.reset()
            val activity = settings() // the start-up check
            activity.findViewById<View>(R.id.version)!!.performClick()
            assertTrue(case, TestSupport.idleUntil { ShadowToast.shownToastCount() > 0 })
            // The condition is never true, so idleUntil runs for its full 300 window. Any late
            // toast or dialog gets to appear before the count is checked.
            TestSupport.idleUntil(300) { false }
            assertEquals(case, 1, ShadowToast.shownToastCount())
            assertEquals(case, "已是最新版", ShadowToast.getTextOfLatestToast())
            assertNull(case, updateDialog())
        }

        // a newer version from the row is optional even when the server forces it; a running download skips the start-up check
        offerNewer()
        // Two rules are checked here. A running download, isDownload true, skips the start-up
        // check. The row's dialog stays optional, closing on back, even with isforce true.
        version["isforce"] = true
        AppConfig.isDownload = true
        val activity = settings()
        TestSupport.idleUntil(300) { false }
        assertNull(updateDialog())
        activity.findViewById<View>(R.id.version)!!.performClick()
        assertTrue(TestSupport.idleUntil { updateDialog() != null })
        val dialog = updateDialog()!!
        assertTrue(dismissable(dialog))
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun payAccessWithVersionFlagChecksForUpdate() {
        // With Version set, the pay button brings up an optional update dialog and starts no
        // activity.
        AppConfig.Version = true
        AppConfig.isDownload = true
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.open_vip)!!.performClick()
        assertTrue(TestSupport.idleUntil { updateDialog() != null })
        assertTrue(dismissable(updateDialog()!!))
        assertNull(shadowOf(mine).nextStartedActivity)
    }
}
