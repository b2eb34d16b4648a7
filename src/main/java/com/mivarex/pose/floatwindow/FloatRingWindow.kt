/*
 * Keeps a floating ball and a pose panel as overlay windows through App.windowManager, and two
 * flags record which of them is attached. Tapping the ball toggles the panel, and hiding the ball
 * closes the panel first. The panel's thumbnail list is fed by filterByKey, which narrows the
 * poses parsed lazily from a raw JSON file. The tab adapter is given this window. Views are kept
 * after removal and reused on the next show until destroy() drops them.
 */
package com.mivarex.pose.floatwindow

import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.adapter.ImageAdapter
import com.mivarex.pose.adapter.ImageTextAdapter
import com.mivarex.pose.model.MainBean
import com.mivarex.pose.model.TextBean
import com.mivarex.pose.ui.view.DragView

/**
 * The floating pose guide over other apps: a small ball, and the pose panel its tap opens.
 * Nothing is added to the window manager without overlay permission; each view is added only
 * when it is not already there, so repeated show and hide calls are safe.
 */
class FloatRingWindow {

    companion object {
        /**
         * One shared instance, created on first access.
         */
        val instance by lazy { FloatRingWindow() }

        /**
         * Same as showBall(): nothing happens without overlay permission or when the ball is
         * already attached.
         */
        fun showIfAllowed() = instance.showWhenPermitted()

        fun hide() = instance.hide()
    }

    /** The pose data file shipped in res/raw: the categories (tabs) and the poses. */
    private class PoseData {
        /**
         * Field names must match the JSON keys for Gson to fill them, and absent keys keep the
         * empty lists.
         */
        var categories: List<TextBean> = emptyList()
        var poses: List<MainBean> = emptyList()
    }

    private val poseData: PoseData by lazy {
        // The file is read and parsed once, on first access, and kept for the life of the
        // instance; a malformed file throws from that first access.
        val json = App.instance.resources.openRawResource(R.raw.poses).bufferedReader().use { it.readText() }
        Gson().fromJson(json, PoseData::class.java)
    }

    private var ballView: View? = null
    private var panelView: View? = null
    private var ballAdded = false
    private var panelAdded = false
    private var imageAdapter: ImageAdapter? = null
    private var currentKey: String? = null

    private val ballParams = overlayParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        // The ball starts at the left edge, a third of the way down; on a 2400 px tall screen y is
        // 800.
        y = App.instance.resources.displayMetrics.heightPixels / 3
    }

    /**
     * NOT_TOUCH_MODAL lets touches outside the panel reach the windows below. Without
     * NOT_FOCUSABLE, the panel can take key focus, which the back handling in createPanel depends
     * on.
     */
    private val panelParams = overlayParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    )

    /**
     * Both width and height take size. API 26 and later require TYPE_APPLICATION_OVERLAY for app
     * overlays, so older versions fall back to TYPE_PHONE. TRANSLUCENT allows transparent pixels.
     */
    private fun overlayParams(size: Int, flags: Int) = WindowManager.LayoutParams(
        size, size,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
        flags, PixelFormat.TRANSLUCENT
    )

    /**
     * Checked each time a view is added, because the user can revoke the permission in Settings.
     */
    private fun permitted() = Settings.canDrawOverlays(App.instance)

    fun showWhenPermitted() {
        showBall()
    }

    fun showBall() {
        if (ballAdded || !permitted()) return
        // The view kept from an earlier show is reused, and a new one is inflated only when none
        // is kept.
        val view = ballView ?: createBall().also { ballView = it }
        // WindowManager throws if a view is added twice, and ballAdded prevents that.
        App.windowManager.addView(view, ballParams)
        ballAdded = true
    }

    fun hideBall() {
        // The panel is closed first, so it never stays on screen without its ball.
        closePanel()
        if (!ballAdded) return
        App.windowManager.removeView(ballView)
        ballAdded = false
    }

    fun hide() {
        hideBall()
    }

    fun destroy() {
        hide()
        // Dropping the views means the next show inflates fresh ones, and filterByKey does nothing
        // until a panel is built again.
        ballView = null
        panelView = null
        imageAdapter = null
        currentKey = null
    }

    /** Shows only the poses of the tab with this key; the marked pose is cleared on a new key. */
    fun filterByKey(key: String) {
        val adapter = imageAdapter ?: return
        // Passing the same key again keeps the marked pose, while a different key clears it by
        // setting -1.
        if (key != currentKey) {
            currentKey = key
            adapter.selectedPosition = -1
        }
        // Keeps poses whose titleKey matches exactly, so an unknown key yields an empty list.
        adapter.submitList(poseData.poses.filter { it.titleKey == key })
    }

    private fun openPanel() {
        // Same guard as showBall: the panel is attached at most once, and only with permission.
        if (panelAdded || !permitted()) return
        val view = panelView ?: createPanel().also { panelView = it }
        App.windowManager.addView(view, panelParams)
        panelAdded = true
    }

    private fun closePanel() {
        if (!panelAdded) return
        // The view stays in panelView, so openPanel can reuse it.
        App.windowManager.removeView(panelView)
        panelAdded = false
    }

    /** The ball opens or closes the panel on a tap. */
    private fun createBall(): View {
        val view = LayoutInflater.from(App.instance).inflate(R.layout.float_ball, null)
        // panelAdded decides the toggle, so a tap while the panel is open closes it.
        view.setOnClickListener { if (panelAdded) closePanel() else openPanel() }
        return view
    }

    /** Tabs (one per category), the thumbnails of the selected tab, and the two pose views. */
    private fun createPanel(): View {
        val root = object : FrameLayout(App.instance) {
            // Back is consumed on both down and up, and the panel closes only on up, so one press
            // closes it once and never reaches the windows beneath.
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) closePanel()
                    return true
                }
                return super.dispatchKeyEvent(event)
            }
        }
        LayoutInflater.from(App.instance).inflate(R.layout.float_panel, root, true)
        root.findViewById<View>(R.id.float_close).setOnClickListener { closePanel() }

        // The thumbnail adapter is given the panel's drag view and image view, and it is stored in
        // imageAdapter so filterByKey can feed it.
        val images = ImageAdapter(root.findViewById<DragView>(R.id.float_drag), root.findViewById<ImageView>(R.id.float_image))
        imageAdapter = images
        root.findViewById<RecyclerView>(R.id.float_poses).apply {
            layoutManager = LinearLayoutManager(App.instance, LinearLayoutManager.HORIZONTAL, false)
            adapter = images
        }

        val tabs = ImageTextAdapter(this)
        // The first tab is marked as selected, matching the first category filtered below.
        tabs.selectedPosition = 0
        tabs.submitList(poseData.categories)
        root.findViewById<RecyclerView>(R.id.float_tabs).apply {
            layoutManager = LinearLayoutManager(App.instance, LinearLayoutManager.HORIZONTAL, false)
            adapter = tabs
        }
        // Cleared so the first filterByKey counts as a new key and resets the thumbnail selection.
        currentKey = null
        // With no categories, no filter runs and the thumbnail list stays empty.
        poseData.categories.firstOrNull()?.let { filterByKey(it.key) }
        return root
    }
}
