/*
 * Opens the system settings screens where the user grants this app overlay, notification-listener
 * and accessibility access. Each opener builds a Settings intent and passes it through
 * putComponentExtras, which attaches the app's own component name under the settings
 * fragment-argument keys, then starts it. The notification and accessibility openers catch any
 * launch exception and show a toast asking the user to open the screen by hand.
 */
package app.service

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.listener.NotificationListener
import com.mivarex.pose.service.AccService

object AccessibilityHelper {

    /**
     * 申请在其他应用之上显示（悬浮框）权限
     * @param activity 当前页面，用于发起跳转请求
     */
    fun requestOverlayPermission(activity: Activity) {
        // 1. 弹出提示框引导用户
        Toast.makeText(App.instance, R.string.overlay_permission_tip, Toast.LENGTH_SHORT).show()

        // 2. 创建跳转到“悬浮窗权限设置页”的意图
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION, // 对应悬浮窗权限设置页
            Uri.parse("package:" + App.instance.packageName) // 当前应用包名
        )
        putComponentExtras(intent, App::class.java)
        // The outcome comes back to this activity's onActivityResult under request code 1234.
        activity.startActivityForResult(intent, 1234)
    }

    /**
     * 核心导航方法：跳转到系统“通知访问权限”设置页，并定位到目标服务
     */
    fun Context.openNotificationListenerSettings() {
        // The receiver can be any Context, so FLAG_ACTIVITY_NEW_TASK lets a non-activity context,
        // such as the application, start the settings screen.
        try {
            // 1. 创建跳转到“通知使用权”设置页的基础Intent
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            // 2. 添加新任务标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putComponentExtras(intent, NotificationListener::class.java)
            // 3. 发起跳转
            startActivity(intent)
        } catch (e: Exception) {
            // 错误处理：跳转失败时提示用户手动操作
            App.showToast("跳转失败，请手动进入设置开启通知权限")
            e.printStackTrace()
        }
    }

    /**
     * 跳转到系统“无障碍”设置页，并定位到 AccService
     */
    fun openAccessibilitySettings(activity: Activity) {
        try {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            putComponentExtras(intent, AccService::class.java)
            activity.startActivity(intent)
        } catch (e: Exception) {
            App.showToast("跳转失败，请手动进入设置开启无障碍服务")
            e.printStackTrace()
        }
    }

    /**
     * Writes the component for cls as a flattened "package/class" string in two places: directly
     * under the fragment-args key, and inside a Bundle stored under the show-fragment-args key.
     * For example, package p with class p.S gives "p/p.S".
     */
    fun putComponentExtras(intent: Intent, cls: Class<*>) {
        // 定位到目标组件
        val cn = ComponentName(App.instance.packageName, cls.name)
        val fragmentArgKey = ":settings:fragment_args_key"
        val showFragmentArgsKey = ":settings:show_fragment_args"
        // 构建目标组件的字符串表示（格式：包名/类名）
        val targetComponent = cn.flattenToString()
        val extras = Bundle()
        // fragment参数传递
        extras.putString(fragmentArgKey, targetComponent)
        // 设置跳转参数（定位到目标组件）
        intent.putExtra(fragmentArgKey, targetComponent)
        intent.putExtra(showFragmentArgsKey, extras)
    }

}
