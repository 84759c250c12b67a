/*
 * Stores the app's pictures as raw files on external storage. Setup pictures come in from a
 * content Uri or a bundled asset, are checked by decoding only their bounds, and are saved
 * unchanged; createThumbnail then draws an upright, centre-cut thumbnail from one of them.
 * createPhoto copies picture 1, picture 2 (or picture 1 again) and thumb_1 into a new numbered
 * folder, so the imports and the type 1 thumbnail must come first. Folder numbers come from a
 * counter in shared preferences that setupSample shares, and empty marker files tell samples and
 * mirrored photos apart. Exports go to time-named temporary files and can be copied into the
 * device's Pictures.
 */
package app.photo.description;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import ads.loader.Cancellable;
import ads.loader.Dimensions;
import app.device.DeviceInfo;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import app.image.io.ExifOrientationHelper;
import app.image.io.FileManager;
import app.image.io.FileManagerImpl;
import app.image.io.OrientationHelper;
import app.image.io.ReadStatus;
import app.image.io.SharedPreferencesStore;
import app.log.Logger;
import app.sampling.BaseSampler;
import app.sampling.DimensionSampler;
import app.sampling.Thumbnail;

/**
 * The photo store. The two setup pictures (types 1 and 2) and their thumbnails live in the
 * "Setup" folder, numbered photos in sub-folders of the "Gallery" folder, temporary files in the
 * "Temp" folder, all in the app's external files folder.
 *
 * <p>Import and thumbnail status codes: 0 success, 1 external storage not writable, 2 folder not
 * available, 3 picture not saved, 4 picture not readable, 5 cancelled, 7 picture smaller than the
 * minimum, 8 thumbnail not saved, 10 not a picture, 11 picture too large.</p>
 */
public class PhotoGalleryManagerImpl implements ImageSource {
    private static final String TAG = "PhotoGalleryManager";

    /**
     * Largest picture file accepted for import, in bytes.
     */
    private static final long PICTURE_BYTE_LIMIT = 32L * 1024 * 1024;

    /**
     * Never reports cancellation, so bundled assets always load completely.
     */
    private static final Cancellable NOT_CANCELLABLE = new Cancellable() {
        @Override
        public boolean isCancelled() {
            // Returning false on every poll means asset reads run to their end or their byte
            // limit.
            return false;
        }
    };

    public final Logger logger;
    public final FileManager fileManager;
    public final OrientationHelper orientationHelper;
    public final Context context;
    public final DeviceInfo deviceInfo;
    /**
     * setupSample reads the bundled sample assets through this provider.
     */
    public final DataProvider dataProvider;
    /**
     * createPhotoFolder keeps the last used photo identifier here under last_image_id.
     */
    public final app.image.io.ImageSource preferences;
    /**
     * Reads desc.dat when a numbered photo is loaded.
     */
    public final PhotoDescriptionStore photoDescriptionStore;
    /**
     * Also supplies the sampler that loadImageData uses to predict decoded sizes, and the decoder
     * behind decodeBitmap.
     */
    public final WallpaperManager wallpaperManager;

    /**
     * Creates new photo store.
     *
     * @param logger                Logger.
     * @param fileManager           File manager.
     * @param orientationHelper     Reads the EXIF orientation of pictures.
     * @param context               Application context.
     * @param deviceInfo            Device info.
     * @param dataProvider          Access to the bundled assets.
     * @param preferences           Shared preferences store.
     * @param photoDescriptionStore Photo description store.
     * @param wallpaperManager      Wallpaper manager which keeps the wallpaper photo.
     */
    public PhotoGalleryManagerImpl(Logger logger, FileManager fileManager, OrientationHelper orientationHelper, Context context, DeviceInfo deviceInfo, DataProvider dataProvider, app.image.io.ImageSource preferences, PhotoDescriptionStore photoDescriptionStore, WallpaperManager wallpaperManager) {
        this.logger = logger;
        this.fileManager = fileManager;
        this.orientationHelper = orientationHelper;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.dataProvider = dataProvider;
        this.preferences = preferences;
        this.photoDescriptionStore = photoDescriptionStore;
        this.wallpaperManager = wallpaperManager;
    }

