package web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mivarex.pose.model.MainBean;
import com.mivarex.pose.ui.activity.MainActivity;
import com.mivarex.pose.ui.activity.MainInfoActivity;

/** Opens web pages and the app store, and moves between the app's screens. */
public class BrowserLauncher {
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs the new-task flag.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URL, the user gets a toast instead of a crash.
            Toast.makeText(context, "未找到可以打开链接的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openUrl(Activity activity, String url) {
        open(activity, url);
    }

    /** The app's page in a store app, or url in the browser when no store app is there. */
    public static void openAppStore(Activity activity, String url) {
        try {
            // The market: scheme targets store apps; if none is installed, this throws and the url
            // fallback runs.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            open(activity, url);
        }
    }

    /** Leaves the splash for the main screen; the caller finishes itself. */
    public static void close(Activity activity) {
        // Same as goToMain; this does not finish the activity.
        goToMain(activity);
    }

    public static void goToMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /** The splash's decline path: the app's task goes to the back. */
    public static void moveTaskToBack(Activity activity) {
        activity.moveTaskToBack(true);
    }

    public static void open(Activity activity, MainBean bean) {
        // The bean travels as the extra "data".
        activity.startActivity(new Intent(activity, MainInfoActivity.class).putExtra("data", bean));
    }
}
