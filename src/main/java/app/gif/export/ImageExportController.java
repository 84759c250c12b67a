/*
 * Captures one rendered frame as a still image and shows it in a dialog with share, save and close
 * buttons. startExport shows the dialog and sets the waiting state. Once the dialog is shown,
 * wantsFrame counts frames and asks for exactly one, at the fifth. onFrameRendered keeps that
 * frame's buffer. processFrame converts it to a bitmap, saves it through the image source, records
 * completed or failed, and posts finishRunnable to update the dialog. Dismissing the dialog resets
 * everything to the idle state, ready for another startExport. All mutable fields are read and
 * written under lock.
 */
package app.gif.export;

import app.util.MathUtils;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evdenor.cameraclash.R;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;

import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.dialog.ToastNotifierImpl;
import app.host.ActivityHost;
import app.image.io.DataProvider;
import app.log.Logger;
import app.logging.AnalyticsLogger;
import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;
import ads.loader.Dimensions;
import ads.loader.ParallelAsyncTask;
import render.surface.PixelBuffer;

public class ImageExportController implements ExportFrameListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	private static final String TAG = "CameraClashImageExportController";
	/**
	 * State codes. Only STATE_NONE means idle; isExporting treats waiting, completed and failed
	 * alike as an export in progress.
	 */
	private static final int STATE_NONE = 1;
	private static final int STATE_WAITING = 2;
	private static final int STATE_COMPLETED = 3;
	private static final int STATE_FAILED = 4;
	/**
	 * The frame count at which the capture is requested; earlier frames after the dialog shows are
	 * skipped.
	 */
	private static final int WAIT_FRAME_COUNT = 5;
	public final Logger logger;
	public final DeviceInfo deviceInfoProvider;
	public final ToastNotifier toastNotifier;
	public final DataProvider dataProvider;
	public final ImageSource imageSource;
	public final AnalyticsTracker analyticsTracker;
	/**
	 * A Handler made with no Looper argument binds to the looper of the constructing thread.
	 * finishRunnable therefore runs there, and construction must happen on a thread that has a
	 * looper.
	 */
	public final Handler handler = new Handler();
	/**
	 * Guards state, the captured frame, the dialog and its views, which both frame callbacks and
	 * UI callbacks touch.
	 */
	public final Object lock = new Object();

	public final View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			boolean shouldAttemptSharing = true;

			// If storage is not writable, the user gets a toast and no share intent is built.
			if (!deviceInfoProvider.isExternalStorageWritable()) {
				shouldAttemptSharing = false;
				((ToastNotifierImpl) toastNotifier).showToastFromResource(R.string.operation_storage_error_message, true);
			}

			if (shouldAttemptSharing) {
				synchronized (lock) {
					((AnalyticsLogger) analyticsTracker).logEvent("img_share");
					// Shares the file written by processFrame. A null intent is logged as an error
					// and reported with a toast instead of being started.
					final Intent intent = MathUtils.createShareIntent(imageFile, "image/jpeg",
							activityHost.getContext(), "com.evdenor.cameraclash.fileprovider",
							dataProvider.getStringResource(R.string.share_description));
					if(intent == null)
					{
						((AnalyticsLogger) analyticsTracker).logError("Image share intent build");
						((ToastNotifierImpl) toastNotifier).showToastFromResource(R.string.share_activity_error, true);
					}
					else
					{
						try
						{
							// Wrapped in a chooser; a missing handler activity is caught, logged
							// and reported rather than thrown.
							activityHost.startActivity(Intent.createChooser(
									intent, dataProvider.getStringResource(R.string.img_export_share_label)));
						} catch (ActivityNotFoundException ex) {
							logger.logDebugError(TAG, "Share activity not found.", ex);
							((ToastNotifierImpl) toastNotifier).showToastFromResource(R.string.share_activity_error, true);
						}
					}
				}
			}
		}
	};

	public final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Saving goes through the host, which must already be set and must be an
			// ExportPresenter for this cast to work.
			synchronized (lock) {
				((ExportPresenter) host).requestImageSave();
			}
		}
	};

	public final View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (lock) {
				// Dismissal triggers onDismiss, which clears all export state.
				dialog.dismiss();
			}
		}
	};

	/**
	 * Posted from processFrame once capture succeeds or fails, so the dialog is updated from the
	 * handler's thread.
	 */
	public final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			updateButtons();
		}
	};

	public PixelBuffer pixelBuffer;
	public Bitmap bitmap;
	public ActivityHost activityHost;
	public int state = STATE_NONE;
	/**
	 * Frames counted since the dialog showed while waiting. It stops at WAIT_FRAME_COUNT + 1, so
	 * only one frame is ever requested per reset.
	 */
	public int frameWaitCount;
	public boolean dialogShown;
	public ImagePreviewView previewView;
	public Button shareButton;
	public Button saveButton;
	public Button closeButton;
	public AlertDialog dialog;
	public File imageFile;
	/**
	 * While true, wantsFrame returns false and the wait count does not advance.
	 */
	public boolean paused = false;
	public ExportHost host;

	public ImageExportController(@NonNull final Logger logger,
			@NonNull final DeviceInfo deviceInfoProvider,
			@NonNull final ToastNotifier toastNotifier,
			@NonNull final ImageSource imageSource,
			@NonNull final DataProvider dataProvider,
			@NonNull final AnalyticsTracker analyticsTracker) {

		if (logger == null) {
			throw new IllegalArgumentException("logger cannot be null.");
		}
		if (deviceInfoProvider == null) {
			throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
		}
		if (analyticsTracker == null) {
			throw new IllegalArgumentException("analyticsTracker cannot be null.");
		}
		if (imageSource == null) {
			throw new IllegalArgumentException("photoGalleryManager cannot be null.");
		}
		if (toastNotifier == null) {
			throw new IllegalArgumentException("toastManager cannot be null.");
		}
		if (dataProvider == null) {
			throw new IllegalArgumentException("dataProvider cannot be null.");
		}

		this.logger = logger;
		this.deviceInfoProvider = deviceInfoProvider;
		this.toastNotifier = toastNotifier;
		this.dataProvider = dataProvider;
		this.imageSource = imageSource;
		this.analyticsTracker = analyticsTracker;
	}

	/**
	 * Adds the saved image file to the gallery in the background. Only the first file argument is
	 * used, and a false result gives a toast and an analytics error.
	 */
	public static class SaveImageTask extends ParallelAsyncTask<File, Integer, Boolean> {
		public final ImageSource imageSource;
		public final ToastNotifier toastNotifier;
		public final AnalyticsTracker analyticsTracker;

		public SaveImageTask(final ImageSource imageSource, final ToastNotifier toastNotifier,
				final AnalyticsTracker analyticsTracker) {
			this.imageSource = imageSource;
			this.toastNotifier = toastNotifier;
			this.analyticsTracker = analyticsTracker;
		}

		@Override
		public Boolean doInBackground(final File... files) {
			return ((PhotoGalleryManagerImpl) imageSource).addToGallery(files[0]);
		}

		@Override
		public void onPostExecute(final Boolean result) {
			if (!result) {
				((ToastNotifierImpl) toastNotifier).showToastFromResource(R.string.file_save_to_gallery_error, true);
				((AnalyticsLogger) analyticsTracker).logError("Image saving task error");
			}
		}
	}

	/**
	 * On completion it hands the bitmap to the preview and reveals share and save. In any other
	 * active state, it shows the error panel if no bitmap has been displayed. The buttons are null
	 * until onShow binds them, hence the checks. Keep-screen-on is turned off afterwards, outside
	 * the lock, only if the host presenter is not destroyed.
	 */
	public final void updateButtons() {
		synchronized (lock) {
			if (isExporting()) {
				if (isCompleted()) {
					previewView.setBitmap(bitmap);
					if (shareButton != null) {
						shareButton.setVisibility(View.VISIBLE);
					}
					if (saveButton != null) {
						saveButton.setVisibility(View.VISIBLE);
					}
				} else {
					// Reached for failed and also for waiting, since both are exporting but not
					// completed.
					final ImagePreviewView preview = previewView;
					if (preview.bitmap == null) {
						preview.loadingLayout.setVisibility(View.GONE);
						preview.loadingImage.clearAnimation();
						preview.loadingImage.setVisibility(View.GONE);
						preview.errorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (host != null)
		{
			final ExportPresenter presenter = (ExportPresenter) host;
			if (!presenter.destroyed) {
				presenter.activity.setKeepScreenOn(false);
			}
		}
	}

	public final boolean isCompleted() {
		synchronized (lock) {
			return (state == STATE_COMPLETED);
		}
	}

	public final boolean isExporting() {
		synchronized (lock) {
			return (state != STATE_NONE);
		}
	}

	/**
	 * Ignored when idle. Otherwise it reports the start, then copies imageFile to the gallery on a
	 * parallel task.
	 */
	public void saveImage() {
		synchronized (lock) {
			if (isExporting()) {
				((AnalyticsLogger) analyticsTracker).logEvent("img_download");
				((ToastNotifierImpl) toastNotifier).showToastFromResource(R.string.img_export_save_started_label, true);
				new SaveImageTask(imageSource, toastNotifier, analyticsTracker).executeParallel(imageFile);
			}
		}
	}

	/**
	 * Restarting the count delays the capture until WAIT_FRAME_COUNT more frames have been
	 * counted; it has no effect outside the waiting state.
	 */
	public void resetFrameWait() {
		synchronized (lock) {
			if (state == ImageExportController.STATE_WAITING) {
				this.frameWaitCount = 0;
			}
		}
	}

	public void resumeExport() {
		synchronized (lock) {
			paused = false;
		}
	}

	public void pauseExport() {
		synchronized (lock) {
			paused = true;
		}
	}

	/**
	 * Does nothing unless waiting with a stored frame. The lock is held through the pixel
	 * conversion and the file save, so other locked calls block until it finishes.
	 */
	public void processFrame() {
		synchronized (lock) {
			if ((state == ImageExportController.STATE_WAITING) && (pixelBuffer != null)) {

				final PixelBuffer frameData = pixelBuffer;
				Bitmap frameBitmap = Bitmap.createBitmap(frameData.width, frameData.height,
						Bitmap.Config.ARGB_8888);
				if (frameBitmap != null) {
					// The int view starts at the byte buffer's current position. That position is
					// rewound to zero afterwards so the buffer can be read again.
					final IntBuffer pixels = frameData.buffer.asIntBuffer();
					// Rows are stored bottom-up; flip them, swap red and blue and force full alpha.
					for (int y = frameData.height - 1; y >= 0; y--) {
						// The outer loop counts y down from the last row, so the first buffer row
						// lands at the bottom of the bitmap.
						for (int x = 0; x < frameData.width; x++) {
							final int pixel = pixels.get();
							// Moves the low byte to bits 16 to 23 and bits 16 to 23 to the low
							// byte, keeps the middle byte, and forces alpha to 0xff. For example,
							// 0x00112233 becomes 0xFF332211.
							frameBitmap.setPixel(x, y, ((pixel & 0xff0000) >> 16)
									| (0xff000000 | (pixel & 0xff00) | ((pixel & 0xff) << 16)));
						}
					}
					((Buffer) frameData.buffer).position(0);
				}

				if (frameBitmap == null) {
					logger.logDebug(TAG, "Unable to process frame for image export - " +
							"bitmap could not be created.");
					setState(ImageExportController.STATE_FAILED);
					handler.post(finishRunnable);
					return;
				} else {
					// A null file means the save failed. The bitmap is then recycled at once
					// because nothing else keeps it.
					imageFile = ((PhotoGalleryManagerImpl)imageSource).saveBitmap(frameBitmap);

					if (imageFile == null) {
						logger.logDebug(TAG, "Unable to process frame for image export - " +
								"bitmap could not be saved.");
						frameBitmap.recycle();
						setState(ImageExportController.STATE_FAILED);
						handler.post(finishRunnable);
						return;
					} else {
						// Kept for the preview until onDismiss recycles it.
						bitmap = frameBitmap;
						setState(ImageExportController.STATE_COMPLETED);
						handler.post(finishRunnable);
					}
				}
			}
		}
	}

	/**
	 * Only counts while the dialog is shown, the state is waiting and the export is not paused.
	 * Example after a show: calls one to four return false, and the fifth returns true. The sixth
	 * raises the count to 6, where it stays, so every later call returns false. The count stays at
	 * 5 between the fifth and sixth calls, which is the window in which onFrameRendered stores a
	 * frame.
	 */
	@Override
	public boolean wantsFrame() {
		synchronized (lock) {
			if (dialogShown &&
					(state == ImageExportController.STATE_WAITING) && !paused) {

				if (frameWaitCount < (ImageExportController.WAIT_FRAME_COUNT + 1)) {
					frameWaitCount += 1;
				}

				if (frameWaitCount == ImageExportController.WAIT_FRAME_COUNT) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Returns every field to its idle value and recycles the bitmap. It also removes any pending
	 * finishRunnable, so a later startExport begins clean.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		synchronized (lock) {
			setState(ImageExportController.STATE_NONE);
			this.dialog = null;
			dialogShown = false;
			previewView = null;
			shareButton = null;
			saveButton = null;
			imageFile = null;
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			pixelBuffer = null;
			frameWaitCount = 0;
			handler.removeCallbacks(finishRunnable);
			System.gc();
		}


		// The presenter update and setKeepScreenOn(false) run outside the lock, only while the
		// presenter is alive.
		if (host != null)
		{
			final ExportPresenter presenter = (ExportPresenter) host;
			if (!presenter.destroyed) {
				// The presenter update and setKeepScreenOn(false) run outside the lock, only while the
				// presenter is alive.
				presenter.updateState(ExportPresenter.STATE_LOADED);
				presenter.activity.setKeepScreenOn(false);
			}
		}
	}

	/**
	 * Buttons are bound only after the dialog is shown, because getButton needs a shown
	 * AlertDialog. Each button's own click listener replaces the dialog's default handling, so
	 * share and save no longer dismiss it automatically.
	 */
	@Override
	public void onShow(final DialogInterface dialog) {
		synchronized (lock) {
			dialogShown = true;
			if (isExporting()) {
				shareButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				shareButton.setOnClickListener(shareClickListener);

				saveButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				saveButton.setOnClickListener(saveClickListener);

				closeButton = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				closeButton.setOnClickListener(closeClickListener);

				// Share and save stay hidden until the preview has a loaded image; updateButtons
				// makes them visible on completion.
				boolean imageAvailable = previewView.loadedLayout.getVisibility() == View.VISIBLE;

				if (!imageAvailable) {
					shareButton.setVisibility(View.INVISIBLE);
					saveButton.setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	public final void setState(int state) {
		synchronized (lock) {
			this.state = state;
		}
	}

	/**
	 * Null is rejected before locking. The frame is kept only while waiting and exactly at the
	 * capture count; any other frame is ignored.
	 */
	@Override
	public void onFrameRendered(@NonNull final PixelBuffer frameData) {
		if (frameData == null) {
			throw new IllegalArgumentException("frameData cannot be null.");
		}

		synchronized (lock) {
			if ((state == ImageExportController.STATE_WAITING)
					&& (frameWaitCount == ImageExportController.WAIT_FRAME_COUNT)) {
				this.pixelBuffer = frameData;
			}
		}
	}

	/**
	 * Throws if an export is already active, so onDismiss must run before starting again. The
	 * dialog's button listeners are left null here and attached in onShow.
	 */
	public void startExport(@NonNull final Context activityContext) {
		if (activityContext == null) {
			throw new IllegalArgumentException("activityContext cannot be null.");
		}

		synchronized (lock) {
			if (isExporting()) {
				throw new IllegalStateException("Unable to start the image export - " +
						"controlling already in progress.");
			}

			dialog = new AlertDialog.Builder(activityContext).setCancelable(true)
					.setTitle(R.string.img_export_dialog_title)
					.setPositiveButton(R.string.export_share_button, null)
					.setNeutralButton(R.string.export_close_button, null)
					.setNegativeButton(R.string.export_save_button, null)
					.create();

			previewView = new ImagePreviewView(activityContext, deviceInfoProvider);
			final int paddingHorizontal = (int)activityContext.getResources()
					.getDimension(R.dimen.dialog_horizontal_padding);
			final int paddingVertical = (int)activityContext.getResources()
					.getDimension(R.dimen.dialog_vertical_padding);
			dialog.setView(previewView, paddingHorizontal, paddingVertical,
					paddingHorizontal, paddingVertical);
			dialog.setOnShowListener(this);
			dialog.setOnDismissListener(this);
			dialog.show();
			// onShow checks isExporting, so it relies on the state being waiting by the time the
			// show callback runs.
			setState(ImageExportController.STATE_WAITING);
		}
	}

	/**
	 * Safe to call when no dialog exists. Otherwise the dismiss leads to onDismiss and a full
	 * reset.
	 */
	public void dismissDialog() {
		synchronized (lock) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Shrinks the size in steps of 10 on the shorter side, recomputing the longer side from the
	 * original aspect, until the area is at most 1024x768 or the shorter side would drop below 50.
	 * Example with 1600x1200 and an aspect of 1.333: the height falls 1190, 1180, ... to 760 with
	 * width 1013, and 1013x760 = 769,880 fits, so the result is 1013x760.
	 */
	public Dimensions computeScaledSize(@IntRange(from = 1) final int width,
			@IntRange(from = 1) final int height) {
		int scaledWidth = width;
		int scaledHeight = height;

		if ((scaledWidth * scaledHeight) > (1024 * 768)) {
			final float aspect = (float)scaledWidth / (float)scaledHeight;
			if (scaledWidth > scaledHeight) {
				for (; (scaledWidth * scaledHeight) > (1024 * 768) && ((scaledHeight - 10) >= 50);
						scaledWidth = Math.round(scaledHeight * aspect)) {
					scaledHeight -= 10;
				}
			} else {
				for (; (scaledWidth * scaledHeight) > (1024 * 768) && ((scaledWidth - 10) >= 50);
						scaledHeight = Math.round((float)scaledWidth / aspect)) {
					scaledWidth -= 10;
				}
			}
		}

		return new Dimensions(scaledWidth, scaledHeight);
	}
}
