package app.gallery.photo.task;

/**
 * Creates the photo loading tasks.
 */
public interface PhotoTaskFactory {
    PhotoTaskMarker createPhotoLoadTask(boolean singleImage);

    PhotoTaskMarker createPhotoByIdTask(int imageIdentifier);
}
