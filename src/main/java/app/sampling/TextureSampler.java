/*
 * Chooses a decode sample size so neither dimension exceeds the GPU's maximum texture size.
 * getSampleOptions blocks the calling thread, polling every 100 ms until another thread has run
 * initTextureSize, and gives up with IllegalStateException after about five seconds. It then
 * doubles inSampleSize from 1 until both sampled dimensions fit the limit, and MemoryBoundSampler
 * builds on this result.
 */
package app.sampling;

import android.graphics.BitmapFactory;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;

public class TextureSampler extends BaseSampler implements Sampler {

    /**
     * Must be an AbstractDeviceInfo at runtime, because getSampleOptions casts it to read the
     * texture state.
     */
    public final DeviceInfo deviceInfo;

    public TextureSampler(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        this.deviceInfo = deviceInfo;
    }


    @Override
    public BitmapFactory.Options getSampleOptions(int bitmapWidth, int bitmapHeight) {
        if (bitmapHeight <= 0) {
            throw new IllegalArgumentException("bitmapHeight cannot be <= 0.");
        }
        if (bitmapWidth <= 0) {
            throw new IllegalArgumentException("bitmapWidth cannot be <= 0.");
        }

        AbstractDeviceInfo abstractDeviceInfo = (AbstractDeviceInfo)this.deviceInfo;

        // Counts nominal sleep time, not elapsed wall time. The timeout check runs before each
        // sleep and uses a strict comparison, so it throws once waitedTime reaches 5100, after 51
        // sleeps.
        int waitedTime = 0;
        while (!abstractDeviceInfo.isTextureInitialized()) {
            if (waitedTime > 5000) { // max 5000 ms
                throw new IllegalStateException("Unable to get maximum texture size - it was not initialized within the timeout.");
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it, and polling goes on.
                Thread.currentThread().interrupt();
            }

            waitedTime += 100; // 100 ms
        }


        int maxTextureSize = abstractDeviceInfo.getMaxTextureSize();

        // A limit of 0 or less arises when initTextureSize stored a nonpositive GL reading, and is
        // rejected here rather than used as a bound.
        if (maxTextureSize <= 0) {
            throw new RuntimeException("Maximum texture size cannot be <= 0.");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 1;
        // Example: with a limit of 2048, a 5000x1000 image needs sample size 4, since ceil(5000/2)
        // = 2500 exceeds it and ceil(5000/4) = 1250 does not.
        while (this.calculateSampleSize(bitmapWidth, options.inSampleSize) > maxTextureSize
                || this.calculateSampleSize(bitmapHeight, options.inSampleSize) > maxTextureSize) {

            options.inSampleSize *= 2;
        }

        return options;
    }

}
