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
  public final MembersInjector<AppCompatActivity> membersInjector;

  public final Provider<SetupScreen> screenProvider;

  public final Provider<AnalyticsTracker> adsManagerProvider;

  public final Provider<DialogFactory> adsProvider;

  public final Provider<ToastNotifier> imageLoaderProvider;

  public final Provider<DataProvider> applicationDataProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<ImageSource> galleryManagerProvider;

  public SetupActivityInjector(
      MembersInjector<AppCompatActivity> membersInjector,
      Provider<SetupScreen> screenProvider,
      Provider<AnalyticsTracker> adsManagerProvider,
      Provider<DialogFactory> adsProvider,
      Provider<ToastNotifier> imageLoaderProvider,
      Provider<DataProvider> applicationDataProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<ImageSource> galleryManagerProvider) {
    this.membersInjector = membersInjector;
    this.screenProvider = screenProvider;
    this.adsManagerProvider = adsManagerProvider;
    this.adsProvider = adsProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.applicationDataProvider = applicationDataProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.galleryManagerProvider = galleryManagerProvider;
  }

  @Override
  public void injectMembers(SetupActivity instance) {
    // A null instance throws NullPointerException, unlike the IllegalArgumentException used
    // elsewhere in this package.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before the activity's own fields, so a field set by both ends
    // up with the value assigned below.
    membersInjector.injectMembers(instance);
    // Each provider is queried once per injection. Field names differ from the provided types, so
    // pair each field by type.
    instance.presenterFactory = screenProvider.get();
    instance.analyticsTracker = adsManagerProvider.get();
    instance.dialogFactory = adsProvider.get();
    instance.messageDisplayer = imageLoaderProvider.get();
    instance.bitmapLoader = applicationDataProvider.get();
    instance.screenInfo = deviceInfoProvider.get();
    instance.photoGallery = galleryManagerProvider.get();
  }
}
