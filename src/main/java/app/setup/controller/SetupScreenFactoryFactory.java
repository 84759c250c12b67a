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

/**
 * Dagger factory. Each get() resolves every provider again and returns a new SetupScreen from
 * createScreen.
 */
public final class SetupScreenFactoryFactory implements Factory<SetupScreen> {
  public final SetupScreenFactory module;

  /**
   * Field names do not match the types they provide. Constructor parameter order decides which
   * argument each field receives.
   */
  public final Provider<AdPresenter> contextProvider;

  public final Provider<Logger> storeProvider;

  public final Provider<SetupSettings> settingsProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<ToastNotifier> imageLoaderProvider;

  public final Provider<ImageSource> galleryProvider;

  public final Provider<AnalyticsTracker> adsManagerProvider;

  public final Provider<DialogFactory> thumbnailProvider;

  public SetupScreenFactoryFactory(
      SetupScreenFactory module,
      Provider<AdPresenter> contextProvider,
      Provider<Logger> storeProvider,
      Provider<SetupSettings> settingsProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<ToastNotifier> imageLoaderProvider,
      Provider<ImageSource> galleryProvider,
      Provider<AnalyticsTracker> adsManagerProvider,
      Provider<DialogFactory> thumbnailProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.galleryProvider = galleryProvider;
    this.adsManagerProvider = adsManagerProvider;
    this.thumbnailProvider = thumbnailProvider;
  }

  @Override
  public SetupScreen get() {
    // Argument order must match createScreen's parameters: ad presenter, logger, settings, device
    // info, toast notifier, image source, analytics tracker, dialog factory.
    return module.createScreen(
            contextProvider.get(),
            storeProvider.get(),
            settingsProvider.get(),
            deviceInfoProvider.get(),
            imageLoaderProvider.get(),
            galleryProvider.get(),
            adsManagerProvider.get(),
            thumbnailProvider.get());
  }
}
