/*
 * Builds low-importance notifications and posts them by integer id. createNotification stores the
 * built notification in a static map, showNotification posts the stored one, and showProgress does
 * both. Repeated calls with one id therefore replace the shown notification in place. cancel
 * removes the id from both the map and the status bar, and on API 26 and later the channel is
 * requested again on every build.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivarex.pose.App;
import com.mivarex.pose.R;

import java.util.HashMap;
import java.util.Map;

/** The app's notifications, kept by id. The channel id is the channel name. */
public class NotificationHelper {
    /**
     * A plain HashMap with no locking, holding at most one notification per id.
     */
    private static final Map<Integer, Notification> notifications = new HashMap<>();

    private static NotificationManager manager() {
        return (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Builds and keeps the notification; a progress bar is shown while progress is below max. */
    public static Notification createNotification(String title, String content, int id, String channelName, int progress, int max) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves the existing channel and its
            // importance in place.
            manager().createNotificationChannel(new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // The builder uses the channel name as its channel id, and setOnlyAlertOnce keeps re-posts
        // under the same id from sounding again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance, channelName)
                .setSmallIcon(R.drawable.icon_head)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true);
        // Progress 50 of max 100 shows a bar, while 100 of 100 or a max of 0 shows none, so a last
        // call with progress equal to max removes the bar.
        if (max > 0 && progress < max) {
            builder.setProgress(max, progress, false);
        }
        Notification notification = builder.build();
        notifications.put(id, notification);
        return notification;
    }

    public static void showNotification(int id) {
        // Ids that were never built through createNotification, or were cancelled, are ignored.
        Notification notification = notifications.get(id);
        if (notification != null) {
            manager().notify(id, notification);
        }
    }

    public static void showProgress(String title, String content, int id, String channelName, int progress, int max) {
        createNotification(title, content, id, channelName, progress, max);
        showNotification(id);
    }

    public static void cancel(int id) {
        notifications.remove(id);
        manager().cancel(id);
    }
}
