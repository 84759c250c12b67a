/*
 * Handles clicks on the activity's add-new button. It disables the button, posts the activity's
 * enableInputRunnable to run after 2000 ms, and then acts on the presenter's permissionState. When
 * no request is pending it logs the event and opens setup if storage write permission is granted;
 * otherwise it requests the permission. Any other state is logged as an error.
 */
package app.scene.main;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.logging.AnalyticsLogger;

import com.evdenor.cameraclash.activity.main.CameraClashActivity;

/**
 * OnClickListener for add new button clicks.
 */
public class AddNewClickListener implements View.OnClickListener {
    // Variables
    public final CameraClashActivity activity;

    // Constructors
    public AddNewClickListener(CameraClashActivity activity) {
        // The activity is stored without a null check, and its fields are read on every click.
        this.activity = activity;
    }

    // Implement View.OnClickListener interface functions.
    @Override
    public void onClick(View view) {
        // Disable input to prevent accidental double clicks.
        activity.addNewButton.setEnabled(false);
        // The button comes back only when enableInputRunnable runs, 2000 ms later, so repeated
        // taps in that window are ignored.
        activity.handler.postDelayed(activity.enableInputRunnable, 2000);

        MainPresenter presenter = (MainPresenter) activity.presenter;
        // 0 means no permission request is in flight. When the state is 1, set below, the click is
        // only logged as an error.
        if (presenter.permissionState == 0) {
            ((AnalyticsLogger) presenter.analyticsTracker).logEvent("nav_add_new");
            if (ContextCompat.checkSelfPermission(presenter.activity.getContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // With the permission already granted, setup opens at once and permissionState
                // stays 0.
                presenter.openSetup();
            } else {
                // Ask for the storage permission first.
                presenter.permissionState = 1;
                ((MainView) presenter.activity).requestPermissions(
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, presenter.permissionState);
            }
        } else {
            ((AnalyticsLogger) presenter.analyticsTracker).logError("Add new attempt unexpected");
        }
    }
}
