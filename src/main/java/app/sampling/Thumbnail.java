package app.sampling;

import android.graphics.Bitmap;

/**
 * Pairs a decoded bitmap with whether it is only a preview.
 */
public class Thumbnail {
    public final Bitmap image;
    public final boolean isPreview;

    public Thumbnail(Bitmap thumbImage, boolean isPreview) {
        b.c.b.a.d.n.d_2.a(thumbImage, "thumbImage");
        this.image = thumbImage;
        this.isPreview = isPreview;
    }
}
