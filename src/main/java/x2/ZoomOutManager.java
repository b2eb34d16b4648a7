package x2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;

import u2.ViewHelper;

/**
 * Moves a GDT splash ad view into a small window when the ad zooms out.
 */
public class ZoomOutManager {
    public interface Callback {
        void onAnimationStart(int animationTime);

        void onAnimationEnd();
    }

    public static final ZoomOutManager instance = new ZoomOutManager();

    /**
     * Puts the splash view into a new window a third of zoomOutContainer's size in its bottom-right
     * corner and returns that window (null when there is no view to move).
     */
    public ViewGroup startZoomOut(View splashView, ViewGroup animationContainer, ViewGroup zoomOutContainer,
                                  Callback callback) {
        // Nothing moves and no callback runs when there is no view or no container.
        if (splashView == null || zoomOutContainer == null) {
            return null;
        }
        int width = zoomOutContainer.getWidth() / 3;
        int height = zoomOutContainer.getHeight() / 3;
        int margin = Math.round(16 * zoomOutContainer.getResources().getDisplayMetrics().density);
        callback.onAnimationStart(0);
        ViewHelper.detach(splashView);
        // A wrapper window: the ad view fills it, while the wrapper carries the size and position.
        FrameLayout window = new FrameLayout(zoomOutContainer.getContext());
        window.addView(splashView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // For example, a 1080x1920 container gives a 360x640 window.
        zoomOutContainer.addView(window, width, height);
        // Translation puts the window in the bottom-right corner, 16dp in from each edge.
        window.setTranslationX(zoomOutContainer.getWidth() - width - margin);
        window.setTranslationY(zoomOutContainer.getHeight() - height - margin);
        callback.onAnimationEnd();
        return window;
    }

    /**
     * The splash is closing while zoomed out: the ad view leaves the closing screen and the SDK is
     * told the zoom-out is over (no later screen shows the ad).
     */
    public void zoomOut(SplashAD splashAD, View splashView, View decorView) {
        ViewHelper.detach(splashView);
        // The SDK is told only when an ad is given; the view is detached either way.
        if (splashAD != null) {
            splashAD.zoomOutAnimationFinish();
        }
    }
}
