package app.gif.export;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.log.Logger;
import app.photo.description.ImageSource;

/**
 * The smallest of these builders: four values for a create overload taking a logger, an
 * ImageSource, a DeviceInfo and an analytics tracker.
 */
public final class WallpaperLoggerProvider implements c.b.a_2 {
    public final ExportComponentFactory componentFactory;
    public final e.a.a_2<Logger> loggerProvider;
    public final e.a.a_2<ImageSource> photoGalleryManagerProvider;
    public final e.a.a_2<DeviceInfo> deviceInfoProvider;
    public final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider;

    public WallpaperLoggerProvider(final ExportComponentFactory componentFactory,
                                   final e.a.a_2<Logger> loggerProvider,
                                   final e.a.a_2<ImageSource> photoGalleryManagerProvider,
                                   final e.a.a_2<DeviceInfo> deviceInfoProvider,
                                   final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider) {
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Each get() call fetches a fresh value from every field, in the order create takes them.
        return componentFactory.create(
                loggerProvider.get(), photoGalleryManagerProvider.get(),
                deviceInfoProvider.get(), analyticsTrackerProvider.get());
    }
}
