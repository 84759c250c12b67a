package app.photo.description;

import android.content.Context;

import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.image.io.ImageSource;
import app.image.io.OrientationHelper;
import app.log.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides PhotoGalleryManager implementation.
 */
public final class PhotoPresenterFactory implements Factory<app.photo.description.ImageSource> {
    /**
     * ComponentFactory.
     */
    public final PhotoComponentFactory factory;
    /**
     * Logger provider.
     */
    public final Provider<Logger> loggerProvider;
    /**
     * File manager provider.
     */
    public final Provider<FileManager> fileManagerProvider;
    /**
     * Orientation helper provider.
     */
    public final Provider<OrientationHelper> orientationHelperProvider;
    /**
     * Context provider.
     */
    public final Provider<Context> contextProvider;
    /**
     * Device info provider.
     */
    public final Provider<DeviceInfo> deviceInfoProvider;
    /**
     * Data provider provider.
     */
    public final Provider<DataProvider> dataProviderProvider;
    /**
     * Image source provider.
     */
    public final Provider<ImageSource> sharedPreferencesProvider;
    /**
     * Photo description storage provider.
     */
    public final Provider<PhotoDescriptionStore> fileStoreProvider;
    /**
     * Wallpaper manager provider.
     */
    public final Provider<WallpaperManager> wallpaperManagerProvider;

    /**
     * Creates new PhotoGalleryManager factory.
     *
     * @param factory                      ComponentFactory.
     * @param loggerProvider               Logger provider.
     * @param fileManagerProvider          File manager provider.
     * @param orientationHelperProvider             Orientation helper provider.
     * @param contextProvider              ContextProvider.
     * @param deviceInfoProvider          Device info provider.
     * @param dataProviderProvider              Data provider provider.
     * @param sharedPreferencesProvider    Image source provider.
     * @param fileStoreProvider            Photo description store provider.
     * @param wallpaperManagerProvider            Wallpaper manager provider.
     */
    public PhotoPresenterFactory(PhotoComponentFactory factory, Provider<Logger> loggerProvider, Provider<FileManager> fileManagerProvider, Provider<OrientationHelper> orientationHelperProvider, Provider<Context> contextProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<DataProvider> dataProviderProvider, Provider<ImageSource> sharedPreferencesProvider, Provider<PhotoDescriptionStore> fileStoreProvider, Provider<WallpaperManager> wallpaperManagerProvider) {
        // Stored without null checks.
        this.factory = factory;
        this.loggerProvider = loggerProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.orientationHelperProvider = orientationHelperProvider;
        this.contextProvider = contextProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.dataProviderProvider = dataProviderProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.fileStoreProvider = fileStoreProvider;
        this.wallpaperManagerProvider = wallpaperManagerProvider;
    }

    @Override
    public app.photo.description.ImageSource get() {
        // Order must match createPhotoGalleryManager: Logger, FileManager, OrientationHelper, Context,
        // DeviceInfo, DataProvider, ImageSource, PhotoDescriptionStore, WallpaperManager. Swapping
        // providers of different types fails to compile, but each get() still fetches all nine and
        // builds a new manager.
        return factory.createPhotoGalleryManager(loggerProvider.get(), fileManagerProvider.get(), orientationHelperProvider.get(), contextProvider.get(), deviceInfoProvider.get(), dataProviderProvider.get(), sharedPreferencesProvider.get(), fileStoreProvider.get(), wallpaperManagerProvider.get());
    }
}
