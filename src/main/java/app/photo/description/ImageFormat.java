package app.photo.description;

import app.util.MathUtils;

/**
 * Defines an image format.
 */
public class ImageFormat {
    //region Fields
    /**
     * Width.
     */
    public final int width;

    /**
     * Format as file extension, such as "png", or "jpg".
     */
    public final String format;
    //endregion

    /**
     * Creates new image format.
     *
     * @param width Width (if applicable).
     * @param format File extension (without '.').
     */
    public ImageFormat(int width, String format) {
        MathUtils.checkNotNull(format, "format");

        // Width is stored without any range check, so zero or negative values pass through.
        this.width = width;
        this.format = format;
    }
}
