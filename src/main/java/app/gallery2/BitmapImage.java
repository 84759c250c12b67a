package app.gallery2;

import android.graphics.Bitmap;

/**
 * Instance of {@link GalleryImage} that is backed by a bitmap.
 */
public class BitmapImage implements GalleryImage
{
    // --- MEMBER FIELDS ---
    /**
     * Bitmap with the image data.
     */
    public final Bitmap bitmap;

    /**
     * Whether the image is of a sample photo.
     */
    public final boolean isSample;

    // --- CONSTRUCTORS ---
    /**
     * Initializes the image with its data.
     *
     * @param bitmap               Bitmap with the image data that will be managed by this image.
     * @param isSample             Whether the image is of a sample photo.
     */
    public BitmapImage(final Bitmap bitmap, final boolean isSample)
    {
        // The adapter later recycles this bitmap through the field, so an image without a bitmap
        // is rejected here.
        if (bitmap == null) throw new IllegalArgumentException("bitmap cannot be null.");

        this.bitmap = bitmap;
        this.isSample = isSample;
    }
}
