package helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order; BaseActivity registers in onCreate and
 * unregisters in onDestroy.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Holds strong references, so an activity that is never unregistered stays in memory.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        // Removed first, so registering twice moves the activity to the end instead of listing it
        // twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    /**
     * The most recently registered activity that is still alive, or null when none is.
     */
    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
