/*
 * Places banner ads into an activity's views after checking connectivity and the fetched ad
 * config, and leaves loading and removal to BannerAdManager. The injected interfaces are cast to
 * BannerAdManager, ConnectivityNetworkStatus, JsonAdConfigFetcher and DisabledFeature, so other
 * implementations fail with ClassCastException. showBanner adds a smart banner to the bottom
 * layout at its top or bottom edge. tryShowBanner puts a medium rectangle into a placeholder only
 * when it fits the given size. Interstitials are never shown: showInterstitial always reports
 * false through its callback.
 */
package app.ads.di;

import app.util.MathUtils;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.ads.AdConfigFetcher;
import app.ads.JsonAdConfigFetcher;
import app.ads.AdsManager;
import app.ads.banner.BannerAdManager;
import app.ads.banner.BannerAdView;
import app.ads.banner.EmptyAdListener;
import ads.config.AdConfig;
import app.analytics.AnalyticsTracker;
import app.device.ConnectivityNetworkStatus;
import app.device.NetworkStatus;
import app.host.ActivityHost;
import app.model.BoolFilter;
import app.model.DisabledFeature;
import app.model.NamedItem;
import app.model.Tag;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

import com.evdenor.cameraclash.R;

public class BannerAdPresenter implements AdPresenter {

    public boolean initialized = true;

    public final AdConfigFetcher configurationProvider;

    public final AdsManager adsManager;

    public final Tag fanAdsManager;

    public final NetworkStatus networkStatusProvider;

    public final AnalyticsTracker analyticsTracker;

    /**
     * Rejects each null dependency with IllegalArgumentException whose message names the
     * parameter.
     */
    public BannerAdPresenter(
            NetworkStatus networkStatusProvider, AdsManager adsManager, Tag fanAdsManager,
            AdConfigFetcher configurationProvider, AnalyticsTracker analyticsTracker) {
        if (networkStatusProvider == null) {
            throw new IllegalArgumentException("networkStatusProvider cannot be null");
        }
        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null");
        }
        if (fanAdsManager == null) {
            throw new IllegalArgumentException("fanAdsManager cannot be null");
        }
        if (configurationProvider == null) {
            throw new IllegalArgumentException("configurationProvider cannot be null");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null");
        }

        this.configurationProvider = configurationProvider;
        this.adsManager = adsManager;
        this.fanAdsManager = fanAdsManager;
        this.networkStatusProvider = networkStatusProvider;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Skips MobileAds.initialize when the manager's initialized flag is already set. It sets the
     * flag right after starting initialization, not from the listener, so repeated calls on one
     * thread start it once.
     */
    public void initializeAds() {
        BannerAdManager bannerAdManager = (BannerAdManager) adsManager;
        if (!bannerAdManager.initialized) {
            MobileAds.initialize(bannerAdManager.context, new EmptyAdListener(bannerAdManager));
            bannerAdManager.initialized = true;
        }
    }

    /**
     * atTop true aligns the banner to the parent top and puts the first child below it. false
     * aligns it to the bottom and puts the last child above it. keepChildrenInPlace true leaves
     * children unmoved. Does nothing when offline, when the id is not in the config, or when a
     * banner already exists.
     */
    public void showBanner(
            ActivityHost activity, String bannerId, boolean keepChildrenInPlace, boolean atTop,
            int backgroundColorResource) {
        ((BannerAdManager) adsManager).isAvailable();
        // When offline, the method returns before reading the config, and the layout is left
        // unchanged.
        if (!((ConnectivityNetworkStatus) networkStatusProvider).isConnected()) {
            return;
        }

        AdConfig config = ((JsonAdConfigFetcher) configurationProvider).getAdConfig();
        // Only an id listed in the fetched config gets a view. The first matching entry ends the
        // method, whether or not a view was added.
        for (AdConfig.AdConfigEntry.BannerEntry banner : config.adConfigEntry.banners) {
            if (banner.id.equals(bannerId)) {
                int viewId = AdUnitIds.viewIds.get(bannerId).intValue();
                String adUnitId = AdUnitIds.getAdUnitId(bannerId);
                BannerAdManager bannerAdManager = (BannerAdManager) adsManager;
                if (bannerAdManager.getBannerAdView(activity) == null) {
                    // Tested only after the existing-banner check, so a missing ad unit id raises
                    // nothing while a banner is already shown.
                    if (adUnitId == null || adUnitId.equals("")) {
                        throw new IllegalArgumentException("adUnitId cannot be null or empty");
                    }
                    RelativeLayout layout = activity.getBottomLayout();
                    if (layout == null) {
                        throw new IllegalArgumentException("activity main layout is not available");
                    }
                    // The first or last child is re-anchored next to the banner
                    int childCount = layout.getChildCount();
                    // Chosen before addView, so the banner itself is never picked. With children
                    // A, B, C and atTop false, C is anchored; with no children, nothing is.
                    View anchoredView = childCount > 0
                            ? atTop ? layout.getChildAt(0) : layout.getChildAt(childCount - 1)
                            : null;
                    RelativeLayout bannerView = new BannerAdView(activity.getContext(), AdSize.SMART_BANNER, atTop, adUnitId,
                            backgroundColorResource, R.dimen.banner_vertical_margin);
                    // The BELOW or ABOVE rule added further down points at this id, so it must be
                    // unique within the layout.
                    bannerView.setId(viewId);
                    bannerView.setFocusable(false);
                    // Full width and wrap-content height; the ALIGN_PARENT rule then pins the
                    // banner to the edge chosen by atTop.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (atTop) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    bannerView.setLayoutParams(params);
                    layout.addView(bannerView);
                    // Only one child moves: with three children and atTop true, child 0 goes below
                    // the banner, while children 1 and 2 keep their existing rules.
                    if (!keepChildrenInPlace && anchoredView != null) {
                        RelativeLayout.LayoutParams anchoredParams =
                                (RelativeLayout.LayoutParams) anchoredView.getLayoutParams();
                        if (atTop) {
                            anchoredParams.addRule(RelativeLayout.BELOW, viewId);
                        } else {
                            anchoredParams.addRule(RelativeLayout.ABOVE, viewId);
                        }
                    }
                    // Loading starts only after the view has its id and is in the layout.
                    bannerAdManager.loadBannerAd(activity);
                }
                return;
            }
        }
    }

