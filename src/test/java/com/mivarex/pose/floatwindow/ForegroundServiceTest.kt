/*
 * Starts ForegroundService under Robolectric and uses the service and notification-manager shadows
 * to check three things after start: the service went foreground under its own notification ID,
 * and the notification has the expected title and text. It then destroys the service and checks
 * that it left the foreground and the notification is gone.
 */
package com.mivarex.pose.floatwindow

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.mivarex.pose.App
import com.mivarex.pose.service.ForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {

    @Test
    fun runsInTheForegroundWithItsNotificationUntilStopped() {
        // create() and then startCommand(0, 1) run onCreate and then onStartCommand, with no flags
        // and start ID 1, before any check is made.
        val controller = Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        val manager = shadowOf(App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        assertEquals(ForegroundService.NOTIFICATION_ID, service.lastForegroundNotificationId)
        val shown = manager.getNotification(ForegroundService.NOTIFICATION_ID)
        assertEquals("拍照姿势", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("小圆点已隐藏", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(service.isForegroundStopped)

        // Destroying the controller runs onDestroy. The stopped flag and the missing notification
        // both show that the foreground state was dropped.
        controller.destroy()
        assertTrue(service.isForegroundStopped)
        assertNull(manager.getNotification(ForegroundService.NOTIFICATION_ID))
    }
}