    //region Setup pictures

    /**
     * Imports a picture from a content Uri as the picture of the given type.
     *
     * @return the status code and the picture format.
     */
    public ImageFormat importPicture(Uri imageUri, Cancellable cancellable, int pictureType, int minWidth, int minHeight) {
        InputStream stream;
        try {
            // If this yields a null stream, the stream overload turns it into status 4.
            stream = context.getContentResolver().openInputStream(imageUri);
        } catch (IOException | SecurityException e) {
            logger.logDebugError(TAG, "Unable to open picture '" + imageUri + "'.", e);
            // A missing permission on the Uri (SecurityException) ends the same way as an I/O
            // failure: status 4 with an unknown format.
            return new ImageFormat(4, "unknown");
        }
        return importPicture(stream, cancellable, pictureType, minWidth, minHeight);
    }

    /**
     * Imports a bundled asset picture as the picture of the given type.
     *
     * @return the status code and the picture format.
     */
    public ImageFormat importPicture(String assetPath, Cancellable cancellable, int pictureType, int minWidth, int minHeight) {
        InputStream stream;
        try {
            stream = context.getAssets().open(assetPath);
        } catch (IOException e) {
            logger.logDebugError(TAG, "Unable to open asset picture '" + assetPath + "'.", e);
            return new ImageFormat(4, "unknown");
        }
        return importPicture(stream, cancellable, pictureType, minWidth, minHeight);
    }

    /**
     * Imports the default sample picture as the picture of the given type.
     */
    public ImageFormat importDefaultPicture(int pictureType) {
        // Minimum 24 by 24 and never cancelled, so only a read, decode or storage failure can stop
        // it.
        return importPicture(app.gallery.SampleImages.getDefaultImagePath(), NOT_CANCELLABLE, pictureType, 24, 24);
    }

    /**
     * Checks the picture read from the stream and saves it as the picture of the given type.
     */
    public final ImageFormat importPicture(InputStream stream, Cancellable cancellable, int pictureType, int minWidth, int minHeight) {
        // Null arrives when a caller got no stream from its source; it is reported as unreadable.
        if (stream == null) {
            return new ImageFormat(4, "unknown");
        }
        // readStream fills this status so a refused read can be told apart: over the byte limit
        // gives 11, any other failure gives 4.
        ReadStatus readStatus = new ReadStatus();
        // The whole picture is buffered in memory, at most 32 MiB, because it is decoded for
        // bounds and then written unchanged.
        byte[] pictureBytes = ((FileManagerImpl) fileManager).readStream(stream, cancellable, PICTURE_BYTE_LIMIT, readStatus);
        if (pictureBytes == null) {
            return new ImageFormat(readStatus.limitExceeded ? 11 : 4, "unknown");
        }
        // Checked after reading in case cancellation came at the end of the read; nothing has been
        // written yet, so the stored picture of this type is left as it was.
        if (cancellable.isCancelled()) {
            return new ImageFormat(5, "unknown");
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only width, height and MIME type are decoded here, with no pixel memory allocated.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length, bounds);
        // Non-positive sizes mean the decoder did not recognise the data, reported as 10.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            logger.logDebug(TAG, "Unable to import picture - it cannot be decoded.");
            return new ImageFormat(10, "unknown");
        }
        // "image/jpeg" is reported as "jpeg".
        String format = bounds.outMimeType == null ? "unknown"
                : bounds.outMimeType.substring(bounds.outMimeType.indexOf('/') + 1);
        // The minimum is checked against the stored size, before any EXIF rotation; with a 24 by
        // 24 minimum a 30 by 20 picture gives 7 whichever way it would be shown. From here on the
        // detected format is returned with every status.
        if (bounds.outWidth < minWidth || bounds.outHeight < minHeight) {
            return new ImageFormat(7, format);
        }

