/*
 * Base scene that checks and holds the services an activity scene shares: logger, host activity,
 * device info, toasts, analytics and the ad presenter. The RenderLifecycle callbacks only drive
 * the banner ad. Pause removes the banner through the presenter. Resume and destroy reach into the
 * presenter for its inner manager and resume or destroy the banner there.
 */
package app.scene;

import app.ads.di.AdPresenter;
import app.ads.di.BannerAdPresenter;
import app.dialog.ToastNotifier;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.host.ActivityHost;
import app.host.RenderLifecycle;
import app.log.Logger;
import app.ads.banner.BannerAdManager;

/**
 * Base scene for activities.
 */
public abstract class ActivityScene implements RenderLifecycle {
    // Variables
    public final Logger logger;
    public final ActivityHost activity;
    public final DeviceInfo deviceInfoProvider;
    public final ToastNotifier toastManager;
    public final AnalyticsTracker analyticsTracker;
    public final AdPresenter adsManager;

    // Constructors
    public ActivityScene(ActivityHost activity, Logger logger, AdPresenter adsManager,
                         AnalyticsTracker analyticsTracker, DeviceInfo deviceInfoProvider,
                         ToastNotifier toastManager) {
        // Each dependency is checked before use, and any null aborts construction with
        // IllegalArgumentException. The first four are assigned before the last two checks, but a
        // later failure still leaves no usable object.
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null.");
        }
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (toastManager == null) {
            throw new IllegalArgumentException("toastManager cannot be null.");
        }
        this.logger = logger;
        this.activity = activity;
        this.deviceInfoProvider = deviceInfoProvider;
        this.toastManager = toastManager;
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null.");
        }
        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }
        this.analyticsTracker = analyticsTracker;
        this.adsManager = adsManager;
    }

    // Implement RenderLifecycle interface
    @Override
    public void onPause() {
        ((BannerAdPresenter) adsManager).removeBanner(this.activity);
    }

    /**
     * The banner is destroyed through the manager held by the presenter, which must be a
     * BannerAdManager.
     */
    @Override
    public void onDestroy() {
        ((BannerAdManager) ((BannerAdPresenter) adsManager).adsManager).destroyBannerAd(this.activity);
    }

    /**
     * This requires adsManager to be a BannerAdPresenter whose adsManager field holds a
     * BannerAdManager. Both casts are unchecked and run on every resume.
     */
    @Override
    public void onResume() {
        ((BannerAdManager) ((BannerAdPresenter) adsManager).adsManager).resumeBannerAd(this.activity);
    }
}
