package transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

/**
 * A {@link ResourceTranscoder} that converts {@link Bitmap Bitmaps}
 * into byte arrays using the given {@link Bitmap.CompressFormat} and quality.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
  public final Bitmap.CompressFormat format;
  public final int quality;

  /**
   * Constructs a new {@link BitmapBytesTranscoder} that uses {@link
   * Bitmap.CompressFormat#JPEG JPEG} format with a quality of {@code 100}.
   */
  public BitmapBytesTranscoder() {
    // Defaults to JPEG at quality 100, the top of the 0 to 100 quality range that Bitmap.compress
    // accepts.
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  /**
   * @param format  The format to use.
   * @param quality The quality to use  @see Bitmap#compress(Bitmap.CompressFormat, int,
   *                java.io.OutputStream)
   */
  public BitmapBytesTranscoder(@NonNull Bitmap.CompressFormat format, int quality) {
    this.format = format;
    this.quality = quality;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(
      @NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
    Bitmap bitmap = toTranscode.get();
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    // The bitmap must be fully compressed here, because the resource is recycled on the next line
    // and must not be read after that.
    bitmap.compress(format, quality, os);
    // Releases the input resource, so callers must not use toTranscode once transcode returns.
    toTranscode.recycle();

    return new BytesResource(os.toByteArray());
  }
}
