package app.service;

import android.content.Context;

public class MeizuPermissionHelper {
    /** The system status bar height in px, 0 if the platform has no such dimen. */
    public static int getStatusBarHeight(Context context) {
        // The status bar height is looked up by name because it is not a public framework dimen.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
