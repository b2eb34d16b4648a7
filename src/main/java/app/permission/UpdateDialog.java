/*
 * Shows an update prompt whose behaviour depends on mode: mode 1 hides Later and blocks back and
 * outside-touch cancel, while any other mode allows both. Update stores the url on App and
 * requests WRITE_EXTERNAL_STORAGE with request code 1, and the activity's permission result takes
 * over from there. getInstance keeps one shared instance and replaces it whenever a different
 * Activity asks, so dismiss() reaches only the dialog from the latest show() of that instance.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mivarex.pose.App;
import com.mivarex.pose.R;

/**
 * The update prompt, one per activity. Mode 1 is forced (no way out but updating), any other mode
 * is optional. Updating hands the url to BaseActivity, which downloads it once storage is granted.
 */
public class UpdateDialog {
    private static UpdateDialog instance;
    private final Activity activity;
    private Dialog dialog;

    private UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    public static synchronized UpdateDialog getInstance(Activity activity) {
        // The comparison is by identity, so a recreated activity gets a fresh instance instead of
        // one bound to the old activity.
        if (instance == null || instance.activity != activity) instance = new UpdateDialog(activity);
        return instance;
    }

    public void dismiss() {
        // The field is null before the first show(), and each show() replaces it, so only the most
        // recent dialog is dismissed.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void show(int mode, String msg, String url) {
        if (activity.isFinishing()) return;
        boolean forced = mode == 1;
        dialog = new Dialog(activity, R.style.DialogTheme);
        View view = View.inflate(activity, R.layout.dialog_update, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        // With mode 1, neither the back key nor an outside touch can close it.
        dialog.setCancelable(!forced);
        ((TextView) view.findViewById(R.id.ud_msg)).setText(msg);
        View later = view.findViewById(R.id.ud_later);
        later.setVisibility(forced ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.ud_update).setOnClickListener(v -> {
            App.instance.setUpdateApkUrl(url);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            // In forced mode the dialog stays open behind the permission prompt, so the user has
            // no way back to the app.
            if (!forced) dialog.dismiss();
        });
        dialog.show();
    }
}
