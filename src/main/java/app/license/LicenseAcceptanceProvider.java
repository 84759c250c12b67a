package app.license;

import app.analytics.AnalyticsTracker;
import app.dialog.DialogFactory;
import app.image.io.DataProvider;
import com.studio.common.io.SharedPreferencesProvider;

import com.studio.common.ads.AdsManager;

/**
 * Provider for licenses acceptance controller - LicenseAcceptance.
 */
public final class LicenseAcceptanceProvider implements c.b.a_2 {
    public final LicenseAcceptanceFactory factory;
    public final e.a.a_2<SharedPreferencesProvider> sharedPreferencesProvider;
    public final e.a.a_2<DataProvider> dataProvider;
    public final e.a.a_2<DialogFactory> alertManager;
    public final e.a.a_2<AnalyticsTracker> analyticsTracker;
    public final e.a.a_2<AdsManager> adsManager;

    /**
     * Create new provider.
     *
     * @param factory LicenseAcceptanceFactory instance to create licenses acceptance controller
     * @param sharedPreferencesProvider SharedPreferencesProvider instance providing access to
     *     application shared preferences
     * @param dataProvider DataProvider instance providing access to application resources
     * @param alertManager DialogFactory instance to allow acceptance dialog creation
     * @param analyticsTracker AnalyticsTracker instance that allows recording agreements
     * @param adsManager AdsManager instance
     */
    public LicenseAcceptanceProvider(
            final LicenseAcceptanceFactory factory,
            final e.a.a_2<SharedPreferencesProvider> sharedPreferencesProvider,
            final e.a.a_2<DataProvider> dataProvider,
            final e.a.a_2<DialogFactory> alertManager,
            final e.a.a_2<AnalyticsTracker> analyticsTracker,
            final e.a.a_2<AdsManager> adsManager) {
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
