package net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.a_2;

import y1.g_2;

public class ImageLoader {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadBackground(Activity activity, String url, View view) {
        // Activity.isDestroyed needs API 17, hence the TargetApi. Null or destroyed activities are
        // skipped.
        if (activity == null||activity.isDestroyed()) return;
        a_2.t(activity)
                .q(url)
                .b0(new x3.b_2(23, 1))
                .o0(new g_2() {
                    @Override
                    public void e(@NonNull Object resource, @Nullable z1.b_2 transition) {
                        // The loaded resource is cast to Drawable, so any other result type throws
                        // here.
                        view.setBackground((Drawable) resource);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadImage(Activity activity, String url, ImageView imageView, int placeholder) {
        if (activity == null|| activity.isDestroyed()) return;
        // placeholder is a drawable resource id shown until the image arrives.
        a_2.t(activity)
                .q(url)
                .i(placeholder)
                .r0(imageView);
    }


}
