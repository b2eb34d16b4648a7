/*
 * Turns a Bitmap resource into a BitmapDrawable resource bound to the given Resources, without
 * creating the drawable up front.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * Bitmap Bitmaps} into {@link android.graphics.drawable.BitmapDrawable BitmapDrawables}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  public final Resources resources;

  public BitmapDrawableTranscoder(@NonNull Resources resources) {
    // A null Resources fails here at construction rather than later during decoding.
    this.resources = Preconditions.checkNotNull(resources);
  }

  @Nullable
  @Override
  public Resource<BitmapDrawable> transcode(
      @NonNull Resource<Bitmap> bitmapResource, @NonNull Options options) {
    // The returned wrapper keeps the bitmap resource and builds the BitmapDrawable only when get()
    // is called.
    return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
  }
}
