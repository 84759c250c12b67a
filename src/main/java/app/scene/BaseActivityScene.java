/*
 * Generic base presenter for GL activities that adds analytics and an ad presenter to
 * ActivityPresenter and ties banner handling to the render lifecycle. The window background colour
 * from resources is converted to RGBA and passed up as the presenter's clear colour. Pause removes
 * the banner before the base pause runs. Resume resumes the banner before the base resume runs.
 */
package app.scene;

import androidx.core.content.ContextCompat;

import app.ads.di.AdPresenter;
import app.ads.di.BannerAdPresenter;
import app.dialog.ToastNotifier;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.host.ActivityPresenter;
import app.host.GlActivity;
import app.log.Logger;
import app.ads.banner.BannerAdManager;
import ui.scene.Node;
import app.util.MathUtils;

import com.evdenor.cameraclash.R;

/**
 * Base scene for activities.
 * @param <TActivity> The type of GL activity serving the scene.
 * @param <TScene> The type of scene used by the presenter.
 */
public abstract class BaseActivityScene<TActivity extends GlActivity, TScene extends Node> extends ActivityPresenter<TActivity, TScene> {
    // Variables
    public final AnalyticsTracker analyticsTracker;
    public final AdPresenter adsManager;

    // Constructors
    public BaseActivityScene(TActivity activity, Logger logger, AdPresenter adsManager,
                             AnalyticsTracker analyticsTracker, DeviceInfo deviceInfoProvider,
                             ToastNotifier toastManager) {
        // The colour is resolved against the activity's context, so activity must be non-null
        // before super is reached. ContextCompat returns a packed ARGB int, which
        // MathUtils.colorToRgba converts.
        super(activity, logger, deviceInfoProvider, toastManager,
                MathUtils.colorToRgba(ContextCompat.getColor(activity.getContext(), R.color.window_background)));
        // These two checks run only after the superclass constructor has finished, so its own
        // validation happens first.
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
        // The banner is removed before the base class pauses.
        super.onPause();
    }

    /**
     * Destroy goes through the presenter's inner adsManager, which must be a BannerAdManager.
     * Unlike pause and resume, there is no super call here.
     */
    @Override
    public void onDestroy() {
        ((BannerAdManager) ((BannerAdPresenter) adsManager).adsManager).destroyBannerAd(this.activity);
    }

    @Override
    public void onResume() {
        ((BannerAdManager) ((BannerAdPresenter) adsManager).adsManager).resumeBannerAd(this.activity);
        // The base resume runs after the banner has been resumed.
        super.onResume();
    }
}
