/*
 * Picks a decode sample size so the decoded bitmap fits a fixed box. getSampleOptions starts at 1
 * and doubles inSampleSize until both sampled dimensions are within the maximums, so the result is
 * always a power of two. Width and height bounds below 4 are rejected at construction.
 */
package app.sampling;

import android.graphics.BitmapFactory;

public class DimensionSampler extends BaseSampler implements Sampler {

    public final int maxWidth;
    public final int maxHeight;

    public DimensionSampler(int maxWidth, int maxHeight) {
        if (maxHeight < 4) {
            throw new IllegalArgumentException("maxHeight cannot be < 4.");
        }
        if (maxWidth < 4) {
            throw new IllegalArgumentException("maxWidth cannot be < 4.");
        }

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public BitmapFactory.Options getSampleOptions(int bitmapWidth, int bitmapHeight) {
        if (bitmapHeight <= 0) {
            throw new IllegalArgumentException("bitmapHeight cannot be <= 0.");
        }
        if (bitmapWidth <= 0) {
            throw new IllegalArgumentException("bitmapWidth cannot be <= 0.");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 1;
        // Ends because a sampled dimension eventually drops to 1. For example, a 4000x3000 image
        // with a 1024x1024 box gives 4000 at 1, 2000 at 2, then 1000x750 at 4, so inSampleSize is
        // 4.
        while (this.calculateSampleSize(bitmapWidth, options.inSampleSize) > maxWidth
                || this.calculateSampleSize(bitmapHeight, options.inSampleSize) > maxHeight) {

            options.inSampleSize *= 2;
        }

        return options;
    }
}
