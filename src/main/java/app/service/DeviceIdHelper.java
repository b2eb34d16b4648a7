/*
 * Reads the platform ANDROID_ID setting and returns "" instead of null, so callers can put it
 * straight into request maps.
 */
package app.service;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