        // Storage is checked only after the picture is validated, so a bad picture is reported as
        // such even when storage is missing.
        if (!deviceInfo.isExternalStorageWritable()) {
            logger.logDebug(TAG, "Unable to import picture - external storage is not writable.");
            return new ImageFormat(1, format);
        }
        // The Setup folder is created on demand only here; createThumbnail and createPhoto just
        // look it up.
        File setupFolder = getFolder("Setup", true);
        if (setupFolder == null) {
            return new ImageFormat(2, format);
        }
        // The original bytes are kept, so the EXIF orientation goes with the picture.
        if (!((FileManagerImpl) fileManager).writeBytes(setupFolder, "picture_" + pictureType + ".dat", pictureBytes)) {
            return new ImageFormat(3, format);
        }
        // A new import replaces picture_<type>.dat, but thumb_<type>.dat keeps showing the old
        // picture until createThumbnail runs again.
        return new ImageFormat(0, format);
    }

    /**
     * Makes the thumbnail of the picture of the given type, filling exactly the size and turned
     * upright by its EXIF orientation.
     *
     * @return status code, 0 on success.
     */
    public int createThumbnail(int pictureType, Dimensions size) {
        // Not created here: without an import there is nothing to draw, so a missing folder gives
        // status 2.
        File setupFolder = getFolder("Setup", false);
        if (setupFolder == null) {
            return 2;
        }
        String pictureName = "picture_" + pictureType + ".dat";
        // Status 4 when no picture of this type was imported or it cannot be read.
        byte[] pictureBytes = fileManager.readBytes(setupFolder, pictureName);
        if (pictureBytes == null) {
            return 4;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return 10;
        }
        // The options come from DimensionSampler for this target and the full bounds, so the
        // decoded bitmap may be smaller than the stored picture; everything below works on the
        // decoded size.
        Bitmap picture = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length,
                new DimensionSampler(size.width, size.height).getSampleOptions(bounds.outWidth, bounds.outHeight));
        if (picture == null) {
            return 10;
        }

        int rotation = 0;
        boolean flipped = false;
        // EXIF is read from the saved file rather than the byte array; without EXIF the picture is
        // drawn as stored.
        ExifInterface exifData = ((FileManagerImpl) fileManager).readExif(new File(setupFolder, pictureName));
        if (exifData != null) {
            rotation = ((ExifOrientationHelper) orientationHelper).getRotationDegrees(exifData);
            flipped = ((ExifOrientationHelper) orientationHelper).isFlipped(exifData);
        }
        // Width and height swap for quarter turns, so the scale is computed on the picture as it
        // will appear.
        boolean sideways = rotation == 90 || rotation == 270;
        int uprightWidth = sideways ? picture.getHeight() : picture.getWidth();
        int uprightHeight = sideways ? picture.getWidth() : picture.getHeight();
        // The thumbnail texture takes exactly this size, so the picture fills it and is cut at the centre.
        float scale = Math.max(size.width / (float) uprightWidth, size.height / (float) uprightHeight);
        // Example: a decoded 400x300 picture with EXIF rotation 90 and a 100x100 target is 300x400
        // upright, scale is max(100/300, 100/400) = 0.333, so it becomes 100x133 and about 17
        // pixels are cut at top and bottom.
        Matrix matrix = new Matrix();
        // Steps in order: centre the picture on the origin, scale it (a negative x factor mirrors
        // it), rotate around that centre, then move the centre to the middle of the thumbnail.
        // Mirroring therefore happens in the picture's own axes, before rotation.
        matrix.postTranslate(-picture.getWidth() / 2f, -picture.getHeight() / 2f);
        matrix.postScale(flipped ? -scale : scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(size.width / 2f, size.height / 2f);
        // A fresh bitmap of exactly the target size; the larger of the two scales makes the
        // picture cover it fully.
        Bitmap thumbnail = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        // Filtering smooths the pixels while scaling.
        new Canvas(thumbnail).drawBitmap(picture, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded picture is freed once it has been drawn into the thumbnail.
        if (thumbnail != picture) {
            picture.recycle();
        }

        File thumbnailFile = new File(setupFolder, "thumb_" + pictureType + ".dat");
        // Written as JPEG despite the .dat name; readers decode it by content.
        boolean saved = writeJpeg(thumbnail, thumbnailFile);
        thumbnail.recycle();
        // The thumbnail bitmap is freed whether or not the write succeeded; a failed write gives
        // 8.
        return saved ? 0 : 8;
    }

    /**
     * Returns the thumbnail of the picture of the given type, or null if there is none.
     */
    public Bitmap getPictureThumbnail(int pictureType) {
        File setupFolder = getFolder("Setup", false);
        if (setupFolder == null) {
            return null;
        }
        // decodeFile gives null for a missing or undecodable file, which becomes the documented
        // null.
        return BitmapFactory.decodeFile(new File(setupFolder, "thumb_" + pictureType + ".dat").getPath());
    }

    //endregion

    //region Numbered photos

    /**
     * Commits the setup pictures as a new numbered photo. In single-image mode the picture of type
     * 1 serves as both images and the photo is mirrored.
     *
     * @return identifier of the new photo, or 0 if it cannot be created.
     */
    public int createPhoto(boolean singleImage) {
        // Setup must already exist from earlier imports, while the Gallery folder is created below
        // if missing.
        File setupFolder = getFolder("Setup", false);
        File galleryFolder = getSamplesDirectory();
        if (setupFolder == null || galleryFolder == null || !deviceInfo.isExternalStorageWritable()
                || !(galleryFolder.isDirectory() || galleryFolder.mkdirs())) {
            logger.logDebug(TAG, "Unable to create photo - storage not available.");
            return 0;
        }
        // The new identifier is stored in preferences before any copy, so a failed copy still uses
        // up that number.
        File photoFolder = createPhotoFolder(galleryFolder);
        if (photoFolder == null) {
            return 0;
        }
        FileManagerImpl files = (FileManagerImpl) fileManager;
        // In single-image mode picture 1 is copied twice, as both outer and inner.
        File innerPicture = new File(setupFolder, singleImage ? "picture_1.dat" : "picture_2.dat");
        // Copies stop at the first failure. thumb_1.dat must exist, so createThumbnail for type 1
        // has to run first; only the type 1 thumbnail becomes the photo's thumbnail.
        if (!files.copyFile(new File(setupFolder, "picture_1.dat"), new File(photoFolder, "outer.dat"))
                || !files.copyFile(innerPicture, new File(photoFolder, "inner.dat"))
                || !files.copyFile(new File(setupFolder, "thumb_1.dat"), new File(photoFolder, "thumb.dat"))
                || (singleImage && !files.createFile(new File(photoFolder, "mirror.dat")))) {
            logger.logDebug(TAG, "Unable to create photo - pictures cannot be copied.");
            // The partly filled folder is removed so a half-copied photo is not left for
            // getPhotoIds to list.
            files.deleteFile(photoFolder, false);
            return 0;
        }
        // The folder name is the decimal identifier made by createPhotoFolder, so parsing it gives
        // that number back.
        return Integer.parseInt(photoFolder.getName());
    }

    /**
     * Loads the images and the description of the photo.
     *
     * @return the photo, or null if it cannot be loaded.
     */
    public ImagePairBytes loadImageById(int photoId) {
        // A null folder, when external storage is unavailable, makes both loads below return null.
        File photoFolder = getPhotoFolder(photoId);
        ByteImageData outerImageData = loadImageData(photoFolder, "outer.dat");
        ByteImageData innerImageData = loadImageData(photoFolder, "inner.dat");
        if (outerImageData == null || innerImageData == null) {
            logger.logDebug(TAG, "Unable to load photo " + photoId + ".");
            return null;
        }
        // Photos made by createPhoto have no desc.dat, so whatever the store returns for a missing
        // file is passed on as is.
        PhotoDescription photoDescription = photoDescriptionStore.loadPhotoDescription(new File(photoFolder, "desc.dat"));
        // The mirror flag is just the presence of the empty mirror.dat file.
        return new ImagePairBytes(outerImageData, innerImageData, photoDescription,
                new File(photoFolder, "mirror.dat").isFile());
    }

    /**
     * Returns the thumbnail of the photo; its preview flag tells a sample photo.
     */
    public Thumbnail getThumbnail(int photoId) {
        File photoFolder = getPhotoFolder(photoId);
        // A missing or undecodable thumb.dat gives null.
        Bitmap thumbnail = BitmapFactory.decodeFile(new File(photoFolder, "thumb.dat").getPath());
        if (thumbnail == null) {
            return null;
        }
        // sample.dat is the empty marker that setupSample writes.
        return new Thumbnail(thumbnail, new File(photoFolder, "sample.dat").isFile());
    }

    /**
     * Returns the identifiers of all photos in ascending order.
     */
    public Set<Integer> getPhotoIds() {
        // TreeSet keeps the identifiers in ascending order.
        Set<Integer> photoIds = new TreeSet<Integer>();
        File galleryFolder = getSamplesDirectory();
        // listFiles gives null when the folder does not exist or cannot be listed, which leaves
        // the set empty.
        File[] photoFolders = galleryFolder == null ? null : galleryFolder.listFiles();
        if (photoFolders != null) {
            for (File photoFolder : photoFolders) {
                // Only directory names starting with a non-zero digit count, so "0", "007" or
                // other entries are skipped.
                if (photoFolder.isDirectory() && photoFolder.getName().matches("[1-9][0-9]*")) {
                    photoIds.add(Integer.valueOf(photoFolder.getName()));
                }
            }
        }
        return photoIds;
    }

    /**
     * Tells whether any photo exists.
     */
    public boolean hasPhotos() {
        // Lists the whole gallery folder on each call.
        return !getPhotoIds().isEmpty();
    }

    /**
     * Deletes the photo with all its files.
     */
    public boolean deletePhoto(int photoId) {
        File photoFolder = getPhotoFolder(photoId);
        // Nothing else is updated: last_image_id keeps its value, so createPhotoFolder does not
        // hand out a deleted identifier again unless it is above the counter.
        return photoFolder != null && ((FileManagerImpl) fileManager).deleteFile(photoFolder, false);
    }

    /**
     * Makes the photo with the given description the wallpaper photo.
     */
    public boolean updateWallpaperPhoto(int photoId, PhotoDescription photoDescription) {
        File photoFolder = getPhotoFolder(photoId);
        if (photoFolder == null) {
            return false;
        }
        // The wallpaper manager gets the two picture files and the description passed in, not the
        // photo's desc.dat.
        return wallpaperManager.saveWallpaper(new File(photoFolder, "outer.dat"), new File(photoFolder, "inner.dat"), photoDescription);
    }

    /**
     * Decodes photo image bytes within the wallpaper manager's memory and texture limits.
     */
    public Bitmap decodeBitmap(byte[] imageBytes) {
        return ((InternalWallpaperManager) wallpaperManager).decodeBitmap(imageBytes);
    }

    /**
     * Loads a photo image with its EXIF orientation, or null if it cannot be read.
     */
    public final ByteImageData loadImageData(File photoFolder, String fileName) {
        if (photoFolder == null) {
            return null;
        }
        // Null for a missing or unreadable file.
        byte[] imageBytes = fileManager.readBytes(photoFolder, fileName);
        if (imageBytes == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bounds);
        // Undecodable bytes give null, which makes loadImageById fail the whole photo.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int rotation = 0;
        boolean flipped = false;
        ExifInterface exifData = ((FileManagerImpl) fileManager).readExif(new File(photoFolder, fileName));
        if (exifData != null) {
            rotation = ((ExifOrientationHelper) orientationHelper).getRotationDegrees(exifData);
            flipped = ((ExifOrientationHelper) orientationHelper).isFlipped(exifData);
        }
        // The size is given as decodeBitmap will decode it.
        BaseSampler sampler = (BaseSampler) ((InternalWallpaperManager) wallpaperManager).getSampler();
        // Only inSampleSize is taken from the options; calculateSampleSize turns each full side
        // and that factor into the decoded side, so a 4000x3000 picture at factor 2 is reported
        // near 2000x1500.
        int sampleSize = sampler.getSampleOptions(bounds.outWidth, bounds.outHeight).inSampleSize;
        // Sizes are of the stored, unrotated image; rotation and flip are passed separately.
        return new ByteImageData(imageBytes, rotation, flipped,
                sampler.calculateSampleSize(bounds.outWidth, sampleSize),
                sampler.calculateSampleSize(bounds.outHeight, sampleSize));
    }

    //endregion

    //region Files

    /**
     * Returns the temporary folder, or null if it is not available.
     */
    public File getTemporaryFolder(boolean createIfNotExist) {
        return getFolder("Temp", createIfNotExist);
    }

    /**
     * Creates a new empty GIF file in the temporary folder.
     */
    @Override
    public File createGifFile() {
        // The file gets a time-based name and is created empty; the caller fills it.
        File gifFile = newTemporaryFile("gif");
        if (gifFile == null || !fileManager.createFile(gifFile)) {
            logger.logDebug(TAG, "Unable to create GIF file.");
            return null;
        }
        return gifFile;
    }

    /**
     * Saves the bitmap as a JPEG file in the temporary folder.
     *
     * @return the file, or null on error.
     */
    public File saveBitmap(Bitmap bitmap) {
        File imageFile = newTemporaryFile("jpg");
        // The bitmap is not recycled here, so the caller still owns it.
        if (imageFile == null || !writeJpeg(bitmap, imageFile)) {
            logger.logDebug(TAG, "Unable to save bitmap.");
            return null;
        }
        return imageFile;
    }

    /**
     * Adds a copy of the file to the device's Pictures.
     */
    @Override
    public boolean addToGallery(File file) {
        // The MIME type comes from the extension alone: .gif is GIF, anything else is labelled
        // JPEG.
        String mimeType = file.getName().endsWith(".gif") ? "image/gif" : "image/jpeg";
        // From Android 10 the copy goes through MediaStore into Pictures; older versions copy the
        // file directly and then ask the media scanner to index it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            ContentResolver resolver = context.getContentResolver();
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The whole file is read into memory to write it out in one go.
            byte[] fileBytes = fileManager.readBytes(file.getParentFile(), file.getName());
            if (imageUri == null || fileBytes == null) {
                return false;
            }
            try (OutputStream stream = resolver.openOutputStream(imageUri)) {
                // A null stream or a write error falls through to deleting the new entry, so no
                // empty entry remains.
                if (stream != null) {
                    stream.write(fileBytes);
                    return true;
                }
            } catch (IOException e) {
                logger.logDebugError(TAG, "Unable to add file to the gallery.", e);
            }
            resolver.delete(imageUri, null, null);
            return false;
        }
        // The copy keeps the temporary file's name in the public Pictures folder.
        File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File destination = new File(picturesFolder, file.getName());
        if (!(picturesFolder.isDirectory() || picturesFolder.mkdirs())
                || !((FileManagerImpl) fileManager).copyFile(file, destination)) {
            return false;
        }
        // Scanning makes the new file show up in gallery apps; no completion callback is needed.
        MediaScannerConnection.scanFile(context, new String[]{destination.getPath()}, new String[]{mimeType}, null);
        return true;
    }

    /**
     * Returns a new file name in the temporary folder, "&lt;name&gt;_&lt;millis&gt;.&lt;ext&gt;"
     * as the clean-up of old temporary files reads it.
     */
    public final File newTemporaryFile(String extension) {
        File temporaryFolder = getTemporaryFolder(true);
        if (temporaryFolder == null) {
            return null;
        }
        // Example: extension "jpg" at 12345 ms gives export_12345.jpg; Locale.US keeps the digits
        // ASCII whatever the device language.
        return new File(temporaryFolder, String.format(Locale.US, "export_%d.%s", System.currentTimeMillis(), extension));
    }

    /**
     * Writes the bitmap as a JPEG file; true on success.
     */
    public final boolean writeJpeg(Bitmap bitmap, File file) {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Quality 95 of 100; compress returns false when the bitmap cannot be encoded, and the
            // stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            logger.logDebugError(TAG, "Unable to write '" + file + "'.", e);
            return false;
        }
    }

    /**
     * Returns the named folder in the app's external files folder, or null if it is not
     * available.
     */
    public final File getFolder(String name, boolean createIfNotExist) {
        // getExternalFilesDir returns null when shared storage is not mounted, so every folder
        // lookup then gives null.
        File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles == null) {
            return null;
        }
        File folder = new File(externalFiles, name);
        // An existing folder is returned even when createIfNotExist is false; otherwise it is made
        // only on request, and a failed mkdirs, for example because a file holds that name, also
        // gives null.
        if (!folder.isDirectory() && !(createIfNotExist && folder.mkdirs())) {
            return null;
        }
        return folder;
    }

    //endregion

    //region Samples

    /**
     * Returns the folder of the numbered photos, which also receives the samples. It may not exist
     * yet.
     */
    public File getSamplesDirectory() {
        // Unlike getFolder this neither checks nor creates the folder; callers create it or cope
        // with it missing.
        File externalFiles = context.getExternalFilesDir(null);
        return externalFiles == null ? null : new File(externalFiles, "Gallery");
    }

    /**
     * Copies a bundled sample into a new numbered photo of the media folder.
     */
    public boolean setupSample(SampleImages.SampleImage sampleImage, File mediaDirectory) {
        // The media folder is created on demand; an existing one is used as is.
        if (!(mediaDirectory.isDirectory() || mediaDirectory.mkdirs())) {
            return false;
        }
        // Samples take identifiers from the same counter as user photos.
        File photoFolder = createPhotoFolder(mediaDirectory);
        if (photoFolder == null) {
            return false;
        }
        // Each pair is an asset path and the name it gets in the photo folder.
        String[][] copies = {
                {sampleImage.outerImgPath, "outer.dat"},
                {sampleImage.innerImgPath, "inner.dat"},
                {sampleImage.descriptionPath, "desc.dat"},
                {sampleImage.thumbImgPath, "thumb.dat"}};
        boolean copied = true;
        for (String[] copy : copies) {
            // Every asset is still loaded after a failure, but the short-circuit below skips the
            // writes once copied is false; assets share the 32 MiB import limit.
            byte[] assetBytes = ((ApplicationDataProvider) dataProvider).loadAssetBytes(copy[0], NOT_CANCELLABLE, PICTURE_BYTE_LIMIT);
            copied = copied && assetBytes != null
                    && ((FileManagerImpl) fileManager).writeBytes(photoFolder, copy[1], assetBytes);
        }
        // The sample marker is written only after all four files, and mirror.dat only for mirrored
        // samples.
        copied = copied && fileManager.createFile(new File(photoFolder, "sample.dat"))
                && (!sampleImage.isMirrored || fileManager.createFile(new File(photoFolder, "mirror.dat")));
        // On any failure the folder is removed, though the counter in preferences has already
        // moved on.
        if (!copied) {
            logger.logDebug(TAG, "Unable to setup sample '" + sampleImage.outerImgPath + "'.");
            ((FileManagerImpl) fileManager).deleteFile(photoFolder, false);
        }
        return copied;
    }

    /**
     * Creates the folder of the next photo identifier and records it as the last one.
     */
    public final File createPhotoFolder(File galleryFolder) {
        SharedPreferencesStore store = (SharedPreferencesStore) preferences;
        // A missing key reads as 0, so the first photo gets identifier 1.
        int photoId = store.getInt("last_image_id", 0) + 1;
        // Skips numbers whose folder or file already exists: with last_image_id 4 and folders 5
        // and 6 present, the new photo gets 7.
        while (new File(galleryFolder, String.valueOf(photoId)).exists()) {
            photoId++;
        }
        File photoFolder = new File(galleryFolder, String.valueOf(photoId));
        // mkdirs also creates the gallery folder if it is missing; on failure the counter is left
        // unchanged.
        if (!photoFolder.mkdirs()) {
            logger.logDebug(TAG, "Unable to create photo folder " + photoId + ".");
            return null;
        }
        // Stored only once the folder exists, so the next call starts past it even if this photo
        // is later deleted.
        store.putInt("last_image_id", photoId);
        return photoFolder;
    }

    /**
     * Returns the folder of the photo, or null if external storage is not available.
     */
    public final File getPhotoFolder(int photoId) {
        File galleryFolder = getSamplesDirectory();
        // Existence is not checked; an unknown identifier fails later, when its files are read.
        return galleryFolder == null ? null : new File(galleryFolder, String.valueOf(photoId));
    }

    //endregion
}
