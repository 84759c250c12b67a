/*
 * Drives PhotoViewActivity under Robolectric against the real injected components, covering photo
 * loading, touch and on-scene controls, deletion, sharing, image and GIF export, and saving behind
 * the storage permission. setUp imports two small JPEGs into the gallery store and creates a photo
 * from them, and openPhoto then starts the activity and waits until the presenter holds the loaded
 * image. The app's AsyncTasks run on a private thread pool, and frames that GL would read back are
 * fed in by hand, so helpers repeatedly idle the main looper and sleep until a condition holds.
 * tearDown must stop the activity first, so its controller thread ends, and only then drain the
 * pool.
 */
package com.evdenor.cameraclash.activity.photoview;

import androidx.core.content.FileProvider;
import java.util.Arrays;
import java.util.Map;
import java.lang.reflect.Field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import ads.loader.Cancellable;
import ads.loader.Dimensions;
import app.device.AbstractDeviceInfo;
import app.export.ui.ExportScreen;
import app.export.ui.LoadedUi;
import app.gallery.photo.task.PhotoTaskCreatorProvider;
import app.gif.export.ExportPresenter;
import app.gif.export.GifExportController;
import app.gif.export.ImageExportController;
import app.gif.export.ImagePreviewView;
import app.image.io.SharedPreferencesStore;
import app.photo.description.PhotoDescription;
import app.photo.description.PhotoGalleryManagerImpl;
import app.render.gl.BaseRenderer;
import app.render.gl.GeometryRenderPass;
import app.render.gl.TextureRegion;
import app.render.ui.SliderWidget;
import app.render.ui.ToggleButton;
import app.shared.camera.AppComponent;
import app.shared.camera.CameraClashApplication;
import com.evdenor.cameraclash.R;
import render.surface.FrameReceiver;
import render.surface.PixelBuffer;
import ui.scene.Camera;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    /**
     * Always reports not cancelled, so each picture import in setUp runs to completion.
     */
    private static final Cancellable NOT_CANCELLED = new Cancellable() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /** Runs the app's background tasks, so a test can wait for them all to end. */
    private final ExecutorService background = Executors.newCachedThreadPool();
    private CameraClashApplication app;
    private PhotoGalleryManagerImpl store;
    private int photoId;
    private ActivityController<PhotoViewActivity> controller;
    private PhotoViewActivity activity;
    private ExportPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, from an earlier test's app folders.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection has to open it before the static map can be read and
        // cleared.
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        // Lets ImageIO and the AWT image classes used by the export assertions run with no
        // display.
        System.setProperty("java.awt.headless", "true");
        // Routes paused AsyncTasks onto the background pool, so finishBackgroundWork can wait for
        // every one of them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (CameraClashApplication) RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports GL ES 2.0 in the device configuration, the level the activity's GL view asks
        // for.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        AppComponent component = app.getComponent();
        // Reaches the store through the injector's provider chain, so the photo created below sits
        // in the same store the activity reads.
        store = (PhotoGalleryManagerImpl) ((PhotoTaskCreatorProvider) component.photoViewActivityInjector.taskFactoryProvider)
                .managerProv.get();
        // The GL thread sets the texture size in the app.
        AbstractDeviceInfo deviceInfo = (AbstractDeviceInfo) component.photoViewActivityInjector.deviceInfoProvider.get();
        // Both fields are set up front, because no GL thread runs here to fill them in before the
        // images are sized.
        deviceInfo.maxTextureSize = 2048;
        deviceInfo.textureInitialized = true;
        // The outer picture is 80×60 and the inner 40×30; photoIdOpensAndLoadsThatPhoto checks the
        // 80 to confirm that the outer one was loaded.
        store.importPicture(picture("outer", 80, 60), NOT_CANCELLED, 1, 24, 24);
        store.importPicture(picture("inner", 40, 30), NOT_CANCELLED, 2, 24, 24);
        store.createThumbnail(1, new Dimensions(32, 32));
        // The returned id is what openPhoto passes as the "photo_id" extra and what the delete
        // test looks up in the store.
        photoId = store.createPhoto(false);
    }

    /**
     * Ends the activity (which stops its controller thread) and waits for the background tasks,
     * so none of them runs on into the next test.
     */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The thread is read before the lifecycle calls, so the join waits on the thread that
            // was running while the activity was alive.
            Thread controllerThread = presenter.controllerThread;
            controller.pause().stop().destroy();
            // Waits at most five seconds; the assertion then fails the test if pausing left the
            // thread running.
            controllerThread.join(5000);
            assertFalse(controllerThread.isAlive());
        }
        finishBackgroundWork();
    }

    private void finishBackgroundWork() throws Exception {
        // After shutdown the pool takes no new tasks, so once a test calls this, nothing it does
        // afterwards can start background work; calling it again in tearDown just returns at once.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        // Delivers results that the finished tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri picture(String name, int width, int height) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed to JPEG at quality 90 gives real encoded bytes for the
        // content resolver to serve.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(stream.toByteArray()));
        return uri;
    }

    /** Idles the main looper until the condition holds, as the background tasks finish. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 2000 rounds of about 10 ms, roughly twenty seconds, and the final
        // assertion then reports the timeout as a failure.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Opens the photo and gives the scene its surface size, as the GL thread would (surface creation
     * links the shaders, which the no-op GL here cannot).
     */
    private void openPhoto() throws Exception {
        controller = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("photo_id", photoId)).setup();
        activity = controller.get();
        presenter = (ExportPresenter) activity.exportListener;
        // The image is loaded by a background task, so the presenter only gets it once the looper
        // has delivered that task's result.
        waitFor(() -> presenter.image != null);
        // Gives a 480×800 portrait surface, so the UI is laid out before any touches or taps.
        activity.sceneView.sceneRenderer.onSurfaceChanged(null, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame read back from GL: rows bottom-up, the lower half red and the upper half blue. */
    private static PixelBuffer frame(int width, int height) {
        PixelBuffer frame = new PixelBuffer(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean lower = y < height / 2;
                // Each pixel takes four bytes in R, G, B, A order, and the first height/2 rows are
                // red; for 64×40 that is rows 0 to 19. Since GL rows run bottom-up, red ends up as
                // the lower half of the picture.
                frame.buffer.put((byte) (lower ? 255 : 0)).put((byte) 0).put((byte) (lower ? 0 : 255)).put((byte) 255);
            }
        }
        // Rewinds after writing, so the receiver reads from the first pixel.
        frame.buffer.position(0);
        return frame;
    }

    /** Offers frames as the renderer does until the export is done. */
    private static void render(FrameReceiver receiver, PixelBuffer frame, Callable<Boolean> done) throws Exception {
        // A frame is offered only while the receiver asks for one, the way the renderer does it;
        // the loop stops after 10000 rounds of about 2 ms.
        for (int i = 0; i < 10000 && !done.call(); i++) {
            if (receiver.wantsFrame()) {
                receiver.onFrameRendered(frame);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue(done.call());
    }

    private void chooseShareOption(int option) {
        shadowOf(activity).clickMenuItem(R.id.action_view_share);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option index is the row in the share dialog's list: the tests use 0 to get the image
        // export and 1 to get the GIF export.
        dialog.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageExportController exportImage() throws Exception {
        chooseShareOption(0);
        ImageExportController export = (ImageExportController) presenter.imageExport;
        // A 64×40 frame, which imageExportSavesFileOfFrameSize expects to see again as the saved
        // file's size.
        render(export, frame(64, 40), export::isCompleted);
        return export;
    }

    @Test
    public void photoIdOpensAndLoadsThatPhoto() throws Exception {
        openPhoto();

        assertEquals(photoId, presenter.getPhotoId());
        // 80 is the width of the "outer" picture from setUp, so this proves that photo's own image
        // was loaded.
        assertEquals(80, presenter.image.outerImageData.width);
        assertEquals(ExportPresenter.STATE_LOADED, presenter.state);
        assertTrue(presenter.scene.photoConstellation.enabled);
        assertTrue(presenter.isItemVisible(R.id.action_view_share));

        // The loading indicator samples its own atlas picture, not the loading error's arrow.
        ExportScreen screen = presenter.scene.uiManager;
        TextureRegion indicator = (TextureRegion) ((GeometryRenderPass) screen.loadingUi.elements.get(1).graphics).texture;
        TextureRegion arrow = (TextureRegion) ((GeometryRenderPass) screen.loadingErrorUi.getImage(3).graphics).texture;
        // The indicator's region starts at or to the right of where the arrow's region ends, so
        // the two never sample the same texels.
        assertTrue(indicator.getMinU() >= arrow.getMaxU());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a zero-pressure event with the same down and event time straight to the scene
        // view, skipping the activity's window.
        activity.sceneView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchOnSceneMovesTargetAndDismissesTooltip() throws Exception {
        openPhoto();
        assertTrue(activity.tooltipShown);
        PhotoDescription before = presenter.getPhotoDescription();

        touch(MotionEvent.ACTION_DOWN, 240, 400);
        // Pressing down switches the scene into target picking before any move.
        assertTrue(presenter.scene.uiManager.targetPickingUi.enabled);
        touch(MotionEvent.ACTION_MOVE, 300, 460);
        touch(MotionEvent.ACTION_UP, 300, 460);

        PhotoDescription after = presenter.getPhotoDescription();
        // Passes as long as at least one of the two targets moved during the drag.
        assertFalse(Arrays.equals(before.outerTarget, after.outerTarget)
                && Arrays.equals(before.innerTarget, after.innerTarget));
        assertTrue(presenter.scene.uiManager.loadedUi.enabled);
        assertFalse(activity.tooltipShown);
        // Dismissing the tooltip by touch stores 1 under this preference key, starting from a
        // default of 0.
        assertEquals(1, ((SharedPreferencesStore) activity.preferences).getInt("photo_view_tooltip_state", 0));
    }

    @Test
    public void tooltipDismissedByPauseShowsAgainAfterResume() throws Exception {
        openPhoto();
        controller.pause();
        assertFalse(activity.tooltipShown);
        controller.resume();
        // The tooltip runnable is run directly here instead of being waited for on the looper.
        presenter.tooltipRunnable.run();
        assertTrue(activity.tooltipShown);
    }

    /** Touches the surface where the photo view's controls show the given scene point. */
    private void touchAt(int action, float[] scenePoint) {
        Camera camera = ((BaseRenderer) presenter.scene.uiManager.loadedUi.graphics).projectionParameters;
        // Maps the scene point linearly onto surface pixels, with y flipped. For example, with
        // left −1, right 1 and width 480, x = 0 lands at pixel 240, and a point at camera.top
        // lands at pixel row 0.
        touch(action, (scenePoint[0] - camera.left) / (camera.right - camera.left) * camera.width,
                (camera.top - scenePoint[1]) / (camera.top - camera.bottom) * camera.height);
    }

    private void tapAt(float[] scenePoint) {
        touchAt(MotionEvent.ACTION_DOWN, scenePoint);
        touchAt(MotionEvent.ACTION_UP, scenePoint);
    }

    @Test
    public void controlsOnSceneTakeTapsAndDrags() throws Exception {
        openPhoto();
        // A rotation lays the controls out again: the settings button keeps to the bottom right corner.
        activity.sceneView.sceneRenderer.onSurfaceChanged(null, 800, 480);
        LoadedUi ui = presenter.scene.uiManager.loadedUi;
        ToggleButton settings = ui.getButton(20);
        Camera camera = ((BaseRenderer) ui.graphics).projectionParameters;
        // The button must sit within 0.4 scene units of both the right edge and the bottom edge.
        assertTrue(settings.position[0] > camera.right - 0.4f && settings.position[1] < camera.bottom + 0.4f);

        tapAt(settings.position);
        assertFalse(presenter.scene.uiManager.targetPickingUi.enabled);
        assertTrue(ui.enabled);
        for (int id : new int[] {9, 4, 10, 13}) {
            assertTrue(ui.getButton(id).visible && ui.getButton(id).enabled);
        }
        SliderWidget depth = (SliderWidget) ui.getWidget(11);
        assertTrue(depth.visible && ((SliderWidget) ui.getWidget(12)).visible);

        int direction = presenter.getPhotoDescription().directionId;
        tapAt(ui.getButton(9).position);
        // The direction toggles between two ids that add up to 3, so 1 becomes 2 and 2 becomes 1.
        assertEquals(3 - direction, presenter.getPhotoDescription().directionId);

        float zoom = presenter.scene.photoConstellation.zoomLevel;
        float[] head = depth.headSprite.position.clone();
        // Dragging the slider head 0.2 units to the right raises the zoom, and the zoom must then
        // equal the slider's value.
        touchAt(MotionEvent.ACTION_DOWN, head);
        head[0] += 0.2f;
        touchAt(MotionEvent.ACTION_MOVE, head);
        touchAt(MotionEvent.ACTION_UP, head);
        assertTrue(presenter.scene.photoConstellation.zoomLevel > zoom);
        assertEquals(depth.value, presenter.scene.photoConstellation.zoomLevel, 0.0001f);
    }

    @Test
    public void deleteAsksAndOnYesRemovesThePhotoAndFinishes() throws Exception {
        openPhoto();

        shadowOf(activity).clickMenuItem(R.id.action_view_delete);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(store.getPhotoIds().contains(photoId));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler only takes effect once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(store.getPhotoIds().contains(photoId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsChooserWithContentUri() throws Exception {
        openPhoto();
        ImageExportController export = exportImage();

        export.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a content Uri, not a file Uri, so the receiving app reads it
        // through the provider.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void gifExportedFromFramesIsValidGif() throws Exception {
        openPhoto();
        chooseShareOption(1);
        GifExportController export = (GifExportController) presenter.gifExport;
        render(export, frame(100, 60), export::isCompleted);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(export.gifFile));
        // The GIF must hold one image for every frame the controller counted.
        assertEquals(export.getFrameCount(), reader.getNumImages(true));
        BufferedImage first = reader.read(0);
        assertEquals(100, first.getWidth());
        assertEquals(60, first.getHeight());
        // GL rows run bottom-up: the blue half is on top. The watermark sits bottom right.
        assertEquals(0xff0000ff, first.getRGB(10, 10));
        assertEquals(0xffff0000, first.getRGB(10, 50));
        // The last frame is checked at the bottom left, away from the bottom-right watermark,
        // where it must still be pure red.
        assertEquals(0xffff0000, reader.read(reader.getNumImages(true) - 1).getRGB(5, 55));
    }

    @Test
    public void imageExportSavesFileOfFrameSize() throws Exception {
        openPhoto();
        ImageExportController export = exportImage();

        BufferedImage saved = ImageIO.read(export.imageFile);
        assertEquals(64, saved.getWidth());
        assertEquals(40, saved.getHeight());
        int top = saved.getRGB(32, 5);
        // JPEG is lossy, so the top of the image is checked with bounds, a high blue and a low
        // red, rather than exact values.
        assertTrue((top & 0xff) > 200 && ((top >> 16) & 0xff) < 50);

        // A missing bitmap, as from a failed decode, leaves a new preview loading.
        ImagePreviewView preview = new ImagePreviewView(activity, activity.deviceInfo);
        preview.setBitmap(null);
        assertEquals(View.VISIBLE, preview.loadingLayout.getVisibility());
    }

    /** Saves the exported image; storage is asked for (request 71) and answered with the result. */
    private void saveImageAnswering(int result) throws Exception {
        openPhoto();
        ImageExportController export = exportImage();
        // The negative button starts the save, which asks for storage under request code 71.
        export.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(71, presenter.pendingPermissionRequest);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted on the shadow app before the result arrives, so any later
            // permission check by the save also passes.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(71, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
        // Answering the request clears the pending code back to 0 whether it was granted or
        // denied.
        assertEquals(0, presenter.pendingPermissionRequest);
    }

    @Test
    public void deniedStoragePermissionLeavesSaveUndone() throws Exception {
        saveImageAnswering(PackageManager.PERMISSION_DENIED);

        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedStoragePermissionResumesSave() throws Exception {
        saveImageAnswering(PackageManager.PERMISSION_GRANTED);

        assertEquals(app.getString(R.string.img_export_save_started_label), ShadowToast.getTextOfLatestToast());
        // Waits for the save task, so its insert into MediaStore is done before the gallery is
        // queried.
        finishBackgroundWork();
        try (Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, gallery.getCount());
        }
    }
}
