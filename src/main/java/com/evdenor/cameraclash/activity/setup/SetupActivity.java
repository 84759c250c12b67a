/*
 * Android activity behind the setup screen, where the user picks the images shown in a GL scene
 * preview. onCreate injects dependencies and reads any saved image state from the bundle. It
 * builds the presenter from that state, then wires the layouts, toolbar menu, next button and
 * scene view, and only then calls init. Lifecycle callbacks are forwarded to the presenter and to
 * analytics. Picking an image goes through a sized selection dialog whose gallery and camera
 * buttons start external activities. Their results come back in onActivityResult under request
 * codes 101 to 104, which encode source and picture type, and are passed to the controller's
 * loadPicture. lastCameraImageUri links the camera launch to its result and is kept across
 * recreation.
 */
package com.evdenor.cameraclash.activity.setup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.shared.camera.CameraClashApplication;
import app.setup.controller.ImageSelectionView;
import app.setup.controller.SetupController;
import app.setup.controller.SetupMenuItemListener;
import app.setup.controller.SetupScreen;
import app.setup.controller.SetupScreenComponent;
import app.setup.controller.SetupStartClickListener;
import app.setup.controller.SetupView;
import app.analytics.AnalyticsTracker;
import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.dialog.AlertDialogFactory;
import app.dialog.AlertDialogHandle;
import app.dialog.DialogFactory;
import app.dialog.DialogHandle;
import app.dialog.ToastNotifier;
import app.dialog.ToastNotifierImpl;
import ads.loader.Dimensions;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import render.surface.SceneView;
import app.logging.AnalyticsLogger;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.cameraclash.R;
import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;

import java.io.File;
import java.util.Locale;

/**
 * Activity which is used in Setup states.
 */
public class SetupActivity extends AppCompatActivity implements SetupView, ImageSelectionView.ImageSelectionListener {

    /**
     * Top layout which contains visuals (GL surface view).
     */
    public RelativeLayout mainLayout;

    /**
     * Layout in which scene preview is shown.
     */
    public RelativeLayout coreLayout;

    /**
     * Gallery used to load photos.
     */
    public ImageSource photoGallery;

    /**
     * View used to show the scene.
     */
    public SceneGLSurfaceView sceneView;

    /**
     * Configuration of the device.
     */
    public DeviceInfo screenInfo;

    /**
     * Menu contained in an action bar.
     */
    public ActionMenuView menuView;

    /**
     * Next button.
     */
    public FloatingActionButton nextButton;

    /**
     * Handler used to schedule delayed actions.
     */
    public final Handler handler = new Handler();

    /**
     * Determines if the next button is visible.
     */
    public boolean nextButtonVisible;

    /**
     * Determines whether this activity receives input.
     */
    public boolean inputEnabled = true;

    /**
     * Data provider used to load bitmaps.
     */
    public DataProvider bitmapLoader;

    /**
     * Filler bitmap shown while images are loading.
     */
    public Bitmap fillerBitmap;

    /**
     * This dialog handles input from user for image selection.
     */
    public ImageSelectionView imageSelectionDialog;

    /**
     * Notifies user about events.
     */
    public ToastNotifier messageDisplayer;

    /**
     * Factory used to create dialogs.
     */
    public DialogFactory dialogFactory;

    /**
     * Unique URI of the image from last camera call.
     */
    public Uri lastCameraImageUri;

    /**
     * Presenter for this view.
     */
    public SetupScreenComponent presenter;

    /**
     * Presenter factory used to create the presenter.
     */
    public SetupScreen presenterFactory;

    /**
     * Tracks analytics events.
     */
    public AnalyticsTracker analyticsTracker;

