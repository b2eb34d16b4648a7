/*
 * Binds NotificationListener the way the system would and replaces its notification-manager handle
 * with a proxy that records snoozes. It then posts five notifications that differ only in title
 * and text. Only the notice with the app's overlay title and the details text must be snoozed. The
 * same title with other text or no text is left alone, as are an unrelated title and a missing
 * title.
 */
package com.mivarex.pose.floatwindow

import android.app.INotificationManager
import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import com.mivarex.pose.R
import com.mivarex.pose.listener.NotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/** NotificationListener as the system binds it: only the app's own overlay notice is snoozed. */
@RunWith(RobolectricTestRunner::class)
class NotificationListenerTest {

    @Test
    fun overlayNoticeOfTheAppIsSnoozedCallsAndTextlessSkippedOthersLeft() {
        val listener = Robolectric.buildService(NotificationListener::class.java).create().bind().get()
        // The system's notification manager, as the bound listener reaches it: snoozes are recorded.
        val snoozed = mutableMapOf<String, Long>()
        // mNoMan is the listener's handle to the system notification manager. The dynamic proxy
        // answers every INotificationManager call with null. For snooze calls it also records the
        // notification key (second argument) mapped to the snooze time (third argument).
        ReflectionHelpers.setField(listener, "mNoMan", Proxy.newProxyInstance(
            INotificationManager::class.java.classLoader, arrayOf(INotificationManager::class.java)
        ) { _, method, args ->
            if (method.name == "snoozeNotificationUntilFromListener") snoozed[args[1] as String] = args[2] as Long
            null
        })
        val notice = listener.getString(R.string.app_name) + "正在其他应用的上层显示"
        fun post(id: Int, title: String?, text: String?): String {
            val n = Notification()
            if (title != null) n.extras.putString(Notification.EXTRA_TITLE, title)
            if (text != null) n.extras.putCharSequence(Notification.EXTRA_TEXT, text)
            // Every notice comes from the same package, uid 1000 and the current user, so keys
            // differ only by id. Whether a notice is snoozed therefore depends on its title and
            // text alone.
            val sbn = StatusBarNotification("android", "android", id, null, 1000, 0, n, Process.myUserHandle(), null, 0L)
            listener.onNotificationPosted(sbn)
            return sbn.key
        }

        val own = post(1, notice, "点按即可查看详情或停用此功能")
        post(2, notice, "语音通话中")
        post(3, notice, null)
        post(4, "微信", "你好")
        post(5, null, "下载完成")

        assertEquals(setOf(own), snoozed.keys)
        assertTrue(snoozed.getValue(own) > 0)
    }
}
