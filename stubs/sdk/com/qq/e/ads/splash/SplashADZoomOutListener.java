// Stand-in for the GDT (Tencent ads) zoom-out splash listener: the splash events plus the zoom-out ones.
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {

    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
