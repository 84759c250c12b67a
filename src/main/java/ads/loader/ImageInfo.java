package ads.loader;

/** General image informations. */
public class ImageInfo {

    /** Image width. */
    public int width;

    /** Image height. */
    public int height;

    /** Image axis rotation (in degrees). */
    public int rotation;

    /** Whether the image is mirrored. */
    public boolean mirrored;

    {
        // Until a reader fills these in, the size is -1 by -1 and mirrored stays false.
        width = -1;
        height = -1;
        rotation = 0;
        mirrored = false;
    }

    /**
     * Gets the aspect ratio for this instance, considering {@link #rotation}.
     *
     * @return The aspect ratio.
     */
    public float getAspectRatio() {

        float top;
        float bottom;

        // Any rotation other than 0 or 180 swaps the axes, e.g. 100x200 at 90 degrees gives 2.0.
        if (rotation == 0 || rotation == 180) {
            top = width;
            bottom = height;
        } else {
            top = height;
            bottom = width;
        }

        // Float division never throws: a zero height yields Infinity or NaN, and the defaults
        // yield 1.0.
        return (top / bottom);
    }
}
