/*
 * Builds the objects the main screen needs. createPresenterFactory captures thirteen...
 */
package app.scene.main;

import ads.model.PlayServicesInfoProvider;
import app.ads.AdConfigFetcher;
import app.ads.di.AdPresenter;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.gallery2.GalleryItem;
import app.image.io.DataProvider;
import app.license.LicenseAcceptance;
import app.log.Logger;
import app.photo.description.ImageSource;
import app.photogallery.adapter.GalleryPresenter;
import app.rating.RatingAction;

/**
 * Dagger module for the activity.
 */
public class MainPresenterModule {
    /**
     * The dependencies are captured as given. Their null checks run inside MainPresenter, so a bad
     * one fails only when create is called.
     */
    public MainPresenterFactory createPresenterFactory(final AdPresenter adsManager,
                                                       final Logger logger,
                                                       final DataProvider dataProvider,
                                                       final LicenseAcceptance licenseManager,
                                                       final DeviceInfo deviceInfo,
                                                       final ImageSource photoGalleryManager,
                                                       final DialogFactory alertManager,
                                                       final ToastNotifier toastManager,
                                                       final AnalyticsTracker analyticsTracker,
                                                       final AdConfigFetcher configurationProvider,
                                                       final PlayServicesInfoProvider playServicesInfoReporter, final RatingAction ratingManager) {
        return new MainPresenterFactory() {
            public MainPresenterContract create(MainView activity) {
                // The view is checked here with a message that differs from the one ActivityScene
                // would give.
                if (activity == null) {
                    throw new IllegalArgumentException("activity cannot be null");
                }
                // No caching happens here, so each call returns a separate presenter sharing the
                // captured dependencies.
                return new MainPresenter(activity, logger, adsManager, dataProvider, licenseManager,
                        deviceInfo, photoGalleryManager, alertManager, toastManager, analyticsTracker,
                        configurationProvider, playServicesInfoReporter, ratingManager);
            }
        };
    }

    public GalleryItem createPhotoSource(DeviceInfo deviceInfo,
                                         ImageSource photoGalleryManager, AnalyticsTracker analyticsTracker) {
        // Returns a new GalleryPresenter on every call.
        return new GalleryPresenter(deviceInfo, photoGalleryManager, analyticsTracker);
    }
}
