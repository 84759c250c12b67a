package app.photo.description;

import java.io.File;

import app.image.io.FileManager;

/**
 * File based photo description store.
 */
public class FilePhotoDescriptionStore implements PhotoDescriptionStore {
    //region Constants
    /**
     * Default wallpaper time step.
     */
    private static final float WALLPAPER_TIME_STEP = 600.0f;
    //endregion

    //region Fields
    /**
     * File manager.
     */
    public final FileManager fileManager;
    /**
     * Photo description serializer.
     */
    public final GalleryHelper photoDescriptionSerializer;
    //endregion

    /**
     * Creates new file photo description store.
     *
     * @param fileManager                 File manager.
     * @param photoDescriptionSerializer  Photo description serializer.
     */
    public FilePhotoDescriptionStore(FileManager fileManager, GalleryHelper photoDescriptionSerializer) {
        // Both collaborators are checked once here, so load and save use them without further null
        // checks.
        if(fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }
        if(photoDescriptionSerializer == null) {
            throw new IllegalArgumentException("photoDescriptionSerializer cannot be null.");
        }

        this.fileManager = fileManager;
        this.photoDescriptionSerializer = photoDescriptionSerializer;
    }

    @Override
    public PhotoDescription loadPhotoDescription(File photoDescriptionFile) {
        // Never returns null: a missing path, a folder, an empty read or unparsable JSON all end
        // in a fresh default description built below.
        if(photoDescriptionFile == null) {
            throw new IllegalArgumentException("photoDescriptionFile cannot be null.");
        }

        // Ensure the file exists.
        if(photoDescriptionFile.isFile()) {
            // Reached only for an existing regular file; isFile is false for a missing path and
            // for a directory.
            File photoDescriptionParentFolder = photoDescriptionFile.getParentFile();
            String photoDescriptionFileName = photoDescriptionFile.getName();

            // Try to load the photo description.
            String photoDescriptionJson = fileManager.readString(photoDescriptionParentFolder, photoDescriptionFileName);
            // Null or empty text is filtered out because deserialize throws on either instead of
            // returning null.
            if(photoDescriptionJson != null && !photoDescriptionJson.equals("")) {
                PhotoDescription photoDescription = photoDescriptionSerializer.deserialize(photoDescriptionJson);

                // Deserialize returns null on malformed JSON or a missing required key, so a
                // corrupt file yields the default rather than an exception.
                if(photoDescription != null) {
                    return photoDescription;
                }
            }
        }

        // Create default photo description if saved photo description cannot be loaded.
        return new PhotoDescription(1, 1, 3, 3, 0, 0.15f, 0.0f, 0.50f, 0.50f, 0.50f, 0.50f, WALLPAPER_TIME_STEP);
    }

    @Override
    public int savePhotoDescription(PhotoDescription photoDescription, File photoDescriptionFile) {
        if(photoDescription == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }
        if(photoDescriptionFile == null) {
            throw new IllegalArgumentException("photoDescriptionFile cannot be null.");
        }

        // First try to serialize photo description.
        String photoDescriptionJson = photoDescriptionSerializer.serialize(photoDescription);
        // Result codes: 0 on success, 11 when serialization returns null, 12 when writeString
        // reports failure.
        if(photoDescriptionJson != null) {
            File photoDescriptionParentFolder = photoDescriptionFile.getParentFile();
            String photoDescriptionFileName = photoDescriptionFile.getName();

            // Write the photoDescriptionJson to the file.
            if(fileManager.writeString(photoDescriptionParentFolder, photoDescriptionFileName, photoDescriptionJson)) {
                return 0;
            }
            // Writing the file failed.
            return 12;
        }
        // Serialization failed.
        return 11;
    }
}
