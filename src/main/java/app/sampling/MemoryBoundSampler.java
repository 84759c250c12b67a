/*
 * Tightens the texture-bound sample size further by a pixel budget. getSampleOptions first takes
 * the TextureSampler result, which waits for the texture size to be initialized, then picks the
 * high or low pixel limit by the device memory class. It keeps doubling inSampleSize until the
 * sampled width times height fits that limit. Both limits must be positive.
 */
package app.sampling;

import android.graphics.BitmapFactory;

import app.device.DeviceInfo;
import app.device.AbstractDeviceInfo;

public class MemoryBoundSampler extends TextureSampler {

    public final int highMemPixelCount;
    public final int lowMemPixelCount;

    public MemoryBoundSampler(DeviceInfo deviceInfo, int maxPixelCountMemHigh, int maxPixelCountMemLow) {
        super(deviceInfo);

        if (maxPixelCountMemHigh <= 0) {
            throw new IllegalArgumentException("maxPixelCountMemHigh cannot be <= 0");
        } else if (maxPixelCountMemLow <= 0) {
            throw new IllegalArgumentException("maxPixelCountMemLow cannot be <= 0");
        }

        this.lowMemPixelCount = maxPixelCountMemLow;
        this.highMemPixelCount = maxPixelCountMemHigh;
    }

    @Override
    public BitmapFactory.Options getSampleOptions(int bitmapWidth, int bitmapHeight) {
        // Starting from the texture-bound value keeps the result a power of two and never smaller
        // than what the texture limit needs.
        BitmapFactory.Options options = super.getSampleOptions(bitmapWidth, bitmapHeight);

        // Maximalna pixelova hranica.
        int maxPixelCount = this.lowMemPixelCount;

        // Requires the DeviceInfo to be an AbstractDeviceInfo, or this cast throws
        // ClassCastException.
        if (((AbstractDeviceInfo)this.deviceInfo).isLargeMemoryClass()) {
            maxPixelCount = this.highMemPixelCount;
        }


        // Example: a 4000x3000 image under a 4096 texture limit starts at 1; with a limit of
        // 2,000,000 pixels, 12,000,000 at 1 and 3,000,000 at 2 are too many, and 1000x750 =
        // 750,000 at 4 fits, so the result is 4.
        while (true) {
            int sampleSize = options.inSampleSize;
            int sampleWidth = this.calculateSampleSize(bitmapWidth, sampleSize);
            int sampleHeight = this.calculateSampleSize(bitmapHeight, sampleSize);

            if (sampleHeight * sampleWidth > maxPixelCount) {
                options.inSampleSize *= 2;
            } else {
                break;
            }
        }

        return options;
    }
}
