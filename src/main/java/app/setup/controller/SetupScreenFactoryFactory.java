/*
 * Dagger factory that turns a SetupScreenFactory module and eight providers into a SetupScreen.
 * Each get call queries every provider once and passes the results to createScreen in its
 * parameter order. Each call therefore returns a new screen object rather than a cached one.
 */
package app.setup.controller;

import app.device.DeviceInfo;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.log.Logger;
import app.ads.di.AdPresenter;
import app.analytics.AnalyticsTracker;
import app.photo.description.ImageSource;
import app.setup.ui.layout.SetupSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetupScreenFactoryFactory implements Factory<SetupScreen> {
  /**
   * Module whose createScreen does the actual construction from the provided values.
   */
  public final SetupScreenFactory module;

  /**
   * Constructor parameter order decides which argument each field receives.
   */
  public final Provider<AdPresenter> adPresenterProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<SetupSettings> settingsProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<ToastNotifier> toastNotifierProvider;

  public final Provider<ImageSource> galleryProvider;

  public final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public final Provider<DialogFactory> dialogFactoryProvider;

  /**
   * Only stores its arguments; no provider is queried until get is called.
   */
  public SetupScreenFactoryFactory(
      SetupScreenFactory module,
      Provider<AdPresenter> adPresenterProvider,
      Provider<Logger> loggerProvider,
      Provider<SetupSettings> settingsProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<ToastNotifier> toastNotifierProvider,
      Provider<ImageSource> galleryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<DialogFactory> dialogFactoryProvider) {
    this.module = module;
    this.adPresenterProvider = adPresenterProvider;
    this.loggerProvider = loggerProvider;
    this.settingsProvider = settingsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.toastNotifierProvider = toastNotifierProvider;
    this.galleryProvider = galleryProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
  }

  @Override
  public SetupScreen get() {
    // The provider order here must follow createScreen's parameter list. All eight parameter types
    // differ, so passing them in the wrong order fails to compile.
    return module.createScreen(
            adPresenterProvider.get(),
            loggerProvider.get(),
            settingsProvider.get(),
            deviceInfoProvider.get(),
            toastNotifierProvider.get(),
            galleryProvider.get(),
            analyticsTrackerProvider.get(),
            dialogFactoryProvider.get());
  }
}
