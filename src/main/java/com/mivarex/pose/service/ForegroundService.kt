/*
 * Keeps the app in the foreground with a status-bar notification: each start command builds it
 * through NotificationHelper and promotes the service under NOTIFICATION_ID, and onDestroy takes
 * the notification away again.
 */
package com.mivarex.pose.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import app.service.NotificationHelper
import com.mivarex.pose.R

/** Runs while the floating ball is switched off, with its notification in the status bar. */
class ForegroundService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationHelper.createNotification(
            getString(R.string.app_name), "小圆点已隐藏", NOTIFICATION_ID, "拍照姿势", 0, 0
        )
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again with a null intent, which this method never reads.
        return START_STICKY
    }

    override fun onDestroy() {
        // Before API 24 only the boolean form of stopForeground exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val NOTIFICATION_ID = 4
    }
}
