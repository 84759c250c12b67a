/*
 * Supplies the export screen by gathering each dependency from its provider and passing them all
 * to ExportComponentFactory.createExportScreen. Nothing is kept between calls: every get() queries
 * every provider and calls the factory again. Whether any dependency is shared between screens
 * therefore depends only on how each provider was bound.
 */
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
 * Builds the presenter-level component from sixteen values.
 */
public final class WallpaperPresenterProvider implements Factory {
    /**
     * This factory builds the screen; this class only collects the arguments for it.
     */
    public final ExportComponentFactory componentFactory;
    public final Provider<Logger> loggerProvider;
    public final Provider<AdPresenter> adPresenterProvider;
    /**
     * Typed with the ImageSource from app.photo.description, unlike preferencesProvider, which
     * uses the same simple name from app.image.io. They are different types and cannot stand in
     * for each other.
     */
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<GalleryHelper> descriptionSerializerProvider;
    public final Provider<DataProvider> dataProviderProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ExportOptionsMarker> sceneFactoryProvider;
    public final Provider<ToastNotifier> toastNotifierProvider;
    public final Provider<DialogFactory> dialogFactoryProvider;
    /**
     * The frame consumer, frame listener and export delegate are taken as providers like
     * everything else, so they are obtained fresh on each get() rather than once at construction.
     */
    public final Provider<FrameConsumer> frameConsumerProvider;
    public final Provider<ExportFrameListener> frameListenerProvider;
    public final Provider<OrientationHelper> orientationHelperProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;
    /**
     * Fully qualified because the imported name ImageSource already refers to the
     * app.photo.description type.
     */
    public final Provider<app.image.io.ImageSource> preferencesProvider;
    public final Provider<ExportDelegate> exportDelegateProvider;
    public final Provider<RatingAction> ratingActionProvider;

    /**
     * Only stores the arguments. No provider is queried and nothing is null-checked, so a missing
     * binding shows up only when get() runs.
     */
    public WallpaperPresenterProvider(final ExportComponentFactory componentFactory,
                                      final Provider<Logger> loggerProvider,
                                      final Provider<AdPresenter> adPresenterProvider,
                                      final Provider<ImageSource> photoGalleryManagerProvider,
                                      final Provider<GalleryHelper> descriptionSerializerProvider,
                                      final Provider<DataProvider> dataProviderProvider,
                                      final Provider<DeviceInfo> deviceInfoProvider,
                                      final Provider<ExportOptionsMarker> sceneFactoryProvider,
                                      final Provider<ToastNotifier> toastNotifierProvider,
                                      final Provider<DialogFactory> dialogFactoryProvider,
                                      final Provider<FrameConsumer> frameConsumerProvider,
                                      final Provider<ExportFrameListener> frameListenerProvider,
                                      final Provider<OrientationHelper> orientationHelperProvider,
                                      final Provider<AnalyticsTracker> analyticsTrackerProvider,
                                      final Provider<app.image.io.ImageSource> preferencesProvider,
                                      final Provider<ExportDelegate> exportDelegateProvider,
                                      final Provider<RatingAction> ratingActionProvider) {
        this.componentFactory = componentFactory;
        this.loggerProvider = loggerProvider;
        this.adPresenterProvider = adPresenterProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.descriptionSerializerProvider = descriptionSerializerProvider;
        this.dataProviderProvider = dataProviderProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.sceneFactoryProvider = sceneFactoryProvider;
        this.toastNotifierProvider = toastNotifierProvider;
        this.dialogFactoryProvider = dialogFactoryProvider;
        this.frameConsumerProvider = frameConsumerProvider;
        this.frameListenerProvider = frameListenerProvider;
        this.orientationHelperProvider = orientationHelperProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.preferencesProvider = preferencesProvider;
        this.exportDelegateProvider = exportDelegateProvider;
        this.ratingActionProvider = ratingActionProvider;
    }

    @Override
    public Object get() {
        // Arguments are evaluated left to right, so loggerProvider is queried first and
        // ratingActionProvider last. If any get() throws, the rest are skipped and
        // createExportScreen is never called. Whatever a provider returns, including null, is
        // passed on unchanged.
        return this.componentFactory.createExportScreen(
                this.loggerProvider.get(), this.adPresenterProvider.get(),
                this.photoGalleryManagerProvider.get(), this.descriptionSerializerProvider.get(),
                this.dataProviderProvider.get(), this.deviceInfoProvider.get(),
                this.sceneFactoryProvider.get(), this.toastNotifierProvider.get(), this.dialogFactoryProvider.get(),
                this.frameConsumerProvider.get(), this.frameListenerProvider.get(),
                this.orientationHelperProvider.get(), this.analyticsTrackerProvider.get(),
                this.preferencesProvider.get(), this.exportDelegateProvider.get(),
                this.ratingActionProvider.get());
    }
}
