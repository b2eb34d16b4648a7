// Stand-in for the GDT (Tencent ads) SDK entry point: no ad server here, so there is nothing to set up.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {

    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
