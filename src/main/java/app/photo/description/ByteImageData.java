package app.photo.description;

/**
 * Provides image bytes with rotation and mirror adjustments.
 */
public class ByteImageData extends ImageData {
    public final byte[] imageData;
    public final int width;
    public final int height;

    /**
     * Creates new instance.
     *
     * @param imageData encoded image data.
     * @param rotation Number of degrees the image is to be rotated clockwise before use.
     * @param mirrored true if the image is to be flipped horizontally before use.
     * @param width image width, stored here for convenience.
     * @param height image height, stored here for convenience.
     */
    public ByteImageData(
            final byte[] imageData,
            final int rotation,
            final boolean mirrored,
            final int width,
            final int height) {
        super(rotation, mirrored);
        // The superclass checks rotation first. Width and height are taken as given and are not
        // read from the bytes, so the caller must keep them consistent with the encoded image.
        if (imageData == null || imageData.length == 0) {
            throw new IllegalArgumentException("imageData cannot be null nor empty.");
        }
        if (width <= 0) {
            throw new IllegalArgumentException("width cannot be <= 0");
        }
        if (height <= 0) {
            throw new IllegalArgumentException("height cannot be <= 0");
        }
        this.width = width;
        this.height = height;
        // The array is kept by reference, so later changes the caller makes to it show up here.
        this.imageData = imageData;
    }


    /**
     * Returns the stored size, before any rotation is applied.
     */
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
