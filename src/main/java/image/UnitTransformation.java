/*
 * A Transformation that hands back the resource it is given and adds nothing to the disk cache
 * key, so applying it neither alters the image nor changes its cache identity.
 */
package image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class UnitTransformation<T> implements Transformation<T> {
  /**
   * One shared instance serves every type; getInstance casts it to any T, which works because the
   * class keeps no per-type state.
   */
  public static final Transformation<?> TRANSFORMATION = new UnitTransformation<>();

  @SuppressWarnings("unchecked")
  @NonNull
  public static <T> UnitTransformation<T> getInstance() {
    return (UnitTransformation<T>) TRANSFORMATION;
  }

  @NonNull
  @Override
  public Resource<T> transform(
      @NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }
}
