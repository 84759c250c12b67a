package app.gallery.photo.task;

/**
 * Creates the photo loading tasks.
 */
public interface PhotoTaskFactory {
    PhotoTaskMarker createPhotoLoadTask(boolean deletePreviousPhoto);

    PhotoTaskMarker createPhotoByIdTask(int imageIdentifier);
}
