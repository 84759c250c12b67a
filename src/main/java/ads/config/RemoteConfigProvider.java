package ads.config;

import app.util.MathUtils;
import android.content.Context;

import ads.config.AdConfig.RemoteAssetEntry;
import ads.loader.Cancellable;
import ads.loader.ParallelAsyncTask;
import app.logging.AnalyticsLogger;
import app.device.ConnectivityNetworkStatus;
import app.device.CountryInfo;
import app.device.NetworkStatus;
import app.device.TelephonyCountryInfo;
import app.image.io.FileManager;
import app.image.io.FileManagerImpl;
import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;
import app.log.Logger;
import app.analytics.api.BaseTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an {@link AdConfig} entry collection downloaded from a remote
 * source. <br />
 * <br />
 * The implementation uses the previously downloaded entry collection if
 * available and downloads the assets of the current entry in the background
 * asynchronously.
 */
public abstract class RemoteConfigProvider<TConfigurationEntry extends AdConfig> implements
        AdConfigProvider<TConfigurationEntry> {

    /**
     * The app context which provides access to application-specific resources.
     */
    public final Context appContext;
    /**
     * A {@link ConfigDownloader} implementation which can download the
     * configuration.
     */
    public final ConfigDownloader configDownloader;
    /**
     * The object which tracks analytics for the application.
     */
    public final BaseTracker analyticsTracker;
    /**
     * A {@link CountryInfo} implementation which can retrieve a country code.
     */
    public final CountryInfo locationProvider;
    /**
     * A {@link Logger} implementation which can log string messages and errors.
     */
    public final Logger logger;
    /**
     * The object which manages file operations.
     */
    public final FileManager fileManager;
    /**
     * A {@link ConfigDownloadTask} instance when the class is downloading the
     * configuration from a web resource.
     */
    public ConfigDownloadTask configTask;
    /**
     * The currently loaded configuration entry.
     */
    public TConfigurationEntry currentEntry;
    /**
     * The flag which indicates the current entry was parsed from a
     * configuration rather than being the default entry.
     */
    public boolean fresh;
    /**
     * The locker object to use when reading / writing the configuration entry.
     */
    public final Object configLock = new Object();
    /**
     * The asset locker object which helps preventing duplicate downloads of the
     * same assets and handles asset file operations.
     */
    public final Object assetLock = new Object();
    /**
     * The list of currently downloading assets. It prevents duplicate asset
     * download requests.
     */
    public final List<RemoteAssetEntry> pendingAssets = new ArrayList<RemoteAssetEntry>();
    /**
     * The locker object used for downloading asset files to temporary
     * locations.
     */
    public final Object tempLock = new Object();
    /**
     * The shared preferences access used for storing the downloaded
     * configuration.
     */
    public final ImageSource preferences;

    /**
     * Initializes a new instance of the RemoteConfigProvider class. The
     * specified components are used for configuration and asset downloading.<br
     * />
     * <br />
     * The class will move to state where it can provide the last downloaded
     * configuration until a newer configuration is downloaded from a remote
     * source.
     *
     * @param sharedPreferencesProvider A {@link ImageSource} implementation which can access
     *                                  shared preferences that is used for storing the downloaded
     *                                  configuration file.
     * @param applicationContext        The app context which provides access to
     *                                  application-specific resources.
     * @param locationProvider          A {@link CountryInfo} implementation which can resolve
     *                                  a country code for the current location.
     * @param configurationDownloader   A {@link ConfigDownloader} implementation which can
     *                                  download remote configurations.
     * @param networkStatusProvider     A {@link NetworkStatus} implementation which can report
     *                                  the current network status of the device.
     * @param analyticsTracker          The object which tracks analytics for the application.
     * @param logger                    A {@link Logger} implementation which can log string messages
     *                                  and errors.
     * @param fileManager               The object which manages file operations.
     */
    public RemoteConfigProvider(final ImageSource sharedPreferencesProvider,
                                final Context applicationContext, final CountryInfo locationProvider,
                                final ConfigDownloader configurationDownloader, final NetworkStatus networkStatusProvider,
                                final BaseTracker analyticsTracker, final Logger logger, final FileManager fileManager) {
        // Each dependency is checked before any field is assigned, and in parameter order, so the
        // first null argument decides which exception message is thrown.
        if (sharedPreferencesProvider == null) {
            throw new IllegalArgumentException("sharedPreferencesProvider cannot be null");
        }
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (locationProvider == null) {
            throw new IllegalArgumentException("locationProvider cannot be null");
        }
        if (configurationDownloader == null) {
            throw new IllegalArgumentException("configurationDownloader cannot be null");
        }
        if (networkStatusProvider == null) {
            throw new IllegalArgumentException("networkStatusProvider cannot be null");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null");
        }
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null");
        }
        // The fields must be assigned before the stored configuration is loaded below.
        // parseConfiguration reads locationProvider, logger and analyticsTracker, and
        // downloadAssets reads networkStatusProvider and appContext.
        this.appContext = applicationContext;
        this.locationProvider = locationProvider;
        this.configDownloader = configurationDownloader;
        this.networkStatusProvider = networkStatusProvider;
        this.analyticsTracker = analyticsTracker;
        this.logger = logger;
        this.fileManager = fileManager;
        this.preferences = sharedPreferencesProvider;
        // Load the last downloaded configuration or the default entry.
        final String lastDownloadedConfiguration = ((SharedPreferencesStore) sharedPreferencesProvider)
                .getString("current_configuration", null);
        // Both fallbacks use the default entry with fresh left false: no stored text, or stored
        // text that fails to parse or has no entry for this country.
        if (lastDownloadedConfiguration == null) {
            // There is no last downloaded configuration. Use default one.
            setCurrentEntry(getDefaultEntry(), true);
        } else {
            // The last downloaded configuration is available, try to parse it.
            if (!parseConfiguration(lastDownloadedConfiguration, false)) {
                // There was an error while parsing the configuration. Use
                // default one instead.
                setCurrentEntry(getDefaultEntry(), true);
            }
        }
        // This runs on the constructing thread. It only starts asynchronous tasks, but
        // getAssetFile still checks the file system once for each asset.
        downloadAssets();
    }

    /**
     * Creates the default configuration entry which is used when no parsable
     * configuration is available. Subclasses return their own implementation
     * of the base {@link AdConfig} class.
     *
     * @return The default configuration entry.
     */
    public abstract TConfigurationEntry getDefaultEntry();

    /**
     * Parses a {@link AdConfig} entry from the specified {@link JSONObject}
     * instance.
     *
     * @param configurationJson A {@link JSONObject} which represents a single
     *                          configuration entry.
     * @return The parsed configuration entry.
     * @throws JSONException Thrown if the specified json is not a valid instance of
     *                       the expected json format.
     */
    public abstract TConfigurationEntry parseEntry(JSONObject configurationJson)
            throws JSONException;

    /**
     * Sets the specified configuration as the current configuration.
     *
     * @param entry A {@link AdConfig} instance.
     * @param isDefault True to mark the specified entry as not fresh (for example
     *                  when it is the default entry).
     */
    public final void setCurrentEntry(final TConfigurationEntry entry, final boolean isDefault) {
        // The entry and its flag are written together under configLock. A reader holding the same
        // lock never sees a new entry paired with the old flag.
        synchronized (configLock) {
            currentEntry = entry;
            // The flag is inverted: isDefault=true marks a fallback entry, so fresh becomes false.
            // parseConfiguration passes false, which makes every parsed entry fresh.
            fresh = !isDefault;
        }
    }

    /**
     * After construction this is never null unless getDefaultEntry returns null, because the
     * constructor always sets either a parsed entry or the default.
     */
    public TConfigurationEntry getCurrentEntry() {
        synchronized (configLock) {
            return currentEntry;
        }
    }

    /**
     * Initializes a {@link File} object which represents the asset directory in
     * the application's external files directory.
     *
     * @return A {@link File} object which represents the asset directory in the
     * application's external files directory, or null if it is not accessible.
     */
    public final File getAssetDirectory() {
        // Access external files folder.
        File externalFilesDirectory = appContext.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. Every caller treats
        // a null directory as a reason to skip asset work.
        if (externalFilesDirectory == null) {
            // We cannot proceed if we can't access the external files
            // directory.
            return null;
        }
        // Get the remote assets directory.
        return new File(externalFilesDirectory, "RemoteAssets");
    }

    public boolean isFresh() {
        synchronized (configLock) {
            return fresh;
        }
    }

    /**
     * Parses the configuration file and applies the entry which is compatible
     * with the current country.
     *
     * @param configurationText The string representation of the configuration.
     * @param save              The indicator which tells if the specified configuration
     *                          should be saved to the shared preferences.
     * @return True if a compatible entry was found and applied; false if there is
     * no compatible entry or the configuration is not a valid / supported format.
     */
    public final boolean parseConfiguration(String configurationText, boolean save) {
        // The country code is read once, so every entry is compared against the same value. A null
        // code can only match entries without a country code.
        String countryCode = ((TelephonyCountryInfo) locationProvider).countryCode;
        // Create JSONObject for parsing the configuration.
        JSONObject downloadedConfiguration;
        try {
            downloadedConfiguration = new JSONObject(configurationText);
            JSONArray entryCollection = downloadedConfiguration
                    .getJSONArray("entries");
            // Parse each entry to find a compatible configuration for the user.
            TConfigurationEntry compatibleEntry = null;
            // An entry with a null country code matches everyone, and the last such entry wins. An
            // entry whose country code equals the device's wins at once and ends the loop. Example: with
            // entries [no-code A, "US", no-code B], country "US" selects "US" and country "DE" selects
            // B. A malformed entry reached by the loop rejects the whole text. Entries after a
            // country match are never parsed. An empty array gives no match.
            for (int i = 0; i < entryCollection.length(); ++i) {
                TConfigurationEntry entry = parseEntry(entryCollection.getJSONObject(i));
                // Find the compatible option for the country.
                if (entry.countryCode == null) {
                    // This option is applicable for all users.
                    compatibleEntry = entry;
                } else if (entry.countryCode.equals(countryCode)) {
                    // There is a specific option for this user. So use it.
                    compatibleEntry = entry;
                    break;
                }
            }
            // Without a match the current entry and the stored text stay untouched, and nothing is
            // logged or tracked.
            if (compatibleEntry == null) {
                return false;
            }
            setCurrentEntry(compatibleEntry, false);
            // The text is stored only after an entry matched. A configuration with nothing for
            // this country therefore never replaces the one loaded at next start.
            if (save) {
                // Save the downloaded configuration to the shared preferences.
                ((SharedPreferencesStore) preferences).putString("current_configuration", configurationText);
            }
        } catch (JSONException exception) {
            // Something is wrong with the configuration or it is not in the
            // correct format. Log the exception and return.
            logger.logDebugError("RemoteConfigurationProviderBase",
                    "Error while parsing configuration.", exception);
            // Report the error.
            ((AnalyticsLogger) analyticsTracker).logEvent("Configuration parsing error");
            // Only the loop can throw here, and it runs before setCurrentEntry, so a parse error
            // always leaves the current entry unchanged.
            return false;
        }
        return true;
    }

    /**
     * Handles the completion of an asset download operation.
     *
     * @param asset    A {@link RemoteAssetEntry} which was downloaded.
     * @param tempFile A {@link File} which represents the temporary file that the asset
     *                 was downloaded to.
     */
    public final void onAssetDownloaded(RemoteAssetEntry asset, File tempFile) {
        // Removing the asset from pendingAssets and moving its file happen under the same lock
        // that downloadAssets holds while queueing. A queue pass therefore never sees the asset as
        // neither pending nor present.
        synchronized (assetLock) {
            // Remove the queued asset from the list of pending assets.
            pendingAssets.remove(asset);
            // A null temp file means the download failed or was cancelled. The asset is already
            // out of pendingAssets, so the next downloadAssets call queues it again.
            if (tempFile == null) {
                // There was an error while downloading the asset, so stop now.
                return;
            }
            // Move the asset file to its official place.
            File destinationFile = getAssetFile(asset, true);
            if (destinationFile == null) {
                // There was an error while accessing the storage.
                return;
            }
            ((FileManagerImpl) fileManager).moveFile(tempFile, destinationFile);
        }
    }

    /**
     * Downloads the assets of the current configuration entry.
     */
    public final void downloadAssets() {
        // While data is restricted nothing is queued. Missing assets are picked up on a later
        // call, for example the one made after a configuration download.
        if (((ConnectivityNetworkStatus) networkStatusProvider).isDataRestricted()) {
            // When background data is restricted, don't start any background
            // downloads that can consume data traffic.
            return;
        }
        // Get the required assets of the configuration.
        synchronized (assetLock) {
            // queueAssetDownload reads and writes pendingAssets without taking a lock of its own.
            // It relies on the caller holding assetLock, as this loop does.
            for (RemoteAssetEntry asset : getCurrentEntry().remoteAssetEntries) {
                queueAssetDownload(asset);
            }
        }
    }

    /**
     * Queues the specified asset to be downloaded. <br />
     * <br />
     * This method will check if the asset file exists. If it does not exist, it
     * will add the asset to the appropriate queue and start the download.
     *
     * @param asset A {@link RemoteAssetEntry} which represents an asset file which will be
     *              downloaded to the local device.
     */
    public final void queueAssetDownload(RemoteAssetEntry asset) {
        // Check if the required asset file exists
        // If it is not in the filesystem, download it.
        boolean skipDownload = false;
        // Check if the asset is already being downloaded.
        for (int i = 0; i < pendingAssets.size(); ++i) {
            RemoteAssetEntry pendingAsset = pendingAssets.get(i);
            // An asset counts as already pending only if its id, version and url all match.
            if (pendingAsset.id.equals(asset.id)
                    && pendingAsset.version == asset.version
                    && pendingAsset.url.equals(asset.url)) {
                skipDownload = true;
                break;
            }
        }
        if (!skipDownload) {
            // Get the asset file.
            File assetFile = getAssetFile(asset, false);
            // A null file covers both unavailable storage and a name that resolves outside the
            // asset directory. Any existing file counts as complete. The name depends only on
            // version and id, so a changed url under the same version and id is not fetched again.
            if (assetFile == null || assetFile.isFile()) {
                // There is no space to download the asset file or the asset
                // file
                // exists. No need to download it again.
                return;
            }
            // Asset file does not exist on the storage. So add it to pending
            // queue.
            pendingAssets.add(asset);
            // Create a task which will download the asset.
            // Tasks may run concurrently, but AssetDownloadTask.execute serialises on tempLock, so
            // assets still download one at a time.
            new AssetDownloadTask(asset).executeParallel(new Void[0]);
        }
    }

    /**
     * Gets a {@link File} object which represents the specified asset file
     * location.
     *
     * @param remoteAsset The asset for which the file location will be returned.
     * @param create      A flag which represents if the storage directory for this asset
     *                    should be created if it doesn't exist.
     * @return A {@link File} object which represents the given asset file
     * location in the current external storage device.
     */
    public final File getAssetFile(RemoteAssetEntry remoteAsset, boolean create) {
        // Access the remote assets folder in the external files directory.
        File assetDirectory = getAssetDirectory();
        if (assetDirectory == null) {
            // Failed to access the external files directory.
            return null;
        }
        // Create the directory, if it doesn't exist.
        if (create && !assetDirectory.isDirectory() && !assetDirectory.mkdirs()) {
            // Failed to create the asset directory.
            return null;
        }
        // Create the file name for the specified asset.
        String assetFileName = String.format(Locale.US, "%d_%s", remoteAsset.version, remoteAsset.id);
        File assetFile = new File(assetDirectory, assetFileName);
        // The id comes from the downloaded configuration. An id containing separators or ".."
        // segments could resolve outside the directory, and such a name is rejected here.
        if (!isInsideDirectory(assetDirectory, assetFile)) {
            // The asset file name points outside of the asset directory.
            return null;
        }
        return assetFile;
    }

    /**
     * Checks whether the specified file is located inside the specified directory.
     *
     * @param directory The directory that should contain the file.
     * @param file      The file to check.
     * @return True if the file is located inside the directory; false otherwise.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as "RemoteAssetsX" from passing the
            // prefix test. The directory itself also fails, because its own path lacks the
            // separator.
            String directoryPath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * Downloads the specified asset to a temporary location.
     *
     * @param provider      A {@link RemoteConfigProvider} implementation which manages access
     *                      to the temporary location.
     * @param remoteAsset   The asset to download.
     * @param cancelCommand A {@link Cancellable} implementation which can cancel the
     *                      download operation.
     * @return A temporary file that the asset is downloaded to or null if the
     * download fails.
     */
    public static File downloadAssetToTemp(final RemoteConfigProvider provider,
                                           final RemoteAssetEntry remoteAsset, final Cancellable cancelCommand) {
        File tempFile = null;
        // Get the asset directory.
        File assetDirectory = provider.getAssetDirectory();
        if (assetDirectory != null) {
            // Check if the temporary location exists.
            File temporaryLocation = new File(assetDirectory, "Temp");
            if (temporaryLocation.isDirectory() || temporaryLocation.mkdirs()) {
                // Build a unique filename.
                String tempName = String.format(Locale.US, "%s_%d_%s", String
                        .valueOf(System.currentTimeMillis()), remoteAsset.version,
                        remoteAsset.id);
                // Create a file for that name.
                tempFile = new File(temporaryLocation, tempName);
                // The temp name gets the same containment check as the final name. If the file
                // cannot be created, the method returns null without downloading.
                if (!isInsideDirectory(temporaryLocation, tempFile)
                        || !((FileManagerImpl) provider.fileManager).createFile(tempFile)) {
                    tempFile = null;
                }
            }
        }
        if (tempFile != null) {
            // Only a true result hands the temp file to the caller. A false result or an
            // IOException returns null and leaves any partial file in Temp, where the next
            // AssetDownloadTask deletes it.
            try {
                // Download the asset to the temporary filesystem.
                if (MathUtils.download(remoteAsset.url, 5000, 5000, tempFile, cancelCommand)) {
                    return tempFile;
                }
            } catch (IOException e) {
                // Log the download error.
                String message = new StringBuilder()
                        .append("Error while downloading asset + '").append(remoteAsset.url)
                        .append("'.").toString();
                provider.logger.logDebugError("RemoteConfigurationProviderBase", message, e);
            }
        }
        return null;
    }

    /**
     * A {@link NetworkStatus} implementation which reports the network status
     * of the device.
     */
    public final NetworkStatus networkStatusProvider;

    /**
     * An asynchronous task which downloads an asset and writes it to a local location.
     */
    public class AssetDownloadTask extends ParallelAsyncTask implements Cancellable {
        /**
         * The asset to download.
         */
        public final RemoteAssetEntry asset;

        /**
         * Initializes a new instance of the AssetDownloadTask class.
         *
         * @param assetToDownload The asset to download.
         */
        public AssetDownloadTask(final RemoteAssetEntry assetToDownload) {
            if (assetToDownload == null) {
                throw new IllegalArgumentException("asset cannot be null.");
            }
            asset = assetToDownload;
        }

        public Void execute() {
            // Download the asset to a temporary file.
            File downloadedFile;
            // tempLock covers cleanup, download and completion as one unit. Without it, one task's
            // cleanup would delete another task's temp file while it is still being written.
            synchronized (tempLock) {
                // Clean the temporary asset download directory.
                File assetDir = getAssetDirectory();
                if (assetDir != null) {
                    File tempDir = new File(assetDir, "Temp");
                    if (tempDir.isDirectory()) {
                        // Delete all of the leftover temporary files.
                        ((FileManagerImpl) fileManager).deleteFile(tempDir, true);
                    }
                }
                downloadedFile = downloadAssetToTemp(RemoteConfigProvider.this, asset, this);
                // Finish the operation.
                onAssetDownloaded(asset, downloadedFile);
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return execute();
        }
    }

    /**
     * An asynchronous task which downloads a configuration entry collection and
     * parses it to an object.
     */
    public class ConfigDownloadTask extends ParallelAsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            RemoteConfigDownloader downloader = (RemoteConfigDownloader) configDownloader;
            // When offline, no download is attempted and no error event is tracked. The task just
            // reports false.
            String configuration = null;
            if (((ConnectivityNetworkStatus) downloader.networkStatus).isConnected()) {
                try {
                    configuration = downloader.downloadConfig(downloader.configUrl, 6000, 6000);
                } catch (Exception e) {
                    downloader.logger
                            .logDebugError("RemoteConfigurationDownloader", "Error while downloading configuration.", e);
                }
                // A null result counts as a download error whether or not an exception was thrown.
                if (configuration == null) {
                    ((AnalyticsLogger) downloader.errorReporter).logEvent("Configuration download error");
                }
            }
            if (configuration == null) {
                return false;
            }
            // Parse the downloaded configuration.
            return parseConfiguration(configuration, true);
        }

        @Override
        public void onPostExecute(final Object result) {
            // The download job is complete. Clear the reference to the running
            // task in the parent object.
            configTask = null;
            // Download all of the currently required assets.
            downloadAssets();
        }
    }
}
