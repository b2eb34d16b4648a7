package u2;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import common.LogUtils;

/**
 * Logs failed image loads for the given screen; returns false so Glide still sets the image or
 * the error placeholder itself.
 */
public class ImageLoadListener implements RequestListener<Drawable> {
    private final String screen;

    public ImageLoadListener(Activity activity) {
        // Keeps only the class name, so the listener holds no reference to the activity.
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LogUtils.log("ImageLoad", screen + " failed to load " + model + ": " + e);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the loaded drawable on the target itself.
        return false;
    }
}
