package app.ads.di;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.image.io.ImageSource;
import e.a.a_2;

/**
 * Each get() builds a new BannerAdManager, resolving context, settings, preferences and analytics
 * in that order at call time.
 */
public final class AdsManagerFactory implements c.b.a_2 {

    public final AdsModule module;

    public final a_2<Context> contextProvider;

    public final a_2<DeviceInfo> adsSettingsProvider;

    public final a_2<ImageSource> preferencesProvider;

    public final a_2<AnalyticsTracker> analyticsTrackerProvider;

    public AdsManagerFactory(
            AdsModule module, a_2<Context> contextProvider,
            a_2<DeviceInfo> adsSettingsProvider,
            a_2<ImageSource> preferencesProvider,
            a_2<AnalyticsTracker> analyticsTrackerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.adsSettingsProvider = adsSettingsProvider;
        this.preferencesProvider = preferencesProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Argument order must match createAdsManager's parameters.
        return module.createAdsManager(
                contextProvider.get(), adsSettingsProvider.get(), preferencesProvider.get(),
                analyticsTrackerProvider.get());
    }
}
