/*
 * Presenter for the main camera clash screen. It builds on ActivityScene's banner lifecycle with
 * remote-config loading, license and setup flows, ad placement and temporary-file cleanup. init
 * starts the config download once. loadNativeAds starts a play services report task, initialises
 * ads and requests an interstitial sized from the screen, passing this presenter as the filter
 * whose accept(boolean) places a banner on the main thread. The paused, stopped and
 * galleryRefreshPending flags are shared by the lifecycle methods, accept and cleanupRunnable.
 * Every dialog added through addDialog is tracked until it is dismissed, and onDestroy dismisses
 * whatever remains. Each onResume starts a GalleryCleanupTask that deletes temporary files older
 * than 12 hours.
 */
package app.scene.main;

import app.util.MathUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import ads.config.RemoteConfigProvider;
import ads.loader.Dimensions;
import ads.loader.ParallelAsyncTask;
import ads.model.FrequencyCap;
import ads.model.PlayServicesInfoProvider;
import app.ads.AdConfigFetcher;
import app.ads.di.AdPresenter;
import app.ads.di.BannerAdPresenter;
import app.dialog.AlertDialogHandle;
import app.dialog.DialogFactory;
import app.dialog.DialogHandle;
import app.dialog.DismissListener;
import app.dialog.ToastNotifier;
import app.analytics.AnalyticsTracker;
import app.device.AbstractDeviceInfo;
import app.device.ConnectivityNetworkStatus;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.license.DefaultLicenseAcceptance;
import app.license.LicenseAcceptance;
import app.log.Logger;
import app.model.BoolFilter;
import app.model.NamedItem;
import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;
import app.rating.RatingAction;
import app.scene.ActivityScene;
import app.logging.AnalyticsLogger;
import services.playservices.PlayServicesInfoReporter;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.activity.setup.SetupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Presenter implementation for the scene in the camera clash App.
 */
public class MainPresenter extends ActivityScene implements MainPresenterContract, DismissListener, BoolFilter {
    // Variables
    public final ArrayList<DialogHandle> dialogs = new ArrayList<>();
    /**
     * The casts below fix the concrete types this presenter depends on: licenseManager must be a
     * DefaultLicenseAcceptance, photoGalleryManager a PhotoGalleryManagerImpl, and
     * configurationProvider a RemoteConfigProvider.
     */
    public final DataProvider dataProvider;
    public final LicenseAcceptance licenseManager;
    public final ImageSource photoGalleryManager;
    public final DialogFactory alertManager;
    public final AdConfigFetcher configurationProvider;
    public final PlayServicesInfoProvider playServicesInfoReporter;
    public final RatingAction ratingManager;

    /**
     * Set at the start of onPause and cleared at the very end of onResume. When accept finds it
     * true, it takes down a banner it has just shown.
     */
    public boolean paused;
    /**
     * While true, onResume refreshes the view's has-photos state and accept places no banner.
     */
    public boolean galleryRefreshPending;
    /**
     * Set once in onDestroy and never cleared. After that, accept places no banner and
     * cleanupRunnable shows no license dialog.
     */
    public boolean stopped;

    /**
     * 0 means idle. AddNewClickListener sets it to 1 and uses that value as the permission request
     * code.
     */
    public int permissionState = 0;

    // Constructors
    public MainPresenter(MainView activity, Logger logger,
                         AdPresenter adsManager,
                         DataProvider dataProvider, LicenseAcceptance licenseManager,
                         DeviceInfo deviceInfoProvider, ImageSource photoGalleryManager,
                         DialogFactory alertManager, ToastNotifier toastManager,
                         AnalyticsTracker analyticsTracker, AdConfigFetcher configurationProvider,
                         PlayServicesInfoProvider playServicesInfoReporter, RatingAction ratingManager) {
        // The superclass validates and stores the first six dependencies, so only the remaining
        // seven are checked here.
        super(activity, logger, adsManager, analyticsTracker, deviceInfoProvider, toastManager);

        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }
        if (licenseManager == null) {
            throw new IllegalArgumentException("licenseManager cannot be null.");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (alertManager == null) {
            throw new IllegalArgumentException("alertManager cannot be null.");
        }
        if (configurationProvider == null) {
            throw new IllegalArgumentException("configurationProvider cannot be null.");
        }
        if (playServicesInfoReporter == null) {
            throw new IllegalArgumentException("playServicesInfoReporter cannot be null.");
        }
        if (ratingManager == null) {
            throw new IllegalArgumentException("ratingManager cannot be null.");
        }
        this.dataProvider = dataProvider;
        this.licenseManager = licenseManager;
        this.photoGalleryManager = photoGalleryManager;
        this.alertManager = alertManager;
        this.configurationProvider = configurationProvider;
        this.playServicesInfoReporter = playServicesInfoReporter;
        this.ratingManager = ratingManager;
    }

