/*
 * Wires the whole object graph by hand in the constructor. Each provider is created after the
 * providers it takes as constructor arguments, and the three activity injectors at the end receive
 * them. Providers wrapped in DoubleCheck call their factory on the first get and return that same
 * object ever after. Unwrapped ones return whatever their own get yields. The providers are raw
 * types, which is why unchecked and rawtypes warnings are suppressed.
 */
package app.shared.camera;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import ads.config.AdConfigProvider;
import ads.loader.AdsInitializer;
import ads.loader.Initializable;
import app.ads.AdConfigFetcherFactory;
import app.ads.AdConfigLoaderFactory;
import app.ads.AdModule;
import app.ads.AdsManager;
import app.ads.di.AdsManagerFactory;
import app.ads.di.AdsModule;
import app.ads.di.BannerPresenterFactory;
import app.ads.di.FanAdsManagerFactory;
import app.analytics.AnalyticsModule;
import app.analytics.AnalyticsTrackerFactory;
import app.device.CountryInfoFactory;
import app.device.DeviceInfoFactory;
import app.device.DeviceModule;
import app.device.NetworkStatus;
import app.device.NetworkStatusFactory;
import app.dialog.DialogFactoryProvider;
import app.dialog.DialogModule;
import app.dialog.ToastNotifierProvider;
import app.export.ui.GeometryBuilderProvider;
import app.export.ui.SceneFactory;
import app.export.ui.SceneProvider;
import app.export.ui.TargetGeometryBuilderProvider;
import app.gallery.photo.task.PhotoTaskCreator;
import app.gallery.photo.task.PhotoTaskCreatorProvider;
import app.gif.GifCreatorFactory;
import app.gif.GifCreatorProvider;
import app.gif.export.ExportComponentFactory;
import app.gif.export.PhotoViewInjector;
import app.gif.export.WallpaperLoggerProvider;
import app.gif.export.WallpaperPresenterProvider;
import app.gif.export.WallpaperRefreshProvider;
import app.gif.export.WallpaperSetupProvider;
import app.image.io.DataProviderFactory;
import app.image.io.FileManagerFactory;
import app.image.io.ImageSource;
import app.image.io.PreferencesFactory;
import app.image.io.ProviderFactory;
import app.image.io.StorageFactory;
import app.license.LicenseAcceptanceFactory;
import app.license.LicenseAcceptanceProvider;
import app.log.LoggerFactory;
import app.log.LoggerProvider;
import app.photo.description.PhotoComponentFactory;
import app.photo.description.PhotoFileStoreFactory;
import app.photo.description.PhotoPresenterFactory;
import app.photo.description.PhotoProcessorFactory;
import app.photo.description.PhotoSerializerFactory;
import app.rating.RatingActionFactory;
import app.rating.RatingActionProvider;
import app.scene.main.BannerAdapterProvider;
import app.scene.main.CameraClashActivity_MembersInjector;
import app.scene.main.MainPresenterModule;
import app.scene.main.MainPresenterProvider;
import app.setup.controller.SetupActivityInjector;
import app.setup.controller.SetupScreenFactory;
import app.setup.controller.SetupScreenFactoryFactory;
import app.setup.ui.layout.SetupLayoutFactory;
import app.setup.ui.layout.SetupLayoutFactoryFactory;
import app.watermark.WatermarkFactory;
import app.watermark.WatermarkProvider;

import services.playservices.PlayServicesInfoReporter;