    /**
     * Returns true only when a new medium rectangle was placed. It returns false when offline,
     * when the id is not in the config, when a banner already exists, or when the ad is wider than
     * maxWidth or taller than maxHeight.
     */
    public boolean tryShowBanner(
            ActivityHost activity, String bannerId, int maxWidth, int maxHeight, boolean padBottom) {
        ((BannerAdManager) adsManager).isAvailable();
        if (!((ConnectivityNetworkStatus) networkStatusProvider).isConnected()) {
            return false;
        }

        AdConfig config = ((JsonAdConfigFetcher) configurationProvider).getAdConfig();
        for (AdConfig.AdConfigEntry.BannerEntry banner : config.adConfigEntry.banners) {
            if (banner.id.equals(bannerId)) {
                int viewId = AdUnitIds.viewIds.get(bannerId).intValue();
                String adUnitId = AdUnitIds.getAdUnitId(bannerId);
                BannerAdManager bannerAdManager = (BannerAdManager) adsManager;
                if (bannerAdManager.getBannerAdView(activity) == null) {
                    Context context = activity.getContext();
                    // e.g. adHeight 50 with maxHeight 48 returns false without touching the layout.
                    int adHeight = AdSize.MEDIUM_RECTANGLE.getHeightInPixels(context);
                    // Only shown when the ad fits into the given space
                    if (AdSize.MEDIUM_RECTANGLE.getWidthInPixels(context) <= maxWidth && adHeight <= maxHeight) {
                        if (adUnitId == null || adUnitId.equals("")) {
                            throw new IllegalArgumentException("adUnitId cannot be null or empty");
                        }
                        // A missing placeholder throws IllegalArgumentException only after the
                        // size check passed and the ad unit id was accepted.
                        FrameLayout placeholder = bannerAdManager.findPlaceholder(activity);
                        if (placeholder == null) {
                            throw new IllegalArgumentException("banner placeholder is not available");
                        }
                        placeholder.setFocusable(false);
                        // padBottom fills the same constructor slot as atTop in showBanner, while
                        // background and spacing come from fixed resources instead of caller
                        // arguments.
                        RelativeLayout bannerView = new BannerAdView(activity.getContext(), AdSize.MEDIUM_RECTANGLE, padBottom,
                                adUnitId, R.color.ad_view_no_background, R.dimen.panel_vertical_spacing);
                        bannerView.setId(viewId);
                        bannerView.setFocusable(false);
                        placeholder.addView(bannerView, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        bannerAdManager.loadBannerAd(activity);
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Delegates directly to the manager, with no connectivity or config check.
     */
    public void removeBanner(ActivityHost activity) {
        ((BannerAdManager) adsManager).removeBannerAd(activity);
    }

    /**
     * After null checks on activity and callback, calls callback.accept(false) synchronously and
     * then returns false, so callers always take the no-interstitial path.
     */
    public boolean showInterstitial(
            ActivityHost activity, int width, int height, boolean
            adultThumbnailOptions, BoolFilter callback, NamedItem... adUnits) {
        MathUtils.checkNotNull(activity, "activity");
        MathUtils.checkNotNull(callback, "adListener");
        ((DisabledFeature) fanAdsManager).isEnabled();
        callback.accept(false);
        return false;
    }

}
