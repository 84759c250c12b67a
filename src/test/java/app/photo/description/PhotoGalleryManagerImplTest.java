/*
 * Builds the photo store from the same factories the app uses, with pictures served through
 * Robolectric's content resolver, and checks import, thumbnails, photo creation, sample setup,
 * description files, EXIF orientation and wallpaper files. setUp mounts external storage and
 * passes a logger proxy through ProviderFactory and PhotoComponentFactory. It fixes the device's
 * maximum texture size at 2048 before any manager is made. Each picture is JPEG bytes compressed
 * from a blank bitmap and registered under its own content Uri. importPicture takes a slot number
 * and returns a status, which is 0 in the successful cases here.
 */
package app.photo.description;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import ads.loader.Cancellable;
import ads.loader.Dimensions;
import app.device.AbstractDeviceInfo;
import app.device.DeviceModule;
import app.image.io.DataProvider;
import app.image.io.ExifOrientationHelper;
import app.image.io.FileManager;
import app.image.io.FileManagerImpl;
import app.image.io.OrientationHelper;
import app.image.io.ProviderFactory;
import app.image.io.SharedPreferencesStore;
import app.log.Logger;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryManagerImplTest {
    /**
     * Never reports cancellation, so every import runs to its end.
     */
    private static final Cancellable NOT_CANCELLED = new Cancellable() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    private Context context;
    private PhotoDescriptionStore descriptionStore;
    private WallpaperManager wallpaperManager;
    private PhotoGalleryManagerImpl store;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // The store works with any logger, not only the app's no-op one.
        Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(),
                new Class<?>[] {Logger.class}, (proxy, method, args) -> null);
        ProviderFactory providers = new ProviderFactory();
        FileManager fileManager = providers.createFileManager(logger);
        DataProvider dataProvider = providers.createDataProvider(logger, context, fileManager);
        OrientationHelper orientationHelper = providers.createOrientationHelper(logger);
        // The cast holds for the device info that DeviceModule builds here. It gives access to the
        // writable maxTextureSize and textureInitialized fields.
        AbstractDeviceInfo deviceInfo = (AbstractDeviceInfo) new DeviceModule().createDeviceInfo(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), context, dataProvider);
        // The GL thread sets the texture size in the app.
        deviceInfo.maxTextureSize = 2048;
        // Both fields are set before deviceInfo is handed to the wallpaper and gallery managers
        // below.
        deviceInfo.textureInitialized = true;
        PhotoComponentFactory factory = new PhotoComponentFactory();
        // This one description store instance is passed to both the wallpaper manager and the
        // gallery manager.
        descriptionStore = factory.createFileStore(fileManager, factory.createSerializer(logger));
        wallpaperManager = factory.createWallpaperManager(logger, context, dataProvider, fileManager,
                descriptionStore, deviceInfo, orientationHelper);
        // The cast gives the tests access to the implementation's fileManager, orientationHelper
        // and preferences fields and to its sample and temporary folders.
        store = (PhotoGalleryManagerImpl) factory.createPhotoGalleryManager(logger, fileManager, orientationHelper, context,
                deviceInfo, dataProvider, providers.createPreferences(context), descriptionStore, wallpaperManager);
    }

    /** Gives a content Uri which reads the bytes, as a picture chosen in the device gallery. */
    private Uri content(String name, byte[] bytes) {
        // Each name gives its own Uri, so pictures of different sizes are registered under
        // separate entries.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    private Uri picture(int width, int height) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compressing a blank bitmap at quality 90 gives real JPEG bytes that decode to width x
        // height. The Uri name is the size, so each size gets its own Uri.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return content(width + "x" + height, stream.toByteArray());
    }

    @Test
    public void importsPictureFromContentUriAndGivesBackItsThumbnail() {
        // The thumbnail comes out square at the requested 100x100 although the picture is 200x100,
        // so the size given to createThumbnail is the final size.
        assertEquals(0, store.importPicture(picture(200, 100), NOT_CANCELLED, 1, 24, 24).status);

        assertEquals(0, store.createThumbnail(1, new Dimensions(100, 100)));
        Bitmap thumbnail = store.getPictureThumbnail(1);
        assertEquals(100, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());
    }

    @Test
    public void undersizedOrUnreadablePictureGivesSetupErrorCode() throws Exception {
        // A 20x30 picture gives 7, and bytes that fail to decode give 10. The other arguments
        // match in both calls apart from the slot, so only the picture differs.
        assertEquals(7, store.importPicture(picture(20, 30), NOT_CANCELLED, 1, 24, 24).status);

        // As on a device, bytes which are no picture do not decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertEquals(10, store.importPicture(content("note", "not a picture".getBytes("UTF-8")), NOT_CANCELLED, 2, 24, 24).status);
    }

    @Test
    public void exifOrientationWrittenReadsBackAsSameTurnAndMirror() throws Exception {
        // The store's own helper is the EXIF one, so the round trip runs through the same code the
        // store uses.
        ExifOrientationHelper helper = (ExifOrientationHelper) store.orientationHelper;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // One ExifInterface built from real JPEG bytes is reused. Each pass overwrites
        // TAG_ORIENTATION before reading it back.
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg.toByteArray()));
        // All eight combinations (four quarter turns, with and without a mirror) must survive the
        // round trip. That makes getExifOrientation and the two readers inverses, with a distinct
        // tag value for each pair.
        for (int degrees = 0; degrees < 360; degrees += 90) {
            for (boolean flipped : new boolean[] {false, true}) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(helper.getExifOrientation(degrees, flipped)));
                assertEquals(degrees, helper.getRotationDegrees(exif));
                assertEquals(flipped, helper.isFlipped(exif));
            }
        }
    }

    @Test
    public void committedPhotoIsListedLoadedAndDeleted() {
        // Only slot 1 is filled here, yet the loaded photo's inner image is this 64-pixel-wide
        // picture. Importing and making a thumbnail add no photo until createPhoto is called.
        store.importPicture(picture(64, 48), NOT_CANCELLED, 1, 24, 24);
        store.createThumbnail(1, new Dimensions(32, 32));
        assertFalse(store.hasPhotos());

        // The argument to createPhoto comes back as the loaded photo's mirrored flag. The
        // wallpaper test passes false.
        int photoId = store.createPhoto(true);
        assertEquals(Collections.singleton(photoId), store.getPhotoIds());
        ImagePairBytes photo = store.loadImageById(photoId);
        assertTrue(photo.mirrored);
        assertEquals(64, photo.innerImageData.width);
        // A photo made from imports is not marked as a sample, unlike the one setupSample creates
        // below.
        assertFalse(store.getThumbnail(photoId).isSample);

        // deletePhoto reports true, and the store is left with no photos again.
        assertTrue(store.deletePhoto(photoId));
        assertFalse(store.hasPhotos());
    }

    @Test
    public void sampleIsSetUpOnceAsMarkedPhoto() {
        // setupSample takes the first built-in sample and the store's samples directory.
        File mediaDirectory = store.getSamplesDirectory();
        assertTrue(store.setupSample(SampleImages.SAMPLES.get(0), mediaDirectory));
        // A last image id other than 0 keeps the start-up from setting samples up again.
        assertEquals(1, ((SharedPreferencesStore) store.preferences).getInt("last_image_id", 0));

        // The sample is stored as image id 1, the same value written to preferences above, and it
        // carries the sample mark.
        assertTrue(store.getThumbnail(1).isSample);
        ImagePairBytes sample = store.loadImageById(1);
        assertTrue(sample.mirrored);
        assertEquals(2, sample.photoDescription.speedId);
    }

    @Test
    public void photoDescriptionSurvivesSaveAndLoad() {
        File file = new File(context.getFilesDir(), "desc.dat");
        // Positions checked below: the second argument is speedId, the seventh multiplicity, the
        // eleventh innerTarget[1] and the last wallpaperTimeStep. In the wallpaper test, the first
        // argument comes back as directionId.
        PhotoDescription saved = new PhotoDescription(2, 3, 1, 2, 1, 0.4f, 0.7f, 0.1f, 0.2f, 0.3f, 0.6f, 120.0f);
        assertEquals(0, descriptionStore.savePhotoDescription(saved, file));

        PhotoDescription loaded = descriptionStore.loadPhotoDescription(file);
        assertEquals(3, loaded.speedId);
        assertEquals(0.7f, loaded.multiplicity, 0.0f);
        assertEquals(0.6f, loaded.innerTarget[1], 0.0f);
        assertEquals(120.0f, loaded.wallpaperTimeStep, 0.0f);

        // A damaged file gives the default description.
        assertEquals(12, descriptionStore.savePhotoDescription(saved, new File(file, "missing/desc.dat")));
        ((FileManagerImpl) store.fileManager).writeString(context.getFilesDir(), "desc.dat", "{\"version\":2}");
        // The JSON written over desc.dat holds only a version, so loading it gives the default
        // description, whose wallpaperTimeStep is 600 rather than the saved 120. The save into a
        // path below a regular file returned 12 because that path cannot be created.
        assertEquals(600.0f, descriptionStore.loadPhotoDescription(file).wallpaperTimeStep, 0.0f);
    }

    @Test
    public void wallpaperFilesAreWrittenAndReadBack() {
        // ShadowStatFs reports the data directory with 100000 blocks, all free and available,
        // before any wallpaper file is written.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Slot 1 is 80x60 and slot 2 is 40x30, so the sizes read back tell the images apart: 80 is
        // the outer width and 30 the inner height.
        store.importPicture(picture(80, 60), NOT_CANCELLED, 1, 24, 24);
        store.importPicture(picture(40, 30), NOT_CANCELLED, 2, 24, 24);
        store.createThumbnail(1, new Dimensions(32, 32));
        int photoId = store.createPhoto(false);
        PhotoDescription description = new PhotoDescription(3, 1, 2, 1, 0, 0.5f, 0.25f, 0.1f, 0.2f, 0.3f, 0.4f, 300.0f);

        // After updateWallpaperPhoto, the wallpaper manager's getWallpaper gives back both images
        // and the new description.
        assertTrue(store.updateWallpaperPhoto(photoId, description));
        ImagePair wallpaper = wallpaperManager.getWallpaper();
        assertEquals(80, wallpaper.outerImageData.getWidth());
        assertEquals(30, wallpaper.innerImageData.getHeight());
        assertEquals(3, wallpaper.photoDescription.directionId);
        assertEquals(300.0f, wallpaper.photoDescription.wallpaperTimeStep, 0.0f);
    }
}
