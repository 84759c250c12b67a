/*
 * Supplies the frame consumer from ExportComponentFactory.createFrameConsumer. Alongside the
 * logger, device info, toast notifier, image source, data provider and analytics tracker that the
 * other factories here also take, it passes a GIF encoder and a file manager.
 */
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
 * Builds the component from eight values, taking a fresh get() from each field on every call.
 */
public final class WallpaperSetupProvider implements Factory {
    public final ExportComponentFactory componentFactory;
    public final Provider<Logger> loggerProvider;
    /**
     * The GIF encoder and file manager providers appear only in this class among the files here.
     */
    public final Provider<GifEncoder> gifEncoderProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ToastNotifier> toastNotifierProvider;
    /**
     * Despite its name, this is typed as the app.photo.description ImageSource.
     */
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<FileManager> fileManagerProvider;
    public final Provider<DataProvider> dataProviderProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * Stores the nine arguments unchecked; no provider is queried until get() runs.
     */
    public WallpaperSetupProvider(final ExportComponentFactory componentFactory,
                                  final Provider<Logger> loggerProvider,
                                  final Provider<GifEncoder> gifEncoderProvider,
                                  final Provider<DeviceInfo> deviceInfoProvider,
                                  final Provider<ToastNotifier> toastNotifierProvider,
                                  final Provider<ImageSource> photoGalleryManagerProvider,
                                  final Provider<FileManager> fileManagerProvider,
                                  final Provider<DataProvider> dataProviderProvider,
                                  final Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.gifEncoderProvider = gifEncoderProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.toastNotifierProvider = toastNotifierProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.dataProviderProvider = dataProviderProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Left-to-right evaluation queries loggerProvider first and analyticsTrackerProvider last.
        // An exception from any get() skips the remaining providers and createFrameConsumer, and
        // null values are passed through unchanged.
        return componentFactory.createFrameConsumer(
                loggerProvider.get(), gifEncoderProvider.get(), deviceInfoProvider.get(),
                toastNotifierProvider.get(), photoGalleryManagerProvider.get(), fileManagerProvider.get(),
                dataProviderProvider.get(), analyticsTrackerProvider.get());
    }
}
