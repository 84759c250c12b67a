/*
 * Builds an AdConfigFetcher by reading one value from each of eight providers and passing them to
 * AdModule.createAdConfigFetcher, which wraps them in a JsonAdConfigFetcher. The constructor only
 * stores the providers. Nothing is resolved until get, and each get call reads every provider
 * again.
 */
package app.ads;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Context;

import ads.config.ConfigDownloader;

import app.analytics.AnalyticsTracker;
import app.device.CountryInfo;
import app.device.NetworkStatus;
import app.image.io.FileManager;
import app.image.io.ImageSource;
import app.log.Logger;

@SuppressWarnings("all")
public final class AdConfigFetcherFactory implements Factory {
  public final AdModule module;

  /**
   * The ImageSource from this provider becomes the fetcher's first argument, named preferences
   * there.
   */
  public final Provider<ImageSource> preferencesProvider;

  public final Provider<Context> contextProvider;

  public final Provider<CountryInfo> countryInfoProvider;

  /**
   * Supplies the ConfigDownloader handed on as the fetcher's downloader;
   * AdModule.createAdConfigLoader builds a value of this type.
   */
  public final Provider<ConfigDownloader> adConfigLoaderProvider;

  public final Provider<NetworkStatus> networkStatusProvider;

  public final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<FileManager> fileManagerProvider;

  public AdConfigFetcherFactory(
      AdModule module,
      Provider<ImageSource> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<CountryInfo> countryInfoProvider,
      Provider<ConfigDownloader> adConfigLoaderProvider,
      Provider<NetworkStatus> networkStatusProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<Logger> loggerProvider,
      Provider<FileManager> fileManagerProvider) {

    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.countryInfoProvider = countryInfoProvider;
    this.adConfigLoaderProvider = adConfigLoaderProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.loggerProvider = loggerProvider;
    this.fileManagerProvider = fileManagerProvider;
  }

  /**
   * Providers are read left to right before the module call, so an exception from any one of them
   * means no fetcher is built. The result is typed Object because Factory is used raw; the actual
   * value is a JsonAdConfigFetcher.
   */
  @Override
  public Object get() {
    // The provider order must match createAdConfigFetcher's parameters.
    return module.createAdConfigFetcher(preferencesProvider.get(), contextProvider.get(), countryInfoProvider.get(), adConfigLoaderProvider.get(), networkStatusProvider.get(), analyticsTrackerProvider.get(), loggerProvider.get(), fileManagerProvider.get());
  }

}
