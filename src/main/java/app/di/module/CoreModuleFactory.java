/*
 * Builds an AdModel on each get call by reading the context and analytics tracker providers and
 * passing them to CoreModule.createAdModel, which returns a ResourceAdModel.
 */
package app.di.module;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Context;

import app.analytics.AnalyticsTracker;

@SuppressWarnings("all")
public final class CoreModuleFactory implements Factory {
  public final CoreModule module;

  public final Provider<Context> contextProvider;

  public final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public CoreModuleFactory(CoreModule module, Provider<Context> contextProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {

    this.module = module;
    this.contextProvider = contextProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public Object get() {
    // The context comes first here, but ResourceAdModel takes the tracker first; CoreModule
    // reorders the two arguments.
    return module.createAdModel(contextProvider.get(), analyticsTrackerProvider.get());
  }

}
