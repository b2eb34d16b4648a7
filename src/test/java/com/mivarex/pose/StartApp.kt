package com.mivarex.pose

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.mivarex.pose.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: the backend stand-in running without the tests' exit guard, the
 * launcher activity of the manifest started as the host starts it, the main looper run for a few
 * seconds, then the screen reported.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestSupport.server
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is read from the manifest, not named here; the assertion at the
        // end pins it to SplashActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // No exit guard: where the genuineness check refuses, App.checkVersion ends the process.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        println("== resumed activity: ${activity.javaClass.name}")
        println("== dialog showing: ${dialog?.isShowing == true}")
        report(activity.window.decorView, "")
        if (dialog?.isShowing == true) {
            println("== dialog views:")
            report(dialog.window!!.decorView, "")
        }
        assertEquals(SplashActivity::class.java, activity.javaClass)
        // The !! turns a never-shown dialog into a failure of its own rather than a false
        // assertion.
        assertTrue(dialog!!.isShowing)
    }

    private fun report(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Ids that resolve to no resource entry make getResourceEntryName throw; such views print
        // without a name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()
        if (id != null || !text.isNullOrEmpty()) {
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) report(view.getChildAt(i), "$indent  ")
    }
}
