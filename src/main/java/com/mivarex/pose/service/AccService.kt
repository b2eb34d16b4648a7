/*
 * Tracks foreground activity changes through accessibility window-state events to show or hide the
 * floating ring. This only happens while AppConfig.isPhoto is on. Each event is checked against
 * the installed activities, then deduplicated against the last component, then throttled to one
 * switch per 800 ms. Camera activities show the ball, and any other activity hides it. The
 * companion shares the running instance from onCreate to onDestroy. It also shares a
 * WindowManager, which is set 300 ms after connection and cleared on destroy.
 */
package com.mivarex.pose.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

import com.mivarex.pose.floatwindow.FloatRingWindow

import java.util.Calendar

import app.service.AppConfig
import app.service.weakLazy

class AccService : AccessibilityService() {
    companion object {
        private var instance: AccService? = null
        private var windowManager: WindowManager? = null

        /**
         * True from onCreate until onDestroy clears the instance.
         */
        fun isRunning(): Boolean = getInstance() != null
        fun getInstance() = instance
        fun getWindowManager() = windowManager
    }

    private val handler by weakLazy { Handler(Looper.getMainLooper()) }
    private var lastSwitchTime = 0L
    /**
     * Minimum gap in milliseconds between two accepted window switches.
     */
    private val switchIntervalMs = 800
    /**
     * Holds the flattened short name of the last accepted component, so repeated events for the
     * same screen are ignored.
     */
    private var lastComponent = ""
    private val now = System.currentTimeMillis()
    private val weekMillis = 7L * 24 * 60 * 60 * 1000
    private val weekAgo = now - weekMillis

    /**
     * Returns null when the component is not a known activity. This filters out window events
     * whose class is not an activity of that package.
     */
    fun resolveActivityInfo(componentName: ComponentName): ActivityInfo? {
        return try {
            this.packageManager.getActivityInfo(componentName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event ==null) return
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.packageName != null && event.className != null) {
            val componentName = ComponentName(event.packageName.toString(), event.className.toString())
            if(resolveActivityInfo(componentName) == null) return
            if (lastComponent == componentName.flattenToShortString()) return
            if(AppConfig.isPhoto){
                //存在全局延迟，避免多次快速切换
                val currentTime = Calendar.getInstance().timeInMillis
                // Example: with the last switch at 1000 and an event at 1500, the gap is 500,
                // which is not over 800, so the event is dropped and lastComponent is left
                // unchanged. An event at 1900 gives a gap of 900 and passes.
                if (currentTime - lastSwitchTime > switchIntervalMs) {
                    lastComponent = componentName.flattenToShortString()
                    lastSwitchTime = currentTime
                    // Matches by substring of the flattened name, so
                    // com.android.camera/.CameraActivity satisfies both tests.
                    if (componentName.flattenToShortString().contains("CameraActivity") || componentName.flattenToShortString().contains("com.android.camera")){
                        //如果是相机界面显示
                        FloatRingWindow.instance.showBall()
                    } else{
                        FloatRingWindow.instance.hideBall()
                    }
                }
            }
        }
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        val info = AccessibilityServiceInfo()
        // Notification-state events are also requested, but onAccessibilityEvent acts only on
        // window-state changes.
        info.eventTypes =
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
        info.flags = AccessibilityServiceInfo.DEFAULT

        instance = this
        // The no-argument Handler binds to the looper of the calling thread. After 300 ms it
        // fetches the WindowManager and destroys the floating ring window.
        Handler().postDelayed({
            windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            FloatRingWindow.instance.destroy()
        }, 300)

        // Assigning serviceInfo applies the event types and flags built above to the running
        // service.
        serviceInfo = info
    }

    override fun onInterrupt() {

    }

    /**
     * The shared statics are cleared before super.onDestroy, and the floating ring is torn down
     * last.
     */
    override fun onDestroy() {
        instance = null
        windowManager = null
        super.onDestroy()
        // 在服务销毁时清理FloatRingWindow
        FloatRingWindow.instance.destroy()
    }

    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
    }
}
