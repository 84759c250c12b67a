/*
 * Fills the injectable fields of a PhotoViewActivity; each injectMembers call casts, null-checks,
 * runs the parent injection and then sets six fields, in that order. Every dependency is held as a
 * Provider and is only asked for a value during injection, so building this injector obtains none
 * of them.
 */
package app.gif.export;

import dagger.MembersInjector;
import javax.inject.Provider;
import androidx.appcompat.app.AppCompatActivity;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.gallery.photo.task.PhotoTaskFactory;
import app.image.io.ImageSource;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;

public final class PhotoViewInjector implements MembersInjector {
    /**
     * Injects whatever members the AppCompatActivity level declares, and it runs before any of
     * this activity's own fields are set.
     */
    public final MembersInjector<AppCompatActivity> superInjector;
    public final Provider<ExportScreen> screenProvider;
    public final Provider<PhotoTaskFactory> taskFactoryProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;
    public final Provider<ImageSource> preferencesProvider;
    public final Provider<ToastNotifier> toastNotifierProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;

    public PhotoViewInjector(final MembersInjector<AppCompatActivity> superInjector,
                             final Provider<ExportScreen> screenProvider,
                             final Provider<PhotoTaskFactory> taskFactoryProvider,
                             final Provider<AnalyticsTracker> analyticsTrackerProvider,
                             final Provider<ImageSource> preferencesProvider,
                             final Provider<ToastNotifier> toastNotifierProvider,
                             final Provider<DeviceInfo> deviceInfoProvider) {
        this.superInjector = superInjector;
        this.screenProvider = screenProvider;
        this.taskFactoryProvider = taskFactoryProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.preferencesProvider = preferencesProvider;
        this.toastNotifierProvider = toastNotifierProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public void injectMembers(final Object instance) {
        // A null instance casts to null and is caught by the check below. An object of any other
        // class fails here with a ClassCastException.
        final PhotoViewActivity photoViewActivity = (PhotoViewActivity) instance;
        if (photoViewActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // This runs first so the parent's members are in place before the activity's own fields.
        // If it throws, all six fields stay unset.
        this.superInjector.injectMembers(photoViewActivity);
        // Each get() is called once per injection. If one throws, the fields assigned after it
        // keep their previous values.
        photoViewActivity.screen = screenProvider.get();
        photoViewActivity.taskFactory = taskFactoryProvider.get();
        photoViewActivity.analyticsTracker = analyticsTrackerProvider.get();
        photoViewActivity.preferences = preferencesProvider.get();
        photoViewActivity.toastNotifier = toastNotifierProvider.get();
        photoViewActivity.deviceInfo = deviceInfoProvider.get();
    }
}
