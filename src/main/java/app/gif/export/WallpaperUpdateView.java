package app.gif.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evdenor.cameraclash.R;

import app.dialog.RotationAnimations;

/**
 * A view for Live Wallpaper refresh. The view provides a setting UI where the animation speed
 * can be adjusted, a view where the loading progress is shown, a view where any update
 * error is shown and a view with a notice.
 */
@SuppressLint("ViewConstructor")
public class WallpaperUpdateView extends RelativeLayout {
    /**
     * The layout that is displayed in the setup state.
     */
    public ViewGroup setupLayout;

    /**
     * The layout that is displayed while loading is in progress.
     */
    public ViewGroup progressLayout;

    /**
     * The layout that is displayed if there is an error.
     */
    public ViewGroup errorLayout;

    /**
     * The layout that is displayed with a notice.
     */
    public ViewGroup noticeLayout;

    /**
     * The seek bar the user can adjust in order to change the animation speed.
     */
    public SeekBar speedSeekBar;

    /**
     * The image view showing the rotating icon when the wallpaper update is in progress.
     */
    public ImageView loadingImage;

    /**
     * Creates the view
     *
     * @param context  A context that can be used to access application-specific resources and
     *                 classes (e.g., the activity that launch the dialog) required for initializing
     *                 the dialog view.
     * @param listener The listener that will be triggered when user adjusts the animation
     *                 speed.
     */
    public WallpaperUpdateView(final Context context, final SeekBar.OnSeekBarChangeListener listener) {
        // The view is created only in code: there is no (Context, AttributeSet) constructor, which
        // is why the ViewConstructor lint warning is suppressed.
        super(context);

        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this RelativeLayout. That
        // is why the findViewById calls below can find them.
        inflater.inflate(R.layout.view_wallpaper_update, this);
        // Every lookup relies on these ids existing in view_wallpaper_update. setState and
        // getSpeed dereference these fields without checks.
        setupLayout = findViewById(R.id.wallpaper_update_view_setup_layout);
        progressLayout = findViewById(R.id.wallpaper_update_view_progress_layout);
        errorLayout = findViewById(R.id.wallpaper_update_view_error_layout);
        noticeLayout = findViewById(R.id.wallpaper_update_view_notice_layout);
        speedSeekBar = findViewById(R.id.wallpaper_update_view_speed_seek_bar);
        loadingImage = findViewById(R.id.wallpaper_update_view_loading_image);
        // The listener is optional. With null, seek bar changes are still shown but nobody is
        // told.
        if (listener != null) {
            speedSeekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * @return The current animation speed.
     */
    public int getSpeed() {
        // The raw seek bar progress, between getLowestSpeed and getHighestSpeed.
        return speedSeekBar.getProgress();
    }

    /**
     * @return The lowest speed the user can select for the animation.
     */
    public int getLowestSpeed() {
        // The lower end is fixed at 0, not read from the seek bar. Callers use this value in the
        // speed range calculation.
        return 0;
    }

    /**
     * @return The highest speed the user can select for the animation.
     */
    public int getHighestSpeed() {
        // Must be above getLowestSpeed, because callers divide by the difference.
        return speedSeekBar.getMax();
    }

    /**
     * Sets the view state, deciding which layout is made visible.
     *
     * @param state The wanted state: 0 setup, 1 loading, 2 error, 3 notice.
     */
    public void setState(final int state) {
        // Exactly one of the four layouts is visible in each state.
        if (state == 0) {
            setupLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            // Only the loading state keeps the icon rotating; every other state stops it.
            loadingImage.clearAnimation();
        } else if (state == 1) {
            setupLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            // A new animation starts on every call with state 1.
            loadingImage.startAnimation(RotationAnimations.createLoadingAnimation());
        } else if (state == 2) {
            setupLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        } else if (state == 3) {
            setupLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
            loadingImage.clearAnimation();
        } else {
            // An unknown state throws before any visibility changes, so the view keeps its
            // previous state.
            throw new IllegalArgumentException("state '" + state + "' not supported.");
        }
    }
}
