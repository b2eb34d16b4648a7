/*
 * Collects identifying values of the installed app: package name, version code, analytics channel,
 * signing-certificate SHA-1 and ANDROID_ID. buildParams returns these in a new map on each call,
 * and build returns only the certificate fingerprint.
 */
package app.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.umeng.analytics.AnalyticsConfig;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The app's identity as sent to the backend's genuineness check and with pay requests. */
public class ApiRequestBuilder {
    private final Context context;

    public ApiRequestBuilder(Context context) {
        this.context = context;
    }

    public Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", FileSizeUtils.getVersionCode());
        params.put("channel", AnalyticsConfig.getChannel(context));
        // This is "" when the certificate cannot be read, so the map always holds all five keys.
        params.put("cer", getCer());
        params.put("androidId", DeviceIdHelper.getAndroidId(context));
        return params;
    }

    public String build() {
        return getCer();
    }

    /** SHA-1 of the signing certificate as upper-case hex, "" if there is none. */
    @SuppressWarnings("deprecation")
    public String getCer() {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed.
            if (signatures == null || signatures.length == 0) return "";
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                // Each byte becomes two upper-case hex digits, for example -1 formats as "FF", so
                // the 20-byte digest gives 40 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
