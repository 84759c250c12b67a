package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;

/**
 * Bitmap data in ARGB format.
 */
public class BitmapArgb {
    /**
     * Width.
     */
    public final int width;

    /**
     * Height.
     */
    public final int height;

    /**
     * Bitmap data in ARGB format.
     */
    public final int[] data;

    /**
     * Constructor.
     *
     * @param source Source bitmap.
     */
    public BitmapArgb(Bitmap source) {
        if (source == null)
            throw new IllegalArgumentException("source cannot be null.");

        width = source.getWidth();
        height = source.getHeight();

        // One int per pixel in row-major order, e.g. 100x50 gives 5000 entries.
        data = new int[width * height];
        // Stride equals width, so rows are packed back to back with no padding.
        source.getPixels(data, 0, width, 0, 0, width, height);
    }
}
