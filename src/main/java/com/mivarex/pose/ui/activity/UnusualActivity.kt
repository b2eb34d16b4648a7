/*
 * Lists four permission steps, each opening a system settings screen through openSetting, which
 * turns a missing settings activity into a toast. Three steps set an AppConfig flag before
 * leaving, so their status only records that the user was sent there. The overlay status is read
 * live from Settings.canDrawOverlays. onResume redraws all four statuses, which picks up changes
 * made while the settings screen was in front.
 */
package com.mivarex.pose.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.service.AccessibilityHelper
import app.service.AppConfig
import com.mivarex.pose.App
import com.mivarex.pose.R

/**
 * Permission page: each step records its tip in AppConfig and opens its system setting. The
 * overlay step records nothing, its state is the permission itself.
 */
class UnusualActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unusual)
        setToolbarTitle("权限设置")
        findViewById<View>(R.id.step_overlay).setOnClickListener {
            openSetting { AccessibilityHelper.requestOverlayPermission(this) }
        }
        findViewById<View>(R.id.step_notification).setOnClickListener {
            // The flag is set before the jump, so this step shows as on even when the settings
            // page fails to open or the user changes nothing.
            AppConfig.tips2 = true
            openSetting { with(AccessibilityHelper) { openNotificationListenerSettings() } }
        }
        findViewById<View>(R.id.step_battery).setOnClickListener {
            AppConfig.tips4 = true
            openSetting { startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }
        }
        findViewById<View>(R.id.step_background).setOnClickListener {
            AppConfig.tips5 = true
            openSetting {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showStatus(R.id.status_overlay, Settings.canDrawOverlays(this))
        showStatus(R.id.status_notification, AppConfig.tips2)
        showStatus(R.id.status_battery, AppConfig.tips4)
        showStatus(R.id.status_background, AppConfig.tips5)
    }

    private fun openSetting(action: () -> Unit) {
        try {
            // Only ActivityNotFoundException is caught; any other exception from the action
            // propagates.
            action()
        } catch (e: ActivityNotFoundException) {
            App.showToast("跳转失败，请手动进入设置开启")
        }
    }

    private fun showStatus(id: Int, on: Boolean) {
        val status = findViewById<TextView>(id)
        status.setText(if (on) R.string.perm_on else R.string.perm_off)
        status.setTextColor(resources.getColor(if (on) R.color.perm_on_color else R.color.perm_off_color))
    }
}