import com.evdenor.cameraclash.R;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * The application component: creates the modules, factories and providers once and exposes the
 * activity injectors. Logger, device info, the photo store, the analytics tracker, the ads
 * manager and the config provider are single instances.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AppComponent {
    // The injectors are final and assigned once in the constructor, so the wiring is fixed for the
    // component's lifetime.
    public final CameraClashActivity_MembersInjector cameraClashActivityInjector;
    public final SetupActivityInjector setupActivityInjector;
    public final PhotoViewInjector photoViewActivityInjector;

    public AppComponent(final Application application) {
        // InstanceFactory returns this same application object on every get. Every provider that
        // takes context therefore gets the application rather than an activity.
        Provider<Context> context = InstanceFactory.create(application);
        // The window manager is looked up once, here. The cast relies on WINDOW_SERVICE yielding a
        // WindowManager.
        Provider<WindowManager> windowManager = InstanceFactory.create(
                (WindowManager) application.getSystemService(Context.WINDOW_SERVICE));
        // DoubleCheck runs the wrapped provider under a lock on the first get and caches the
        // result. Every provider that takes the logger therefore shares one instance.
        Provider logger = DoubleCheck.provider(new LoggerProvider(new LoggerFactory()));

        // One module instance backs the file manager, data provider, preferences and storage
        // factories. fileManager must be built before dataProvider, which takes it as an argument.
        // The same ordering rule holds throughout this constructor.
        ProviderFactory providerFactory = new ProviderFactory();
        Provider fileManager = DoubleCheck.provider(new FileManagerFactory(providerFactory, logger));
        Provider dataProvider = DoubleCheck.provider(
                new DataProviderFactory(providerFactory, logger, context, fileManager));
        Provider preferences = DoubleCheck.provider(new PreferencesFactory(providerFactory, context));
        Provider storage = DoubleCheck.provider(new StorageFactory(providerFactory, logger));

        DeviceModule deviceModule = new DeviceModule();
        // Device info depends on the data provider, so it is wired after the image-io providers.
        Provider deviceInfo = DoubleCheck.provider(
                new DeviceInfoFactory(deviceModule, windowManager, context, dataProvider));
        Provider networkStatus = DoubleCheck.provider(new NetworkStatusFactory(deviceModule, context));
        Provider countryInfo = DoubleCheck.provider(new CountryInfoFactory(deviceModule, context));

        Provider analyticsTracker = DoubleCheck.provider(
                new AnalyticsTrackerFactory(new AnalyticsModule(), context, preferences));

        DialogModule dialogModule = new DialogModule();
        // These two are not wrapped in DoubleCheck, so any reuse of the objects they return is
        // left to these providers themselves.
        Provider dialogFactory = new DialogFactoryProvider(dialogModule);
        Provider toastNotifier = new ToastNotifierProvider(dialogModule, context, dataProvider);

        // A system property named ad_config_url overrides the URL from the string resource. When
        // the property is unset, getProperty returns the resource value.
        AdModule adModule = new AdModule(System.getProperty("ad_config_url", application.getString(R.string.ad_config_url)));
        // configLoader stays unwrapped. Only configProvider takes it, and configProvider is
        // memoised.
        Provider configLoader = new AdConfigLoaderFactory(adModule, networkStatus, logger, analyticsTracker);
        Provider configProvider = DoubleCheck.provider(new AdConfigFetcherFactory(adModule, preferences, context,
                countryInfo, configLoader, networkStatus, analyticsTracker, logger, fileManager));

        AdsModule adsModule = new AdsModule();
        Provider adsManager = DoubleCheck.provider(
                new AdsManagerFactory(adsModule, context, deviceInfo, preferences, analyticsTracker));
        // One presenter provider is shared by the main, setup and photo view screens.
        Provider adPresenter = new BannerPresenterFactory(adsModule, networkStatus, adsManager,
                new FanAdsManagerFactory(adsModule), configProvider, analyticsTracker);

        PhotoComponentFactory photoComponentFactory = new PhotoComponentFactory();
        // Serializer, file store and processor are unwrapped. The serializer goes both to the file
        // store and to the photo view presenter.
        Provider serializer = new PhotoSerializerFactory(photoComponentFactory, logger);
        Provider fileStore = new PhotoFileStoreFactory(photoComponentFactory, fileManager, serializer);
        Provider processor = new PhotoProcessorFactory(photoComponentFactory, logger, context, dataProvider,
                fileManager, fileStore, deviceInfo, storage);
        // The photo gallery manager is memoised and passed to all three activity injectors, so
        // they all share the one instance.
        Provider photoGalleryManager = DoubleCheck.provider(new PhotoPresenterFactory(photoComponentFactory,
                logger, fileManager, storage, context, deviceInfo, dataProvider, preferences, fileStore, processor));

        Provider licenseAcceptance = new LicenseAcceptanceProvider(new LicenseAcceptanceFactory(),
                preferences, dataProvider, dialogFactory, analyticsTracker, adsManager);
        Provider ratingAction = new RatingActionProvider(new RatingActionFactory(), preferences);
        // The reporter is created right away. InstanceFactory returns that same object on every
        // get.
        Provider playServicesInfo = InstanceFactory.create(new PlayServicesInfoReporter());

        // Main activity.
        MainPresenterModule mainPresenterModule = new MainPresenterModule();
        // AdsInitializer has no provider: each activity gets a new one, since it runs once.
        Provider<Initializable> adsInitializer = new Provider<Initializable>() {
            @Override
            public Initializable get() {
                return new AdsInitializer((ImageSource) preferences.get(), (NetworkStatus) networkStatus.get(),
                        (AdConfigProvider) configProvider.get(), (AdsManager) adsManager.get());
            }
        };
        // MembersInjectors.noOp is passed as the supertype-members argument and injects nothing.
        cameraClashActivityInjector = new CameraClashActivity_MembersInjector(MembersInjectors.noOp(),
                new MainPresenterProvider(mainPresenterModule, adPresenter, logger, dataProvider, licenseAcceptance,
                        deviceInfo, photoGalleryManager, dialogFactory, toastNotifier, analyticsTracker,
                        configProvider, playServicesInfo, ratingAction),
                analyticsTracker, adsInitializer, photoGalleryManager,
                new BannerAdapterProvider(mainPresenterModule, deviceInfo, photoGalleryManager, analyticsTracker));

        // Setup activity.
        setupActivityInjector = new SetupActivityInjector(MembersInjectors.noOp(),
                new SetupScreenFactoryFactory(new SetupScreenFactory(), adPresenter, logger,
                        new SetupLayoutFactoryFactory(new SetupLayoutFactory(), dataProvider, adsManager, deviceInfo),
                        deviceInfo, toastNotifier, photoGalleryManager, analyticsTracker, dialogFactory),
                analyticsTracker, dialogFactory, toastNotifier, dataProvider, deviceInfo, photoGalleryManager);

        // Photo view activity.
        ExportComponentFactory exportComponentFactory = new ExportComponentFactory();
        // One scene factory backs the scene provider and both geometry builder providers.
        SceneFactory sceneFactory = new SceneFactory();
        Provider scene = new SceneProvider(sceneFactory, dataProvider, adsManager, deviceInfo, photoGalleryManager,
                new GeometryBuilderProvider(sceneFactory, deviceInfo), new TargetGeometryBuilderProvider(sceneFactory));
        // The GIF creator receives a watermark provider built on the data provider.
        Provider gifEncoder = new GifCreatorProvider(new GifCreatorFactory(), logger,
                new WatermarkProvider(new WatermarkFactory(), dataProvider));
        // The frame consumer, frame listener and export delegate providers are used only by the
        // wallpaper presenter below.
        Provider frameConsumer = new WallpaperSetupProvider(exportComponentFactory, logger, gifEncoder, deviceInfo,
                toastNotifier, photoGalleryManager, fileManager, dataProvider, analyticsTracker);
        Provider frameListener = new WallpaperRefreshProvider(exportComponentFactory, logger, deviceInfo,
                toastNotifier, photoGalleryManager, dataProvider, analyticsTracker);
        Provider exportDelegate = new WallpaperLoggerProvider(exportComponentFactory, logger, photoGalleryManager,
                deviceInfo, analyticsTracker);
        photoViewActivityInjector = new PhotoViewInjector(MembersInjectors.noOp(),
                new WallpaperPresenterProvider(exportComponentFactory, logger, adPresenter, photoGalleryManager,
                        serializer, dataProvider, deviceInfo, scene, toastNotifier, dialogFactory, frameConsumer,
                        frameListener, storage, analyticsTracker, preferences, exportDelegate, ratingAction),
                new PhotoTaskCreatorProvider(new PhotoTaskCreator(), photoGalleryManager),
                analyticsTracker, preferences, toastNotifier, deviceInfo);
    }
}
