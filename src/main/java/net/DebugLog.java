package net;

import app.service.WxConfig;

public class DebugLog {

    // Output is disabled; only the build type check is left.
    public static void debug(String tag,String msg) {
        // The check's result is discarded, so no build type prints anything.
        WxConfig.buildType.contains("debug");
    }
}
