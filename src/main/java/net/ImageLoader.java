/*
 * Provides two Glide helpers tied to an Activity's lifecycle. loadBackground blurs the image and
 * sets it as a view's background, and loadImage loads straight into an ImageView with a
 * placeholder. Both return early when the activity is null or destroyed, since Glide rejects loads
 * started for a destroyed activity.
 */
package net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageLoader {
    /**
     * Activity.isDestroyed needs API 17, which is why both methods carry this TargetApi.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadBackground(Activity activity, String url, View view) {
        if (activity == null||activity.isDestroyed()) return;
        // BlurTransformation is given radius 23 and sampling 1, so the image is blurred without
        // being downscaled first.
        Glide.with(activity)
                .load(url)
                .transform(new BlurTransformation(23, 1))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The drawable is set as the background rather than shown in an ImageView,
                        // so it is stretched to the view's bounds.
                        view.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadImage(Activity activity, String url, ImageView imageView, int placeholder) {
        if (activity == null|| activity.isDestroyed()) return;
        Glide.with(activity)
                .load(url)
                .placeholder(placeholder)
                .into(imageView);
    }


}
