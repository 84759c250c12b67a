/*
 * Drives SetupActivity under Robolectric with its injected components and no-op GL, covering how
 * pictures get into the image slots and how the screen reacts. Taps go through the SetupController
 * that the activity holds as its presenter, and the checks read the SetupLayout held by that
 * controller's scene. Gallery and camera picks come back as faked activity results, and their
 * streams are registered on the shadow content resolver. Loading runs in the background, so
 * waitForOuterState keeps idling the main looper until the controller's outer state reaches the
 * expected value. Other tests check the layout for each surface size, keeping the one-or-two-image
 * mode across recreation, and the hand-off to PhotoViewActivity.
 */
package com.evdenor.cameraclash.activity.setup;

import java.util.Map;
import java.lang.reflect.Field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.gallery.SampleImages;
import app.photo.description.PhotoGalleryManagerImpl;
import app.render.gl.BitmapRenderer;
import app.render.gl.BitmapTexture;
import app.render.ui.TimedWidget;
import app.render.ui.ToggleButton;
import app.setup.controller.SetupController;
import app.setup.ui.layout.SetupLayout;
import app.setup.ui.layout.SetupPresenter;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;

/**
 * The setup screen as the application component injects it; GL calls are no-ops.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private ActivityController<SetupActivity> activityController;
    private SetupActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, from an earlier test's app folders.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        // The mounted state is set for external storage, which the gallery's temporary folders
        // live under.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports GL ES 2.0 so the activity's GL view is set up.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        // setup() takes the activity through create, start and resume, so the presenter and the
        // menu already exist for each test.
        activityController = Robolectric.buildActivity(SetupActivity.class).setup();
        activity = activityController.get();
    }

    @After
    public void tearDown() {
        // Pausing stops the controller thread, so it does not run on into the next test.
        activityController.pause().stop().destroy();
    }

    private SetupController controller() {
        return (SetupController) activity.presenter;
    }

    private SetupLayout layout() {
        return ((SetupPresenter) controller().scene).uiModel;
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Taps the outer slot, so its image-selection dialog opens. */
    private void tapOuterSlot() {
        // Calls the controller's click handler with button 6 directly, instead of sending a touch.
        controller().onClick(layout().getButton(6));
        assertNotNull(activity.imageSelectionDialog);
        // The dialog records which slot it is picking for; in these tests the outer slot gives 1.
        assertEquals(1, activity.imageSelectionDialog.pickerType);
    }

    /** Lets the background load run and its result reach the main thread. */
    private void waitForOuterState(int state) throws InterruptedException {
        // Polls at most 1000 times, about ten seconds, before the assertion reports the state the
        // controller reached.
        for (int i = 0; i < 1000 && controller().outerState != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, controller().outerState);
    }

    /** Picks a picture in the gallery for the outer slot and waits until it is shown. */
    private void loadOuterFromGallery() throws InterruptedException {
        tapOuterSlot();
        activity.imageSelectionDialog.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        // The started intent is a chooser wrapping the real picker, so the GET_CONTENT intent is
        // taken out of its EXTRA_INTENT.
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A 300×200 JPEG is served for the content Uri the gallery result points to.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(300, 200)));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The load runs in the background; its result reaches the slot only when the main looper idles.
        assertEquals(4, controller().outerState);
        assertTrue(drawable(layout().getImage(9)));
        waitForOuterState(5);
        // Once state 5 is reached, image 9, which was drawable while loading, is no longer drawn.
        assertFalse(drawable(layout().getImage(9)));
    }

    /** What SceneNode.draw needs to draw a node's own geometry. */
    private static boolean drawable(TimedWidget node) {
        return node.enabled && node.visible;
    }

    @Test
    public void galleryResultLoadsPictureIntoSlot() throws Exception {
        loadOuterFromGallery();

        TimedWidget thumb = layout().getImage(13);
        assertTrue(drawable(thumb));
        // The slot's texture must hold the very bitmap the controller kept, not a copy of it.
        assertSame(controller().outerPicture, ((BitmapTexture) ((BitmapRenderer) thumb.graphics).texture).bitmap);
    }

    @Test
    public void cameraResultLoadsTakenPicture() throws Exception {
        PackageManager packageManager = activity.getPackageManager();
        // The camera feature and a matching capture activity are both registered, so the dialog's
        // camera button can start the capture.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        tapOuterSlot();
        activity.imageSelectionDialog.cameraButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The capture output is a content Uri under the app's FileProvider authority, so the
        // camera app writes through the provider.
        assertEquals("com.evdenor.cameraclash.fileprovider", output.getAuthority());

        // The camera app writes the photo into the temporary file behind the Uri.
        File photo = new File(((PhotoGalleryManagerImpl) activity.photoGallery).getTemporaryFolder(false),
                output.getLastPathSegment());
        // Checks that the file rebuilt from the temporary folder and the Uri's last segment maps
        // back to the same Uri.
        assertEquals(output, FileProvider.getUriForFile(activity, "com.evdenor.cameraclash.fileprovider", photo));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(400, 300));
        }
        // The resolver serves the file as the provider does (its descriptor streams need java.io opened).
        shadowOf(activity.getContentResolver()).registerInputStream(output, new FileInputStream(photo));
        // Data is null, as camera apps send it, so the picture has to be read from the Uri given
        // in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitForOuterState(5);
        // The camera button is enabled again once the load has finished.
        assertTrue(activity.imageSelectionDialog.cameraButton.isEnabled());
    }

    @Test
    public void bundledTileLoadsIntoSlot() throws Exception {
        tapOuterSlot();
        // Idling lets the grid's adapter create its tile views before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.imageSelectionDialog.imageGrid;
        View tile = grid.getChildAt(2);
        assertSame(SampleImages.images.get(2), tile.getTag());

        // Picking a bundled tile marks the outer picture as predefined rather than one loaded from
        // a Uri.
        grid.performItemClick(tile, 2, 0);
        waitForOuterState(5);
        assertTrue(controller().isOuterPredefined);
    }

    @Test
    public void unreadablePictureShowsErrorAndLeavesSlotEmpty() throws Exception {
        tapOuterSlot();
        activity.imageSelectionDialog.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Nothing is registered or written for this file Uri, so opening it fails and the load
        // ends in state 1.
        Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.jpg"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(missing));

        waitForOuterState(1);
        assertEquals(activity.getString(R.string.image_setup_error), ShadowToast.getTextOfLatestToast());
        assertFalse(layout().getImage(13).enabled);
    }

    @Test
    public void surfaceSizeLaysOutOneOrTwoSlots() {
        // A 320×470 surface in the starting mode puts the outer slot at y = 0 and hides the inner
        // one.
        activity.sceneView.sceneRenderer.onSurfaceChanged(null, 320, 470);
        ToggleButton outer = layout().getButton(6);
        ToggleButton inner = layout().getButton(8);
        assertEquals(0f, outer.position[1], 0.001f);
        assertFalse(inner.visible);

        activity.menuView.getMenu().performIdentifierAction(R.id.action_setup_image_count, 0);
        assertTrue(inner.visible);
        // With two images, the outer slot moves above y = 0 and the inner one below, and image 14
        // is placed on the inner button.
        assertTrue(outer.position[1] > 0f && inner.position[1] < 0f);
        assertArrayEquals(inner.position, layout().getImage(14).position, 0.001f);
    }

    @Test
    public void modeToggleSwitchesIconAndSurvivesRecreation() {
        // The screen starts in fullscreen mode, shown by the single-image icon.
        assertTrue(controller().isFullscreen());
        assertEquals(R.drawable.single_image, menuIcon());

        activity.menuView.getMenu().performIdentifierAction(R.id.action_setup_image_count, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller().isFullscreen());
        assertEquals(R.drawable.two_images, menuIcon());

        activityController.recreate();
        // recreate() builds a new activity instance, so the field is refreshed; the mode that
        // still holds shows the state was carried over.
        activity = activityController.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller().isFullscreen());
        assertEquals(R.drawable.two_images, menuIcon());
    }

    private int menuIcon() {
        // Names the drawable resource the menu icon was made from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(activity.menuView.getMenu().findItem(R.id.action_setup_image_count).getIcon())
                .getCreatedFromResId();
    }

    @Test
    public void nextOpensPhotoViewInSingleImageMode() throws Exception {
        loadOuterFromGallery();
        shadowOf(Looper.getMainLooper()).idle();
        // The next button only appears after a picture is loaded and the main looper has run.
        assertTrue(activity.nextButtonVisible);

        activity.nextButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), started.getComponent().getClassName());
        // The started PhotoViewActivity receives "photo_is_single" set to true in this mode.
        assertTrue(started.getBooleanExtra("photo_is_single", false));
    }
}
