/*
 * Bundles a device info provider, an image source and an analytics tracker into a GalleryItem,
 * holding each in a public final field; getPhotoCount reports zero and attach leaves the given
 * view untouched.
 */
package app.photogallery.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.gallery2.GalleryItem;
import app.photo.description.ImageSource;

public class GalleryPresenter implements GalleryItem {
    public final DeviceInfo deviceInfoProvider;
    public final ImageSource photoGalleryManager;
    public final AnalyticsTracker analyticsTracker;

    public GalleryPresenter(DeviceInfo deviceInfoProvider, ImageSource photoGalleryManager, AnalyticsTracker analyticsTracker) {
        // Each argument is checked in parameter order before any field is set, so a null aborts
        // construction with an IllegalArgumentException whose message names the first null
        // parameter.
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker");
        }

        this.deviceInfoProvider = deviceInfoProvider;
        this.photoGalleryManager = photoGalleryManager;
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public int getPhotoCount() {
        return 0;
    }

    @Override
    public void attach(RecyclerView galleryView) {

    }
}
