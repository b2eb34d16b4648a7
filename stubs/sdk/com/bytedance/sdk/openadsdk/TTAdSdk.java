// Stand-in for the Pangle/CSJ ad SDK: no ad server here, so init always reports failure.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.fail(1, "no ad server for app " + config.getAppId());
    }

    public static boolean isInitSuccess() {
        return false;
    }
}
