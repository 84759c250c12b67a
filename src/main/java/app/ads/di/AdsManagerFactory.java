/*
 * Dagger factory that defers to AdsModule.createAdsManager, keeping one Provider per argument so
 * that dependencies are fetched only when get() runs.
 */
package app.ads.di;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.image.io.ImageSource;

/**
 * Each get() builds a new BannerAdManager, resolving context, device info, preferences and analytics
 * in that order at call time.
 */
public final class AdsManagerFactory implements Factory {

    public final AdsModule module;

    public final Provider<Context> contextProvider;

    public final Provider<DeviceInfo> deviceInfoProvider;

    /**
     * Named for preferences but typed as ImageSource; its value becomes the preferences argument
     * of createAdsManager.
     */
    public final Provider<ImageSource> preferencesProvider;

    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * Stores the providers without calling them, so building the factory creates no dependencies.
     */
    public AdsManagerFactory(
            AdsModule module, Provider<Context> contextProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<ImageSource> preferencesProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.preferencesProvider = preferencesProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    /**
     * The raw Factory type makes get() return Object, although createAdsManager declares
     * AdsManager.
     */
    @Override
    public Object get() {
        return module.createAdsManager(
                contextProvider.get(), deviceInfoProvider.get(), preferencesProvider.get(),
                analyticsTrackerProvider.get());
    }
}
