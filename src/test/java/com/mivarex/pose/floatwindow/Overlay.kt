package com.mivarex.pose.floatwindow

import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import com.mivarex.pose.App
import com.mivarex.pose.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** The overlay windows FloatRingWindow adds through App.windowManager. */
object Overlay {
    /**
     * App.windowManager is cached from the first App of the test JVM, while Robolectric makes a new
     * WindowManagerGlobal per test: make them one again, so that removed windows are cleared. Call before use.
     */
    fun setUp() = ReflectionHelpers.setStaticField(WindowManagerGlobal::class.java, "sDefaultWindowManager",
        ReflectionHelpers.getField<WindowManagerGlobal>(App.windowManager, "mGlobal"))

    /** Resets FloatRingWindow's state, which outlives the test. */
    fun tearDown() {
        // destroy removes the windows, and idle runs whatever removal it posted.
        FloatRingWindow.instance.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Windows added through App.windowManager that are still present.
     */
    fun views(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(App.windowManager).views
    /**
     * singleOrNull gives null both for none and for two, so a duplicate ball fails a caller's !!.
     */
    fun ball() = views().singleOrNull { it.id == R.id.float_ball }
    /**
     * The panel is the window that holds the tabs list.
     */
    fun panel() = views().singleOrNull { it.findViewById<View>(R.id.float_tabs) != null }
}
