/*
 * Shows a themed dialog with a reason text and, on OK, asks for what is still missing. Runtime
 * permissions in the list come first, requested through ActivityCompat with request code 1. Only
 * when that list is empty does it ask for the overlay permission through AccessibilityHelper. The
 * calling Activity receives the permission result, and Cancel only closes the dialog.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mivarex.pose.R;

import java.util.List;

import app.service.AccessibilityHelper;

/**
 * Explains why a permission is needed. OK requests the missing runtime permissions, or, when none
 * are missing, the overlay permission if that is missing.
 */
public class FloatingWindowDialog {
    private final Activity activity;
    private Dialog dialog;

    public FloatingWindowDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String text, List<String> missing) {
        // A finishing activity can no longer host a dialog window, so nothing is shown.
        if (activity.isFinishing()) return;
        dialog = new Dialog(activity, R.style.DialogTheme);
        View view = View.inflate(activity, R.layout.dialog_floating_window, null);
        dialog.setContentView(view);
        // The width is 85% of the screen width, so a 1080 px wide display gives a 918 px dialog;
        // the height wraps the content.
        dialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.fw_text)).setText(text);
        view.findViewById(R.id.fw_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.fw_ok).setOnClickListener(v -> {
            dialog.dismiss();
            // An empty list falls through to the overlay check, and when overlay is already
            // granted as well, OK just closes the dialog.
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
            } else if (!Settings.canDrawOverlays(activity)) {
                AccessibilityHelper.INSTANCE.requestOverlayPermission(activity);
            }
        });
        dialog.show();
    }

    /**
     * Behaves exactly like show(), with the same text and list.
     */
    public void showPermissionRequest(String text, List<String> missing) {
        show(text, missing);
    }
}
