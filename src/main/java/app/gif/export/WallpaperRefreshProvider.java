/*
 * Supplies the frame listener built by ExportComponentFactory.createFrameListener from six
 * provider values. The providers are queried again on every get() call, with no caching or checks
 * in between.
 */
package app.gif.export;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.image.io.DataProvider;
import app.log.Logger;
import app.photo.description.ImageSource;

public final class WallpaperRefreshProvider implements Factory {
    public final ExportComponentFactory componentFactory;
    public final Provider<Logger> loggerProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ToastNotifier> toastNotifierProvider;
    /**
     * Holds the app.photo.description ImageSource, not the app.image.io type with the same simple
     * name that PhotoViewInjector uses.
     */
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<DataProvider> dataProviderProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * This only stores the arguments, so a null provider or factory goes unnoticed until get()
     * dereferences it.
     */
    public WallpaperRefreshProvider(final ExportComponentFactory componentFactory,
                                    final Provider<Logger> loggerProvider,
                                    final Provider<DeviceInfo> deviceInfoProvider,
                                    final Provider<ToastNotifier> toastNotifierProvider,
                                    final Provider<ImageSource> photoGalleryManagerProvider,
                                    final Provider<DataProvider> dataProviderProvider,
                                    final Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.toastNotifierProvider = toastNotifierProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.dataProviderProvider = dataProviderProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Arguments are evaluated left to right, so a provider that throws stops the remaining
        // ones from being queried and the factory from being called. Null values pass through
        // unchanged.
        return componentFactory.createFrameListener(
                loggerProvider.get(), deviceInfoProvider.get(), toastNotifierProvider.get(),
                photoGalleryManagerProvider.get(), dataProviderProvider.get(),
                analyticsTrackerProvider.get());
    }
}
