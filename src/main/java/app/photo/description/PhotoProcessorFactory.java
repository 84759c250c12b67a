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
    public final Provider<DataProvider> dataProviderProvider;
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
    public final Provider<DeviceInfo> deviceInfoProvider;
    /**
     * Orientation helper provider.
     */
    public final Provider<OrientationHelper> orientationHelperProvider;

    /**
     * Creates new wallpaper manager factory.
     *
     * @param factory                      ComponentFactory.
     * @param loggerProvider               Logger provider.
     * @param contextProvider              Context provider.
     * @param dataProviderProvider             Data provider provider.
     * @param fileManagerProvider                 File manager provider.
     * @param fileStoreProvider Photo description store provider.
     * @param deviceInfoProvider              Device info provider.
     * @param orientationHelperProvider             Orientation helper provider.
     */
    public PhotoProcessorFactory(PhotoComponentFactory factory, Provider<Logger> loggerProvider, Provider<android.content.Context> contextProvider, Provider<DataProvider> dataProviderProvider, Provider<FileManager> fileManagerProvider, Provider<PhotoDescriptionStore> fileStoreProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<OrientationHelper> orientationHelperProvider) {
        // Stored without null checks.
        this.factory = factory;
        this.loggerProvider = loggerProvider;
        this.contextProvider = contextProvider;
        this.dataProviderProvider = dataProviderProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.fileStoreProvider = fileStoreProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.orientationHelperProvider = orientationHelperProvider;
    }

    @Override
    public WallpaperManager get() {
        // Order must match createWallpaperManager: Logger, Context, DataProvider, FileManager,
        // PhotoDescriptionStore, DeviceInfo, OrientationHelper. Each call fetches every provider
        // again and builds a new manager.
        return factory.createWallpaperManager(loggerProvider.get(), contextProvider.get(), dataProviderProvider.get(), fileManagerProvider.get(), fileStoreProvider.get(), deviceInfoProvider.get(), orientationHelperProvider.get());
    }
}
