package app.gif.export;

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
public final class WallpaperPresenterProvider implements c.b.a_2 {
    public final ExportComponentFactory componentFactory;
    public final e.a.a_2<Logger> loggerProvider;
    public final e.a.a_2<AdPresenter> imageProvider;
    public final e.a.a_2<ImageSource> photoGalleryManagerProvider;
    public final e.a.a_2<GalleryHelper> photoGalleryCounterProxyProvider;
    public final e.a.a_2<DataProvider> wallpaperStoreProvider;
    public final e.a.a_2<DeviceInfo> deviceInfoProvider;
    public final e.a.a_2<ExportOptionsMarker> wallProvider;
    public final e.a.a_2<ToastNotifier> storageProvider;
    public final e.a.a_2<DialogFactory> settingsStoreProvider;
    public final e.a.a_2<Layoutable> eventBusProvider;
    public final e.a.a_2<Touchable> cameraStoreProvider;
    public final e.a.a_2<OrientationHelper> fileCacheProvider;
    public final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider;
    /**
     * This field is fully qualified because app.photo.description.ImageSource is already imported
     * under the short name. The two are different types.
     */
    public final e.a.a_2<app.image.io.ImageSource> bitmapCacheProvider;
    public final e.a.a_2<ExportDelegate> eventSinkProvider;
    public final e.a.a_2<RatingAction> wallpaperSourceProvider;

    public WallpaperPresenterProvider(final ExportComponentFactory componentFactory,
                                      final e.a.a_2<Logger> loggerProvider,
                                      final e.a.a_2<AdPresenter> imageProvider,
                                      final e.a.a_2<ImageSource> photoGalleryManagerProvider,
                                      final e.a.a_2<GalleryHelper> photoGalleryCounterProxyProvider,
                                      final e.a.a_2<DataProvider> wallpaperStoreProvider,
                                      final e.a.a_2<DeviceInfo> deviceInfoProvider,
                                      final e.a.a_2<ExportOptionsMarker> wallProvider,
                                      final e.a.a_2<ToastNotifier> storageProvider,
                                      final e.a.a_2<DialogFactory> settingsStoreProvider,
                                      final e.a.a_2<Layoutable> eventBusProvider,
                                      final e.a.a_2<Touchable> cameraStoreProvider,
                                      final e.a.a_2<OrientationHelper> fileCacheProvider,
                                      final e.a.a_2<AnalyticsTracker> analyticsTrackerProvider,
                                      final e.a.a_2<app.image.io.ImageSource> bitmapCacheProvider,
                                      final e.a.a_2<ExportDelegate> eventSinkProvider,
                                      final e.a.a_2<RatingAction> wallpaperSourceProvider) {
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
        return this.componentFactory.create(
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
