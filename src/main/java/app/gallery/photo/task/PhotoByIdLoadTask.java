/*
 * Loads the image pair for an identifier given at construction. doInBackground returns null if the
 * task is cancelled or the identifier is not positive; otherwise it asks the gallery manager.
 * Unless the task is cancelled, onPostExecute stores the result and notifies the listener.
 */
package app.gallery.photo.task;

import app.photo.description.ImagePairBytes;
import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;

public class PhotoByIdLoadTask extends PhotoTaskBase {
    public PhotoByIdLoadTask(
            final int imageIdentifier,
            final ImageSource photoGalleryManager) {
        super(photoGalleryManager);
        setImageIdentifier(imageIdentifier);
    }

    @Override
    public ImagePairBytes doInBackground(final Void... params) {
        final ImagePairBytes result;

        if (!isCancelled()) {
            final int imageId = getImageIdentifier();
            if (imageId > 0) {
                // The cast requires the ImageSource passed in to be a PhotoGalleryManagerImpl; any
                // other source throws ClassCastException.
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
    public void onPostExecute(final ImagePairBytes imagePairBytes) {
        if (!isCancelled()) {
            setImageDefinition(imagePairBytes);
            notifyListener();
        }
    }
}
