package app.ads;

import app.analytics.AnalyticsTracker;
import app.device.NetworkStatus;
import app.log.Logger;

@SuppressWarnings("all")
public final class AdConfigLoaderFactory implements c.b.a_2 {
  public final AdModule module;

  public final e.a.a_2<NetworkStatus> preferencesProvider;

  public final e.a.a_2<Logger> loggerProvider;

  public final e.a.a_2<AnalyticsTracker> appDataProvider;

  public AdConfigLoaderFactory(AdModule module, e.a.a_2<NetworkStatus> preferencesProvider, e.a.a_2<Logger> loggerProvider, e.a.a_2<AnalyticsTracker> appDataProvider) {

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
