/*
 * Fills the injected fields of a SetupActivity from Dagger providers. The constructor only stores
 * the providers and calls none of them. injectMembers first hands the instance to the injector for
 * its AppCompatActivity superclass, then takes one value from each of seven providers and assigns
 * it to the matching activity field.
 */
package app.setup.controller;

import androidx.appcompat.app.AppCompatActivity;

import app.image.io.DataProvider;
import app.device.DeviceInfo;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.analytics.AnalyticsTracker;
import app.photo.description.ImageSource;

import com.evdenor.cameraclash.activity.setup.SetupActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for SetupActivity. The injector for AppCompatActivity runs first, then the setup-specific
 * fields are set.
 */
public final class SetupActivityInjector implements MembersInjector<SetupActivity> {
  /**
   * Handles the members declared at the AppCompatActivity level, so the setup fields are assigned
   * only after it returns.
   */
  public final MembersInjector<AppCompatActivity> membersInjector;

  /**
   * Its value is stored in the activity's presenterFactory field.
   */
  public final Provider<SetupScreen> screenProvider;

  public final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public final Provider<DialogFactory> dialogFactoryProvider;

  public final Provider<ToastNotifier> toastNotifierProvider;

  /**
   * Its value is stored in the activity's bitmapLoader field.
   */
  public final Provider<DataProvider> applicationDataProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<ImageSource> galleryManagerProvider;

  public SetupActivityInjector(
      MembersInjector<AppCompatActivity> membersInjector,
      Provider<SetupScreen> screenProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<ToastNotifier> toastNotifierProvider,
      Provider<DataProvider> applicationDataProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<ImageSource> galleryManagerProvider) {
    this.membersInjector = membersInjector;
    this.screenProvider = screenProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.toastNotifierProvider = toastNotifierProvider;
    this.applicationDataProvider = applicationDataProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.galleryManagerProvider = galleryManagerProvider;
  }

  @Override
  public void injectMembers(SetupActivity instance) {
    // A null instance is rejected before either injector step runs, so no provider is queried for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    membersInjector.injectMembers(instance);
    // Each provider is queried once per injection.
    instance.presenterFactory = screenProvider.get();
    instance.analyticsTracker = analyticsTrackerProvider.get();
    instance.dialogFactory = dialogFactoryProvider.get();
    // The ToastNotifier value goes to messageDisplayer, and the next two lines fill screenInfo and
    // photoGallery.
    instance.messageDisplayer = toastNotifierProvider.get();
    instance.bitmapLoader = applicationDataProvider.get();
    instance.screenInfo = deviceInfoProvider.get();
    instance.photoGallery = galleryManagerProvider.get();
  }
}
