package app.gif.export;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.image.io.DataProvider;
import app.log.Logger;
import app.photo.description.ImageSource;

/**
 * Like WallpaperSetupProvider, but without a GifEncoder or FileManager, so six values reach a
 * different create overload.
 */
public final class WallpaperRefreshProvider implements c.b.a_2 {
    public final ExportComponentFactory componentFactory;
    public final e.a.a_2<Logger> loggerProvider;
    public final e.a.a_2<DeviceInfo> deviceInfoProvider;
    public final e.a.a_2<ToastNotifier> storageProvider;
    public final e.a.a_2<ImageSource> photoGalleryManagerProvider;
    public final e.a.a_2<DataProvider> wallpaperStoreProvider;
    public final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider;

    public WallpaperRefreshProvider(final ExportComponentFactory componentFactory,
                                    final e.a.a_2<Logger> loggerProvider,
                                    final e.a.a_2<DeviceInfo> deviceInfoProvider,
                                    final e.a.a_2<ToastNotifier> storageProvider,
                                    final e.a.a_2<ImageSource> photoGalleryManagerProvider,
                                    final e.a.a_2<DataProvider> wallpaperStoreProvider,
                                    final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider) {
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.storageProvider = storageProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.wallpaperStoreProvider = wallpaperStoreProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Each get() call fetches fresh values, and their order must match this create overload's
        // parameters.
        return componentFactory.create(
                loggerProvider.get(), deviceInfoProvider.get(), storageProvider.get(),
                photoGalleryManagerProvider.get(), wallpaperStoreProvider.get(),
                analyticsTrackerProvider.get());
    }
}
