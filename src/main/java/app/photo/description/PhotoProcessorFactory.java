package app.photo.description;

import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.image.io.OrientationHelper;
import app.log.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides wallpaper manager implementation.
 */
public final class PhotoProcessorFactory implements Factory<WallpaperManager> {
    /**
     * ComponentFactory.
     */
    public final PhotoComponentFactory factory;
    /**
     * Logger provider.
     */
    public final Provider<Logger> loggerProvider;
    /**
     * Context provider.
     */
    public final Provider<android.content.Context> contextProvider;
    /**
     * Data provider provider.
     */
    public final Provider<DataProvider> storageProvider;
    /**
     * File manager provider.
     */
    public final Provider<FileManager> fileManagerProvider;
    /**
     * Photo description store provider.
     */
    public final Provider<PhotoDescriptionStore> fileStoreProvider;
    /**
     * Device info provider.
     */
    public final Provider<DeviceInfo> imageLoaderProvider;
    /**
     * Orientation helper provider.
     */
    public final Provider<OrientationHelper> settingsProvider;

    /**
     * Creates new wallpaper manager factory.
     *
     * @param factory                      ComponentFactory.
     * @param loggerProvider               Logger provider.
     * @param contextProvider              Context provider.
     * @param storageProvider             Data provider provider.
     * @param fileManagerProvider                 File manager provider.
     * @param fileStoreProvider Photo description store provider.
     * @param imageLoaderProvider              Device info provider.
     * @param settingsProvider             Orientation helper provider.
     */
    public PhotoProcessorFactory(PhotoComponentFactory factory, Provider<Logger> loggerProvider, Provider<android.content.Context> contextProvider, Provider<DataProvider> storageProvider, Provider<FileManager> fileManagerProvider, Provider<PhotoDescriptionStore> fileStoreProvider, Provider<DeviceInfo> imageLoaderProvider, Provider<OrientationHelper> settingsProvider) {
        // Stored without null checks. imageLoaderProvider supplies DeviceInfo, storageProvider
        // DataProvider and settingsProvider OrientationHelper, whatever their names suggest.
        this.factory = factory;
        this.loggerProvider = loggerProvider;
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.fileStoreProvider = fileStoreProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public WallpaperManager get() {
        // Order must match createProcessor: Logger, Context, DataProvider, FileManager,
        // PhotoDescriptionStore, DeviceInfo, OrientationHelper. Each call fetches every provider
        // again and builds a new manager.
        return factory.createProcessor(loggerProvider.get(), contextProvider.get(), storageProvider.get(), fileManagerProvider.get(), fileStoreProvider.get(), imageLoaderProvider.get(), settingsProvider.get());
    }
}
