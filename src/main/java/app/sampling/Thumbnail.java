package app.sampling;

import app.util.MathUtils;
import android.graphics.Bitmap;

/**
 * Pairs a decoded bitmap with whether it is of a sample photo.
 */
public class Thumbnail {
    public final Bitmap image;
    public final boolean isSample;

    public Thumbnail(Bitmap thumbImage, boolean isSample) {
        MathUtils.checkNotNull(thumbImage, "thumbImage");
        this.image = thumbImage;
        this.isSample = isSample;
    }
}
