/*
 * Holds the shared state of photo loading tasks: the image source, and the identifier and loaded
 * image pair guarded by the task's monitor. It also keeps a weakly held listener. Subclasses set
 * the identifier and definition, then call notifyListener, which shows an image on the listener if
 * it is still reachable and not finishing. The setters enforce one rule between the two fields: a
 * non-null definition requires a positive identifier.
 */
package app.gallery.photo.task;

import ads.loader.Cancellable;
import ads.loader.ParallelAsyncTask;

import app.gif.export.ExportPresenter;
import app.photo.description.ImagePairBytes;
import app.photo.description.ImageSource;

import java.lang.ref.WeakReference;

public abstract class PhotoTaskBase
        extends ParallelAsyncTask<Void, Void, ImagePairBytes>
        implements PhotoTaskMarker, Cancellable {
    public final ImageSource photoManager;

    public int imageIdentifier;

    public ImagePairBytes imageDefinition;

    /**
     * A weak reference means the task does not keep the listener reachable; once it is cleared,
     * notifyListener does nothing.
     */
    public WeakReference<PhotoTaskListener> listener;

    public PhotoTaskBase(final ImageSource photoGalleryManager) {
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }

        this.photoManager = photoGalleryManager;
    }

    public void notifyListener() {
        if (listener != null) {
            final PhotoTaskListener concreteListener = listener.get();
            if (concreteListener != null) {
                // The listener must be an ExportPresenter. The image shown is read from that
                // presenter's own photoTask field, not taken directly from this task.
                if (!((ExportPresenter)concreteListener).finishing) {
                    ((ExportPresenter)concreteListener).showImage(
                            ((PhotoTaskBase) ((ExportPresenter)concreteListener).photoTask).getImageDefinition());
                }
            }
        }
    }

    public void setListener(final PhotoTaskListener photoTaskListener) {
        if (photoTaskListener == null) {
            listener = null;
        } else {
            listener = new WeakReference<PhotoTaskListener>(photoTaskListener);
        }
    }

    public ImagePairBytes getImageDefinition() {
        synchronized (this) {
            return imageDefinition;
        }
    }

    public void setImageDefinition(final ImagePairBytes imageDefinition) {
        synchronized (this) {
            // For example, identifier 0 with a non-null definition throws, while setting the
            // definition to null is always allowed.
            if (imageDefinition != null && this.imageIdentifier <= 0) {
                throw new IllegalArgumentException(
                        "imageDefinition cannot be set to not null value if the "
                                + "photo identifier is lower or equal to zero.");
            }

            this.imageDefinition = imageDefinition;
        }
    }

    public int getImageIdentifier() {
        synchronized (this) {
            return imageIdentifier;
        }
    }

    public void setImageIdentifier(final int imageIdentifier) {
        synchronized (this) {
            // This is the mirror rule: once a definition is held, the identifier cannot drop to
            // zero or below, so set the identifier before the definition.
            if (imageDefinition != null && imageIdentifier <= 0) {
                throw new IllegalArgumentException(
                        "imageIdentifier cannot be set to vlaue lower or equal to zero, "
                                + "if the photo definition is not null.");
            }

            this.imageIdentifier = imageIdentifier;
        }
    }
}
