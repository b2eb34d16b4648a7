package transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all registered {@link ResourceTranscoder}s.
 */
public class TranscoderRegistry {
  /**
   * Kept in registration order. Every method scans it front to back while holding this object's
   * lock.
   */
  public final List<Entry<?, ?>> transcoders = new ArrayList<>();

  /**
   * Returns {@link UnitTranscoder} if the source type is already assignable to the transcode
   * type, otherwise the first registered {@link ResourceTranscoder} for the given types.
   *
   * @throws IllegalArgumentException if no matching transcoder has been registered.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(
          @NonNull Class<Z> sourceClass, @NonNull Class<R> transcodeClass) {
    // A source type that is already the target type, or a subtype of it, needs no conversion. The
    // identity transcoder is returned before any entry is checked.
    if (transcodeClass.isAssignableFrom(sourceClass)) {
      return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
    }
    // The first matching entry wins, so an earlier registration shadows later ones for overlapping
    // types.
    for (Entry<?, ?> entry : transcoders) {
      if (entry.matches(sourceClass, transcodeClass)) {
        return (ResourceTranscoder<Z, R>) entry.transcoder;
      }
    }

    throw new IllegalArgumentException(
        "No transcoder registered to transcode from "
            + sourceClass
            + " to "
            + transcodeClass);
  }

  /**
   * Returns the transcode class once if no transcoding is needed, otherwise once for each
   * registered transcoder that matches the given types.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
          @NonNull Class<Z> sourceClass, @NonNull Class<R> transcodeClass) {
    List<Class<R>> result = new ArrayList<>();
    if (transcodeClass.isAssignableFrom(sourceClass)) {
      result.add(transcodeClass);

      return result;
    }
    for (Entry<?, ?> entry : transcoders) {
      if (entry.matches(sourceClass, transcodeClass)) {
        // Adds the requested class, not the entry's toClass, once per match. Duplicates are
        // therefore possible, and an empty list means no transcoder matched.
        result.add(transcodeClass);
      }
    }
    return result;
  }

  public synchronized <Z, R> void register(
          @NonNull Class<Z> sourceClass,
          @NonNull Class<R> transcodeClass,
          @NonNull ResourceTranscoder<Z, R> transcoder) {
    // Duplicates are not rejected. For identical types, only the first one added is ever returned
    // by getTranscoder.
    transcoders.add(new Entry<>(sourceClass, transcodeClass, transcoder));
  }

  public static final class Entry<Z, R> {
    public final Class<Z> fromClass;
    public final Class<R> toClass;
    public final ResourceTranscoder<Z, R> transcoder;

    public Entry(
        @NonNull Class<Z> fromClass,
        @NonNull Class<R> toClass,
        @NonNull ResourceTranscoder<Z, R> transcoder) {
      this.fromClass = fromClass;
      this.toClass = toClass;
      this.transcoder = transcoder;
    }

    /**
     * Returns true if this entry handles transcoding from the given source class to the given
     * transcode class.
     */
    public boolean matches(@NonNull Class<?> fromClass, @NonNull Class<?> toClass) {
      // The source may be narrower and the target wider than registered. An entry Drawable to
      // byte[] matches BitmapDrawable to byte[], and Bitmap to BitmapDrawable matches Bitmap to
      // Drawable.
      return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
    }
  }
}
