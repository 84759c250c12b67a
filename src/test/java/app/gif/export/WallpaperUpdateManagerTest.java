/*
 * Runs the wallpaper export from a real photo view activity. Two JPEGs are imported into the photo
 * store as one photo, the activity opens it, and the wallpaper dialog is confirmed from the menu
 * with a chosen speed. With enough space, the test checks the saved files, the time step in
 * desc.dat, a refresh broadcast and the live wallpaper picker. With too little space, the dialog
 * stays open and nothing is saved, sent or started. Background work is awaited by polling while
 * idling the main looper.
 */
package app.gif.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;
import com.evdenor.cameraclash.wall.CameraClashWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import ads.loader.Cancellable;
import ads.loader.Dimensions;
import app.device.AbstractDeviceInfo;
import app.gallery.photo.task.PhotoTaskCreatorProvider;
import app.photo.description.PhotoGalleryManagerImpl;
import app.shared.camera.AppComponent;
import app.shared.camera.CameraClashApplication;

@RunWith(RobolectricTestRunner.class)
public class WallpaperUpdateManagerTest {
    /**
     * Never cancelled, so each import runs to the end.
     */
    private static final Cancellable NOT_CANCELLED = new Cancellable() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /**
     * The broadcast action the first test expects last and the second test must never see.
     */
    private static final String REFRESH = "com.evdenor.cameraclash.action.WALLPAPER_REFRESH";

    private CameraClashApplication app;
    private ActivityController<PhotoViewActivity> photoView;

    @After
    public void tearDown() {
        // Pausing stops the photo view's controller thread, so it does not run on into the next test.
        if (photoView != null) {
            photoView.pause().stop().destroy();
        }
    }

    /**
     * Encodes a blank JPEG of the given size and registers its bytes under a media content Uri.
     * The content resolver then opens those bytes for that Uri.
     */
    private Uri picture(String name, int width, int height) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(stream.toByteArray()));
        return uri;
    }

    /**
     * Up to 1000 rounds of idling plus a 10 ms sleep, about 10 seconds plus the work itself. The
     * final check fails the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Opens a stored photo in the photo view, with the surface size the GL thread would give. */
    private PhotoViewActivity openPhoto() throws Exception {
        // Mounted storage and 100000 free blocks on the data directory give the store room to
        // write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        app = (CameraClashApplication) RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports OpenGL ES 2.0 through the ActivityManager's device configuration.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        AppComponent component = app.getComponent();
        PhotoGalleryManagerImpl store = (PhotoGalleryManagerImpl) ((PhotoTaskCreatorProvider)
                component.photoViewActivityInjector.taskFactoryProvider).managerProv.get();
        AbstractDeviceInfo deviceInfo = (AbstractDeviceInfo) component.photoViewActivityInjector.deviceInfoProvider.get();
        // A known texture limit, marked as initialized, on the device info the photo view injects.
        deviceInfo.maxTextureSize = 2048;
        deviceInfo.textureInitialized = true;
        // Two pictures of different sizes go into the store, and the first gets a 32 x 32
        // thumbnail. createPhoto then returns the id passed to the activity. The names "outer" and
        // "inner" reappear as the .dat files in the first test.
        store.importPicture(picture("outer", 80, 60), NOT_CANCELLED, 1, 24, 24);
        store.importPicture(picture("inner", 40, 30), NOT_CANCELLED, 2, 24, 24);
        store.createThumbnail(1, new Dimensions(32, 32));
        int photoId = store.createPhoto(false);

        photoView = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("photo_id", photoId)).setup();
        PhotoViewActivity activity = photoView.get();
        ExportPresenter presenter = (ExportPresenter) activity.exportListener;
        // Waits until the export presenter holds the loaded image.
        waitFor(() -> presenter.image != null);
        // No GL thread runs here, so the 480 x 800 surface size is delivered by calling
        // onSurfaceChanged directly.
        activity.sceneView.sceneRenderer.onSurfaceChanged(null, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the wallpaper dialog from the photo view menu, picks a speed and confirms. */
    private WallpaperUpdateManager confirmWallpaper(PhotoViewActivity activity, int progress) {
        shadowOf(activity).clickMenuItem(R.id.action_view_wallpaper);
        // The dialog's show callback wires the confirm button.
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperUpdateManager manager = ((ExportPresenter) activity.exportListener).wallpaperManager;
        // The progress sets the frame speed; the tests use 75 and 50.
        manager.wallpaperView.speedSeekBar.setProgress(progress);
        // Confirming starts the save; callers wait for its outcome.
        manager.positiveButton.performClick();
        return manager;
    }

    @Test
    public void chosenSpeedIsStoredAsWallpaperThenRefreshIsSentAndPickerOpened() throws Exception {
        PhotoViewActivity activity = openPhoto();
        // Three quarters of the way to the fastest speed gives 250 ms between frames.
        WallpaperUpdateManager manager = confirmWallpaper(activity, 75);

        // A finished save leaves the manager without a dialog.
        waitFor(() -> manager.dialog == null);
        File wall = new File(app.getFilesDir(), "Wall");
        // Both pictures and the description end up in files/Wall.
        for (String name : new String[] {"outer.dat", "inner.dat", "desc.dat"}) {
            assertTrue(name, new File(wall, name).isFile());
        }
        assertTrue(new String(Files.readAllBytes(new File(wall, "desc.dat").toPath()), "UTF-8")
                .contains("\"wallpaperTimeStep\":250"));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The refresh is the last broadcast sent.
        assertEquals(REFRESH, broadcasts.get(broadcasts.size() - 1).getAction());
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The picker is preset to this app's wallpaper service.
        assertEquals(new ComponentName(app, CameraClashWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void lowStorageShowsErrorWithoutRefreshOrPicker() throws Exception {
        PhotoViewActivity activity = openPhoto();
        // Less than the 5 MB the store keeps free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100, 100);
        // Storage is cut only after the photo is open, so only the wallpaper save sees the
        // shortage.
        WallpaperUpdateManager manager = confirmWallpaper(activity, 50);

        // The manager reaches state 2 and keeps its dialog showing.
        waitFor(() -> manager.state == 2);
        assertTrue(manager.dialog.isShowing());
        // No description was written, no refresh was broadcast and no activity was started.
        assertFalse(new File(app.getFilesDir(), "Wall/desc.dat").exists());
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(REFRESH, broadcast.getAction());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
