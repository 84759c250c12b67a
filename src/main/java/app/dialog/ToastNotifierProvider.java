package app.dialog;

import android.content.Context;

import app.image.io.DataProvider;

public final class ToastNotifierProvider implements c.b.a_2 {
  public final DialogModule module;

  public final e.a.a_2<Context> contextProvider;

  public final e.a.a_2<DataProvider> dataProviderProvider;

  public ToastNotifierProvider(
      DialogModule module,
      e.a.a_2<Context> contextProvider,
      e.a.a_2<DataProvider> dataProviderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dataProviderProvider = dataProviderProvider;
  }

  @Override
  public Object get() {
    // Context and data provider are fetched on every get(), and each call creates a new
    // ToastNotifierImpl, which rejects null values.
    return module.createToastNotifier(contextProvider.get(), dataProviderProvider.get());
  }
}
