/*
 * Dagger-style factory that yields a MainPresenterFactory. It holds the module plus one provider
 * for each presenter dependency, and get() reads all twelve providers and passes the values to
 * MainPresenterModule.createPresenterFactory in the order of that method's parameters. Presenters
 * are then built per view through the returned factory.
 */
package app.scene.main;

import ads.model.PlayServicesInfoProvider;
import app.ads.AdConfigFetcher;
import app.ads.di.AdPresenter;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.license.LicenseAcceptance;
import app.log.Logger;
import app.photo.description.ImageSource;
import app.rating.RatingAction;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provides a MainPresenterFactory for the given params.
 */
public final class MainPresenterProvider implements Factory<MainPresenterFactory> {
    /**
     * The module whose createPresenterFactory does the actual construction.
     */
    public final MainPresenterModule module;
    public final Provider<AdPresenter> adsManagerProvider;
    public final Provider<Logger> loggerProvider;
    public final Provider<DataProvider> dataProviderProvider;
    public final Provider<LicenseAcceptance> licenseManagerProvider;
    /**
     * This field holds a Provider of DeviceInfo, not a DeviceInfo itself.
     */
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<ImageSource> photoGalleryManagerProvider;
    public final Provider<DialogFactory> alertManagerProvider;
    public final Provider<ToastNotifier> toastManagerProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;
    /**
     * A provider of the AdConfigFetcher, which MainPresenter later casts to RemoteConfigProvider.
     */
    public final Provider<AdConfigFetcher> configurationProvider;
    public final Provider<PlayServicesInfoProvider> playServicesInfoProvider;
    public final Provider<RatingAction> ratingManagerProvider;

    /**
     * All arguments are stored unchecked, so a null provider surfaces only when get() runs.
     */
    public MainPresenterProvider(MainPresenterModule module,
                                 Provider<AdPresenter> adsManagerProvider,
                                 Provider<Logger> loggerProvider,
                                 Provider<DataProvider> dataProviderProvider,
                                 Provider<LicenseAcceptance> licenseManagerProvider,
                                 Provider<DeviceInfo> deviceInfoProvider,
                                 Provider<ImageSource> photoGalleryManagerProvider,
                                 Provider<DialogFactory> alertManagerProvider,
                                 Provider<ToastNotifier> toastManagerProvider,
                                 Provider<AnalyticsTracker> analyticsTrackerProvider,
                                 Provider<AdConfigFetcher> configurationProvider,
                                 Provider<PlayServicesInfoProvider> playServicesInfoProvider,
                                 Provider<RatingAction> ratingManagerProvider) {
        this.module = module;
        this.adsManagerProvider = adsManagerProvider;
        this.loggerProvider = loggerProvider;
        this.dataProviderProvider = dataProviderProvider;
        this.licenseManagerProvider = licenseManagerProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.alertManagerProvider = alertManagerProvider;
        this.toastManagerProvider = toastManagerProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.configurationProvider = configurationProvider;
        this.playServicesInfoProvider = playServicesInfoProvider;
        this.ratingManagerProvider = ratingManagerProvider;
    }

    /**
     * Each call reads every provider once and returns a new factory object.
     */
    @Override
    public MainPresenterFactory get() {
        // The argument order must match the createPresenterFactory parameters exactly. Several are
        // plain interfaces, so a swap would show up only if the types differ.
        return module.createPresenterFactory(
                adsManagerProvider.get(), loggerProvider.get(), dataProviderProvider.get(),
                licenseManagerProvider.get(), deviceInfoProvider.get(),
                photoGalleryManagerProvider.get(), alertManagerProvider.get(),
                toastManagerProvider.get(), analyticsTrackerProvider.get(),
                configurationProvider.get(), playServicesInfoProvider.get(),
                ratingManagerProvider.get());
    }
}
