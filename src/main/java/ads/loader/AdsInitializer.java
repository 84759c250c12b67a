/*
 * Drives the start-up sequence. init stores the listener and the loading view, asks for a consent
 * information update, and starts parallel tasks for the optional background work, a preference
 * read, a preference write and the sample gallery setup. Each step sets a flag on the caller's
 * side, and completeIfReady calls onAllStepsDone only once all five flags are true. The read task
 * may call scheduleShow, which posts showRunnable; that runnable shows the spinning view and,
 * after the final delay, posts finishRunnable, which sets the last flag. A listener can be set
 * only once, so init is meant to run once per instance.
 */
package ads.loader;

import app.util.MathUtils;
import android.os.Handler;
import android.widget.ImageView;

import ads.config.AdConfig;
import ads.config.AdConfigProvider;
import ads.config.RemoteConfigProvider;
import app.ads.AdsManager;

import app.ads.banner.BannerAdManager;
import app.ads.banner.ConsentStatusListener;
import app.device.ConnectivityNetworkStatus;
import app.device.DeviceInfo;
import app.device.NetworkStatus;
import app.dialog.RotationAnimations;
import app.image.io.FileManagerImpl;
import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;
import app.photo.description.PhotoGalleryManagerImpl;
import app.photo.description.SampleImages;

import com.google.ads.consent.ConsentInformation;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;

/** Manages initialization sequence for required application objects. */
public class AdsInitializer implements Initializable {

    /** Protects accesses to the listener. */
    public final Object lock = new Object();
    /** Allow delayed execution. */
    public final Handler handler = new Handler();

    /** Manages advertisements. */
    public final AdsManager adsManager;
    /** Provides application settings. */
    public final ImageSource prefsProvider;
    /** Provides network connectivity informations. */
    public final NetworkStatus networkStatus;
    /** Manages ads configuration. */
    public final AdConfigProvider<? extends AdConfig> configProvider;

    /**
     * Set by init; completeIfReady and showRunnable dereference it, so they depend on init having
     * run first.
     */
    public ImageView loadingView;

    /** Current listener which must be informed of execution steps. */
    public LoadingListener initListener;

    /**
     * Time from showing the indicator until timedOut is set; copied from init's finalDelay, which
     * must be positive.
     */
    public long delayMillis;

    /**
     * The five step flags are written only in init, in onPostExecute callbacks or in handler
     * runnables, never inside doInBackground. This one is set once the preference read has
     * finished.
     */
    public boolean prefsChecked;
    /**
     * Set once the write task has stored the init test flag.
     */
    public boolean testPassed;
    /**
     * Set after sample setup finishes, or at once in init when no sample setup is given.
     */
    public boolean samplesReady;
    /**
     * Becomes true only through scheduleShow.
     */
    public boolean readyToShow;
    /**
     * Becomes true only when finishRunnable runs, which requires showRunnable to have run first.
     */
    public boolean timedOut;


    /**
     * Initializes a new instance of the class.
     *
     * @param dataProvider Provides access to application settings.
     * @param networkStatusProvider Provides network connectivity informations.
     * @param configurationProvider Provides ad settings.
     * @param adsManager Manages advertisements.
     */
    public AdsInitializer(ImageSource dataProvider,
                          NetworkStatus networkStatusProvider,
                          AdConfigProvider<? extends AdConfig> configurationProvider,
                          AdsManager adsManager) {

        // All four collaborators are required. Later code casts them to concrete classes, so those
        // casts fail if other implementations are passed in.
        if (dataProvider == null)
            throw new IllegalArgumentException("applicationSharedPreferencesProvider cannot be null.");

        if (networkStatusProvider == null)
            throw new IllegalArgumentException("networkStatusProvider cannot be null.");

        if (configurationProvider == null)
            throw new IllegalArgumentException("configurationProvider cannot be null.");

        if (adsManager == null)
            throw new IllegalArgumentException("adsManager cannot be null.");

        this.prefsProvider = dataProvider;
        this.networkStatus = networkStatusProvider;
        this.configProvider = configurationProvider;
        this.adsManager = adsManager;
    }

