/*
 * Produces an export delegate on demand: it asks four providers for their values and passes them
 * unchecked to the shared ExportComponentFactory.
 */
package app.gif.export;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.log.Logger;
import app.photo.description.ImageSource;

public final class WallpaperLoggerProvider implements Factory {
    public final ExportComponentFactory componentFactory;
    public final Provider<Logger> loggerProvider;
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * This only stores the arguments, so a null provider or factory goes unnoticed until get()
     * first runs.
     */
    public WallpaperLoggerProvider(final ExportComponentFactory componentFactory,
                                   final Provider<Logger> loggerProvider,
                                   final Provider<ImageSource> photoGalleryManagerProvider,
                                   final Provider<DeviceInfo> deviceInfoProvider,
                                   final Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Arguments are evaluated left to right, so the providers are queried in this order, and
        // the factory is never called if one of them throws. Nothing is cached here, so every call
        // queries each provider and calls the factory again.
        return componentFactory.createExportDelegate(
                loggerProvider.get(), photoGalleryManagerProvider.get(),
                deviceInfoProvider.get(), analyticsTrackerProvider.get());
    }
}
