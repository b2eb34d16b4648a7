// Stand-in for the GDT-to-Pangle adapter's manager holder: one ad manager whose loaders report no ad.
package com.qq.e.union.adapter.tt.util;

import com.bytedance.sdk.openadsdk.TTAdManager;

public final class TTAdManagerHolder {

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdManagerHolder() {
    }

    public static TTAdManager get() {
        return MANAGER;
    }
}