    /** Informs the listener once all initialization steps are done. */
    public final void completeIfReady() {

        // All five conditions must hold. Because timedOut follows readyToShow, and readyToShow is
        // set only when the listener agrees to schedule the indicator, completion depends on that
        // path.
        if (this.prefsChecked
                && this.testPassed
                && this.samplesReady
                && this.readyToShow
                && this.timedOut)
        {
            // The listener is read under the lock, like every other read in this class.
            LoadingListener listener = getListener();

            // Stops the rotation started by showRunnable before control passes to the listener.
            this.loadingView.clearAnimation();

            listener.onAllStepsDone();
        }
    }

    /**
     * Marks the show step and posts showRunnable, waiting longer when the network is up but the
     * remote config is not fresh. For example, when the device is connected and the config is
     * stale the delay is 700 ms; when the device is offline it is 100 ms, whatever the config
     * state.
     */
    public void scheduleShow() {

        this.readyToShow = true;

        // The network status and the config provider are expected to be ConnectivityNetworkStatus
        // and RemoteConfigProvider; any other type throws ClassCastException.
        if (((ConnectivityNetworkStatus) this.networkStatus).isConnected()
                && !((RemoteConfigProvider) this.configProvider).isFresh()) {
            this.handler.postDelayed(this.showRunnable, 700L);
        } else {
            this.handler.postDelayed(this.showRunnable, 100L);
        }

    }

    /**
     * init writes the listener while pool threads read it in doInBackground, so both sides
     * synchronize on the same lock.
     */
    public final LoadingListener getListener() {
        synchronized (this.lock) {
            return this.initListener;
        }
    }

    /**
     * Executes the current task sequence.
     *
     * @param initListener Specifies the listener to inform with steps results.
     * @param sampleSetup Sets up the gallery samples, or null to skip this step.
     * @param loadingView View to display as animated loading indicator.
     * @param finalDelay Delay before the last initialization step is flagged as done.
     */
    public void init(LoadingListener initListener, app.photo.description.ImageSource sampleSetup, ImageView loadingView, long finalDelay) {


        // A null view or listener is rejected before any state changes, so a failed call leaves
        // the instance unused.
        if (loadingView == null)
            throw new IllegalArgumentException("loadingImageView cannot be null.");

        if (initListener == null) {
            throw new IllegalArgumentException("initializationListener cannot be null.");
        }

        // The delay must be strictly positive; 0 throws.
        if (finalDelay <= 0L) {
            throw new IllegalArgumentException("finalDelay cannot be <= 0.");
        }

        // Checks and sets the listener under one lock. A second call throws IllegalStateException,
        // because nothing here resets the listener.
        synchronized (this.lock) {

            if (this.initListener != null) {
                throw new IllegalStateException("Unable to execute initialization with listener already set.");
            }

            this.initListener = initListener;

        }

        // Both fields are assigned before any task is started below, so later callbacks find them
        // set.
        this.loadingView = loadingView;
        this.delayMillis = finalDelay;

        // Request an update of the user consent information.
        BannerAdManager bannerAdManager = (BannerAdManager) this.adsManager;
        // The publisher id is checked before it is passed to the consent request.
        MathUtils.checkNotNull(bannerAdManager.publisherId, "publisherId");
        // The consent result is handled by ConsentStatusListener; none of the step flags wait for
        // it.
        ConsentInformation consentInformation = ConsentInformation.getInstance(bannerAdManager.context);
        consentInformation.requestConsentInfoUpdate(
                new String[]{bannerAdManager.publisherId},
                new ConsentStatusListener(bannerAdManager, consentInformation));

        // Ask if the background initialization task must be executed or not.

        if (initListener.needsBackgroundInit())
            new BackgroundInitTask().executeParallel();

        // Launch read/write test as soon as possible.
        new InitTestReadTask().executeParallel();
        // The read and write tasks run in parallel, so the read may see 0 or 1 depending on which
        // one reaches the store first.
        new InitTestWriteTask().executeParallel();

        // Without a sample setup, samplesReady is set directly. completeIfReady is not called
        // here; a later step's call sees the flag.
        if (sampleSetup != null)
            new SampleSetupTask(sampleSetup).executeParallel();
        else
            this.samplesReady = true;
    }

