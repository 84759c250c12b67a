package app.di.module;

import android.content.Context;

import app.analytics.AnalyticsTracker;

@SuppressWarnings("all")
public final class CoreModuleFactory implements c.b.a_2 {
  public final CoreModule module;

  public final e.a.a_2<Context> contextProvider;

  public final e.a.a_2<AnalyticsTracker> dataProviderFactory;

  public CoreModuleFactory(CoreModule module, e.a.a_2<Context> contextProvider, e.a.a_2<AnalyticsTracker> dataProviderFactory) {

    this.module = module;
    this.contextProvider = contextProvider;
    this.dataProviderFactory = dataProviderFactory;
  }

  @Override
  public Object get() {
    // Both providers are asked again on every call, and each call builds a new model.
    return module.createEngine(contextProvider.get(), dataProviderFactory.get());
  }

}
