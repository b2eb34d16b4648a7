/*
 * Provides small static helpers. One reads the app's version code through App.instance's package
 * manager. Another turns byte counts into text with 1024-based units, and the last formats epoch
 * milliseconds in the device locale.
 */
package app.service;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.mivarex.pose.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileSizeUtils {
    /** The installed version code of this app, 0 if it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        try {
            App app = App.instance;
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // From API 28 the long version code is cast to int, which keeps only its lower 32
            // bits.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** e.g. "512KB", "12.3MB". */
    public static String formatSize(long bytes) {
        // The thresholds are powers of 1024, so 1572864 bytes gives "1.5MB"; MB and GB keep one
        // decimal.
        if (bytes >= 1L << 30) return String.format(Locale.US, "%.1fGB", bytes / (double) (1L << 30));
        if (bytes >= 1L << 20) return String.format(Locale.US, "%.1fMB", bytes / (double) (1L << 20));
        // KB is truncated by the shift, so 1535 bytes gives "1KB".
        if (bytes >= 1L << 10) return (bytes >> 10) + "KB";
        return bytes + "B";
    }

    public static String format(long time, String pattern) {
        // time is epoch milliseconds, and pattern uses SimpleDateFormat syntax.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
