package x2;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.lang.ref.WeakReference;

/**
 * Keeps late splash-ad callbacks from leaving the splash twice: once the guarded splash screen is
 * finishing or destroyed, it is blocked.
 */
public class SplashGuard {
    public interface Listener {
        void onStart();

        void onClose();
    }

    private static final SplashGuard INSTANCE = new SplashGuard();

    private WeakReference<Activity> activity;

    public static SplashGuard getInstance() {
        return INSTANCE;
    }

    public boolean isBlocked() {
        Activity current = activity == null ? null : activity.get();
        // A collected or never-attached activity counts as not blocked.
        return current != null && (current.isFinishing() || current.isDestroyed());
    }

    public void attach(Activity activity, CSJSplashAd splashAd, View splashView, Listener listener) {
        // Held weakly, so this static guard does not keep the splash screen alive.
        this.activity = new WeakReference<>(activity);
        // onStart runs at once, inside attach.
        listener.onStart();
    }
}
