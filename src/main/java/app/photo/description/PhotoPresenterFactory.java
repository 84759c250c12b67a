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
    public final Provider<OrientationHelper> settingsProvider;
    /**
     * Context provider.
     */
    public final Provider<Context> contextProvider;
    /**
     * Device info provider.
     */
    public final Provider<DeviceInfo> imageLoaderProvider;
    /**
     * Data provider provider.
     */
    public final Provider<DataProvider> storageProvider;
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
    public final Provider<WallpaperManager> processorProvider;

    /**
     * Creates new PhotoGalleryManager factory.
     *
     * @param factory                      ComponentFactory.
     * @param loggerProvider               Logger provider.
     * @param fileManagerProvider          File manager provider.
     * @param settingsProvider             Orientation helper provider.
     * @param contextProvider              ContextProvider.
     * @param imageLoaderProvider          Device info provider.
     * @param storageProvider              Data provider provider.
     * @param sharedPreferencesProvider    Image source provider.
     * @param fileStoreProvider            Photo description store provider.
     * @param processorProvider            Wallpaper manager provider.
     */
    public PhotoPresenterFactory(PhotoComponentFactory factory, Provider<Logger> loggerProvider, Provider<FileManager> fileManagerProvider, Provider<OrientationHelper> settingsProvider, Provider<Context> contextProvider, Provider<DeviceInfo> imageLoaderProvider, Provider<DataProvider> storageProvider, Provider<ImageSource> sharedPreferencesProvider, Provider<PhotoDescriptionStore> fileStoreProvider, Provider<WallpaperManager> processorProvider) {
        // Stored without null checks. Field names do not match what they supply:
        // imageLoaderProvider gives DeviceInfo, storageProvider gives DataProvider and
        // sharedPreferencesProvider gives ImageSource.
        this.factory = factory;
        this.loggerProvider = loggerProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.storageProvider = storageProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.fileStoreProvider = fileStoreProvider;
        this.processorProvider = processorProvider;
    }

    @Override
    public app.photo.description.ImageSource get() {
        // Order must match createPresenter: Logger, FileManager, OrientationHelper, Context,
        // DeviceInfo, DataProvider, ImageSource, PhotoDescriptionStore, WallpaperManager. Swapping
        // providers of different types fails to compile, but each get() still fetches all nine and
        // builds a new manager.
        return factory.createPresenter(loggerProvider.get(), fileManagerProvider.get(), settingsProvider.get(), contextProvider.get(), imageLoaderProvider.get(), storageProvider.get(), sharedPreferencesProvider.get(), fileStoreProvider.get(), processorProvider.get());
    }
}