    // Functions
    @Override
    public void init() {
        // Fetch the configuration once.
        RemoteConfigProvider remoteConfigProvider = (RemoteConfigProvider) this.configurationProvider;
        // The data-restricted state is only logged. The download below starts regardless.
        if (((ConnectivityNetworkStatus) remoteConfigProvider.networkStatusProvider).isDataRestricted()) {
            ((AnalyticsLogger) remoteConfigProvider.analyticsTracker).logEvent("data_restricted");
        }
        // The task is created once per provider. While configTask stays set, later init calls start
        // nothing.
        if (remoteConfigProvider.configTask == null) {
            // The task is an inner class of the provider, so it is created against that provider
            // instance.
            remoteConfigProvider.configTask = remoteConfigProvider.new ConfigDownloadTask();
            // This runs in parallel, so init returns before the configuration has arrived.
            remoteConfigProvider.configTask.executeParallel(new Void[0]);
        }
    }

    /**
     * Open the setup activity.
     */
    public final void openSetup() {
        // The intent is built from the host's context, and the host starts the activity.
        final Intent intent = new Intent(this.activity.getContext(), SetupActivity.class);
        this.activity.startActivity(intent);
    }

    // Load playservices report and start showing ads.
    public void loadNativeAds() {
        // The report is fetched in the background and saved on completion, independent of the ad
        // calls that follow.
        new PlayServicesReportTask(this.playServicesInfoReporter).executeParallel();

        // Initialize ad manager.
        ((BannerAdPresenter) adsManager).initializeAds();

        // Worked example of the sizing below, on a phone with a real size of 1080x1920 and a 48 px
        // margin: width 1080-96 = 984, height (int)(1920*0.33) = 633.
        final Dimensions dims = this.deviceInfoProvider.getRealSize();

        // Add activity margins.
        int activityHorizontalMargin =
                (int) this.activity.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
        // getDimension returns pixels, and the margin is subtracted on both sides.
        final int adWidth = dims.width - (2 * activityHorizontalMargin);
        // Tablets give the ad 37.5% of the screen height, other devices 33%.
        final float heightPercent = ((AbstractDeviceInfo) this.deviceInfoProvider).isTablet() ? 0.375f : 0.33f;
        final int adHeight = (int) (dims.height * heightPercent);
        // The width goes negative only when the two margins together exceed the screen width.
        if (adWidth < 0) {
            throw new IllegalArgumentException("width cannot be lower than zero.");
        }
        if (adHeight < 0) {
            throw new IllegalArgumentException("height cannot be lower than zero.");
        }
        // Two named ad units with the values 1 and 2 are passed along to showInterstitial.
        final NamedItem[] adUnitsToTry = new NamedItem[]{
                new NamedItem("fan_main", 1),
                new NamedItem("fan_main_nb", 2),
        };
        ((BannerAdPresenter) adsManager).showInterstitial(this.activity, adWidth, adHeight, true, this, adUnitsToTry);
    }

