package app.photo.description;

import android.content.Context;

import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.image.io.ImageSource;
import app.image.io.OrientationHelper;
import app.log.Logger;

/**
 * ComponentFactory for the Photo module.
 */
public class PhotoComponentFactory {
    /**
     * Creates new PhotoGalleryManager implementation.
     *
     * @param logger Logger.
     * @param fileManager File manager.
     * @param orientationHelper Orientation helper.
     * @param context App context.
     * @param deviceInfo Device info.
     * @param dataProvider DataProvider.
     * @param preferences Shared preferences store.
     * @param photoDescriptionStore PhotoDescriptionStore.
     * @param wallpaperManager Wallpaper manager.
     * @return New PhotoGalleryManager implementation.
     */
    public app.photo.description.ImageSource createPhotoGalleryManager(Logger logger, FileManager fileManager, OrientationHelper orientationHelper, Context context, DeviceInfo deviceInfo, DataProvider dataProvider, ImageSource preferences, PhotoDescriptionStore photoDescriptionStore, WallpaperManager wallpaperManager) {
        // Arguments are forwarded in the order received.
        return new PhotoGalleryManagerImpl(logger, fileManager, orientationHelper, context, deviceInfo, dataProvider, preferences, photoDescriptionStore, wallpaperManager);
    }

    /**
     * Creates new PhotoDescriptionStore implementation.
     *
     * @param fileManager File manager.
     * @param photoDescriptionSerializer Photo description serializer.
     * @return New PhotoDescriptionStore implementation.
     */
    public PhotoDescriptionStore createFileStore(FileManager fileManager, GalleryHelper photoDescriptionSerializer) {
        // Builds a new store on each call; FilePhotoDescriptionStore throws
        // IllegalArgumentException if either argument is null.
        return new FilePhotoDescriptionStore(fileManager, photoDescriptionSerializer);
    }

    /**
     * Creates new photo description serializer.
     *
     * @param logger Logger.
     * @return New PhotoDescriptionSerializer implementation.
     */
    public GalleryHelper createSerializer(Logger logger) {
        // Builds a new serializer on each call; a null logger throws IllegalArgumentException.
        return new PhotoDescriptionSerializer(logger);
    }

    /**
     * Creates new wallpaper manager.
     *
     * @param logger Logger.
     * @param context App context.
     * @param dataProvider DataProvider.
     * @param fileManager File manager.
     * @param photoDescriptionStore PhotoDescriptionStore implementation.
     * @param deviceInfo Device info.
     * @param orientationHelper Orientation helper.
     * @return New InternalWallpaperManager implementation.
     */
    public WallpaperManager createWallpaperManager(Logger logger, Context context, DataProvider dataProvider, FileManager fileManager, PhotoDescriptionStore photoDescriptionStore, DeviceInfo deviceInfo, OrientationHelper orientationHelper) {
        // Argument order differs from createPhotoGalleryManager: logger, context, dataProvider, fileManager,
        // store, DeviceInfo, OrientationHelper.
        return new InternalWallpaperManager(logger, context, dataProvider, fileManager, photoDescriptionStore, deviceInfo, orientationHelper);
    }
}
