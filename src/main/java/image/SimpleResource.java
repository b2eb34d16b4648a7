/*
 * Wraps an existing non-null object as a Glide Resource that reports a size of 1 and ignores
 * recycle, so nothing is ever freed through it.
 */
package image;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class SimpleResource<T> implements Resource<T> {

  public final T value;

  public SimpleResource(@NonNull T value) {
    // Preconditions.checkNotNull throws on null, so value is never null after construction.
    this.value = Preconditions.checkNotNull(value);
  }

  @NonNull
  @Override
  public Class<T> getResourceClass() {
    // Returns the runtime class of value, which may be a subclass of T, through an unchecked cast.
    return (Class<T>) value.getClass();
  }

  @NonNull
  @Override
  public final T get() {
    return value;
  }

  @Override
  public final int getSize() {
    return 1;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
