package app.photo.description;

/**
 * Provides inner and outer image bytes for photo wallpaper with photo description.
 */
public class ImagePairBytes {
    public final ByteImageData outerImageData;
    public final ByteImageData innerImageData;
    public final PhotoDescription photoDescription;
    public final boolean mirrored;

    /**
     * Creates new instance.
     *
     * @param outerImageData image data of outer image.
     * @param innerImageData image data of inner image.
     * @param photoDescription description data of the image pair.
     * @param mirrored boolean to indicate if the image is mirrored or not
     */
    public ImagePairBytes(final ByteImageData outerImageData,
                          final ByteImageData innerImageData,
                          final PhotoDescription photoDescription,
                          final boolean mirrored) {
        // Each ByteImageData has already validated its own rotation. The pair-level mirrored flag
        // is stored without checks and is separate from the mirrored flag of each image.
        super();
        if (outerImageData == null) {
            throw new IllegalArgumentException("outerImageData cannot be null.");
        }
        if (innerImageData == null) {
            throw new IllegalArgumentException("innerImageData cannot be null.");
        }
        if (photoDescription == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }

        this.outerImageData = outerImageData;
        this.innerImageData = innerImageData;
        this.photoDescription = photoDescription;
        this.mirrored = mirrored;
    }
}
