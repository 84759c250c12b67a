/*
 * Contract for choosing BitmapFactory decode options, chiefly inSampleSize, from full image size.
 */
package app.sampling;

import android.graphics.BitmapFactory;

public interface Sampler {

    BitmapFactory.Options getSampleOptions(int bitmapWidth, int bitmapHeight);

}
