/*
 * Supplies a ToastNotifier through the module's factory method, passing the context and data
 * provider fetched from their providers.
 */
package app.dialog;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Context;

import app.image.io.DataProvider;

public final class ToastNotifierProvider implements Factory {
  public final DialogModule module;

  public final Provider<Context> contextProvider;

  public final Provider<DataProvider> dataProviderProvider;

  public ToastNotifierProvider(
      DialogModule module,
      Provider<Context> contextProvider,
      Provider<DataProvider> dataProviderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dataProviderProvider = dataProviderProvider;
  }

  @Override
  public Object get() {
    // Each call reads both providers afresh and yields a new ToastNotifierImpl.
    return module.createToastNotifier(contextProvider.get(), dataProviderProvider.get());
  }
}
