/*
 * Dagger-style factory that builds a GalleryItem. It pulls device info, image source and analytics
 * tracker from their providers and hands them to MainPresenterModule.createPhotoSource, which
 * constructs a GalleryPresenter.
 */
package app.scene.main;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.gallery2.GalleryItem;
import app.photo.description.ImageSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The provider and module fields are stored unchecked, so a null surfaces only when get() runs.
 */
public final class BannerAdapterProvider implements Factory<GalleryItem> {
    public final MainPresenterModule module;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public BannerAdapterProvider(MainPresenterModule module,
                                 Provider<DeviceInfo> deviceInfoProvider,
                                 Provider<ImageSource> photoGalleryManagerProvider,
                                 Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.module = module;
        this.deviceInfoProvider = deviceInfoProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    /**
     * Each call reads all three providers again and returns a new GalleryPresenter. Whether the
     * arguments are shared depends on the providers.
     */
    @Override
    public GalleryItem get() {
        return module.createPhotoSource(
                deviceInfoProvider.get(), photoGalleryManagerProvider.get(),
                analyticsTrackerProvider.get());
    }
}
