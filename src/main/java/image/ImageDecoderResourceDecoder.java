/*
 * Adapts Glide's ResourceDecoder contract to the platform ImageDecoder on API 28 and later. decode
 * reads the decode format, downsample strategy, hardware flag and preferred color space from the
 * Glide Options. It then hands decodeBitmap a header listener that sets up the decoder once the
 * source dimensions are known, choosing the allocator, memory policy, target size and target color
 * space. Subclasses implement decodeBitmap to run the decode with that listener and wrap the
 * result.
 */
package image;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

@RequiresApi(Build.VERSION_CODES.P)
public abstract class ImageDecoderResourceDecoder<T> implements ResourceDecoder<ImageDecoder.Source, T> {
  /**
   * Shared hardware-bitmap policy, asked once per decoded header whether the hardware allocator
   * may be used.
   */
  public final HardwareConfigState policy = HardwareConfigState.getInstance();

  @Override
  public final boolean handles(@NonNull ImageDecoder.Source source, @NonNull Options options) {
    // Always true, so this decoder claims every ImageDecoder.Source whatever the options are.
    return true;
  }

  @Override
  @Nullable
  public final Resource<T> decode(
      @NonNull ImageDecoder.Source source, final int requestedWidth, final int requestedHeight,
      @NonNull final Options options) throws IOException {

    final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
    final DownsampleStrategy strategy = options.get(DownsampleStrategy.OPTION);
    // The option may be absent and come back null, so the null check keeps auto-unboxing from
    // throwing and treats absence as false.
    final boolean isHardwareConfigSet =
        options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null && options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
    final PreferredColorSpace preferColorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);

    return decodeBitmap(source, requestedWidth, requestedHeight,
        new ImageDecoder.OnHeaderDecodedListener()
        {
          @SuppressLint("Override")
          @Override
          public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source1) {
            // The answer depends only on the requested size and the caller's flag, not on the
            // header, and it picks the hardware or software allocator below.
            boolean isHardwareConfigOK = policy.isHardwareConfigAllowed(requestedWidth, requestedHeight,
                isHardwareConfigSet, false);
            decoder.setAllocator(isHardwareConfigOK
                ? ImageDecoder.ALLOCATOR_HARDWARE : ImageDecoder.ALLOCATOR_SOFTWARE);

            // Only PREFER_RGB_565 switches to the low-RAM memory policy; every other format keeps
            // the decoder's default policy.
            if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
              decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
            }

            decoder.setOnPartialImageListener(
                new ImageDecoder.OnPartialImageListener() {
                  @Override
                  public boolean onPartialImage(@NonNull ImageDecoder.DecodeException e) {
                    // Returning false tells ImageDecoder to abort on an incomplete or corrupt
                    // source and throw the DecodeException rather than return a partly filled
                    // bitmap.
                    return false;
                  }
                });

            Size size = info.getSize();

            // Integer.MIN_VALUE stands for the source size.
            int targetWidth = requestedWidth == Integer.MIN_VALUE
                ? size.getWidth() : requestedWidth;
            int targetHeight = requestedHeight == Integer.MIN_VALUE
                ? size.getHeight() : requestedHeight;

            // The strategy compares the real source size with the target; for example, a factor of
            // 0.25 turns a 4000x3000 source into 1000x750.
            float scaleFactor = strategy.getScaleFactor(size.getWidth(), size.getHeight(),
                targetWidth, targetHeight);

            // Math.round rounds each scaled side to the nearest pixel, so 333 * 0.5 = 166.5
            // becomes 167.
            int resizeWidth = Math.round(size.getWidth() * scaleFactor);
            int resizeHeight = Math.round(size.getHeight() * scaleFactor);

            // The message is only built when verbose logging is enabled for this tag, so normal
            // decodes pay no string cost.
            if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
              StringBuilder sb = new StringBuilder();
              sb.append("Resizing from [")
                .append(size.getWidth())
                .append("x")
                .append(size.getHeight())
                .append("] to [")
                .append(resizeWidth)
                .append("x")
                .append(resizeHeight)
                .append("] scaleFactor: ")
                .append(scaleFactor);
              Log.v("ImageDecoder", sb.toString());
            }

            decoder.setTargetSize(resizeWidth, resizeHeight);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              // DISPLAY_P3 is used only when the caller prefers it and the source reports a
              // wide-gamut color space; a null or narrow-gamut source color space falls back to
              // SRGB.
              boolean isP3Eligible =
                  preferColorSpace == PreferredColorSpace.DISPLAY_P3
                      && info.getColorSpace() != null
                      && info.getColorSpace().isWideGamut();
              decoder.setTargetColorSpace(
                  ColorSpace.get(
                      isP3Eligible ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
            }
          }
        });
  }

  /**
   * Implementations must pass the listener to ImageDecoder so that the size, allocator and color
   * space settings above take effect, and must return the decoded result as a Resource.
   */
  public abstract Resource<T> decodeBitmap(ImageDecoder.Source source,
                                      int requestedWidth, int requestedHeight,
                                      ImageDecoder.OnHeaderDecodedListener listener) throws IOException;
}
