/*
 * Builds the ads ConfigDownloader. On each get call it reads the network status, logger and
 * analytics tracker providers and passes them to AdModule.createAdConfigLoader, which adds the
 * module's configUrl and returns a RemoteConfigDownloader.
 */
package app.ads;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.analytics.AnalyticsTracker;
import app.device.NetworkStatus;
import app.log.Logger;

@SuppressWarnings("all")
public final class AdConfigLoaderFactory implements Factory {
  public final AdModule module;

  public final Provider<NetworkStatus> networkStatusProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public AdConfigLoaderFactory(AdModule module, Provider<NetworkStatus> networkStatusProvider, Provider<Logger> loggerProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {

    this.module = module;
    this.networkStatusProvider = networkStatusProvider;
    this.loggerProvider = loggerProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public Object get() {
    // Providers are read only here, never in the constructor.
    return module.createAdConfigLoader(networkStatusProvider.get(), loggerProvider.get(), analyticsTrackerProvider.get());
  }

}