    /** A task to manage core background initialization work. */
    public class BackgroundInitTask extends ParallelAsyncTask<Void, Void, Object> {

        /**
         * Calls the listener's background work on a pool thread; no step flag depends on its end.
         */
        public BackgroundInitTask() {}

        @Override
        public Object doInBackground(Void... params) {
            getListener().runBackgroundInit();
            return null;
        }
    }

    /**
     * Installs the gallery sample images on a pool thread, or, when none are installed in this
     * run, checks that the samples directory can be written, read back and cleaned.
     */
    public class SampleSetupTask
            extends ParallelAsyncTask<Void, Void, Object> {

        public final app.photo.description.ImageSource galleryManager;

        public SampleSetupTask(app.photo.description.ImageSource galleryManager) {
            this.galleryManager = galleryManager;
        }


        @Override
        public Object doInBackground(Void... params) {

            // Expects the concrete PhotoGalleryManagerImpl for its device info, preferences, file
            // manager and sample helpers.
            PhotoGalleryManagerImpl photoGalleryManager = (PhotoGalleryManagerImpl) this.galleryManager;

            boolean samplesCommited = false;

            // When external storage is not writable, setup is skipped and the write/read test
            // below runs instead.
            if (!((DeviceInfo) photoGalleryManager.deviceInfo).isExternalStorageWritable()) {
                photoGalleryManager.logger.logDebug("PhotoGalleryManager", "Unable to setup samples - external storage is not writable.");
            } else {

                SharedPreferencesStore preferences = (SharedPreferencesStore) photoGalleryManager.preferences;

                // The committed marker is stored as the int 1; any other value counts as not
                // committed.
                boolean hasCommitedSamples = preferences.getInt("gallery_samples_commited", 0) == 1;

                // Setup samples only if samples were not commited yet AND last image id is 0.

                if (!hasCommitedSamples && preferences.getInt("last_image_id", 0) == 0) {

                    // A null directory skips installation here and fails the test further down.
                    File mediaDirectory = photoGalleryManager.getSamplesDirectory();

                    if (mediaDirectory != null) {

                        // Look for sub-directories named by a positive number.
                        boolean hasMediaDirectories = false;

                        if (mediaDirectory.isDirectory()) {

                            File[] files = mediaDirectory.listFiles();

                            if (files != null) {

                                // Parsing with Locale.US keeps the check independent of the device
                                // locale. NumberFormat.parse reads a leading number, so "12" and
                                // "12abc" give 12 and count, "0" and "-3" do not count, and "abc"
                                // throws ParseException.
                                NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

                                for (int index = 0; index < files.length; index++) {

                                    if (files[index].isDirectory()) {
                                        try {
                                            // The first directory whose name parses to a value of
                                            // 1 or more stops the scan.
                                            if (numberFormat.parse(files[index].getName()).intValue() > 0) {
                                                hasMediaDirectories = true;
                                                break;
                                            }
                                        } catch (ParseException e) {
                                            // Directory name is not a number.
                                        }
                                    }
                                }
                            }
                        }

                        // Extract and setup samples only if directory do NOT already contains images directories.
                        if (!hasMediaDirectories) {

                            // Records whether at least one sample got installed.
                            boolean sampleInstalled = false;

                            // Stops at the first sample which cannot be set up.
                            Iterator<SampleImages.SampleImage> iterator = SampleImages.SAMPLES.iterator();

                            // The && short-circuits on the first failed setup. For example, if
                            // samples one and two succeed and three fails, sampleInstalled is
                            // true; if the first fails, it stays false.
                            while (iterator.hasNext() && photoGalleryManager.setupSample(iterator.next(), mediaDirectory)) {
                                sampleInstalled = true;
                            }

                            if (sampleInstalled) {
                                // Writing the marker stops later launches from installing the
                                // samples again.
                                preferences.putInt("gallery_samples_commited", 1);
                                samplesCommited = true;
                            }

                        }
                    }


                }



            }



            // Also runs when the samples were committed on an earlier launch, because
            // samplesCommited only reflects this run.
            if (!samplesCommited) {

                // Perform default pre-tests on sample images creation.
                File rootDir = photoGalleryManager.getSamplesDirectory();
                // A scratch file is written, read back with a separate call, compared and deleted;
                // any failure marks the test as failed.
                String fileName = "test.dat";
                String fileDefaultContent = "42";

                boolean testFailed = false;

                // mkdirs creates the directory when it is missing; if that also fails, the test
                // fails.
                if (rootDir != null && (rootDir.isDirectory() || rootDir.mkdirs())) {

                    // IO operation.
                    if (((FileManagerImpl) photoGalleryManager.fileManager).writeString(rootDir, fileName, fileDefaultContent)) {

                        // Use a different call to ensure write operation was OK.
                        String fileContent = ((FileManagerImpl) photoGalleryManager.fileManager).readString(rootDir, fileName);

                        // Mark setup as failed if file cannot be read or contains the wrong content.
                        if (fileContent == null || !fileContent.equals(fileDefaultContent)) {
                            // A missing file or different text, for example "4" instead of "42",
                            // fails the test.
                            testFailed = true;
                        }

                        // Mark setup as failed if file cannot be deleted.
                        if (!((FileManagerImpl) photoGalleryManager.fileManager).deleteFile(new File(rootDir, fileName), false)) {
                            // A leftover scratch file also counts as a failure.
                            testFailed = true;
                        }

                    } else {
                        testFailed = true;
                    }

                } else {
                    testFailed = true;
                }

                // The Boolean result reaches onPostExecute, which marks the step done whatever its
                // value.
                return !testFailed;
            }

             // Samples were committed in this run, so no extra test is needed.
             return true;
        }

        @Override
        public void onPostExecute(Object status) {
            // Runs on the caller's side after doInBackground and then tries to complete.
            AdsInitializer.this.samplesReady = true;
            AdsInitializer.this.completeIfReady();
        }
    }

