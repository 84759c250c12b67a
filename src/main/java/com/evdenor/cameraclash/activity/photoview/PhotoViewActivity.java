/*
 * Shows photos in an OpenGL scene view and hands most of the screen's logic to an export
 * presenter, which the activity creates as its ExportListener and often casts to ExportPresenter.
 * onCreate injects dependencies and picks a photo task. The task comes from a retained instance,
 * an intent photo id, a saved photo id or a fresh load task, in that order. It then builds the
 * listener and calls init only after the toolbar, scene view and tooltip window exist. Menu
 * actions are routed to the presenter, and some of them briefly disable the menu until a runnable
 * posted on the handler turns it back on. Permission results are matched against the presenter's
 * pending request before an image or GIF save is started.
 */
package com.evdenor.cameraclash.activity.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.shared.camera.AppComponent;
import app.shared.camera.CameraClashApplication;
import app.gif.export.ExportListener;
import app.gif.export.ExportPresenter;
import app.gif.export.ExportScreen;
import app.gif.export.ExportView;
import app.gif.export.GifExportController;
import app.gif.export.ImageExportController;
import app.gallery.photo.task.PhotoTaskFactory;
import app.gallery.photo.task.PhotoTaskMarker;
import app.analytics.AnalyticsTracker;
import app.image.io.ApplicationDataProvider;
import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.dialog.AlertDialogFactory;
import app.dialog.AlertDialogHandle;
import app.dialog.DialogHandle;
import app.dialog.ToastNotifier;
import app.dialog.ToastNotifierImpl;
import render.surface.SceneView;
import app.logging.AnalyticsLogger;
import com.evdenor.cameraclash.R;
import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;

import java.lang.reflect.Method;

/**
 * Activity used to view photos.
 */
public class PhotoViewActivity extends AppCompatActivity implements ExportView {
    /** Toolbar used by the activity. */
    public Toolbar toolbar;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; postDelayed and removeCallbacks both go through it.
     */
    public final Handler handler = new Handler();

    /**
     * Turns the menu back on and invalidates it so onPrepareOptionsMenu applies the enabled state;
     * it is posted 2000 ms after wallpaper or delete and 500 ms after share.
     */
    public final Runnable enableMenuRunnable = new Runnable() {
        @Override
        public void run() {
            PhotoViewActivity.this.menuEnabled = true;
            refreshMenu();
        }
    };

    /** Scene view used by the activity. */
    public SceneGLSurfaceView sceneView;

    /** Screen for the photo view activity. */
    public ExportScreen screen;

    /** Photo task factory. */
    public PhotoTaskFactory taskFactory;

    /** Listener for export view events. */
    public ExportListener exportListener;

    /** Device info used by the activity. */
    public DeviceInfo deviceInfo;

    /**
     * True from showTooltip until dismissTooltip; while false, dismissTooltip does nothing.
     */
    public boolean tooltipShown;

    /**
     * Built in onCreate as a non-focusable, non-touchable popup, so it never takes touches from
     * the scene.
     */
    public PopupWindow tooltipWindow;

    /**
     * Read by onPrepareOptionsMenu for all four action items; cleared by disableMenu and set again
     * by enableMenuRunnable.
     */
    public boolean menuEnabled = true;

    public AnalyticsTracker analyticsTracker;

    public ToastNotifier toastNotifier;

    /**
     * Cast to SharedPreferencesStore to read and write the "photo_view_tooltip_state" key.
     */
    public ImageSource preferences;

    /**
     * Whether the images viewed by activity are samples or not.
     */
    public boolean isSample;

    /**
     * Returns top layout.
     *
     * @return {@inheritDoc}
     */
    @Override
    public RelativeLayout getTopLayout() {
        return null;
    }

    /**
     * Returns scene view.
     *
     * @return {@inheritDoc}
     */
    @Override
    public SceneView getSceneView() {
        return sceneView;
    }

