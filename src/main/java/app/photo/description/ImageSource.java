package app.photo.description;

import java.io.File;

/**
 * Provides access to inner and outer images for photo wallpaper with photo description.
 */
public interface ImageSource {
    /**
     * Creates a new empty GIF file in the temporary folder, or returns null on error.
     */
    File createGifFile();

    /**
     * Adds a copy of the file to the device gallery; true on success.
     */
    boolean addToGallery(File file);
}