    /**
     * Shows the license dialog through the license manager and tracks it so onDestroy can dismiss
     * it. Accepting records acceptance and notifies the view, refusing finishes the activity, and
     * any other button throws.
     */
    public final void showLicenseDialog() {
        final DialogInterface.OnClickListener buttonClickListener =
                new DialogInterface.OnClickListener() {
                    // Use this to prevent multiple clicks.
                    public boolean handled = false;

                    // The flag lives in this one anonymous listener, so only the first click on
                    // this dialog is acted on.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handled) {
                            return;
                        }

                        // The flag is set before dispatch, so a repeated click is ignored even if
                        // the first handler threw.
                        handled = true;
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Accepted license.
                            ((DefaultLicenseAcceptance) licenseManager).recordAcceptance();
                            ((MainView) activity).onLicenseAccepted();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // Refused license.
                            ((MainView) activity).finish();
                        } else {
                            // Should never get here.
                            throw new RuntimeException(String.format(Locale.US,
                                    "Unable to process License dialog result '%d'.", which));
                        }
                    }
                };
        // The dialog is shown with the host's context, and the returned handle is kept.
        final DialogHandle handle = ((DefaultLicenseAcceptance) this.licenseManager).showLicenseDialog(this.activity.getContext(),
                buttonClickListener);
        // Registering the handle means it gets removed from dialogs on dismiss and closed on
        // destroy.
        addDialog(handle);
    }

    @Override
    public void onPause() {
        // The flag is set before the view is told and before super removes the banner, so an ad
        // callback arriving now sees the paused state.
        this.paused = true;
        ((MainView) activity).onScenePaused();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismiss all open dialogs.
        this.stopped = true;
        // Dismissing can call onDismissed, which removes entries from dialogs, so the loop walks a
        // clone to avoid modifying the list it iterates. Every tracked handle must be an
        // AlertDialogHandle.
        for (AlertDialogHandle dialog : (ArrayList<AlertDialogHandle>) this.dialogs.clone()) {
            dialog.dismiss();
        }
        ((MainView) activity).onSceneStopped();
        // The superclass then destroys the banner through the ad manager.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The banner is resumed first, through ActivityScene.
        super.onResume();

        // The has-photos state is re-read only when a refresh is pending. The flag itself is not
        // cleared here.
        if (this.galleryRefreshPending) {
            ((MainView) activity).setHasPhotos(((PhotoGalleryManagerImpl) this.photoGalleryManager).hasPhotos());
        }

        // Clean up garbage of image gallery.
        new GalleryCleanupTask().executeParallel(new Void[0]);

        // paused is cleared last, after the cleanup task has started.
        this.paused = false;
    }

    /**
     * Add dialog to dialogs list.
     *
     * @param dialog dialog to add.
     */
    public final void addDialog(DialogHandle dialog) {
        // The same handle can be added twice. onDismissed removes only one entry per call.
        this.dialogs.add(dialog);
        ((AlertDialogHandle) dialog).addDismissListener(this);
    }

    // Implementation of DismissListener interface.
    @Override
    public void onDismissed(DialogHandle dialog) {
        // ArrayList.remove drops only the first matching entry and does nothing for an unknown
        // handle.
        this.dialogs.remove(dialog);
    }

    // Implementation of BoolFilter interface
    @Override
    public boolean accept(boolean ready) {
        // Ad manager calls below must run on the main thread, so any other thread fails fast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Native ad event has to be received on main thread.");
        }
        ((BannerAdPresenter) this.adsManager).initialized = !ready;
        // Returns false without placing a banner, though the initialized flag has already been
        // updated.
        if (this.galleryRefreshPending || this.stopped) {
            // Nothing to do while a gallery refresh is pending or after the scene stopped.
            return false;
        }

        // We are receiving native ad event in the main thread here so we are safe to call
        // ad manager functions now.
        final Dimensions dims = this.deviceInfoProvider.getRealSize();
        // The sizes are computed as in loadNativeAds. Example: 1080x1920 with a 48 px margin gives
        // 984x633.
        int activityHorizontalMargin = (int) this.activity.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
        final int adWidth = dims.width - (2 * activityHorizontalMargin);
        final float heightPercent = ((AbstractDeviceInfo) this.deviceInfoProvider).isTablet() ? 0.375f : 0.33f;
        final int adHeight = (int) (dims.height * heightPercent);
        // The banner is two pixels narrower than the ad area, so 984 becomes 982.
        final int bannerWidth = adWidth - 2;
        if (bannerWidth < 0) {
            throw new IllegalArgumentException("width cannot be lower than zero.");
        }
        if (adHeight < 0) {
            throw new IllegalArgumentException("height cannot be lower than zero.");
        }
        // tryShowBanner reports whether the IAB unit was shown.
        boolean bannerShown = ((BannerAdPresenter) adsManager).tryShowBanner(this.activity, "banner_main_iab",
                bannerWidth, adHeight, true);
        // A banner shown while paused is set, that is after onPause, is removed at once.
        if (bannerShown && this.paused) {
            ((BannerAdPresenter) adsManager).removeBanner(this.activity);
        }

        // Fall back to the bottom banner if the IAB banner could not be shown.
        if (!bannerShown) {
            ((BannerAdPresenter) adsManager).showBanner(this.activity, "banner_main_bottom",
                    false, false, R.color.window_background);
            // The bottom banner is removed at once if the scene paused before this callback
            // arrived.
            if (this.paused) {
                ((BannerAdPresenter) adsManager).removeBanner(this.activity);
            }
        }
        // True means the callback got as far as placing a banner, whichever unit was used.
        return true;
    }

    /**
     * Static task that fetches a FrequencyCap report from the play services reporter in
     * doInBackground and saves it in onPostExecute. The reporter must be a
     * PlayServicesInfoReporter.
     */
    public static class PlayServicesReportTask extends ParallelAsyncTask<Void, Void, FrequencyCap> {
        // Variables
        public final PlayServicesInfoProvider reporter;

        // Constructors
        public PlayServicesReportTask(PlayServicesInfoProvider playServicesInfoProvider) {
            super();
            // A null reporter fails at construction, not later inside the background step.
            MathUtils.checkNotNull(playServicesInfoProvider, "playServicesInfoReporter");
            this.reporter = playServicesInfoProvider;
        }

        @Override
        public FrequencyCap doInBackground(Void... params) {
            return ((PlayServicesInfoReporter) this.reporter).fetchReport();
        }

        @Override
        public void onPostExecute(FrequencyCap frequencyCap) {
            ((PlayServicesInfoReporter) this.reporter).saveReport(frequencyCap);
        }
    }

    /**
     * Inner, not static, so it can reach the presenter's gallery manager and analytics tracker.
     */
    public class GalleryCleanupTask extends ParallelAsyncTask<Void, Object, Boolean> {
        // Overrides
        @Override
        public Boolean doInBackground(Void... params) {
            PhotoGalleryManagerImpl photoGalleryManager = (PhotoGalleryManagerImpl) MainPresenter.this.photoGalleryManager;
            // Stays true unless a delete fails. Unwritable storage, a missing folder or an
            // unlistable folder all leave it true and only log.
            boolean success = true;
            if (!((AbstractDeviceInfo) photoGalleryManager.deviceInfo).isExternalStorageWritable()) {
                photoGalleryManager.logger.logDebug("PhotoGalleryManager",
                        "Unable to maintain temporary external files -  external storage is not available for writing.");
            } else {
                // A null folder ends the pass without any logging.
                final File tempDir = photoGalleryManager.getTemporaryFolder(false);
                if (tempDir != null) {
                    // listFiles returns null when the folder cannot be read.
                    File[] files = tempDir.listFiles();
                    if (files == null) {
                        photoGalleryManager.logger.logDebug("PhotoGalleryManager",
                                "Unable to maintain temporary external files - cannot list the files.");
                    } else {
                        // One timestamp is taken for the whole pass, so every file is aged against
                        // the same moment.
                        long millis = System.currentTimeMillis();
                        for (int i = 0; i < files.length; ++i) {
                            // Subfolders are skipped. Only plain files are considered.
                            if (files[i].isFile()) {
                                // Get the file creation time from its name.
                                long creationTime;
                                final String fileName = files[i].getName();
                                // Names are expected as prefix_<millis>.ext. For shot_1000.jpg the
                                // text between the last underscore and the last dot is "1000".
                                final int indexOfLastUnderscore = fileName.lastIndexOf("_");
                                final int indexOfExtension = fileName.lastIndexOf(".");
                                // A name with no underscore, no dot, nothing between them, or the
                                // dot before the underscore gets -1 and is kept.
                                if (indexOfLastUnderscore < 0 || indexOfExtension < 0 || indexOfExtension <= indexOfLastUnderscore + 1) {
                                    creationTime = -1;
                                } else {
                                    final String creationTimeText = fileName.substring(indexOfLastUnderscore + 1, indexOfExtension);
                                    try {
                                        // Text that is not a number becomes -1. A negative number
                                        // such as "-5" parses, but the check below skips it as
                                        // well.
                                        creationTime = Long.valueOf(creationTimeText);
                                    } catch (NumberFormatException e) {
                                        creationTime = -1;
                                    }
                                }

                                // Only delete files that were created >= 12 hours ago.
                                if (creationTime >= 0 && millis - creationTime >= (12 * 60 * 60 * 1000)) {
                                    // A failed delete marks the pass as failed but does not stop
                                    // the loop.
                                    if (!files[i].delete()) {
                                        success = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Only failed deletes reach analytics. The other early exits were logged in the
            // background.
            if (!success) {
                // There was a deletion error.
                ((AnalyticsLogger) MainPresenter.this.analyticsTracker).logError("Gallery maintanance error.");
            }
        }
    }

    // Runnables
    public final Runnable cleanupRunnable = new Runnable() {
        // Runs showLicenseDialog, but only while the scene is not stopped.
        @Override
        public void run() {
            // Show the license dialog only while the scene has not been stopped.
            if (!stopped) {
                showLicenseDialog();
            }
        }
    };
}