    /**
     * Enables user input.
     */
    public final Runnable enableInputRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets the flag back to its initial true value; posting this runnable through
            // runDelayed ends a period with input disabled after the given delay.
            inputEnabled = true;
        }
    };

    /**
     * Injection must run before anything else, because presenterFactory, bitmapLoader and the
     * other collaborators used below are not assigned anywhere in this class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies.
        ((CameraClashApplication) getApplication()).getComponent().setupActivityInjector.injectMembers(this);

        // These are the defaults for a fresh start: both states 0, neither image predefined, and
        // single-image mode on.
        int oldOuterState = 0;
        int oldInnerState = 0;
        boolean isOuterPredefined = false;
        boolean isInnerPredefined = false;
        boolean isSingleImg = true;

        // The bundle is non-null only when the activity is recreated. Its keys match those written
        // in onSaveInstanceState, and a missing key falls back to the same defaults as above.
        if(savedInstanceState != null) {
            oldOuterState = savedInstanceState.getInt("setup_old_outer_state", 0);
            oldInnerState = savedInstanceState.getInt("setup_old_inner_state", 0);
            isOuterPredefined = savedInstanceState.getBoolean("setup_old_is_outer_predefined_state", false);
            isInnerPredefined = savedInstanceState.getBoolean("setup_old_is_inner_predefined_state", false);
            isSingleImg = savedInstanceState.getBoolean("setup_old_single_img", true);
            // Restoring the camera output URI lets a capture result that arrives after the
            // activity was killed and recreated still be loaded.
            lastCameraImageUri = savedInstanceState.getParcelable("last_camera_image");
        }
        // The presenter is created before the views exist, but init is called only at the end of
        // onCreate. By then the layouts and scene view returned by the SetupView getters are
        // already assigned.
        presenter = presenterFactory.createComponent(this, oldOuterState, oldInnerState,
                isOuterPredefined, isInnerPredefined, isSingleImg);

        setContentView(R.layout.activity_setup);
        mainLayout = findViewById(R.id.activity_setup_main_layout);
        coreLayout = findViewById(R.id.activity_setup_core_layout);
        nextButton = findViewById(R.id.activity_setup_next_floating_button);
        // Clicks on the floating next button are handled by SetupStartClickListener, which
        // receives this activity.
        nextButton.setOnClickListener(new SetupStartClickListener(this));

        Toolbar toolbar = findViewById(R.id.activity_setup_toolbar);
        menuView = toolbar.findViewById(R.id.activity_setup_menu_view);
        // Toolbar actions come through this ActionMenuView, and onCreateOptionsMenu fills its menu
        // instead of the menu the framework passes in.
        menuView.setOnMenuItemClickListener(new SetupMenuItemListener(this));

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above. The Up arrow it enables arrives
        // as android.R.id.home in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sceneView = findViewById(R.id.activity_setup_scene_view);
        // The activity fails at once if the layout has no scene view, because the presenter and
        // getSceneView depend on it.
        if(sceneView == null) {
            throw new RuntimeException(
                    "Unable to create SetupActivity - scene OpenGL view is not available.");
        }

        // Load the filler bitmap shown while images are loading.
        fillerBitmap = ((ApplicationDataProvider) bitmapLoader)
                .loadBitmap(R.drawable.loading_filler);

        // Runs last so that every view field and the filler bitmap are already set.
        presenter.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated into the toolbar's own menu. It is cleared first because
        // invalidateOptionsMenu calls this method again, and inflating again without clearing
        // would add duplicate items.
        Menu menuViewMenu = menuView.getMenu();
        menuViewMenu.clear();
        getMenuInflater().inflate(R.menu.setup_menu, menuViewMenu);

        // Show an image useful for switching the current state.
        int imageId = ((SetupController)presenter).isFullscreen()
                ? R.drawable.single_image : R.drawable.two_images;
        // The icon reflects the current mode: single_image when the controller is fullscreen,
        // two_images otherwise. It is refreshed every time the menu is rebuilt.
        menuViewMenu.findItem(R.id.action_setup_image_count).setIcon(imageId);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button and other menu items.
        switch(id) {
            // This toggles the image mode through the same path as a scene tap.
            // invalidateOptionsMenu then rebuilds the menu so the icon matches the new mode.
            case R.id.action_setup_image_count:
                ((SetupController)presenter).onSceneTapped();
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the filler bitmap is recycled. Setting the field to
        // null makes the check above skip a bitmap that was already recycled.
        presenter.onDestroy();

        if(fillerBitmap != null) {
            fillerBitmap.recycle();
            fillerBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the activity's own onPause and resumes only after
        // super.onResume, so the two calls mirror each other.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here must match the key read in onCreate, or that value is restored as
        // its default.
        super.onSaveInstanceState(outState);

        // Save the state of images and UI to be able to recover from killed activity.
        outState.putInt("setup_old_outer_state", ((SetupController)presenter).outerState);
        outState.putInt("setup_old_inner_state", ((SetupController)presenter).innerState);
        outState.putBoolean("setup_old_is_outer_predefined_state",
                ((SetupController)presenter).isOuterPredefined);
        outState.putBoolean("setup_old_is_inner_predefined_state",
                ((SetupController)presenter).isInnerPredefined);
        // isFullscreen is stored under the single-image key and comes back as isSingleImg when the
        // presenter is recreated.
        outState.putBoolean("setup_old_single_img", ((SetupController)presenter).isFullscreen());
        // The value is null when no camera capture is pending.
        outState.putParcelable("last_camera_image", lastCameraImageUri);
    }

    @Override
    public void onStart() {
        // Analytics is told on start and, in onStop, on stop, each after the matching super call.
        super.onStart();

        // Track the state of App for analytics purposes.
        ((AnalyticsLogger) analyticsTracker).onActivityStarted(getContext(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AnalyticsLogger) analyticsTracker).onActivityStopped(getContext(), this);
    }

    @Override
    public RelativeLayout getTopLayout() {
        return mainLayout;
    }

    @Override
    public RelativeLayout getBottomLayout() {
        return coreLayout;
    }

    @Override
    public SceneView getSceneView() {
        return sceneView;
    }

    /**
     * The handler is created with the activity, so the runnable runs on the thread that created it
     * after at least delayMillis.
     */
    public void runDelayed(Runnable runnable, int delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void setNextButtonVisible(boolean shouldBeVisible) {
        // nextButtonVisible records the last requested state; the FloatingActionButton animates
        // its own show and hide.
        if(shouldBeVisible) {
            // Show the next button.
            nextButton.show();
            nextButtonVisible = true;
        } else {
            // Hide the next button.
            nextButton.hide();
            nextButtonVisible = false;
        }
    }

    @Override
    public DialogHandle showImageSelectionDialog(final int pictureType, boolean hasLeadingItem) {
        // The dialog takes 90% of the window in each dimension, capped at 500 dp. For example, a
        // 1080x1920 px window at density 3 gives 1080*0.9/3 = 324 dp, which is 972 px wide. The
        // height gives 576 dp, capped to 500 dp, which is 1500 px.
        View contentView = getWindow().getDecorView();
        final float dialogScale = 0.9f;
        final int maxDialogDp = 500;
        float density = ((AbstractDeviceInfo) screenInfo).displayMetrics.density;
        float heightDp =
            Math.min(contentView.getHeight() * dialogScale / density, maxDialogDp);
        float heightPx = heightDp * density;

        float widthDp =
                Math.min(contentView.getWidth() * dialogScale / density, maxDialogDp);
        float widthPx = widthDp * density;

        final Dimensions dialogDimensions = new Dimensions((int)widthPx, (int)heightPx);
        // The dialog width is converted back to dp and divided by the 90 dp tile width using
        // integer division. With 972 px at density 3 this is 324 dp and 3 columns, and a dialog
        // narrower than 90 dp yields 0.
        final int dialogOuterLayoutWidthDp = (int)(dialogDimensions.width
                / ((AbstractDeviceInfo) screenInfo).displayMetrics.density);
        final int tileMaxColumnWidthDp = 90;
        int columnCount = dialogOuterLayoutWidthDp / tileMaxColumnWidthDp;

        // Each call replaces the field, which onActivityResult and the button callbacks later use
        // to re-enable buttons.
        imageSelectionDialog = new ImageSelectionView(getContext(), this, pictureType,
                hasLeadingItem, bitmapLoader, photoGallery, screenInfo, fillerBitmap,
                columnCount);

        // The dialog gets the localized title and the computed pixel size. The selection view is
        // registered to hear when the dialog is dismissed.
        DialogHandle dialogHandle = ((AlertDialogFactory) dialogFactory).createSizedViewDialog(getContext(),
                imageSelectionDialog,
                getResources().getString(R.string.setup_image_selection_dialog_title), true, null,
                dialogDimensions);
        ((AlertDialogHandle)dialogHandle).addDismissListener(imageSelectionDialog);
        return dialogHandle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 101 and 102 are gallery picks for picture type 1 and 2, and 103 and 104
        // are camera captures for type 1 and 2. They are set in onGalleryButtonClicked and
        // onCameraButtonClicked; any other code is ignored here.
        switch (requestCode) {
            case 104:
            case 103:
                if(imageSelectionDialog != null) {
                    // The camera button is re-enabled whatever the result, including a cancelled
                    // capture.
                    imageSelectionDialog.enableCameraButton();
                }

                // Get the result and load the bitmap by Uri.
                if(resultCode == Activity.RESULT_OK && lastCameraImageUri != null) {
                    if(requestCode == 104) {
                        ((SetupController)presenter).loadPicture(2, lastCameraImageUri);
                    } else {
                        ((SetupController)presenter).loadPicture(1, lastCameraImageUri);
                    }
                }

                // Permissions are not needed anymore.
                if(lastCameraImageUri != null) {
                    try {
                        // This revokes the read and write grants made in onCameraButtonClicked; a
                        // SecurityException from the revoke is ignored.
                        getContext().revokeUriPermission(lastCameraImageUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException ignore) {}
                }
                // The URI is cleared on every camera result so a later result or a state save
                // cannot reuse it.
                lastCameraImageUri = null;
                return;
            case 102:
            case 101:
                // Enable gallery button which was blocked after clicking.
                if(imageSelectionDialog != null) {
                    // The gallery button is re-enabled whether or not an image was returned.
                    imageSelectionDialog.galleryButton.setEnabled(true);
                }

                // Get the result and load the picture from gallery.
                if(resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    if(requestCode == 102) {
                        ((SetupController)presenter).loadPicture(2, data.getData());
                    } else {
                        ((SetupController)presenter).loadPicture(1, data.getData());
                    }
                }
                return;
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Every trackball event is consumed here and never dispatched to views.
        return true;
    }

    @Override
    public void onGalleryButtonClicked(int pictureType) {
        // Open choose picture activity, and respond to result in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Picture type 1 maps to 101, and every other value maps to 102.
        int requestCode = pictureType == 1 ? 101 : 102;
        try {
            startActivityForResult(
                    Intent.createChooser(intent,
                            getResources().getString(R.string.setup_image_selection_dialog_title)),
                    requestCode);
        } catch(ActivityNotFoundException ex) {
            ((ToastNotifierImpl) messageDisplayer).showToastFromResource(R.string.image_picking_error, true);
            ((AnalyticsLogger) analyticsTracker).logEvent("Image picker activity not found");
            // No result will arrive after this failure, so the gallery button is re-enabled here
            // instead of in onActivityResult.
            imageSelectionDialog.galleryButton.setEnabled(true);
        }
    }

    @Override
    public void onCameraButtonClicked(int pictureType) {
        // Configure an intent that opens camera app activity.
        // Respond to result in onActivityResult.
        int requestCode = pictureType == 1 ? 103 : 104;

        // resolveActivity returns null when no app handles image capture, which leads to the last
        // else branch.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create a temporary file for the camera output.
            PhotoGalleryManagerImpl galleryManager = (PhotoGalleryManagerImpl) photoGallery;
            // The temporary output file lives in external storage, so no file is made when it is
            // not writable.
            boolean isStorageWritable =
                    ((AbstractDeviceInfo) galleryManager.deviceInfo).isExternalStorageWritable();
            File photoFile = null;
            if(!isStorageWritable) {
                galleryManager.logger.logDebug("PhotoGalleryManager",
                        "Unable to get temporary photo file -  external storage is not available for writing.");
            } else {
                File tempFolder = galleryManager.getTemporaryFolder(true);
                if(tempFolder == null) {
                    galleryManager.logger.logDebug("PhotoGalleryManager",
                            "Unable to get temporary photo file - temporary external folder is not available.");
                } else {
                    // The file name embeds the current time in milliseconds and is formatted with
                    // Locale.US so its digits do not depend on the device locale.
                    File tempFile = new File(tempFolder,
                            String.format(Locale.US, "Camera_Clash_ext_%s.pht",
                                    String.valueOf(System.currentTimeMillis())));
                    // If createFile returns false, photoFile stays null and the error toast branch
                    // below runs.
                    if(!galleryManager.fileManager.createFile(tempFile)) {
                        galleryManager.logger.logDebug("PhotoGalleryManager",
                                "Unable to get temporary photo file - file could not be created.");
                    } else {
                        photoFile = tempFile;
                    }
                }
            }

            if(photoFile != null) {
                try {
                    // The authority must match a FileProvider declared by the app. getUriForFile
                    // throws IllegalArgumentException when the file is outside that provider's
                    // configured paths.
                    lastCameraImageUri = FileProvider.getUriForFile(this, "com.evdenor.cameraclash.fileprovider", photoFile);
                } catch(IllegalArgumentException ex) {
                    ((ToastNotifierImpl) messageDisplayer).showToastFromResource(R.string.camera_image_error, true);
                    ((AnalyticsLogger) analyticsTracker).logEvent("getUriForFile IllegalArgumentException");
                    imageSelectionDialog.enableCameraButton();
                    return;
                }

                // EXTRA_OUTPUT makes the camera app write the full-size image to this content URI
                // instead of returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, lastCameraImageUri);
                boolean isGranted = true;
                try {
                    // The content URI is served by this app's provider, so every activity able to
                    // handle the intent gets read and write access. A SecurityException stops the
                    // loop and cancels the launch.
                    for(ResolveInfo r : getContext().getPackageManager().queryIntentActivities(takePictureIntent,
                            PackageManager.MATCH_DEFAULT_ONLY)) {
                        getContext().grantUriPermission(r.activityInfo.packageName, lastCameraImageUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (SecurityException ignored) {
                    isGranted = false;
                }

                if(isGranted) {
                    startActivityForResult(takePictureIntent, requestCode);
                } else {
                    // Any grants made before the failure are revoked.
                    if(lastCameraImageUri != null) {
                        try {
                            getContext().revokeUriPermission(lastCameraImageUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException ignore) {}
                    }

                    ((ToastNotifierImpl) messageDisplayer).showToastFromResource(R.string.camera_image_error, true);
                    // With no activity started, no result will arrive, so the camera button is
                    // re-enabled here.
                    imageSelectionDialog.enableCameraButton();
                }
            } else {
                ((ToastNotifierImpl) messageDisplayer).showToastFromResource(R.string.camera_image_error, true);
                // This branch runs when no temporary file could be created.
                imageSelectionDialog.enableCameraButton();
            }
        } else {
            ((ToastNotifierImpl) messageDisplayer).showToastFromResource(R.string.camera_image_error, true);
            // This branch runs when no camera app is available.
            imageSelectionDialog.enableCameraButton();
        }
    }

    @Override
    public void onCameraTileClicked(int pictureType) {
        SetupController controller = (SetupController)presenter;
        // Once the controller is destroyed, taps are ignored.
        if(!controller.destroyed) {
            // Picture type 2 drives the inner image and type 1 the outer image; any other value
            // throws.
            if(pictureType == 2) {
                controller.setInnerState(4);
                // The task gets null for both trailing arguments, and the predefined flag is left
                // unchanged, unlike onImageSelected.
                controller.innerImageTask = controller.new ImageLoadTask(2, controller.photoGalleryManager, null, null);
                // executeParallel starts the load with no parameters.
                controller.innerImageTask.executeParallel(new Void[0]);
            } else {
                if(pictureType != 1) {
                    throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
                }
                controller.setOuterState(4);
                controller.outerImageTask = controller.new ImageLoadTask(1, controller.photoGalleryManager, null, null);
                controller.outerImageTask.executeParallel(new Void[0]);
            }
        }
    }

    @Override
    public void onImageSelected(String imagePath, int pictureType) {
        SetupController controller = (SetupController)presenter;
        if(!controller.destroyed) {
            if(pictureType == 2) {
                controller.setInnerState(4);
                // Marking the image as predefined means the flag is saved in onSaveInstanceState
                // and passed to the presenter on recreation.
                controller.isInnerPredefined = true;
                controller.innerImageTask = controller.new ImageLoadTask(2, controller.photoGalleryManager, null, imagePath);
                controller.innerImageTask.executeParallel(new Void[0]);
            } else {
                if(pictureType != 1) {
                    throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
                }
                controller.setOuterState(4);
                controller.isOuterPredefined = true;
                // The selected path is passed as the task's last argument.
                controller.outerImageTask = controller.new ImageLoadTask(1, controller.photoGalleryManager, null, imagePath);
                controller.outerImageTask.executeParallel(new Void[0]);
            }
        }
    }

    @Override
    public Context getContext() {
        // The activity is its own Context; callers above use this for resources, permission grants
        // and the package manager.
        return this;
    }
}
