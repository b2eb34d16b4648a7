package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * A simple {@link ResourceTranscoder} that returns resources that are already the correct type.
 *
 * @param <Z> The type of data contained by the resource.
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * Holds no state, so this one instance is shared for every type.
   */
  public static final UnitTranscoder<?> UNIT_TRANSCODER = new UnitTranscoder<>();

  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> get() {
    // The unchecked cast holds because transcode returns its argument without ever touching a Z.
    return (ResourceTranscoder<Z, Z>) UNIT_TRANSCODER;
  }

  @Nullable
  @Override
  public Resource<Z> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options) {
    // Returns the same resource, so ownership and recycling stay with the caller.
    return toTranscode;
  }
}
