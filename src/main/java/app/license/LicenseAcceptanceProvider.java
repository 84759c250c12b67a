package app.license;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.analytics.AnalyticsTracker;
import app.dialog.DialogFactory;
import app.image.io.DataProvider;
import app.image.io.ImageSource;

import app.ads.AdsManager;

/**
 * Provider for licenses acceptance controller - LicenseAcceptance.
 */
public final class LicenseAcceptanceProvider implements Factory {
    public final LicenseAcceptanceFactory factory;
    public final Provider<ImageSource> sharedPreferencesProvider;
    public final Provider<DataProvider> dataProvider;
    public final Provider<DialogFactory> alertManager;
    public final Provider<AnalyticsTracker> analyticsTracker;
    public final Provider<AdsManager> adsManager;

    /**
     * Create new provider.
     *
     * @param factory LicenseAcceptanceFactory instance to create licenses acceptance controller
     * @param sharedPreferencesProvider ImageSource instance providing access to
     *     application shared preferences
     * @param dataProvider DataProvider instance providing access to application resources
     * @param alertManager DialogFactory instance to allow acceptance dialog creation
     * @param analyticsTracker AnalyticsTracker instance that allows recording agreements
     * @param adsManager AdsManager instance
     */
    public LicenseAcceptanceProvider(
            final LicenseAcceptanceFactory factory,
            final Provider<ImageSource> sharedPreferencesProvider,
            final Provider<DataProvider> dataProvider,
            final Provider<DialogFactory> alertManager,
            final Provider<AnalyticsTracker> analyticsTracker,
            final Provider<AdsManager> adsManager) {
        // Nothing is checked here. A null provider is only noticed when get() is called.
        this.factory = factory;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.dataProvider = dataProvider;
        this.alertManager = alertManager;
        this.analyticsTracker = analyticsTracker;
        this.adsManager = adsManager;
    }

    @Override
    public Object get() {
        // Every call resolves all five dependencies and builds a fresh DefaultLicenseAcceptance,
        // so instances are not shared between calls. If any dependency resolves to null, the
        // constructor throws IllegalArgumentException.
        return factory.createLicenseAcceptance(
                sharedPreferencesProvider.get(),
                dataProvider.get(),
                alertManager.get(),
                analyticsTracker.get(),
                adsManager.get());
    }
}
