package app.service;

import android.os.Environment;

import com.mivarex.pose.App;

import java.io.File;

/** Ids of the outside services and the folder the update APK is downloaded to. */
public class WxConfig {
    public static final String APP_ID = "wx_pose_app_id";
    public static final String appId = APP_ID;
    public static final String qqAppId = "qq_pose_app_id";
    public static final String splashPosId = "splash_pose_pos_id";
    public static final String buildType = "release";
    /** Ends with "/". The app's own Download folder once App exists, else the temp folder. */
    public static final String ROOT_FOLDER;

    static {
        App app = App.instance;
        // getExternalFilesDir returns null when external storage is unavailable, and the temp
        // folder is used instead.
        File dir = app == null ? null : app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        ROOT_FOLDER = (dir != null ? dir.getPath() : System.getProperty("java.io.tmpdir")) + "/";
    }
}
