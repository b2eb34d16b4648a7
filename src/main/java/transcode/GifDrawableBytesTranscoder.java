package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * GifDrawable}s into bytes by obtaining the original bytes of the GIF from the {@link
 * GifDrawable}.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
  @Nullable
  @Override
  public Resource<byte[]> transcode(
      @NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
    GifDrawable gifData = toTranscode.get();
    // The bytes come from the GifDrawable's buffer, not from re-encoding its frames.
    ByteBuffer byteBuffer = gifData.getBuffer();
    // Unlike BitmapBytesTranscoder, this does not recycle the input resource, so it stays with the
    // caller.
    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }
}
