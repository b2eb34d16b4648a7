package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for adapter classes that can convert data from an {@link Resource} of one type
 * to an {@link Resource} of another type.
 *
 * @param <Z> The type of the data that is currently wrapped by this resource.
 * @param <R> The type of the data the wrapped data should be converted to.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * May return null when the input can't be converted. Implementations may also recycle
   * toTranscode, so callers must not reuse it afterwards.
   */
  @Nullable
  Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
