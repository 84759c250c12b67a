package app.license;

import android.content.Context;
import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogFactory;
import app.dialog.DialogFactory;
import app.dialog.DialogHandle;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;

import ads.loader.ParallelAsyncTask;

import app.ads.AdsManager;
import app.logging.AnalyticsLogger;

import com.evdenor.cameraclash.R;

/**
 * Default implementation of LicenseAcceptance.
 */
public class DefaultLicenseAcceptance implements LicenseAcceptance {
    public final ImageSource sharedPreferencesProvider;
    public final DataProvider dataProvider;
    public final DialogFactory alertManager;
    public final AnalyticsTracker analyticsTracker;
    public AdsManager adsManager;

    /**
     * Creates new instance.
     *
     * @param sharedPreferencesProvider ImageSource instance providing access to
     *     application shared preferences
     * @param dataProvider DataProvider instance providing access to application resources
     * @param alertManager DialogFactory instance
     * @param analyticsTracker AnalyticsTracker instance
     * @param adsManager AdsManager instance
     */
    public DefaultLicenseAcceptance(
            final ImageSource sharedPreferencesProvider,
            final DataProvider dataProvider,
            final DialogFactory alertManager,
            final AnalyticsTracker analyticsTracker,
            final AdsManager adsManager) {
        // All five collaborators are required. The background task and the dialog later cast
        // several of them to concrete types, so a null must be rejected here rather than fail
        // there.
        if (sharedPreferencesProvider == null) {
            throw new IllegalArgumentException("applicationSharedPreferencesProvider cannot be null.");
        }
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider caanot be null.");
        }
        if (alertManager == null) {
            throw new IllegalArgumentException("alertManager cannot be null.");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null.");
        }
        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.dataProvider = dataProvider;
        this.alertManager = alertManager;
        this.analyticsTracker = analyticsTracker;
        this.adsManager = adsManager;
    }

    /**
     * Asynchronous task recording the license acceptance and the analytics agreement in shared
     * application preferences.
     */
    public class AcceptLicensesTask extends ParallelAsyncTask<Void, Void, Integer> {
        /**
         * Writes both agreement flags off the calling thread and returns null; the result value is
         * never read.
         */
        @Override
        public Integer doInBackground(final Void... providedInput) {
            // sharedPreferencesProvider must be a SharedPreferencesStore, otherwise this cast
            // throws ClassCastException.
            SharedPreferencesStore storeAccessor =
                    (SharedPreferencesStore) sharedPreferencesProvider;
            // Accepted licenses are stored as version 1.
            storeAccessor.putInt("accepted_licenses_version", 1);

            // analyticsTracker must be an AnalyticsLogger, and its preferencesProvider must be a
            // SharedPreferencesStore.
            SharedPreferencesStore analyticsStoreAccessor =
                    (SharedPreferencesStore) ((AnalyticsLogger) analyticsTracker).preferencesProvider;
            analyticsStoreAccessor.putInt("firebase_analytics_agreement", 1);

            return null;
        }

        /**
         * Runs after doInBackground has stored the analytics agreement flag, so applyAgreement is
         * called only once that write has been made.
         */
        @Override
        public void onPostExecute(final Integer providedInput) {
            AnalyticsLogger analyticsLogger = (AnalyticsLogger) analyticsTracker;
            analyticsLogger.applyAgreement(analyticsLogger.analytics);
        }
    }

    /**
     * Creates LicenseDialogView and a dialog holding it.
     *
     * @param context Context instance creating the dialog
     * @param decisionHandler click listener to handle accept/decline dialog option
     * @return handle of the created dialog.
     */
    public DialogHandle showLicenseDialog(final Context context,
                                          final DialogInterface.OnClickListener
                                                  decisionHandler) {
        // Create LicenseDialogView as customView.
        LicenseDialogView licenseDialogView = new LicenseDialogView(
                context,
                adsManager);

        // Create dialog.
        return ((AlertDialogFactory) alertManager).createCustomViewDialog(
                context,
                licenseDialogView,
                ((ApplicationDataProvider) dataProvider).getStringResource(R.string.license_dialog_title),
                ((ApplicationDataProvider) dataProvider).getStringResource(R.string.license_dialog_accept_label),
                ((ApplicationDataProvider) dataProvider).getStringResource(R.string.license_dialog_decline_label),
                decisionHandler,
                false,
                null);
    }

    /**
     * Returns true when the license acceptance is recorded in the shared preferences.
     */
    public boolean isLicenseAccepted() {
        return ((SharedPreferencesStore) sharedPreferencesProvider).getInt("accepted_licenses_version", 0) == 1;
    }

    /**
     * Records licenses acceptance in the background.
     */
    public void recordAcceptance() {
        // Fire and forget: the caller is not told when the flags are written or whether the write
        // succeeded.
        new AcceptLicensesTask().executeParallel(new Void[0]);
    }
}
