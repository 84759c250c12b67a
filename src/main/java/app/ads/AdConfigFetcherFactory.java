package app.ads;

import android.content.Context;

import ads.config.ConfigDownloader;

import app.analytics.AnalyticsTracker;
import app.device.CountryInfo;
import app.device.NetworkStatus;
import app.image.io.FileManager;
import app.image.io.ImageSource;
import app.log.Logger;

@SuppressWarnings("all")
public final class AdConfigFetcherFactory implements c.b.a_2 {
  public final AdModule module;

  public final e.a.a_2<ImageSource> dataSourceProvider;

  public final e.a.a_2<Context> contextProvider;

  public final e.a.a_2<CountryInfo> networkProvider;

  public final e.a.a_2<ConfigDownloader> adConfigLoaderProvider;

  public final e.a.a_2<NetworkStatus> storageProvider;

  public final e.a.a_2<AnalyticsTracker> appDataProvider;

  public final e.a.a_2<Logger> loggerProvider;

  public final e.a.a_2<FileManager> clockProvider;

  public AdConfigFetcherFactory(
      AdModule module,
      e.a.a_2<ImageSource> dataSourceProvider,
      e.a.a_2<Context> contextProvider,
      e.a.a_2<CountryInfo> networkProvider,
      e.a.a_2<ConfigDownloader> adConfigLoaderProvider,
      e.a.a_2<NetworkStatus> storageProvider,
      e.a.a_2<AnalyticsTracker> appDataProvider,
      e.a.a_2<Logger> loggerProvider,
      e.a.a_2<FileManager> clockProvider) {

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
