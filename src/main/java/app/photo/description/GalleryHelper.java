package app.photo.description;

/**
 * Turns photo descriptions into text and back.
 */
public interface GalleryHelper {
    /**
     * Returns the description read from the text, or null if it cannot be parsed.
     */
    PhotoDescription deserialize(String photoDescriptionString);

    /**
     * Returns the description as text, or null on error.
     */
    String serialize(PhotoDescription photoDescription);
}
