package common;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class LogUtils {
    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as "null" instead of passing null to Log.d.
        Log.d(tag, String.valueOf(msg));
    }
}
