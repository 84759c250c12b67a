package app.gif.export;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.wall.CameraClashWallpaperService;

import app.logging.AnalyticsLogger;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.log.Logger;
import app.photo.description.ImageSource;
import app.photo.description.PhotoDescription;
import app.photo.description.PhotoGalleryManagerImpl;
import ads.loader.ParallelAsyncTask;
import app.util.MathUtils;

/**
 * Runs the Live Wallpaper dialog: setup, then a background refresh, then the system wallpaper
 * screen. state and the button text move together through setDialogState.
 */
public class WallpaperUpdateManager implements ExportDelegate,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Guards presenter, because WallpaperRefreshTask reads it from a background thread while the
     * UI thread may set it.
     */
    public final Object lock = new Object();

    public final Logger logger;
    public final ImageSource photoGalleryManager;
    public final AnalyticsTracker analyticsTracker;

    public ExportFeature presenter;

    public AlertDialog dialog;
    public Button positiveButton;
    public WallpaperUpdateView wallpaperView;

    public int photoId;

    /**
     * The dialog state: 0 setup, 1 loading, 2 error, 3 notice.
     */
    public int state = 0;

    /**
     * All four arguments are required. deviceInfoProvider is checked but not kept.
     */
    public WallpaperUpdateManager(final Logger logger,
                                  final ImageSource photoGalleryManager,
                                  final DeviceInfo deviceInfoProvider,
                                  final AnalyticsTracker analyticsTracker) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null.");
        }
        this.logger = logger;
        this.photoGalleryManager = photoGalleryManager;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Sets the presenter that is notified of speed changes and of the dialog being dismissed.
     *
     * @param presenter The presenter.
     */
    @Override
    public void setPresenter(final ExportFeature presenter) {
        synchronized (lock) {
            this.presenter = presenter;
        }
    }

    /**
     * @return The presenter for managing the Live Wallpaper updating and the detail screen.
     */
    public final ExportFeature getPresenter() {
        synchronized (lock) {
            return presenter;
        }
    }

    /**
     * Show the dialog. It contains the options for updating the Live Wallpaper.
     *
     * @param activityContext The context of the activity that this dialog will be displayed on
     *                        top of.
     * @param photoId         The ID of the photo that is set as Live Wallpaper.
     */
    public void show(final Context activityContext, final int photoId) {
        if (activityContext == null) {
            throw new IllegalArgumentException("activityContext cannot be null.");
        }
        // IDs start at 1. WallpaperRefreshTask enforces the same rule.
        if (photoId <= 0) {
            throw new IllegalArgumentException("photoId cannot be <= 0.");
        }
        // Only one dialog at a time. A second call while one is open does nothing, keeping the
        // first photoId. onDismiss clears dialog so that show works again.
        if (dialog != null) {
            return;
        }

        this.photoId = photoId;
        ((AnalyticsLogger) analyticsTracker).logEvent("wall_update_init");

        // Create Dialog Builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setCancelable(true);
        builder.setTitle(R.string.wallpaper_dialog_title);
        // The positive button is created without a listener here. onShow attaches
        // confirmClickListener once the button exists.
        builder.setPositiveButton(R.string.wallpaper_dialog_set_button_text, null);
        dialog = builder.create();

        // Create content view.
        wallpaperView = new WallpaperUpdateView(activityContext, this);

        // Set content view with padding.
        final int horizontalPaddingPixels = (int) activityContext.getResources().
                getDimension(R.dimen.dialog_horizontal_padding);
        final int verticalPaddingPixels = (int) activityContext.getResources().
                getDimension(R.dimen.dialog_vertical_padding);
        dialog.setView(wallpaperView, horizontalPaddingPixels, verticalPaddingPixels,
                horizontalPaddingPixels, verticalPaddingPixels);

        // Show Dialog.
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
        dialog.show();

        // Sends the seek bar's starting speed to the presenter before any user input. This
        // requires setPresenter to have been called with an ExportPresenter.
        updateSpeed();
        // onShow may not have run yet, so positiveButton can still be null here. onShow repeats
        // updateButton with the state set now.
        setDialogState(0);
    }

    /**
     * Dismisses the dialog if it is available.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the frame delay for the speed selected on the seek bar to the presenter.
     */
    public final void updateSpeed() {
        // The speed is inverted: a higher seek bar value gives a shorter frame delay, so the
        // animation is faster.
        final int lowestSpeed = wallpaperView.getLowestSpeed();
        final int highestSpeed = wallpaperView.getHighestSpeed();
        final int actualSpeed = wallpaperView.getSpeed();

        // Example with a seek bar max of 100 and progress 25: 1 - 25/100 = 0.75, which gives 0.75
        // * 600 + 100 = 550 ms. Progress 100 gives 100 ms and progress 0 gives 700 ms.
        float relativeSpeed = 1.0f - (((float) (actualSpeed - lowestSpeed)) /
                (highestSpeed - lowestSpeed));
        relativeSpeed = MathUtils.clamp(relativeSpeed, 0.0f, 1.0f);

        // Convert relative speed of [0, 1] to a frame delay of [100, 700] ms.
        final int wallpaperUpdateSpeedMs = (int) (relativeSpeed * 600 + 100);
        ((ExportPresenter) getPresenter()).setWallpaperFrameDelay(wallpaperUpdateSpeedMs);
    }

    /**
     * Updates the confirm button state to reflect the button at the current dialog state.
     */
    public final void updateButton() {
        // Stays null until onShow and after onDismiss. Changes in those windows are picked up by
        // the next call.
        if (positiveButton == null) {
            return;
        }

        switch (state) {
            case 0: {
                positiveButton.setText(R.string.wallpaper_dialog_set_button_text);
                positiveButton.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                positiveButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                positiveButton.setText(R.string.wallpaper_dialog_confirm_button_text);
                positiveButton.setVisibility(View.VISIBLE);
                break;
            }
            // The error and notice states share the confirm text. Clicking in either state only
            // dismisses the dialog.
            case 3: {
                positiveButton.setText(R.string.wallpaper_dialog_confirm_button_text);
                positiveButton.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                throw new IllegalArgumentException("state '" + state + "' not supported.");
            }
        }
    }

    /**
     * Opens the system screen for setting the Live Wallpaper and dismisses the dialog.
     */
    public final void applyLiveWallpaper() {
        ((AnalyticsLogger) analyticsTracker).logEvent("wall_update_success");
        // Reached only from onPostExecute after a non-null dialog check, since dialog.getContext()
        // needs an open dialog.
        try {
            final Context context = dialog.getContext();
            final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            final ComponentName componentName = new ComponentName(context,
                    CameraClashWallpaperService.class);
            // The extra names this app's wallpaper service, so the system screen opens already set
            // to it.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            // Throws ActivityNotFoundException when no activity handles the change-live-wallpaper
            // action. The error is then logged and reported, and the dialog still closes.
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            final String errorMessage = "Live Wallpaper change action error.";
            logger.logDebugError("WallpaperUpdateManager", errorMessage, e);
            ((AnalyticsLogger) analyticsTracker).logError(errorMessage);
        }

        // Runs on both paths, so the dialog always closes after an attempt.
        dismissDialog();
    }

    /**
     * Stores the photo for the Live Wallpaper in the background and asks the wallpaper to
     * refresh.
     */
    public class WallpaperRefreshTask extends ParallelAsyncTask<Void, Void, Boolean> {
        public final Context context;
        public final int photoId;

        /**
         * The context is kept for sending the broadcast from the background thread.
         */
        public WallpaperRefreshTask(final Context context, final int photoId) {
            super();

            if (context == null) {
                throw new IllegalArgumentException("context cannot be null.");
            }
            if (photoId <= 0) {
                throw new IllegalArgumentException("photoId cannot be <= 0.");
            }

            this.context = context;
            this.photoId = photoId;
        }

        @Override
        public Boolean doInBackground(Void[] params) {
            // A fixed two-second wait happens before the photo is stored, whatever the outcome.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException interruptedException) {
                // An interrupt ends the wait early and re-sets the flag. The work below still
                // runs.
                Thread.currentThread().interrupt();
            }
            final PhotoDescription photoDescription =
                    ((ExportPresenter) getPresenter()).getPhotoDescription();
            Boolean isPhotoUpdated =
                    ((PhotoGalleryManagerImpl) photoGalleryManager).updateWallpaperPhoto(photoId, photoDescription);
            // Only a stored photo triggers the refresh broadcast and the extra one-second wait.
            if (isPhotoUpdated) {
                Intent intent = new Intent("com.evdenor.cameraclash.action.WALLPAPER_REFRESH");
                // Restricting the broadcast to this package limits it to this app's own receivers.
                intent.setPackage("com.evdenor.cameraclash");
                context.sendBroadcast(intent);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            return isPhotoUpdated;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The dialog may have been dismissed while the task ran, or replaced by a new one
            // (each dialog has its own context). Then the result is dropped and no screen opens.
            if (dialog != null && dialog.getContext() == context) {
                if (success) {
                    applyLiveWallpaper();
                } else {
                    ((AnalyticsLogger) analyticsTracker).logEvent("wall_update_fail");
                    setDialogState(2);
                }
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // Clearing these lets show() open a new dialog, and makes late task results and clicks do
        // nothing.
        dialog = null;
        wallpaperView = null;
        positiveButton = null;

        ((ExportPresenter) getPresenter()).onWallpaperDialogDismissed();
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        if (dialog != null) {
            // The button exists only once the dialog is shown, so it is fetched here rather than
            // in show().
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(confirmClickListener);
            updateButton();
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar bar) {
        // Nothing to do.
    }

    @Override
    public void onStopTrackingTouch(final SeekBar bar) {
        // Nothing to do.
    }

    @Override
    public void onProgressChanged(final SeekBar bar, final int progress,
                                  final boolean isFromUser) {
        // Runs on every progress change, whether from the user or from code, so the presenter
        // always has the current delay.
        updateSpeed();
    }

    /**
     * Handles clicks on the positive button.
     */
    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Clicks arriving after dismissal are ignored.
            if (dialog == null) {
                // Nothing to do.
                return;
            }

            switch (state) {
                case 0: {
                    ((AnalyticsLogger) analyticsTracker).logEvent("wall_update_start");
                    setDialogState(1);

                    // Begin refreshing the Live Wallpaper.
                    new WallpaperRefreshTask(dialog.getContext(), photoId).executeParallel();
                    break;
                }
                // Further clicks while loading start no second task, so each dialog runs at most
                // one refresh.
                case 1: {
                    // Do nothing until loading completes.
                    break;
                }
                case 2: {
                    dismissDialog();
                    break;
                }
                case 3: {
                    dismissDialog();
                    break;
                }
                default: {
                    throw new IllegalArgumentException("state '" + state + "' not supported.");
                }
            }
        }
    };

    /**
     * Sets the dialog to the given state of setup, loading, error or notice.
     *
     * @param state The state.
     */
    public final void setDialogState(final int state) {
        // wallpaperView must be non-null, so this is valid only while the dialog is open. The view
        // throws on an unknown state before the field changes.
        wallpaperView.setState(state);
        // updateButton reads the field, so the field must be set before it runs.
        this.state = state;
        updateButton();
    }
}
