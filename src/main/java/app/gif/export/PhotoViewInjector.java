package app.gif.export;

import a.b.k.m;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.gallery.photo.task.PhotoTaskFactory;
import app.image.io.ImageSource;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;

/**
 * Sets the injected fields of a PhotoViewActivity. Every value comes from a fresh get() call on
 * each injection.
 */
public final class PhotoViewInjector implements c.a_2 {
    public final c.a_2<m> superInjector;
    public final e.a.a_2<ExportScreen> presenterProvider;
    public final e.a.a_2<PhotoTaskFactory> viewModelProvider;
    public final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider;
    public final e.a.a_2<ImageSource> bitmapCacheProvider;
    public final e.a.a_2<ToastNotifier> storageProvider;
    public final e.a.a_2<DeviceInfo> deviceInfoProvider;

    public PhotoViewInjector(final c.a_2<m> superInjector,
                             final e.a.a_2<ExportScreen> presenterProvider,
                             final e.a.a_2<PhotoTaskFactory> viewModelProvider,
                             final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider,
                             final e.a.a_2<ImageSource> bitmapCacheProvider,
                             final e.a.a_2<ToastNotifier> storageProvider,
                             final e.a.a_2<DeviceInfo> deviceInfoProvider) {
        this.superInjector = superInjector;
        this.presenterProvider = presenterProvider;
        this.viewModelProvider = viewModelProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.bitmapCacheProvider = bitmapCacheProvider;
        this.storageProvider = storageProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public void a(final Object instance) {
        // A null passes the cast, so the explicit check below is what rejects it. Any other
        // non-activity type fails here with a ClassCastException.
        final PhotoViewActivity photoViewActivity = (PhotoViewActivity) instance;
        if (photoViewActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // superInjector runs first on the same instance, so the assignments below come after
        // whatever it sets.
        this.superInjector.a(photoViewActivity);
        // The activity's fields are assigned directly, so their names and types must match these
        // providers.
        photoViewActivity.presenter = presenterProvider.get();
        photoViewActivity.viewModel = viewModelProvider.get();
        photoViewActivity.analyticsTracker = analyticsTrackerProvider.get();
        photoViewActivity.bitmapCache = bitmapCacheProvider.get();
        photoViewActivity.storage = storageProvider.get();
        photoViewActivity.deviceInfoProvider = deviceInfoProvider.get();
    }
}
