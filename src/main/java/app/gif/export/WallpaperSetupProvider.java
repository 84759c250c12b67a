package app.gif.export;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.gif.GifEncoder;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.log.Logger;
import app.photo.description.ImageSource;

/**
 * Builds the component from eight values, taking a fresh get() from each field on every call. The
 * type parameter, not the field name, shows what each field yields: settingsProvider yields a
 * GifEncoder and storageProvider a ToastNotifier.
 */
public final class WallpaperSetupProvider implements c.b.a_2 {
    public final ExportComponentFactory componentFactory;
    public final e.a.a_2<Logger> loggerProvider;
    public final e.a.a_2<GifEncoder> settingsProvider;
    public final e.a.a_2<DeviceInfo> deviceInfoProvider;
    public final e.a.a_2<ToastNotifier> storageProvider;
    public final e.a.a_2<ImageSource> photoGalleryManagerProvider;
    public final e.a.a_2<FileManager> imageLoaderProvider;
    public final e.a.a_2<DataProvider> wallpaperStoreProvider;
    public final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider;

    public WallpaperSetupProvider(final ExportComponentFactory componentFactory,
                                  final e.a.a_2<Logger> loggerProvider,
                                  final e.a.a_2<GifEncoder> settingsProvider,
                                  final e.a.a_2<DeviceInfo> deviceInfoProvider,
                                  final e.a.a_2<ToastNotifier> storageProvider,
                                  final e.a.a_2<ImageSource> photoGalleryManagerProvider,
                                  final e.a.a_2<FileManager> imageLoaderProvider,
                                  final e.a.a_2<DataProvider> wallpaperStoreProvider,
                                  final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider) {
        // The constructor only stores the fields. Nothing is fetched until get() runs.
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.settingsProvider = settingsProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.storageProvider = storageProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.wallpaperStoreProvider = wallpaperStoreProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // The argument order must match the parameter order of this create overload. The eight
        // argument types select which overload runs.
        return componentFactory.create(
                loggerProvider.get(), settingsProvider.get(), deviceInfoProvider.get(),
                storageProvider.get(), photoGalleryManagerProvider.get(), imageLoaderProvider.get(),
                wallpaperStoreProvider.get(), analyticsTrackerProvider.get());
    }
}
