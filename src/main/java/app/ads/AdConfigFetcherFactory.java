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

  public final Provider<ImageSource> dataSourceProvider;

  public final Provider<Context> contextProvider;

  public final Provider<CountryInfo> networkProvider;

  public final Provider<ConfigDownloader> adConfigLoaderProvider;

  public final Provider<NetworkStatus> storageProvider;

  public final Provider<AnalyticsTracker> appDataProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<FileManager> clockProvider;

  public AdConfigFetcherFactory(
      AdModule module,
      Provider<ImageSource> dataSourceProvider,
      Provider<Context> contextProvider,
      Provider<CountryInfo> networkProvider,
      Provider<ConfigDownloader> adConfigLoaderProvider,
      Provider<NetworkStatus> storageProvider,
      Provider<AnalyticsTracker> appDataProvider,
      Provider<Logger> loggerProvider,
      Provider<FileManager> clockProvider) {

    this.module = module;
    this.dataSourceProvider = dataSourceProvider;
    this.contextProvider = contextProvider;
    this.networkProvider = networkProvider;
    this.adConfigLoaderProvider = adConfigLoaderProvider;
    this.storageProvider = storageProvider;
    this.appDataProvider = appDataProvider;
    this.loggerProvider = loggerProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public Object get() {
    // The provider order must match createAdConfigFetcher's parameters. Field names like
    // networkProvider or clockProvider do not reflect the CountryInfo and FileManager they supply,
    // so go by the generic types.
    return module.createAdConfigFetcher(dataSourceProvider.get(), contextProvider.get(), networkProvider.get(), adConfigLoaderProvider.get(), storageProvider.get(), appDataProvider.get(), loggerProvider.get(), clockProvider.get());
  }

}
