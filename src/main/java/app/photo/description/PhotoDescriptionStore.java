package app.photo.description;

import java.io.File;

/**
 * Store of photo descriptions.
 */
public interface PhotoDescriptionStore {
    /**
     * Loads the description from the file, or gives the default description.
     */
    PhotoDescription loadPhotoDescription(File photoDescriptionFile);

    /**
     * Saves the description to the file; 0 on success, an error code otherwise.
     */
    int savePhotoDescription(PhotoDescription photoDescription, File photoDescriptionFile);
}