    /**
     * Shows tooltip if needed.
     */
    @Override
    public void showTooltip() {
        // The stored state defaults to 0, so the tooltip shows on first use; after
        // dismissTooltip(true) writes 1 it no longer shows, and it never shows for samples.
        boolean showTooltip = !isSample && ((SharedPreferencesStore) preferences).getInt("photo_view_tooltip_state", 0) <= 0;
        if (showTooltip) {
            float density = ((AbstractDeviceInfo) deviceInfo).displayMetrics.density;
            // Fallback used while the scene view has no height yet, for example before its first
            // layout pass.
            float offset = 200 * density;
            int sceneViewHeight = sceneView.getHeight();
            if (sceneViewHeight > 0) {
                int realHeight = deviceInfo.getRealSize().height;
                // With Gravity.BOTTOM the y offset is measured up from the bottom; e.g. density 2,
                // real height 1920 and scene height 1600 give 20 + 320 = 340 px.
                offset = 10 * density + (realHeight - sceneViewHeight);
            }
            tooltipWindow.showAtLocation(sceneView, Gravity.BOTTOM, 0, (int) offset);
            tooltipShown = true;
        }
    }

    /**
     * Returns Android context.
     *
     * @return {@inheritDoc}
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Refreshes menu.
     */
    @Override
    public void refreshMenu() {
        // Makes the framework call onPrepareOptionsMenu again, which re-reads menuEnabled and the
        // presenter's item visibility.
        invalidateOptionsMenu();
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Returning true consumes every trackball event, so none reach the views.
        return true;
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void askPermissions(String[] permissions, int requestCode) {
        // The answer arrives in onRequestPermissionsResult, which acts only if requestCode equals
        // the presenter's pendingPermissionRequest.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the back press first; if it consumes it, the activity stays open and
        // the menu is rebuilt to reflect the presenter's new state.
        if (!((ExportPresenter) exportListener).consumeBack()) {
            super.onBackPressed();
        } else {
            refreshMenu();
        }
    }

    @Override
    public RelativeLayout getBottomLayout() {
        return findViewById(R.id.activity_photo_view_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CameraClashApplication app = (CameraClashApplication) getApplication();
        AppComponent component = app.getComponent();
        // Must run before taskFactory and screen are used below, since both are injected here.
        component.photoViewActivityInjector.injectMembers(this);

        // The saved id is used only when the intent carries no positive photo_id.
        int activityPhotoId = 0;
        if (savedInstanceState != null) {
            activityPhotoId = savedInstanceState.getInt("photo_id", 0);
        }

        final Intent intent = getIntent();
        isSample = false;
        if (intent != null) {
            isSample = intent.getBooleanExtra("is_sample_id", false);
        }

        PhotoTaskMarker task = null;

        // A task retained across a configuration change wins over the intent; a retained object of
        // another type leaves task null, as does a null intent with nothing retained.
        Object info = getLastCustomNonConfigurationInstance();
        if (info != null) {
            if (info instanceof PhotoTaskMarker) {
                task = (PhotoTaskMarker) info;
            }
        } else if (intent != null) {
            // Priority example: intent id 5 and saved id 7 load photo 5; intent id 0 and saved id
            // 7 load photo 7; both 0 start a load task using the "photo_is_single" flag.
            int taskId = intent.getIntExtra("photo_id", 0);
            if (taskId > 0) {
                task = taskFactory.createPhotoByIdTask(taskId);
            } else {
                if (activityPhotoId > 0) {
                    task = taskFactory.createPhotoByIdTask(activityPhotoId);
                } else {
                    boolean isSingle = intent.getBooleanExtra("photo_is_single", false);
                    task = taskFactory.createPhotoLoadTask(isSingle);
                }
            }
        }

        // The listener is created before the layout exists; its init is deferred to the end of
        // onCreate.
        exportListener = screen.createExportListener(this, task, savedInstanceState, isSample);

        setContentView(R.layout.activity_photo_view);

        toolbar = findViewById(R.id.activity_photo_view_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sceneView = findViewById(R.id.activity_photo_view_scene_view);
        if (sceneView == null) {
            // The activity cannot work without the GL scene view, so creation fails instead of
            // continuing with a null view.
            throw new RuntimeException("Unable to create PhotoViewActivity - scene OpenGL view is not available.");
        }

        tooltipWindow = new PopupWindow(View.inflate(this, R.layout.popup_target_tip, null), ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, false);
        tooltipWindow.setTouchable(false);
        tooltipWindow.setOutsideTouchable(false);

        // Called last so the scene view, toolbar and tooltip window are already set when the
        // presenter starts.
        exportListener.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only inflates the items; their visibility and enabled state are set in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.photo_view_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The listener is told before the framework tears the activity down.
        exportListener.onDestroy();
        super.onDestroy();
    }

    /**
     * Handles menu item click events.
     *
     * @param item Selected menu item.
     * @return {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same rule as onBackPressed, but an unconsumed press finishes the activity
                // directly.
                if (!((ExportPresenter) exportListener).consumeBack()) {
                    finish();
                } else {
                    refreshMenu();
                }
                return true;
            case R.id.action_view_wallpaper: {
                ExportPresenter presenter = (ExportPresenter) exportListener;
                // The wallpaper screen opens only when a photo is loaded, yet the menu is disabled
                // for 2000 ms either way.
                if (presenter.hasCurrentPhoto()) {
                    presenter.wallpaperManager.show(presenter.activity.getContext(), presenter.getPhotoId());
                }
                disableMenu();
                scheduleMenuEnable();
                return true;
            }
            case R.id.action_view_delete: {
                ExportPresenter presenter = (ExportPresenter) exportListener;
                if (presenter.hasCurrentPhoto()) {
                    // deleting requires writable storage
                    boolean storageAvailable;
                    // When external storage is not writable, a toast is shown and no dialog is
                    // opened.
                    if (!((AbstractDeviceInfo) presenter.deviceInfoProvider).isExternalStorageWritable()) {
                        ((ToastNotifierImpl) presenter.toastManager).showToastFromResource(R.string.operation_storage_error_message, true);
                        storageAvailable = false;
                    } else {
                        storageAvailable = true;
                    }
                    if (storageAvailable) {
                        String question = ((ApplicationDataProvider) presenter.resources).getStringResource(R.string.photo_delete_question);
                        String yes = ((ApplicationDataProvider) presenter.resources).getStringResource(R.string.answer_yes);
                        String no = ((ApplicationDataProvider) presenter.resources).getStringResource(R.string.answer_no);
                        // Yes/no confirmation whose answer goes to the presenter's
                        // deleteDialogListener; the dialog is tracked in presenter.dialogs and
                        // reports its dismissal to the presenter.
                        DialogHandle dialog = ((AlertDialogFactory) presenter.dialogFactory).createAlertDialog(
                                presenter.activity.getContext(), question, null, yes, no, presenter.deleteDialogListener, true);
                        presenter.dialogs.add(dialog);
                        ((AlertDialogHandle) dialog).addDismissListener(presenter);
                    }
                }
                disableMenu();
                scheduleMenuEnable();
                return true;
            }
            case R.id.action_view_share:
                ((ExportPresenter) exportListener).share();
                disableMenu();
                // Share uses a shorter 500 ms lock than wallpaper and delete.
                postDelayed(enableMenuRunnable, 500);
                return true;
            case R.id.action_view_randomize:
                ((ExportPresenter) exportListener).randomize();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        exportListener.onPause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem randomizeItem = menu.findItem(R.id.action_view_randomize);
        // Each item's visibility comes from the presenter by item id, while all four share the
        // single menuEnabled flag.
        randomizeItem.setVisible(((ExportPresenter) exportListener).isItemVisible(randomizeItem.getItemId()));
        randomizeItem.setEnabled(menuEnabled);

        final MenuItem wallpaperItem = menu.findItem(R.id.action_view_wallpaper);
        wallpaperItem.setVisible(((ExportPresenter) exportListener).isItemVisible(wallpaperItem.getItemId()));
        wallpaperItem.setEnabled(menuEnabled);

        final MenuItem deleteItem = menu.findItem(R.id.action_view_delete);
        deleteItem.setVisible(((ExportPresenter) exportListener).isItemVisible(deleteItem.getItemId()));
        deleteItem.setEnabled(menuEnabled);

        final MenuItem shareItem = menu.findItem(R.id.action_view_share);
        shareItem.setVisible(((ExportPresenter) exportListener).isItemVisible(shareItem.getItemId()));
        shareItem.setEnabled(menuEnabled);

        return true;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        // show icons of menu items placed in the overflow menu.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(menu, true);
            } catch (NoSuchMethodException exception) {
                // ignore - method is not available.
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ensure we're on main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The presenter state below is touched without synchronization, so the result must
            // arrive on the main thread.
            throw new RuntimeException("Permission request result has to be received on main thread.");
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ExportPresenter presenter = (ExportPresenter) exportListener;
        if (presenter.pendingPermissionRequest == requestCode) {
            // Reset to 0 so a repeated result for the same request is treated as unexpected.
            presenter.pendingPermissionRequest = 0;
            // An image-save request calls saveImage and a GIF-save request calls saveGif, each
            // only when exactly one permission, WRITE_EXTERNAL_STORAGE, was granted; any other
            // matching code just clears the pending request.
            if (requestCode != ExportPresenter.REQUEST_IMAGE_SAVE) {
                if (requestCode == ExportPresenter.REQUEST_GIF_SAVE && permissions.length == 1 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((GifExportController) presenter.gifExport).saveGif();
                }
            } else if (permissions.length == 1 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((ImageExportController) presenter.imageExport).saveImage();
            }
        } else {
            ((AnalyticsLogger) presenter.analyticsTracker).logError("Permissions result unexpected");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener resumes after the framework does; in onPause it pauses before.
        exportListener.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // store current photo id
        int photoId = ((ExportPresenter) exportListener).getPhotoId();
        // Read back in onCreate when the intent has no photo id; the presenter's own saved state
        // goes into the same bundle and is passed to createExportListener.
        outState.putInt("photo_id", photoId);

        outState.putAll(((ExportPresenter) exportListener).saveState());
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AnalyticsLogger) analyticsTracker).onActivityStarted(getContext(), PhotoViewActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AnalyticsLogger) analyticsTracker).onActivityStopped(getContext(), PhotoViewActivity.this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        ExportPresenter p = ((ExportPresenter) exportListener);
        // The presenter is flagged as retained before its photo task is handed over; onCreate gets
        // the task back from getLastCustomNonConfigurationInstance.
        p.instanceRetained = true;
        return p.photoTask;
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        // Removes only callbacks posted through this activity's handler.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, int delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public final void disableMenu() {
        // The items stay disabled until enableMenuRunnable runs.
        menuEnabled = false;
        refreshMenu();
    }

    public final void scheduleMenuEnable() {
        // Each call posts another run, so overlapping calls re-enable the menu at the first
        // expiry.
        postDelayed(enableMenuRunnable, 2000);
    }

    @Override
    public void dismissTooltip(boolean save) {
        // Does nothing unless the tooltip is showing. The window is kept, so showTooltip can show
        // it again when the state was not saved.
        if (tooltipShown) {
            // Writing 1 makes showTooltip's "<= 0" check fail from then on.
            if (save) {
                ((SharedPreferencesStore) preferences).putInt("photo_view_tooltip_state", 1);
            }
            // The window may already be closed, so dismiss is called only while it is showing.
            if (tooltipWindow != null && tooltipWindow.isShowing()) {
                tooltipWindow.dismiss();
            }
            tooltipShown = false;
        }
    }

}
