package image;

import androidx.annotation.NonNull;

import b2.i_2;

import h1.u_2;

/**
 * Wraps a finished value. The size is always 1 and recycle does nothing, so the value is never
 * pooled or freed here.
 */
public class SimpleResource<T> implements u_2<T> {

  public final T value;

  public SimpleResource(@NonNull T value) {
    this.value = i_2.d(value);
  }

  @NonNull
  @Override
  public Class<T> d() {
    return (Class<T>) value.getClass();
  }

  @NonNull
  @Override
  public final T get() {
    return value;
  }

  @Override
  public final int c() {
    return 1;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
