/*
 * Preview panel for an exported GIF. It shows a spinning loading panel until setGif either
 * displays the scaled, animating GIF or switches to an error panel. showLoaded and showError each
 * make exactly one of the three panels visible and stop the spinner. dismiss stops playback once
 * and sets a flag that makes every later setGif call do nothing and return false.
 */
package app.gif.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.felipecsl.gifimageview.library.GifImageView;
import com.evdenor.cameraclash.R;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.dialog.Dismissible;
import app.dialog.RotationAnimations;

@SuppressLint("ViewConstructor")
public class GifPreviewView extends RelativeLayout implements Dismissible {
	/**
	 * Once set by dismiss it is never cleared, so a dismissed view ignores all further GIF data.
	 */
	public boolean dismissed;
	/**
	 * Only read when a GIF is set. If it is true, the GIF is shown and sized but not started.
	 */
	public boolean animationPaused;
	public ViewGroup loadingLayout;
	public ImageView loadingImage;
	public ViewGroup loadedLayout;
	public ViewGroup errorLayout;
	public GifImageView gifImageView;
	public TextView progressTextView;
	public final DeviceInfo deviceInfo;

	/**
	 * Creates a new GifPreviewView.
	 * @param appContext Context used to inflate the view.
	 * @param deviceInfoProvider Device info.
	 */
	public GifPreviewView(@NonNull final Context appContext, @NonNull final DeviceInfo deviceInfoProvider) {
		super(appContext);

		// The check comes after super because the superclass constructor call must come first.
		if (deviceInfoProvider == null) {
			throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
		}

		this.deviceInfo = deviceInfoProvider;

		final LayoutInflater inflater =
				(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout's children to this view, which the
		// findViewById calls below depend on.
		inflater.inflate(R.layout.view_photo_gif, this);

		loadingImage = findViewById(R.id.view_photo_gif_loading_image_view);
		// The spinner runs from construction until showLoaded or showError clears it.
		loadingImage.startAnimation(RotationAnimations.createLoadingAnimation());
		loadingLayout = findViewById(R.id.view_photo_gif_loading_layout);
		loadedLayout = findViewById(R.id.view_photo_gif_loaded_layout);
		errorLayout = findViewById(R.id.view_photo_gif_error_layout);
		gifImageView = findViewById(R.id.view_photo_gif_gif_image_view);
		progressTextView = findViewById(R.id.view_photo_gif_progress_text_view);
	}

	/**
	 * Judged only by panel visibility, so this is true after an empty setGif too, even though no
	 * GIF was set.
	 */
	public boolean isLoaded() {
		return this.loadedLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void dismiss() {
		// stopAnimation() runs only on the first dismiss and only if a GIF was loaded, but dismissed is set
		// either way.
		if (!this.dismissed && this.isLoaded()) {
			gifImageView.stopAnimation();
		}

		this.dismissed = true;
	}

	public boolean setGif(final byte[] gifData) {
		boolean result = false;

		if (!dismissed) {
			// Null or empty data is treated as success: the loaded panel shows with nothing
			// decoded, and the method returns true.
			if ((gifData == null) || (gifData.length == 0)) {
				showLoaded();
				result = true;
			} else {
				gifImageView.setBytes(gifData);
				final int originalWidth = gifImageView.getGifWidth();
				final int originalHeight = gifImageView.getGifHeight();

				if ((originalHeight > 0) && (originalWidth > 0)) {
					// The scale fits the GIF in a box whose width is the smaller of 400 dp and 75%
					// of screen width, and whose height is the smaller of 400 dp and 30% of screen
					// height. It can enlarge as well as shrink. Example with density 2, a
					// 1080x2000 screen and a 200x100 GIF: the width factor is min(800, 810) / 200
					// = 4 and the height factor is min(800, 600) / 100 = 6, so coeff is 4 and the
					// view becomes 800x400.
					final float coeff = Math.min(Math.min(400 * ((AbstractDeviceInfo) deviceInfo).displayMetrics.density,
                            deviceInfo.getRealSize().width * 0.75f)
							/ (float)originalWidth, Math.min(400 * ((AbstractDeviceInfo) deviceInfo).displayMetrics.density,
                            deviceInfo.getRealSize().height * 0.3f)
							/ (float)originalHeight);
					final ViewGroup.LayoutParams params = gifImageView.getLayoutParams();
					// The int casts truncate, so sizes round down.
					params.width = (int)(coeff * originalWidth);
					params.height = (int)(coeff * originalHeight);
					gifImageView.setLayoutParams(params);
					gifImageView.requestLayout();
					// startAnimation() is skipped while animationPaused is set.
					if(!animationPaused)
					{
						gifImageView.startAnimation();
					}
					showLoaded();
					result = true;
				} else {
					// Zero or negative decoded dimensions count as a failed decode. The error
					// panel shows and the method returns false.
					showError();
				}
			}
		}

		return result;
	}

	public final void showLoaded() {
		this.loadingImage.clearAnimation();
		this.loadingImage.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.GONE);
		this.errorLayout.setVisibility(View.GONE);
		this.loadedLayout.setVisibility(View.VISIBLE);
	}

	public void showError() {
		this.loadingImage.clearAnimation();
		this.loadingImage.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.GONE);
		this.errorLayout.setVisibility(View.VISIBLE);
		this.loadedLayout.setVisibility(View.GONE);
	}
}
