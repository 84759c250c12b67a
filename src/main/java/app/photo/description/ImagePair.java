package app.photo.description;

/**
 * Provides inner and outer images for photo wallpaper with photo description.
 */
public class ImagePair {
    public final BitmapImageData outerImageData;
    public final BitmapImageData innerImageData;
    public final PhotoDescription photoDescription;

    /**
     * Creates new instance.
     *
     * @param outerImageData bitmap image data of outer image.
     * @param innerImageData bitmap image data of inner image.
     * @param photoDescription description data of the image pair.
     */
    public ImagePair(
            final BitmapImageData outerImageData,
            final BitmapImageData innerImageData,
            final PhotoDescription photoDescription) {
        // All three parts are required. Callers that fail to load one part must not build a pair.
        // InternalWallpaperManager recycles the outer bitmap and returns null instead.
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
    }
}