    /**
     * Reads the init test flag on a pool thread and lets the listener decide whether to schedule
     * the indicator.
     */
    public class InitTestReadTask extends ParallelAsyncTask<Void, Void, Object> {

        @Override
        public Object doInBackground(Void... params) {

            int prefVal = ((SharedPreferencesStore) AdsInitializer.this.prefsProvider).getInt(
                    "init_test_executed", 0);

            // Called from the pool thread, not the main thread.
            getListener().markInitTested();

            return prefVal;
        }

        @Override
        public void onPostExecute(Object result) {

            // completeIfReady is not called here; the later timer run covers this flag.
            AdsInitializer.this.prefsChecked = true;

            // If the listener returns false, readyToShow and timedOut stay false.
            if (getListener().shouldScheduleShow()) {
                AdsInitializer.this.scheduleShow();
            }
        }
    }

    /**
     * Stores 1 under the init test key on a pool thread, then marks the write step done.
     */
    public class InitTestWriteTask extends ParallelAsyncTask<Void, Void, Object> {

        @Override
        public Object doInBackground(Void... params) {

            ((SharedPreferencesStore) AdsInitializer.this.prefsProvider).putInt(
                    "init_test_executed", 1);

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Set before completeIfReady so this call can see its own step as finished.
            AdsInitializer.this.testPassed = true;

            AdsInitializer.this.completeIfReady();
        }
    }

    /**
     * Informs the listener, starts the final timer, then shows and spins the loading view. The
     * timer counts from this moment, so the total wait is the scheduleShow delay plus delayMillis.
     */
    public final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {

            getListener().showLoadingIndicator();

            AdsInitializer.this.handler.postDelayed(
                    AdsInitializer.this.finishRunnable,
                    AdsInitializer.this.delayMillis);

            AdsInitializer.this.loadingView.setVisibility(ImageView.VISIBLE);
            AdsInitializer.this.loadingView.startAnimation(
                    RotationAnimations.createLoadingAnimation());


        }
    };

    /**
     * Sets the last flag and tries to complete; it is posted only by showRunnable.
     */
    public final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            AdsInitializer.this.timedOut = true;
            AdsInitializer.this.completeIfReady();
        }
    };
}
