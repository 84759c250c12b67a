package app.setup.controller;

import android.view.View;

import com.evdenor.cameraclash.activity.setup.SetupActivity;

/**
 * Handles clicks on the button opening the photo view of {@code SetupActivity}.
 */
public class SetupStartClickListener implements View.OnClickListener {
    public final SetupActivity activity;

    public SetupStartClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the next button is shown and input is enabled. Input then
        // stays blocked for 2000 ms, until enableInputRunnable runs.
        if (activity.nextButtonVisible && activity.inputEnabled) {
            // Block input for a while to avoid repeated clicks.
            activity.inputEnabled = false;
            activity.runDelayed(activity.enableInputRunnable, 2000);
            ((SetupController) activity.presenter).openPhotoView();
        }
    }
}
