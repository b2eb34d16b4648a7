package x2;

import com.qq.e.ads.splash.SplashAD;

import common.LogUtils;

public class BiddingHelper {
    /**
     * Logs the price the loaded ad reports before the bid is set.
     */
    public static void prepare(SplashAD splashAD) {
        // Logging only; the ad is left unchanged.
        LogUtils.log("Bidding", "ecpm=" + splashAD.getECPM() + " level=" + splashAD.getECPMLevel());
    }
}
