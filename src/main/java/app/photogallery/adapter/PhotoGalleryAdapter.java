/*
 * Specialises GalleryAdapter to PhotoGalleryViewHolder and keeps the image source and analytics
 * tracker it is built with in public final fields.
 */
package app.photogallery.adapter;

import app.analytics.AnalyticsTracker;
import app.gallery2.GalleryAdapter;
import app.photo.description.ImageSource;

/**
 * Adapter for photo galleries.
 */
public class PhotoGalleryAdapter extends GalleryAdapter<PhotoGalleryViewHolder> {
    public final ImageSource photoGalleryManager;
    public final AnalyticsTracker analyticsTracker;

    /**
     * Constructor.
     *
     * @param photoGalleryManager Photo gallery manager.
     * @param analyticsTracker    Analytics logger.
     */
    public PhotoGalleryAdapter(ImageSource photoGalleryManager, AnalyticsTracker analyticsTracker) {
        // Checks run before assignment and in parameter order, so when both arguments are null the
        // exception message names photoGalleryManager.
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker");
        }

        this.photoGalleryManager = photoGalleryManager;
        this.analyticsTracker = analyticsTracker;
    }
}
