/*
 * Screen, theme, view and runtime-permission helpers shared across the app. The screen size is
 * measured once, on first access, and then cached for the process. isDarkMode reads the current
 * configuration on every call. checkAndRequestPermissions hands any missing permissions to a
 * FloatingWindowDialog rather than requesting them itself.
 */
package app.service

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.permission.FloatingWindowDialog
import com.mivarex.pose.App
import com.mivarex.pose.ui.activity.BaseActivity

object UiUtils {

    /**
     * Computed on the first read only, so a later rotation or display change never updates it.
     * Width and height are swapped when the display is rotated 90 or 270 degrees, so the size
     * follows the natural orientation: metrics of 2400x1080 at ROTATION_90 give Size(1080, 2400).
     */
    val screenSizeLazy = lazy {
        val metrics = DisplayMetrics()
        App.windowManager.defaultDisplay.getMetrics(metrics)
        //获取屏幕尺寸
        val wm: WindowManager = App.instance.getSystemService(WindowManager::class.java)!!
        val rotation = wm.defaultDisplay.rotation
        val screenWidth: Int
        val screenHeight: Int
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            // 竖屏模式
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        } else {
            // 横屏模式
            screenWidth = metrics.heightPixels
            screenHeight = metrics.widthPixels
        }

        Size(screenWidth, screenHeight)
    }

    val screenSize: Size
        get() = screenSizeLazy.value

    val screenWidth: Int get() = screenSize.width
    val screenHeight: Int get() = screenSize.height

    fun isDarkMode(): Boolean {
        // Masking keeps only the night bits of uiMode, so other mode flags cannot affect the
        // comparison.
        return (App.instance.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }


    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    fun removeFromParent(view: View) {
        val parent = view.parent
        if (parent is ViewGroup) {
            parent.removeView(view)
        }
    }


    /**
     * 检查并请求应用所需的权限
     *
     * @param activity 当前页面
     * @param permissions 需要检查的权限
     * @param content 请求权限时显示的说明
     * @return 如果所有权限已授予返回true，否则返回false并请求权限
     */
    fun checkAndRequestPermissions(
        activity: Activity,
        permissions: Array<String>,
        content: String
    ): Boolean {
        val permissionsToRequest = mutableListOf<String>()
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    permissions[i]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(permissions[i])
            }
        }
        // An empty permissions array leaves this list empty and returns true. The activity must be
        // a BaseActivity, or the cast throws ClassCastException.
        if (permissionsToRequest.isNotEmpty()) {
            FloatingWindowDialog(activity as BaseActivity).showPermissionRequest(content, permissionsToRequest)
            return false
        } else {
            return true
        }
    }
}
