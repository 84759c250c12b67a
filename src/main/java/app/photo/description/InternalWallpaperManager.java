package app.photo.description;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.gallery.SampleImages;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import app.image.io.ExifOrientationHelper;
import app.image.io.FileManager;
import app.image.io.FileManagerImpl;
import app.image.io.OrientationHelper;
import app.log.Logger;
import app.sampling.MemoryBoundSampler;
import app.sampling.Sampler;

import ads.loader.Cancellable;
import ads.loader.Dimensions;

import java.io.File;

/**
 * Provides functionality for saving current wallpaper photo.
 */
public class InternalWallpaperManager implements WallpaperManager {
    public final Sampler sampler;
    public final FileManager fileManager;
    public final DeviceInfo deviceInfoProvider;
    public final OrientationHelper exifProcessor;
    public final Context context;
    /**
     * saveWallpaper and getWallpaper hold this lock, so a load never reads the directory while a
     * save is deleting or rewriting it. loadWallpaper and loadDefaultWallpaper do not take the
     * lock themselves.
     */
    public final Object lock = new Object();
    public final DataProvider dataProvider;
    public final Logger logger;
    public final PhotoDescriptionStore photoDescriptionIO;
    /**
     * Never reports cancellation, so asset loads always run to completion.
     */
    public final Cancellable cancellationSignal = new Cancellable() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /**
     * Creates new instance.
     *
     * @param logger Logger instance to support logging.
     * @param applicationContext Context instance used to access file system.
     * @param applicationDataProvider DataProvider providing access to application's resources
     *     (e.g. sample wallpaper photo).
     * @param fileManager FileManager instance to access files.
     * @param photoDescriptionIO PhotoDescriptionStore providing methods to retrieve and store
     *     wallpaper photo descriptions.
     * @param deviceInfoProvider DeviceInfo provides device specific information.
     * @param exifProcessor OrientationHelper required to retrieve rotation and flip state of the
     *     image.
     */
    public InternalWallpaperManager(
            final Logger logger,
            final Context applicationContext,
            final DataProvider applicationDataProvider,
            final FileManager fileManager,
            final PhotoDescriptionStore photoDescriptionIO,
            final DeviceInfo deviceInfoProvider,
            final OrientationHelper exifProcessor) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (applicationDataProvider == null) {
            throw new IllegalArgumentException("applicationDataProvider cannot be null.");
        }
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }
        if (photoDescriptionIO == null) {
            throw new IllegalArgumentException("photoDescriptionIO cannot be null.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (exifProcessor == null) {
            throw new IllegalArgumentException("exifProcessor cannot be null.");
        }

        this.logger = logger;
        this.context = applicationContext;
        this.dataProvider = applicationDataProvider;
        this.fileManager = fileManager;
        this.photoDescriptionIO = photoDescriptionIO;
        this.deviceInfoProvider = deviceInfoProvider;
        this.exifProcessor = exifProcessor;

        // Sampling pixel limits are derived from the device screen size and clamped.
        Dimensions orientedSize = deviceInfoProvider.getOrientedSize();
        // The low limit is the screen pixel count clamped to [1 Mpixel, 4 Mpixel]. The high limit
        // below is clamped to [2560 x 1440, 8 Mpixel]. Example: a 1080 x 2340 screen has 2,527,200
        // pixels, giving low = 2,527,200 and high = 3,686,400.
        int lowTightMemConstraintPixels = Math.max(orientedSize.width * orientedSize.height, 0x100000); // 1 Mpixel
        lowTightMemConstraintPixels =
                Math.min(0x400000, lowTightMemConstraintPixels); // 4 Mpixel
        orientedSize = deviceInfoProvider.getOrientedSize();
        int highMemConstraintPixels = Math.max(orientedSize.width * orientedSize.height, 0x384000); // 2560 x 1440 pixels
        highMemConstraintPixels = Math.min(0x800000, highMemConstraintPixels); // 8 Mpixel

        // The high limit is passed before the low one.
        this.sampler = new MemoryBoundSampler(
                this.deviceInfoProvider, highMemConstraintPixels, lowTightMemConstraintPixels);
    }

    /**
     * Saves files as current wallpaper photo.
     *
     * @param outerImageFile image to be saved as this instance's outer image.
     * @param innerImageFile image to be saved as this instance's inner (bounded) image.
     * @param photoDescription photo description providing details about the images.
     * @return true if files have been saved without errors, false otherwise.
     */
    public boolean saveWallpaper(
            final File outerImageFile,
            final File innerImageFile,
            final PhotoDescription photoDescription) {
        if (outerImageFile == null) {
            throw new IllegalArgumentException("outerImageFile cannot be null.");
        }
        if (innerImageFile == null) {
            throw new IllegalArgumentException("innerImageFile cannot be null.");
        }
        if (photoDescription == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }

        // The check, delete and copy steps all run under the lock, so two saves cannot interleave
        // their writes into the same directory.
        synchronized (lock) {
            // Do not modify wallpaper files if any of the input files doesn't exist.
            if (!outerImageFile.isFile() || !innerImageFile.isFile()) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - source image/s not available.");
                return false;
            }

            // Creates the directory if it is missing. A null result means there is nowhere to
            // write.
            File wallpaperDataDir = getWallpaperDirectory(true);
            if (wallpaperDataDir == null) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - inernal storage error.");
                return false;
            }

            // Determine how much storage would be needed. If we will overfill internal storage, do
            // not replace current wallpaper.
            long currentDataSize = fileManager.getSize(wallpaperDataDir);
            long availableFreeSpace = ((AbstractDeviceInfo) deviceInfoProvider).getAvailableStorage();
            // The current wallpaper data counts as available space because it is deleted before
            // the copy. Example: 3 MB current plus 10 MB free gives 13 MB. Saving 6 MB of new
            // files leaves 7 MB, which passes the 5 MB margin.
            long availableSpace = currentDataSize + availableFreeSpace;
            long requiredSpace = outerImageFile.length() + innerImageFile.length();
            long leftoverSpace = availableSpace - requiredSpace;
            final int LEFTOVER_SPACE_DEMAND = 1024 * 1024 * 5; // 5 MB.
            // Rejects empty source files (required space 0) as well as any save that would leave 5
            // MB or less.
            if (!(requiredSpace > 0 && leftoverSpace > LEFTOVER_SPACE_DEMAND)) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - internal storage low.");
                return false;
            }

            // Destroy old wallpaper.
            if (!((FileManagerImpl) fileManager).deleteFile(wallpaperDataDir, true)) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - old data could not be deleted.");
                return false;
            }

            // Replace outer file.
            File newOuterFile = new File(wallpaperDataDir, "outer.dat");
            // From this point the old data is already deleted. Each failure below clears the
            // directory, so loadWallpaper returns null and getWallpaper falls back to the default.
            // The file names must match the ones loadWallpaper reads.
            if (!((FileManagerImpl) fileManager).copyFile(outerImageFile, newOuterFile)) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - outer bitmap copy error.");
                ((FileManagerImpl) fileManager).deleteFile(wallpaperDataDir,
                        true); // Clean up, so there's no corrupted folder.
                return false;
            }

            // Replace inner file.
            File newInnerFile = new File(wallpaperDataDir, "inner.dat");
            if (!((FileManagerImpl) fileManager).copyFile(innerImageFile, newInnerFile)) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - inner bitmap copy error.");
                ((FileManagerImpl) fileManager).deleteFile(wallpaperDataDir,
                        true); // Clean up, so there's no corrupted folder.
                return false;
            }

            // Replace description.
            File newDescriptionFile = new File(wallpaperDataDir, "desc.dat");
            // A result of 0 means success, and
            // any other value counts as failure.
            if (photoDescriptionIO.savePhotoDescription(photoDescription,
                    newDescriptionFile) != 0) {
                logger.logDebug(
                        "InternalWallpaperPhotoGalleryManager",
                        "Unable to udpate wallpaper - photo description writing error.");
                ((FileManagerImpl) fileManager).deleteFile(wallpaperDataDir,
                        true); // Clean up, so there's no corrupted folder.
                return false;
            }

            return true;
        }
    }

    /**
     * Load current wallpaper images and photo description.
     */
    public final ImagePair loadWallpaper() {
        // Returns null if the directory, the description or either image is missing. This method
        // is not locked, so concurrent callers should go through getWallpaper.
        File wallpaperDataDir = getWallpaperDirectory(false);
        if (wallpaperDataDir == null) {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to udpate wallpaper - wallpaper data folder not available.");
            return null;
        }

        // Get photo description.
        File descriptionFile = new File(wallpaperDataDir, "desc.dat");
        PhotoDescription description =
                photoDescriptionIO.loadPhotoDescription(descriptionFile);
        if (description == null) {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to load wallpaper photo description file.");
            return null;
        }

        // Get outer image.
        BitmapImageData outerImageData = loadFileImage(wallpaperDataDir, "outer.dat");
        if (outerImageData == null) {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to load wallpaper outer image file.");
            return null;
        }

        // Get inner image.
        BitmapImageData innerImageData = loadFileImage(wallpaperDataDir, "inner.dat");
        if (innerImageData == null) {
            // No ImagePair will own the outer bitmap, so it is recycled here rather than left for
            // the caller.
            outerImageData.bitmap.recycle();
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to load wallpaper inner image file.");
            return null;
        }

        // Both outer and inner image were loaded successfully.
        return new ImagePair(outerImageData, innerImageData, description);
    }

    /**
     * Load default wallpaper images and photo description from assets.
     */
    public final ImagePair loadDefaultWallpaper() {
        SampleImages.getDefaultImagePath();

        // Get outer image.
        BitmapImageData outerImageData = loadAssetImage("input_img/eye-1234043.jpg");
        if (outerImageData == null) {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to load default wallpaper outer bitmap from assets.");
            return null;
        }

        // Get inner image.
        BitmapImageData innerImageData = loadAssetImage("input_img/eye-1234043.jpg");
        // Inner and outer are decoded separately from the same asset, so each one owns its own
        // bitmap and the outer can be recycled on its own here.
        if (innerImageData == null) {
            outerImageData.bitmap.recycle();
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to load default wallpaper inner bitmap from assets.");
            return null;
        }

        // Create default wallpaper photo description.
        float fovLeft = 0.48890945f;
        float fovTop = 0.6500895f;
        float fovRight = 0.43900186f;
        float fovBottom = 0.6767184f;
        float defaultPhotoHeightPixels = 700.0f;
        PhotoDescription description = new PhotoDescription(1, 2, 3, 3, 0, 0.0f, 0.0f,
                fovLeft, fovTop, fovRight, fovBottom, defaultPhotoHeightPixels);

        // Default image is now loaded.
        return new ImagePair(outerImageData, innerImageData, description);
    }

    /**
     * Loads current wallpaper.
     *
     * @return current wallpaper, or the default one if the current wallpaper cannot be loaded.
     */
    public ImagePair getWallpaper() {
        // Returns null only if the default assets also fail to load.
        synchronized (lock) {
            ImagePair wallpaperPhotoPair = loadWallpaper();
            if (wallpaperPhotoPair != null) {
                return wallpaperPhotoPair;
            } else {
                return loadDefaultWallpaper();
            }
        }
    }

    public final BitmapImageData loadAssetImage(final String assetName) {
        byte[] bitmapBytes =
                ((ApplicationDataProvider) dataProvider).loadAssetBytes(assetName, cancellationSignal, 4000000L);
        if (bitmapBytes == null) {
            return null;
        }

        Bitmap bitmap = decodeBitmap(bitmapBytes);
        if (bitmap == null) {
            // Error message is logged in the method.
            return null;
        }

        // No mirror or rotation is required for loading image this way
        return new BitmapImageData(bitmap, 0, false);
    }

    public final BitmapImageData loadFileImage(
            final File directory, final String fileName) {
        // Read image bytes.
        byte[] imageByteData = fileManager.readBytes(directory, fileName);
        if (imageByteData == null) {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to load image - unable to read image data.");
            return null;
        }

        // Read image orientation data.
        ExifInterface exifData =
                ((FileManagerImpl) fileManager).readExif(new File(directory, fileName));

        // Without EXIF data the image gets no rotation and no flip. getRotationDegrees must return
        // 0, 90, 180 or 270, otherwise the BitmapImageData constructor throws.
        int rotation = 0;
        boolean flipped = false;
        if (exifData != null) {
            rotation = ((ExifOrientationHelper) exifProcessor).getRotationDegrees(exifData);
            flipped = ((ExifOrientationHelper) exifProcessor).isFlipped(exifData);
        }

        // Decode and assemble final image.
        Bitmap image = decodeBitmap(imageByteData);
        if (image == null) {
            // Error message is logged in the method.
            return null;
        }
        return new BitmapImageData(image, rotation, flipped);
    }

    /**
     * Decodes in two passes. A bounds-only pass comes first, then a full decode with options the
     * sampler derives from those bounds, using the pixel limits set in the constructor.
     */
    public final Bitmap decodeBitmap(final byte[] imageBytes) {
        int bitmapWidth;
        int bitmapHeight;

        // Decode bounds.
        BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
        // With this flag set, decodeByteArray fills in only outWidth and outHeight and allocates
        // no pixels.
        decodeBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, decodeBoundsOptions);

        // Non-positive bounds mean the bytes could not be read as an image, so the full decode is
        // skipped.
        if (decodeBoundsOptions.outWidth > 0 && decodeBoundsOptions.outHeight > 0) {
            bitmapWidth = decodeBoundsOptions.outWidth;
            bitmapHeight = decodeBoundsOptions.outHeight;
        } else {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to decode bitmap dimensions.");
            return null;
        }

        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(
                imageBytes,
                0,
                imageBytes.length,
                sampler.getSampleOptions(bitmapWidth, bitmapHeight));
        if (decodedBitmap == null) {
            logger.logDebug(
                    "InternalWallpaperPhotoGalleryManager",
                    "Unable to decode bitmap from data.");
        }
        return decodedBitmap;
    }

    /**
     * Returns the "Wall" folder under the app files directory. Returns null if internal storage is
     * unavailable, if creation fails, or if createIfNotExist is false and the folder does not
     * exist yet.
     */
    public final File getWallpaperDirectory(final boolean createIfNotExist) {
        // Initialize wallpaper data location.
        File internalStorage = context.getFilesDir();
        if (internalStorage == null) {
            return null;
        }
        File wallpaperDirectory = new File(internalStorage, "Wall");
        // If a plain file named "Wall" exists, it is not a directory, so mkdirs fails and null is
        // returned.
        if (!wallpaperDirectory.isDirectory()) {
            if (createIfNotExist) {
                if (!wallpaperDirectory.mkdirs()) {
                    logger.logDebug(
                            "InternalWallpaperPhotoGalleryManager",
                            "Unable to create wallpaper data folder.");
                    return null;
                }
            } else {
                return null;
            }
        }

        return wallpaperDirectory;
    }

    public Sampler getSampler() {
        return sampler;
    }
}
