/*
 * Runs AccService through Robolectric's ServiceController and feeds it window-state events to see
 * when the floating ball shows. setUp resets Overlay, grants overlay drawing and registers three
 * activities; tearDown destroys the service and then Overlay. One test walks the ball through
 * camera, other, non-activity and repeated windows, with pause() spacing the changes. The other
 * checks the event types set on connection and that destroying the service removes the window.
 */
package com.mivarex.pose.floatwindow

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import app.service.AppConfig
import com.mivarex.pose.App
import com.mivarex.pose.service.AccService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** AccService as the system runs it: the ball follows the camera app when the photo setting is on. */
@RunWith(RobolectricTestRunner::class)
class AccServiceTest {

    private lateinit var controller: ServiceController<AccService>
    private val camera = ComponentName("com.oem.photo", "com.oem.photo.CameraActivity")
    private val systemCamera = ComponentName("com.android.camera", "com.android.camera.Camera")
    private val other = ComponentName("com.example.chat", "com.example.chat.MainActivity")

    private fun ballShown() = Overlay.ball() != null

    /**
     * Only package and class name are set, the fields a window-state change carries.
     */
    private fun change(to: ComponentName) = controller.get().onAccessibilityEvent(
        AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = to.packageName
            className = to.className
        })

    /** More than the service's 800 ms between window changes. */
    private fun pause() {
        // The sleep and the looper clock both advance 850 ms, so the gap passes 800 ms in real
        // time and for posted tasks alike.
        Thread.sleep(850)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850))
    }

    @Before
    fun setUp() {
        Overlay.setUp()
        ShadowSettings.setCanDrawOverlays(true)
        val pm = shadowOf(App.instance.packageManager)
        // These three resolve as activities. The Popup class used later is not registered, which
        // is why it counts as no activity.
        listOf(camera, systemCamera, other).forEach { pm.addActivityIfNotPresent(it) }
        controller = Robolectric.buildService(AccService::class.java).create()
    }

    @After
    fun tearDown() {
        controller.destroy()
        Overlay.tearDown()
    }

    @Test
    fun cameraActivityShowsTheBallAndAnotherActivityHidesIt() {
        // The photo setting is still off, so a camera window alone shows nothing.
        change(camera)
        assertFalse("photo setting off", ballShown())

        AppConfig.isPhoto = true
        change(camera)
        assertTrue(ballShown())
        Overlay.ball()!!.performClick()
        assertNotNull("panel open", Overlay.panel())
        change(other)
        // This change comes within 800 ms of the last one and is ignored, so the ball stays.
        assertTrue("within 800 ms", ballShown())

        pause()
        change(ComponentName(other.packageName, "com.example.chat.Popup"))
        assertTrue("not an activity", ballShown())
        change(other)
        assertTrue("ball and panel gone", Overlay.views().isEmpty())

        // Shown by hand, because the last change already hid it. The same activity arriving again
        // after the pause is ignored.
        FloatRingWindow.instance.showBall()
        pause()
        change(other)
        assertTrue("repeat of the same activity", ballShown())
        FloatRingWindow.instance.hideBall()
        shadowOf(Looper.getMainLooper()).idle()
        // Hiding and idling clear the ball first, so the system camera change is what shows it
        // again.
        change(systemCamera)
        assertTrue(ballShown())
    }

    @Test
    fun connectingSetsEventTypesAndDestroyingDestroysTheWindow() {
        val service = controller.get()
        FloatRingWindow.showIfAllowed()
        // onServiceConnected is not public, so it is invoked by reflection, as the system would
        // call it.
        AccService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        val info = ReflectionHelpers.getField<AccessibilityServiceInfo>(service, "mInfo")
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes)
        assertTrue(AccService.isRunning())

        // 300 ms of looper time lets the window reset posted on connection run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNotNull(AccService.getWindowManager())
        assertFalse("window reset on connect", ballShown())

        FloatRingWindow.showIfAllowed()
        controller.destroy()
        assertFalse(ballShown())
        assertFalse(AccService.isRunning())
    }
}
