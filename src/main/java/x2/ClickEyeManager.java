package x2;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.lang.ref.WeakReference;

import u2.ViewHelper;

/**
 * State of the CSJ splash "click eye" (the splash ad shrunk to a small window): whether the SDK said
 * it is ready and whether the small window is showing.
 */
public class ClickEyeManager {
    public interface Callback {
        void onAnimationStart(int animationTime);

        void onAnimationEnd();
    }

    private static final ClickEyeManager INSTANCE = new ClickEyeManager();

    private boolean ready;
    private boolean active;
    private CSJSplashAd splashAd;
    private WeakReference<View> decorView;

    public static ClickEyeManager getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void attach(CSJSplashAd splashAd, View splashView, View decorView) {
        this.splashAd = splashAd;
        // Held weakly, so this static manager does not keep the screen alive.
        this.decorView = new WeakReference<>(decorView);
    }

    /** Forgets the ad; a view already moved stays where it is. */
    public void dismiss() {
        active = false;
        ready = false;
        splashAd = null;
        decorView = null;
    }

    /**
     * Once the SDK is ready, moves the splash view into a window a third of the screen in the
     * bottom-right corner of the attached decor view (or of the container when none is attached).
     */
    public void showClickEye(View splashView, ViewGroup container, Callback callback) {
        // Nothing happens until setReady(true) and attach have both run.
        if (!ready || splashAd == null || splashView == null || container == null) {
            return;
        }
        View decor = decorView == null ? null : decorView.get();
        // Once the weakly held decor view is gone, the container is used instead.
        ViewGroup target = decor instanceof ViewGroup ? (ViewGroup) decor : container;
        // For example, a 1080x1920 target gives a 360x640 window.
        int width = target.getWidth() / 3;
        int height = target.getHeight() / 3;
        int margin = Math.round(16 * target.getResources().getDisplayMetrics().density);
        // Set before the callback, so isActive() already reads true inside onAnimationStart.
        active = true;
        callback.onAnimationStart(0);
        // A view can have only one parent, so it must leave the old one before addView.
        ViewHelper.detach(splashView);
        target.addView(splashView, width, height);
        // At density 3 the margin is 48px, so translationX is 1080 - 360 - 48 = 672.
        splashView.setTranslationX(target.getWidth() - width - margin);
        splashView.setTranslationY(target.getHeight() - height - margin);
        callback.onAnimationEnd();
    }
}
