/*
 * Dagger factory that keeps one Provider per presenter dependency. On each get() it resolves them
 * in constructor order and hands them to AdsModule.createBannerPresenter, so every call yields a
 * new BannerAdPresenter.
 */
package app.ads.di;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.ads.AdConfigFetcher;
import app.ads.AdsManager;
import app.analytics.AnalyticsTracker;
import app.device.NetworkStatus;
import app.model.Tag;

public final class BannerPresenterFactory implements Factory {

    public final AdsModule module;

    /**
     * Must supply a ConnectivityNetworkStatus, since both banner methods cast to it.
     */
    public final Provider<NetworkStatus> networkStatusProvider;

    /**
     * Must supply a BannerAdManager, since every presenter method except showInterstitial casts to
     * it.
     */
    public final Provider<AdsManager> adsManagerProvider;

    /**
     * Must supply a DisabledFeature, since showInterstitial casts to it.
     */
    public final Provider<Tag> fanAdsManagerProvider;

    /**
     * Must supply a JsonAdConfigFetcher, since both banner methods cast to it.
     */
    public final Provider<AdConfigFetcher> configurationProvider;

    public final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public BannerPresenterFactory(
            AdsModule module, Provider<NetworkStatus> networkStatusProvider,
            Provider<AdsManager> adsManagerProvider,
            Provider<Tag> fanAdsManagerProvider,
            Provider<AdConfigFetcher> configurationProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.module = module;
        this.networkStatusProvider = networkStatusProvider;
        this.adsManagerProvider = adsManagerProvider;
        this.fanAdsManagerProvider = fanAdsManagerProvider;
        this.configurationProvider = configurationProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public Object get() {
        // A null from any provider reaches the presenter constructor and raises
        // IllegalArgumentException.
        return module.createBannerPresenter(
                networkStatusProvider.get(), adsManagerProvider.get(), fanAdsManagerProvider.get(),
                configurationProvider.get(), analyticsTrackerProvider.get());
    }
}
