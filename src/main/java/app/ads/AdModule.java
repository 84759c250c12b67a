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
     * @param store network status.
     * @param logger logger.
     * @param appDataProvider analytics tracker.
     * @return implementation of {@link ConfigDownloader} interface.
     */
    public ConfigDownloader createAdConfigLoader(NetworkStatus store, Logger logger, AnalyticsTracker appDataProvider) {
        // The configuration address comes from the module, so a run or test can point it elsewhere.
        return new RemoteConfigDownloader(store, logger, appDataProvider, configUrl);
    }

    /**
     * @param dataSource                image source.
     * @param appContext                application context.
     * @param countryInfoFetcher        country info.
     * @param downloader                downloads remote ad configurations.
     * @param preferences               network status.
     * @param appDataProvider           analytics tracker.
     * @param logger                    logger.
     * @param clock                     file manager.
     * @return instance of {@link AdConfigFetcher} interface.
     */
    public AdConfigFetcher createAdConfigFetcher(
            ImageSource dataSource,
            Context appContext,
            CountryInfo countryInfoFetcher,
            ConfigDownloader downloader,
            NetworkStatus preferences,
            AnalyticsTracker appDataProvider,
            Logger logger,
            FileManager clock
    ) {
        // Arguments follow the fetcher constructor's order. Several parameter names differ from
        // their types, so match by type when reordering.
        return new JsonAdConfigFetcher(
                dataSource,
                appContext,
                countryInfoFetcher,
                downloader,
                preferences,
                appDataProvider,
                logger,
                clock
        );
    }
}
