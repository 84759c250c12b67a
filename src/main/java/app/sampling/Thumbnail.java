package app.sampling;

import app.util.MathUtils;
import android.graphics.Bitmap;

/**
 * Pairs a decoded bitmap with whether it is only a preview.
 */
public class Thumbnail {
    public final Bitmap image;
    public final boolean isPreview;

    public Thumbnail(Bitmap thumbImage, boolean isPreview) {
        MathUtils.checkNotNull(thumbImage, "thumbImage");
        this.image = thumbImage;
        this.isPreview = isPreview;
    }
}
