package x2;

import android.app.Activity;

/**
 * On leaving the app, offers to install an ad app that was downloaded but not installed.
 */
public class InstallDialogManager {
    public interface OnExitListener {
        void onExit();
    }

    private static final InstallDialogManager INSTANCE = new InstallDialogManager();

    public static InstallDialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true when a dialog is shown (the listener then runs when it closes). The ad stand-ins
     * never download anything, so nothing is pending: returns false and the listener is not called.
     */
    public boolean tryShowInstallDialogWhenExit(Activity activity, OnExitListener listener) {
        // Always false here, so callers must carry out the exit themselves.
        return false;
    }
}
