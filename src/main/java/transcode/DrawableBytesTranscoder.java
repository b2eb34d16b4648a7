package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * An {@link ResourceTranscoder} that converts {@link Drawable}s into bytes by obtaining the
 * original compressed bytes of {@link com.bumptech.glide.load.resource.gif.GifDrawable}s or
 * converting {@link BitmapDrawable}s to {@link android.graphics.Bitmap} resources and then to
 * bytes with the given bitmap transcoder. Other {@link Drawable}s yield {@code null}.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  public final BitmapPool pool;
  public final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
  public final ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder;

  public DrawableBytesTranscoder(
      @NonNull BitmapPool pool,
      @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
      @NonNull ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder) {
    this.pool = pool;
    this.bitmapBytesTranscoder = bitmapBytesTranscoder;
    this.gifDrawableBytesTranscoder = gifDrawableBytesTranscoder;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
    final Drawable drawable = toTranscode.get();
    // Only BitmapDrawable and GifDrawable are handled. Any other Drawable returns null, which the
    // nullable contract of transcode allows.
    if (drawable instanceof BitmapDrawable) {
      // The bitmap is rewrapped with pool so that bitmapBytesTranscoder receives a
      // Resource<Bitmap> it can recycle on its own.
      return bitmapBytesTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), pool),
          options);
    } else if (drawable instanceof GifDrawable) {
      // Reached only after the instanceof check above, which is what makes the unchecked cast in
      // castToGif hold.
      return gifDrawableBytesTranscoder.transcode(castToGif(toTranscode), options);
    }
    return null;
  }

  /**
   * The cast is not checked at runtime. A wrong drawable type surfaces later as a
   * ClassCastException when get is called on the result.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static Resource<GifDrawable> castToGif(@NonNull Resource<Drawable> toTranscode) {
    // This is unsafe, but GifDrawables are Drawables and this method should only be called if
    // we're sure that we have a GifDrawable.
    return (Resource<GifDrawable>) (Resource<?>) toTranscode;
  }
}
