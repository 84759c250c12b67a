package app.photo.description;

/**
 * Provides an image with rotation and mirror adjustments.
 */
public abstract class ImageData {
    public final int rotation;
    public final boolean mirrored;

    /**
     * Creates new instance.
     *
     * @param rotation Number of degrees the image is to be rotated clockwise before use.
     * @param mirrored true if the image is to be flipped horizontally before use.
     */
    public ImageData(final int rotation, final boolean mirrored) {
        // Only quarter turns in [0, 360) pass. For example, 0, 90, 180 and 270 are accepted, while
        // 360, -90 and 45 are rejected.
        if (rotation >= 360 || rotation < 0 || ((rotation % 90) != 0)) {
            throw new IllegalArgumentException("rotation value has to be one of {0, 90, 180, 270}.");
        }

        this.rotation = rotation;
        this.mirrored = mirrored;
    }

    public abstract int getWidth();

    public abstract int getHeight();
}
