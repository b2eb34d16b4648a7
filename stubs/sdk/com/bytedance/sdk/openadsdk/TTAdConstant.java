// Stand-in for the Pangle/CSJ ad constants: the one interaction type the app compares against.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    public static final int INTERACTION_TYPE_DOWNLOAD = 1;

    private TTAdConstant() {
    }
}
