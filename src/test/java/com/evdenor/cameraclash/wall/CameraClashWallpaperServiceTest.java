/*
 * Drives the live wallpaper service and one of its engines under Robolectric, with no system or GL
 * driver behind them. setUp reports OpenGL ES 2.0 and free storage, then starts the service. It
 * makes an engine that is never a preview and plays its renderer's surface callbacks by hand for a
 * 480 by 800 surface. The tests then wait for the service's pendingPhoto, guarded by photoLock, to
 * reach the engine's sceneModel. They also check the refresh broadcast, scrolling, hiding and
 * showing, and teardown.
 */
package com.evdenor.cameraclash.wall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.callbacks.TickDispatcher;
import app.device.AbstractDeviceInfo;
import app.photo.description.PhotoDescription;
import render.surface.SceneRenderer;

@RunWith(RobolectricTestRunner.class)
public class CameraClashWallpaperServiceTest {
    private CameraClashWallpaperService service;
    private CameraClashWallpaperService.CameraEngine engine;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reads as OpenGL
        // ES 2.0 to code that asks ActivityManager for the device configuration.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Gives StatFs on the data directory 100000 blocks in all, free and available, so space
        // queries there see room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);

        service = Robolectric.setupService(CameraClashWallpaperService.class);
        // Not attached by the system here, the engine cannot ask it whether it is a preview.
        engine = service.new CameraEngine() {
            @Override
            public boolean isPreview() {
                return false;
            }
        };
        // The engine's own surface holder is passed, as the system would pass one; the steps below
        // read engine.view, so this call has to come first.
        engine.onCreate(engine.getSurfaceHolder());

        // GL runs as no-ops here, so the surface callbacks are driven by hand. Shaders cannot link
        // without a driver, so the created surface is reported without preparing programs.
        SceneRenderer renderer = engine.view.sceneRenderer;
        engine.onResult(engine.view);
        // No GL context gives no texture size limit: use the one a device would report.
        ((AbstractDeviceInfo) service.getDeviceInfo()).maxTextureSize = 2048;
        renderer.surfaceCreated = true;
        // A portrait 480 by 800 surface; the scroll check in the first test derives its expected
        // offset from this size.
        renderer.onSurfaceChanged(null, 480, 800);
    }

    @After
    public void tearDown() {
        // Destroys the engine before the service that owns it, and only while the engine still has
        // its view.
        if (engine.view != null) {
            engine.onDestroy();
            service.onDestroy();
        }
    }

    /**
     * Polls the condition for up to 10000 ms and fails the test after that. Each round drains the
     * main looper and sleeps 10 ms, so work queued there and on other threads can run.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * True once the service holds a pending photo with the given time step and the constellation
     * is enabled. Time steps are compared exactly, which works for the whole-number floats used
     * here.
     */
    private boolean photoShown(float timeStep) {
        synchronized (service.photoLock) {
            return service.pendingPhoto != null
                    && service.pendingPhoto.photoDescription.wallpaperTimeStep == timeStep
                    && engine.sceneModel.constellation.enabled;
        }
    }

    /**
     * Writes a blank JPEG of the given size at quality 90 into the cache directory; only its size
     * matters, as the width check after the refresh shows.
     */
    private File picture(String name, int width, int height) throws Exception {
        File file = new File(service.getCacheDir(), name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return file;
    }

    @Test
    public void loadsDefaultPictureThenTheStoredOneAfterTheRefreshBroadcast() throws Exception {
        // Nothing stored: the default picture (700 ms frame delay) reaches the scene on the GL thread.
        waitFor(() -> photoShown(700.0f));
        assertFalse(engine.sceneModel.constellation.forward);

        // The last argument, 250, is the wallpaperTimeStep that the wait after the refresh looks
        // for.
        PhotoDescription stored = new PhotoDescription(2, 1, 2, 1, 0, 0.5f, 0.5f, 0.3f, 0.3f, 0.6f, 0.6f, 250.0f);
        assertTrue(service.getPhotoSource().saveWallpaper(picture("o.jpg", 80, 60), picture("i.jpg", 60, 80), stored));
        service.sendBroadcast(new Intent("com.evdenor.cameraclash.action.WALLPAPER_REFRESH").setPackage(service.getPackageName()));

        waitFor(() -> photoShown(250.0f));
        assertEquals(80, service.pendingPhoto.outerImageData.getWidth());
        assertTrue(engine.sceneModel.constellation.forward);

        // Scrolling to the last home screen page moves the zoomed portrait wallpaper to its edge.
        engine.onOffsetsChanged(1.5f, 0f, 0.25f, 0f, 0, 0);
        // 480x800 is 1.2 wide; zoomed by 1.25 it has 0.3 to spare, half of which is used.
        assertEquals(-0.15f, engine.sceneModel.constellation.finalSurface.position[0], 1e-5f);
    }

    @Test
    public void destroyedServiceNoLongerListensForRefreshes() {
        engine.onDestroy();
        service.onDestroy();
        // listeners is static, so a service left in it would stay reachable after being destroyed.
        assertFalse(TickDispatcher.listeners.contains(service));
        assertTrue(engine.sceneModel.isUnavailable());
    }

    @Test
    public void hidingPausesAndShowingResumesTheScene() {
        engine.onVisibilityChanged(false);
        assertTrue(engine.sceneModel.stopped);

        engine.onVisibilityChanged(true);
        assertFalse(engine.sceneModel.stopped);
        assertEquals(-1L, engine.sceneModel.lastFrameTime);
    }
}
