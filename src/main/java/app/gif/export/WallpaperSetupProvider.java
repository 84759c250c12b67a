package app.gif.export;

import dagger.internal.Factory;
import javax.inject.Provider;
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
public final class WallpaperSetupProvider implements Factory {
    public final ExportComponentFactory componentFactory;
    public final Provider<Logger> loggerProvider;
    public final Provider<GifEncoder> settingsProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ToastNotifier> storageProvider;
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<FileManager> imageLoaderProvider;
    public final Provider<DataProvider> wallpaperStoreProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public WallpaperSetupProvider(final ExportComponentFactory componentFactory,
                                  final Provider<Logger> loggerProvider,
                                  final Provider<GifEncoder> settingsProvider,
                                  final Provider<DeviceInfo> deviceInfoProvider,
                                  final Provider<ToastNotifier> storageProvider,
                                  final Provider<ImageSource> photoGalleryManagerProvider,
                                  final Provider<FileManager> imageLoaderProvider,
                                  final Provider<DataProvider> wallpaperStoreProvider,
                                  final Provider<AnalyticsTracker> analyticsTrackerProvider) {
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
        return componentFactory.createFrameConsumer(
                loggerProvider.get(), settingsProvider.get(), deviceInfoProvider.get(),
                storageProvider.get(), photoGalleryManagerProvider.get(), imageLoaderProvider.get(),
                wallpaperStoreProvider.get(), analyticsTrackerProvider.get());
    }
}
