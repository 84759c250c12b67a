/*
 * Dagger factory producing SetupSettings. Each get call fetches one value from each of the three
 * providers and passes them to the module's createLayout, so each call builds a new
 * SetupLayoutModel.
 */
package app.setup.ui.layout;

import app.ads.AdsManager;
import app.image.io.DataProvider;
import app.device.DeviceInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetupLayoutFactoryFactory implements Factory<SetupSettings> {
  public final SetupLayoutFactory module;

  public final Provider<DataProvider> applicationDataProvider;

  public final Provider<AdsManager> adsManagerProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public SetupLayoutFactoryFactory(
      SetupLayoutFactory module,
      Provider<DataProvider> applicationDataProvider,
      Provider<AdsManager> adsManagerProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.applicationDataProvider = applicationDataProvider;
    this.adsManagerProvider = adsManagerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public SetupSettings get() {
    // The provider order matches createLayout's parameters. All three types differ, so swapping
    // two of them fails to compile.
    return module.createLayout(
            applicationDataProvider.get(), adsManagerProvider.get(), deviceInfoProvider.get());
  }
}
