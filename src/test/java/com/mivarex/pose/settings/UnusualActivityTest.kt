/*
 * Drives the permission guide from end to end under Robolectric. A click on the main screen's row
 * starts UnusualActivity for a result. Each step button on that page starts a system settings
 * intent and, for the last three steps, sets a tip flag in AppConfig. The guide's result is then
 * replayed into the main screen, which must draw the row as normal. Overlay.setUp and
 * Overlay.tearDown wrap every test.
 */
package com.mivarex.pose.settings

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.service.AppConfig
import com.mivarex.pose.R
import com.mivarex.pose.TestSupport
import com.mivarex.pose.floatwindow.Overlay
import com.mivarex.pose.listener.NotificationListener
import com.mivarex.pose.main.v
import com.mivarex.pose.ui.activity.MainActivity
import com.mivarex.pose.ui.activity.UnusualActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnusualActivityTest {

    @Before
    fun before() = Overlay.setUp()

    @After
    fun after() = Overlay.tearDown()

    @Test
    fun stepsLeadToSettingsAndRecordTips() {
        TestSupport.backend
        // Both flags are set before the main activity is built, because setup() runs its whole
        // creation at once.
        AppConfig.userAgreement = true
        AppConfig.isFirstPerm = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().v<View>(R.id.yemian1).performClick()
        // The row click must use startActivityForResult. Its intent builds the guide page here and
        // later routes the result back to the main screen.
        val request = shadowOf(main.get()).nextStartedActivityForResult
        // The main activity is paused while the guide page is in front, so that resume() at the
        // end replays the return to it.
        main.pause()
        val page = Robolectric.buildActivity(UnusualActivity::class.java, request.intent).setup().get()
        // Clicks one step and returns the intent it started. nextStartedActivity also removes that
        // intent from the queue, so each step reads only its own.
        fun step(id: Int): Intent {
            page.v<View>(id).performClick()
            return shadowOf(page).nextStartedActivity
        }
        // The overlay and app-details settings screens both take this "package:" URI, built from
        // this app's package name.
        val pkg = "package:${page.packageName}"

        val overlay = step(R.id.step_overlay)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals(pkg, overlay.dataString)
        assertEquals(page.getString(R.string.overlay_permission_tip), ShadowToast.getTextOfLatestToast())
        // The overlay step shows a toast but sets none of the tips. The three later steps set
        // tips2, tips4 and tips5, one each.
        assertFalse(AppConfig.tips2 || AppConfig.tips4 || AppConfig.tips5)

        val notification = step(R.id.step_notification)
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, notification.action)
        // The notification step names its listener as "package/class" in this extra, so the
        // settings page can point at that component.
        assertEquals("${page.packageName}/${NotificationListener::class.java.name}", notification.getStringExtra(":settings:fragment_args_key"))
        assertTrue(AppConfig.tips2)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, step(R.id.step_battery).action)
        assertTrue(AppConfig.tips4)
        val background = step(R.id.step_background)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, background.action)
        assertEquals(pkg, background.dataString)
        assertTrue(AppConfig.tips5)

        // Back on the main screen with overlay permission and the three tips: the row is normal.
        ShadowSettings.setCanDrawOverlays(true)
        // The result is RESULT_CANCELED with no data. The row must therefore turn normal from the
        // overlay permission and the tip flags alone.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        main.resume()
        val a = main.get()
        // createdFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.icon_square, shadowOf(a.v<ImageView>(R.id.permission).drawable).createdFromResId)
        assertEquals("", a.v<TextView>(R.id.tips1).text.toString())
        assertEquals(a.getColor(R.color.colorText), a.v<TextView>(R.id.textView1).currentTextColor)
    }
}
