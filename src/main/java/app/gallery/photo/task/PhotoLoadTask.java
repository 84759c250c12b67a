/*
 * Asks the gallery manager to create a photo, then loads the image pair for the new identifier in
 * the background. Unless the task is cancelled, onPostExecute stores the result and notifies the
 * listener.
 */
package app.gallery.photo.task;

import app.photo.description.ImagePairBytes;
import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;

public class PhotoLoadTask extends PhotoTaskBase {
    public final boolean singleImage;

    public PhotoLoadTask(
            final ImageSource photoGalleryManager,
            final boolean singleImage) {
        super(photoGalleryManager);
        this.singleImage = singleImage;
    }

    @Override
    public ImagePairBytes doInBackground(final Void... params) {
        final ImagePairBytes result;

        if (!isCancelled()) {
            final int imageId = ((PhotoGalleryManagerImpl) photoManager).createPhoto(singleImage);
            // Cancellation is checked again after createPhoto so a cancelled task skips the load.
            // The identifier is stored before loading so that setImageDefinition accepts a
            // non-null result.
            if (imageId > 0 && !isCancelled()) {
                setImageIdentifier(imageId);
                result = ((PhotoGalleryManagerImpl) photoManager).loadImageById(imageId);
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public void onPostExecute(final ImagePairBytes imageDefinition) {
        if (!isCancelled()) {
            setImageDefinition(imageDefinition);
            notifyListener();
        }
    }
}
