package app.license;

import app.analytics.AnalyticsTracker;
import app.dialog.DialogFactory;
import app.image.io.DataProvider;
import app.image.io.ImageSource;

import app.ads.AdsManager;

/**
 * Factory for creating DefaultLicenseAcceptance instances.
 */
public class LicenseAcceptanceFactory {
    /**
     * Creates DefaultLicenseAcceptance instance.
     *
     * @param sharedPreferencesProvider ImageSource instance providing access to
     *     application shared preferences
     * @param dataProvider DataProvider instance providing access to application resources
     * @param alertManager DialogFactory instance
     * @param analyticsTracker AnalyticsTracker instance
     * @param adsManager AdsManager instance
     * @return created DefaultLicenseAcceptance instance
     */
    public LicenseAcceptance createLicenseAcceptance(
            final ImageSource sharedPreferencesProvider,
            final DataProvider dataProvider,
            final DialogFactory alertManager,
            final AnalyticsTracker analyticsTracker,
            final AdsManager adsManager) {
        // Null arguments are not checked here; the DefaultLicenseAcceptance constructor throws
        // IllegalArgumentException for any of them. The declared return type is the empty
        // interface, so callers see none of the dialog or recording methods.
        return new DefaultLicenseAcceptance(
                sharedPreferencesProvider, dataProvider, alertManager, analyticsTracker, adsManager);
    }
}
