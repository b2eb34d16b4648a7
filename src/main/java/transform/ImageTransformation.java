/*
 * A Glide transformation that rounds bitmap corners by 8dp, converted to pixels once per instance.
 * Glide caches results by equals, hashCode and updateDiskCacheKey, so all three depend on ID and
 * radius. Instances with the same density share cached output, and a different density gives a
 * different key.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the corners of pose images by 8dp (applied after centerCrop).
 */
public class ImageTransformation extends BitmapTransformation {
    private static final String ID = "transform.ImageTransformation";

    private final int radius;

    public ImageTransformation(Context context) {
        // For example, density 2.75 gives 8 × 2.75 = 22px.
        radius = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation && ((ImageTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The radius goes into the key as four big-endian bytes, the same value equals compares.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
