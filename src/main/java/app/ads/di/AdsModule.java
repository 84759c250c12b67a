/*
 * Creation methods for the ad graph. createAdsManager builds a BannerAdManager with a fresh
 * AdRequestHolder and fixed publisher and app ids, createFanAdsManager returns a DisabledFeature
 * as the fan ads Tag, and createBannerPresenter combines these with network, config and analytics
 * objects.
 */
package app.ads.di;

import android.content.Context;

import app.ads.AdConfigFetcher;
import app.ads.AdsManager;
import app.ads.banner.BannerAdManager;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.device.NetworkStatus;
import app.image.io.ImageSource;
import app.model.Tag;

public class AdsModule {
    /**
     * Each call returns a new DisabledFeature; showInterstitial casts fanAdsManager to that class,
     * so any other Tag type fails there with ClassCastException.
     */
    public Tag createFanAdsManager() {
        return new app.model.DisabledFeature();
    }

    /**
     * Passes its arguments through unchanged; the BannerAdPresenter constructor throws
     * IllegalArgumentException if any of them is null.
     */
    public AdPresenter createBannerPresenter(
            NetworkStatus networkStatus, AdsManager bannerAdManager, Tag fanAdsManager,
            AdConfigFetcher configurationProvider, AnalyticsTracker analyticsTracker) {
        return new BannerAdPresenter(
                networkStatus, bannerAdManager, fanAdsManager, configurationProvider,
                analyticsTracker);
    }

    public AdsManager createAdsManager(
            Context context, DeviceInfo deviceInfo, ImageSource preferences,
            AnalyticsTracker analyticsTracker) {
        return new BannerAdManager(
                context, new BannerAdManager.AdRequestHolder(),
                deviceInfo, preferences, analyticsTracker, "pub-0000000000000000",
                "ca-app-pub-0000000000000000~0000000000");
    }
}
