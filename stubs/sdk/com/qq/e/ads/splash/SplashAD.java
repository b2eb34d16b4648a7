// Stand-in for the GDT (Tencent ads) splash ad: no ad server here, so every fetch reports no ad.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

public class SplashAD {

    private final String posId;
    private final SplashADListener listener;

    /**
     * The fetchDelay argument is ignored here, while the GDT SDK uses it as the fetch timeout; the
     * second constructor also drops its token.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay, String token) {
        this(context, posId, listener, fetchDelay);
    }

    public void fetchAndShowIn(ViewGroup container) {
        reportNoAd();
    }

    public void fetchFullScreenAndShowIn(ViewGroup container) {
        reportNoAd();
    }

    private void reportNoAd() {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onNoAD(new AdError(1, "no ad for position " + posId)));
    }

    public void setDeveloperLogo(int logoRes) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    public void setBidECPM(int ecpm) {
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    /** No ad was shown, so there is nothing to zoom out. */
    public Bitmap getZoomOutBitmap() {
        return null;
    }

    public void zoomOutAnimationFinish() {
    }

    public String getECPMLevel() {
        return "";
    }

    public int getECPM() {
        return -1;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }
}
