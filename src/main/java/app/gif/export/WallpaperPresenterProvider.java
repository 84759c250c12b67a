package app.gif.export;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.ads.di.AdPresenter;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.export.ui.ExportOptionsMarker;
import app.image.io.DataProvider;
import app.image.io.OrientationHelper;
import app.log.Logger;
import app.photo.description.GalleryHelper;
import app.photo.description.ImageSource;
import app.rating.RatingAction;

/**
 * Builds the presenter-level component from sixteen values. Field names here often do not match
 * their types: imageProvider yields an AdPresenter and eventSinkProvider an ExportDelegate.
 */
public final class WallpaperPresenterProvider implements Factory {
    public final ExportComponentFactory componentFactory;
    public final Provider<Logger> loggerProvider;
    public final Provider<AdPresenter> imageProvider;
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<GalleryHelper> photoGalleryCounterProxyProvider;
    public final Provider<DataProvider> wallpaperStoreProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ExportOptionsMarker> wallProvider;
    public final Provider<ToastNotifier> storageProvider;
    public final Provider<DialogFactory> settingsStoreProvider;
    public final Provider<FrameConsumer> eventBusProvider;
    public final Provider<ExportFrameListener> cameraStoreProvider;
    public final Provider<OrientationHelper> fileCacheProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;
    /**
     * This field is fully qualified because app.photo.description.ImageSource is already imported
     * under the short name. The two are different types.
     */
    public final Provider<app.image.io.ImageSource> bitmapCacheProvider;
    public final Provider<ExportDelegate> eventSinkProvider;
    public final Provider<RatingAction> wallpaperSourceProvider;

    public WallpaperPresenterProvider(final ExportComponentFactory componentFactory,
                                      final Provider<Logger> loggerProvider,
                                      final Provider<AdPresenter> imageProvider,
                                      final Provider<ImageSource> photoGalleryManagerProvider,
                                      final Provider<GalleryHelper> photoGalleryCounterProxyProvider,
                                      final Provider<DataProvider> wallpaperStoreProvider,
                                      final Provider<DeviceInfo> deviceInfoProvider,
                                      final Provider<ExportOptionsMarker> wallProvider,
                                      final Provider<ToastNotifier> storageProvider,
                                      final Provider<DialogFactory> settingsStoreProvider,
                                      final Provider<FrameConsumer> eventBusProvider,
                                      final Provider<ExportFrameListener> cameraStoreProvider,
                                      final Provider<OrientationHelper> fileCacheProvider,
                                      final Provider<AnalyticsTracker> analyticsTrackerProvider,
                                      final Provider<app.image.io.ImageSource> bitmapCacheProvider,
                                      final Provider<ExportDelegate> eventSinkProvider,
                                      final Provider<RatingAction> wallpaperSourceProvider) {
        // The constructor only stores the fields. Nothing is fetched until get() runs.
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.imageProvider = imageProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.photoGalleryCounterProxyProvider = photoGalleryCounterProxyProvider;
        this.wallpaperStoreProvider = wallpaperStoreProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.wallProvider = wallProvider;
        this.storageProvider = storageProvider;
        this.settingsStoreProvider = settingsStoreProvider;
        this.eventBusProvider = eventBusProvider;
        this.cameraStoreProvider = cameraStoreProvider;
        this.fileCacheProvider = fileCacheProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.bitmapCacheProvider = bitmapCacheProvider;
        this.eventSinkProvider = eventSinkProvider;
        this.wallpaperSourceProvider = wallpaperSourceProvider;
    }

    @Override
    public Object get() {
        // The sixteen arguments must stay in exactly the parameter order of this create overload.
        // Swapping two fields of the same type would compile without error but wire the wrong
        // value.
        return this.componentFactory.createExportScreen(
                this.loggerProvider.get(), this.imageProvider.get(),
                this.photoGalleryManagerProvider.get(), this.photoGalleryCounterProxyProvider.get(),
                this.wallpaperStoreProvider.get(), this.deviceInfoProvider.get(),
                this.wallProvider.get(), this.storageProvider.get(), this.settingsStoreProvider.get(),
                this.eventBusProvider.get(), this.cameraStoreProvider.get(),
                this.fileCacheProvider.get(), this.analyticsTrackerProvider.get(),
                this.bitmapCacheProvider.get(), this.eventSinkProvider.get(),
                this.wallpaperSourceProvider.get());
    }
}
