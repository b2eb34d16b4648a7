package image;

import android.content.Context;

import androidx.annotation.NonNull;

import e1.k_2;

import h1.u_2;

import java.security.MessageDigest;

/**
 * Returns the input resource unchanged. It holds no state, so one shared instance serves every T,
 * and it adds nothing to the digest.
 */
public final class UnitTransformation<T> implements k_2<T> {
  public static final k_2<?> TRANSFORMATION = new UnitTransformation<>();

  @SuppressWarnings("unchecked")
  @NonNull
  public static <T> UnitTransformation<T> getInstance() {
    return (UnitTransformation<T>) TRANSFORMATION;
  }

  @NonNull
  @Override
  public u_2<T> b(
      @NonNull Context context, @NonNull u_2<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  @Override
  public void a(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }
}
