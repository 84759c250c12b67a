package app.ads.di;

import app.ads.AdConfigFetcher;
import app.ads.api.AdsManager;
import app.analytics.AnalyticsTracker;
import app.device.NetworkStatus;
import app.model.Tag;
import e.a.a_2;

/**
 * Each get() builds a new BannerAdPresenter from freshly resolved providers. The presenter throws
 * IllegalArgumentException if any provider yields null.
 */
public final class BannerPresenterFactory implements c.b.a_2 {

    public final AdsModule module;

    public final a_2<NetworkStatus> networkStatusProvider;

    public final a_2<AdsManager> adsManagerProvider;

    public final a_2<Tag> fanAdsManagerProvider;

    public final a_2<AdConfigFetcher> configurationProvider;

    public final a_2<AnalyticsTracker> analyticsTrackerProvider;

    public BannerPresenterFactory(
            AdsModule module, a_2<NetworkStatus> networkStatusProvider,
            a_2<AdsManager> adsManagerProvider,
            a_2<Tag> fanAdsManagerProvider,
            a_2<AdConfigFetcher> configurationProvider,
            a_2<AnalyticsTracker> analyticsTrackerProvider) {
        this.module = module;
        this.networkStatusProvider = networkStatusProvider;
        this.adsManagerProvider = adsManagerProvider;
        this.fanAdsManagerProvider = fanAdsManagerProvider;
        this.configurationProvider = configurationProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // Order must match createBannerPresenter: network, ads manager, fan manager, config,
        // analytics.
        return module.createBannerPresenter(
                networkStatusProvider.get(), adsManagerProvider.get(), fanAdsManagerProvider.get(),
                configurationProvider.get(), analyticsTrackerProvider.get());
    }
}
