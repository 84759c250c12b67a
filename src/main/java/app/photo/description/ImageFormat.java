package app.photo.description;

import app.util.MathUtils;

/**
 * Defines an image format.
 */
public class ImageFormat {
    //region Fields
    /**
     * Import status code.
     */
    public final int status;

    /**
     * Format as file extension, such as "png", or "jpg".
     */
    public final String format;
    //endregion

    /**
     * Creates new image format.
     *
     * @param status Import status code.
     * @param format File extension (without '.').
     */
    public ImageFormat(int status, String format) {
        MathUtils.checkNotNull(format, "format");

        // The status is stored without any range check, so zero or negative values pass through.
        this.status = status;
        this.format = format;
    }
}
