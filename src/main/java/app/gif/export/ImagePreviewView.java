/*
 * Content view for the still-image export dialog. It has a spinner panel, a loaded panel with the
 * captured bitmap, and an error panel. ImageExportController passes the bitmap in through
 * setBitmap and can switch to the error panel directly. setBitmap shows only the first non-null
 * bitmap it gets and sizes the image to the screen.
 */
package app.gif.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.evdenor.cameraclash.R;

import app.device.DeviceInfo;
import app.dialog.RotationAnimations;

@SuppressLint("ViewConstructor")
public class ImagePreviewView extends RelativeLayout {
	public ViewGroup loadingLayout;
	public ImageView loadingImage;
	public ViewGroup loadedLayout;
	public ViewGroup errorLayout;
	public ImageView imageView;
	public final DeviceInfo deviceInfo;
	/**
	 * The bitmap shown, or null. ImageExportController checks it before switching to the error
	 * panel.
	 */
	public Bitmap bitmap;

	/**
	 * Creates a new ImagePreviewView.
	 * @param appContext Context used to inflate the view.
	 * @param deviceInfoProvider Device info.
	 */
	public ImagePreviewView(@NonNull final Context appContext,
					 @NonNull final DeviceInfo deviceInfoProvider) {
		super(appContext);

		if (deviceInfoProvider == null) {
			throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
		}

		this.deviceInfo = deviceInfoProvider;

		final LayoutInflater inflater =
				(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_image_export, this);

		loadingImage = findViewById(R.id.image_export_view_loading_image);
		loadingImage.startAnimation(RotationAnimations.createLoadingAnimation());
		loadingLayout = findViewById(R.id.image_export_view_loading_layout);
		loadedLayout = findViewById(R.id.image_export_view_loaded_layout);
		errorLayout = findViewById(R.id.image_export_view_error_layout);
		imageView = findViewById(R.id.image_export_view_image);
	}

	public void setBitmap(final Bitmap bitmap) {
		// Only the first non-null bitmap is taken; later calls, and null, change nothing.
		if (this.bitmap == null && bitmap != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			loadedLayout.setVisibility(View.VISIBLE);
			this.bitmap = bitmap;
			imageView.setImageBitmap(bitmap);

			final int originalWidth = bitmap.getWidth();
			final int originalHeight = bitmap.getHeight();

			if ((originalHeight > 0) && (originalWidth > 0)) {
				// Fits the image in a box at most 1024 pixels each way, also capped at 75% of
				// screen width and 50% of screen height. Example with a 1080x2000 screen and a
				// 1013x760 bitmap: the width factor is 810 / 1013 ≈ 0.80 and the height factor is
				// 1000 / 760 ≈ 1.32. The smaller one wins, so the view is about 810 by 607.
				final float coeff = Math.min(Math.min(deviceInfo.getRealSize().width * 0.75f, 1024)
						/ (float)originalWidth, Math.min((deviceInfo.getRealSize().height * 0.5f), 1024)
						/ (float)originalHeight);
				final ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = (int)(coeff * originalWidth);
				params.height = (int)(coeff * originalHeight);
				imageView.setLayoutParams(params);
				imageView.requestLayout();
			}
		}
	}
}
