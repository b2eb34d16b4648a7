package u2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewHelper {
    /**
     * Removes the view from its parent, if it has one.
     */
    public static void detach(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove the view; any other parent is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
