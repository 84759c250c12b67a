package app.ads;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.analytics.AnalyticsTracker;
import app.device.NetworkStatus;
import app.log.Logger;

@SuppressWarnings("all")
public final class AdConfigLoaderFactory implements Factory {
  public final AdModule module;

  public final Provider<NetworkStatus> preferencesProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<AnalyticsTracker> appDataProvider;

  public AdConfigLoaderFactory(AdModule module, Provider<NetworkStatus> preferencesProvider, Provider<Logger> loggerProvider, Provider<AnalyticsTracker> appDataProvider) {

    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.loggerProvider = loggerProvider;
    this.appDataProvider = appDataProvider;
  }

  @Override
  public Object get() {
    // Each call resolves all three providers and builds a new downloader. The argument order must
    // match createAdConfigLoader.
    return module.createAdConfigLoader(preferencesProvider.get(), loggerProvider.get(), appDataProvider.get());
  }

}
