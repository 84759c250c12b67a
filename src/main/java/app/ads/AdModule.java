package app.ads;

import android.content.Context;

import ads.config.ConfigDownloader;
import ads.config.RemoteConfigDownloader;

import app.analytics.AnalyticsTracker;
import app.device.CountryInfo;
import app.device.NetworkStatus;
import app.image.io.FileManager;
import app.image.io.ImageSource;
import app.log.Logger;

/**
 * Provides classes for advertisement processing.
 */
public class AdModule {

    /** Address of the remote configuration (the app reads it from R.string.ad_config_url). */
    public final String configUrl;

    /**
     * @param configUrl address of the remote configuration file.
     */
    public AdModule(String configUrl) {
        this.configUrl = configUrl;
    }

    /**
     * @param networkStatus network status.
     * @param logger logger.
     * @param analyticsTracker analytics tracker.
     * @return implementation of {@link ConfigDownloader} interface.
     */
    public ConfigDownloader createAdConfigLoader(NetworkStatus networkStatus, Logger logger, AnalyticsTracker analyticsTracker) {
        // The configuration address comes from the module, so a run or test can point it elsewhere.
        return new RemoteConfigDownloader(networkStatus, logger, analyticsTracker, configUrl);
    }

    /**
     * @param preferences               preferences.
     * @param appContext                application context.
     * @param countryInfo               country info.
     * @param downloader                downloads remote ad configurations.
     * @param networkStatus             network status.
     * @param analyticsTracker          analytics tracker.
     * @param logger                    logger.
     * @param fileManager               file manager.
     * @return instance of {@link AdConfigFetcher} interface.
     */
    public AdConfigFetcher createAdConfigFetcher(
            ImageSource preferences,
            Context appContext,
            CountryInfo countryInfo,
            ConfigDownloader downloader,
            NetworkStatus networkStatus,
            AnalyticsTracker analyticsTracker,
            Logger logger,
            FileManager fileManager
    ) {
        // Arguments follow the fetcher constructor's order.
        return new JsonAdConfigFetcher(
                preferences,
                appContext,
                countryInfo,
                downloader,
                networkStatus,
                analyticsTracker,
                logger,
                fileManager
        );
    }
}
