package app.photo.description;

import android.graphics.Bitmap;

/**
 * Provides a bitmap with rotation and mirror adjustments.
 */
public class BitmapImageData extends ImageData {
    public final Bitmap bitmap;

    /**
     * Creates new instance.
     *
     * @param bitmap Bitmap reference, cannot be null.
     * @param rotation Number of degrees the bitmap is to be rotated clockwise before use.
     * @param mirror true if the bitmap is to be flipped horizontally before use.
     */
    public BitmapImageData(final Bitmap bitmap, final int rotation, final boolean mirror) {
        // The superclass validates rotation before bitmap is checked, so a bad rotation is
        // reported first.
        super(rotation, mirror);
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null nor empty.");
        }
        this.bitmap = bitmap;
    }

    /**
     * Returns the size of the stored bitmap, before any rotation is applied.
     */
    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }
}
