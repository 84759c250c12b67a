/*
 * Builds a PhotoTaskFactory bound to one image source. Each call on the returned factory
 * constructs a new PhotoLoadTask or PhotoByIdLoadTask that uses that source.
 */
package app.gallery.photo.task;

import app.photo.description.ImageSource;

public class PhotoTaskCreator {
    public PhotoTaskCreator() {
    }

    public PhotoTaskFactory createTaskFactory(final ImageSource photoManager) {
        return new PhotoTaskFactory() {
            public PhotoTaskMarker createPhotoLoadTask(boolean singleImage) {
                return new PhotoLoadTask(photoManager, singleImage);
            }

            public PhotoTaskMarker createPhotoByIdTask(int imageIdentifier) {
                return new PhotoByIdLoadTask(imageIdentifier, photoManager);
            }
        };
    }
}
