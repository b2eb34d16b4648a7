/*
 * Watches posted notifications and hides the app's own notifications whose title says the app is
 * running in another app. It drops call notifications and ones with no text before checking the
 * title. On older platforms the matching notification is cancelled, and on Android O and later it
 * is snoozed. A static instance is published while the listener is connected and cleared when it
 * disconnects or is destroyed. On N and later, a disconnect also asks the system to rebind the
 * listener.
 */
package com.mivarex.pose.listener

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

import com.mivarex.pose.R

class NotificationListener : NotificationListenerService() {

    override fun onListenerConnected() {
        instance = this
    }

    override fun onListenerDisconnected() {
        // 通知侦听重新连接
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Rebinding leads back to onListenerConnected, which sets instance again.
            requestRebind(
                ComponentName(
                    this,
                    NotificationListener::class.java
                )
            )
        }
        instance = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null) return
        val bundle: Bundle = sbn.getNotification().extras
        // 获取通知标题
        val notificationTitle = "${bundle.getString(Notification.EXTRA_TITLE)}"
        // 获取通知内容
        val notificationText: String =
            "${bundle.getCharSequence(Notification.EXTRA_TEXT)}"
        // Notifications whose text mentions a call are skipped, as is text containing "null",
        // which is what the text reads as when EXTRA_TEXT is absent.
        if (notificationText.contains("语音通话")
            || notificationText.contains("等待对方接听")
            || notificationText.contains("null")
            || notificationText.contains("正在呼叫你")
            || notificationText.contains("视频通话")
        ) {
            return
        }
        //如果通知标题内容是本应用内容 则只保留本应用内容
        val appName = getResources().getString(R.string.app_name)
        // Matches any title containing the app_name resource followed directly by 正在其他应用, for
        // example that phrase with trailing text after it.
        if (notificationTitle.contains("${appName}正在其他应用")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(
                    sbn.packageName,
                    sbn.tag,
                    sbn.id
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Subtracting the current time keeps the current time plus the snooze duration
                // within Long range, so the notification stays hidden indefinitely.
                snoozeNotification(
                    sbn.key,
                    Long.MAX_VALUE - System.currentTimeMillis()
                )
            } else {
                // Uses the key-based cancel, available from Lollipop up to but not including O.
                cancelNotification(sbn.key)
            }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }



    companion object {
        /**
         * Non-null only between onListenerConnected and a disconnect or destroy, and only this
         * class can set it.
         */
        var instance: NotificationListener? = null
            private set
    }
}
