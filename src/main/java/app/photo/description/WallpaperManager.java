package app.photo.description;

import java.io.File;

/**
 * Stores the photo shown as the live wallpaper and gives it back.
 */
public interface WallpaperManager {
    /**
     * Loads current wallpaper, or the default one if the current wallpaper cannot be loaded.
     */
    ImagePair getWallpaper();

    /**
     * Saves files as current wallpaper photo; true if saved without errors.
     */
    boolean saveWallpaper(File outerImageFile, File innerImageFile, PhotoDescription photoDescription);
}
