/*
 * Runs a GIF export from rendered frames and shows the result in a dialog. startExport works out a
 * frame count and delay from a quality preset, shows the dialog, creates the output file and
 * enters the previewing state. The renderer then polls wantsFrame and calls onFrameRendered and
 * processFrame, which capture one frame per wait cycle and feed it to the encoder until frameCount
 * frames are written. Results reach the dialog through runnables posted to the handler. All
 * mutable fields are guarded by one lock, and onDismiss resets everything to the ready state.
 */
package app.gif.export;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import ads.loader.Dimensions;
import ads.loader.ParallelAsyncTask;
import app.analytics.AnalyticsTracker;
import app.analytics.GifAnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.dialog.ToastNotifierImpl;
import app.gif.GifEncoder;
import app.host.ActivityHost;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.log.Logger;
import app.logging.AnalyticsLogger;
import app.photo.description.ImageSource;
import app.util.MathUtils;
import com.evdenor.cameraclash.R;
import render.surface.PixelBuffer;

import java.io.File;
import java.util.Locale;

/**
 * The controller registers itself as the dialog's show and dismiss listener in startExport, so
 * onShow wires the buttons and onDismiss ends the export.
 */
public class GifExportController implements FrameConsumer, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    /**
     * The fields are, in order: frames per second, minimum frames, maximum frames, pixel limit and
     * encoder quality. The quality argument of startExport indexes this array, so valid values are
     * 0 to 2.
     */
    public static final QualityPreset[] HIGH_DEVICE_PRESETS = new QualityPreset[]{
            new QualityPreset(10f, 7, 25, 50000, 15),
            new QualityPreset(14f, 7, 60, 90000, 12),
            new QualityPreset(18f, 7, 90, 110000, 8)};
    /**
     * Chosen by getQualityPresets when the device is not large-memory. The first entry matches the
     * high preset, and the upper two cap frames and pixels lower.
     */
    public static final QualityPreset[] LOW_DEVICE_PRESETS = new QualityPreset[]{
            new QualityPreset(10f, 7, 25, 50000, 15),
            new QualityPreset(14f, 7, 55, 80000, 13),
            new QualityPreset(16f, 7, 75, 100000, 10)};
    
    /**
     * isExporting is true for every state but READY, so previewing, finished and failed all count
     * as an export in progress until onDismiss sets READY again.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_PREVIEWING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_FAILED = 4;
    /**
     * wantsFrame returns true only when the counter reaches this value, which happens once per
     * reset.
     */
    private static final int MIN_WAIT_FRAMES = 5;
    /**
     * The counter stops at this cap, so after the capture poll it stays at 6 and wantsFrame keeps
     * returning false until something resets it to 0.
     */
    private static final int MAX_WAIT_FRAMES = 6;
    private static final String TAG = "CameraClashGifExpotController";


    public final Logger logger;
    public final GifEncoder gifCreator;
    public final DeviceInfo deviceInfoProvider;
    public final DataProvider dataProvider;
    public final FileManager fileManager;
    public final ImageSource galleryManager;
    public final ToastNotifier toastManager;
    public final AnalyticsTracker analyticsTracker;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the controller, and posted runnables run there.
     */
    public final Handler handler = new Handler();
    /**
     * Guards every mutable field below. It is taken again inside already locked calls such as
     * isExporting, which Java's reentrant monitors allow.
     */
    public final Object lock = new Object();

    public int state = STATE_READY;
    
    /**
     * Set to ceil(targetDuration / frameCount), so it shares the unit of targetDuration, which
     * startExport treats as milliseconds. It is passed to the encoder in startEncoder.
     */
    public int frameDelay;
    /**
     * Filled only on large-memory devices after a successful finish. updateButtons clears it once
     * the view has taken it.
     */
    public byte[] gifBytes;
    public int frameCount;
    public boolean paused = false;
    /**
     * Stored by onFrameRendered and consumed by processFrame, which clears it after adding a frame
     * that is not the last.
     */
    public PixelBuffer pendingFrame;
    public int waitCounter;
    /**
     * The number of frames added so far. When it reaches frameCount, processFrame finishes the
     * file.
     */
    public int frameIndex;
    public int qualityIndex;
    public File gifFile;
    public AlertDialog dialog;
    public Button shareButton;
    public ExportHost presenter;
    public ActivityHost shareHost;
    public Button saveButton;
    public Button closeButton;
    public GifPreviewView dialogView;

    /**
     * The storage check runs before the lock is taken. A share intent is built only when storage
     * is writable.
     */
    public final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean errorReported = false;
            if (deviceInfoProvider.isExternalStorageWritable() == false) {
                ((ToastNotifierImpl) toastManager).showToastFromResource(R.string.operation_storage_error_message, true);
                errorReported = true;
            }
            if (errorReported == false) {
                synchronized (lock) {
                    ((GifAnalyticsTracker) analyticsTracker).onGifShared(dialog.getContext(), qualityIndex);
                    // Builds a content-provider share intent for gifFile. A null result is treated
                    // as a build failure below.
                    Intent shareIntent = MathUtils.createShareIntent(gifFile, "image/gif",
                            shareHost.getContext(), "com.evdenor.cameraclash.fileprovider",
                            dataProvider.getStringResource(R.string.share_description));
                    if (shareIntent != null) {
                        try {
                            shareHost.startActivity(Intent.createChooser(shareIntent,
                                            dataProvider.getStringResource(R.string.gif_export_share_label)));
                        }
                        catch (ActivityNotFoundException exception) {
                            logger.logDebugError(TAG, "Share activity not found.", exception);
                            ((ToastNotifierImpl) toastManager).showToastFromResource(R.string.share_activity_error, true);
                        }
                    } else {
                        ((AnalyticsLogger) analyticsTracker).logEvent("Gif share intent build");
                        ((ToastNotifierImpl) toastManager).showToastFromResource(R.string.share_activity_error, true);
                    }
                }
            }
        }
    };

    /**
     * Saving is delegated to the presenter under the lock.
     */
    public final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            synchronized (lock) {
                ((ExportPresenter) presenter).onSaveClicked();
            }
        }
    };

    /**
     * Dismissing runs onDismiss, which resets the whole export.
     */
    public final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            synchronized (lock) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Posted by processFrame on every finish or failure, so the dialog is updated on the handler's
     * thread.
     */
    public final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            updateButtons();
        }
    };

    /**
     * Posted after each frame except the last, to refresh the "n / total" text.
     */
    public final Runnable nextFrameRunnable = new Runnable() {
        @Override
        public void run() {
            updateFrameCounter();
        }
    };
    
    /**
     * Every collaborator must be non-null or an IllegalArgumentException is thrown. presenter and
     * shareHost are public fields that this constructor does not set.
     */
    public GifExportController(Logger logger, GifEncoder gifCreator, DeviceInfo deviceInfoProvider,
                               ToastNotifier toastManager, ImageSource galleryManager, FileManager fileManager,
                               DataProvider dataProvider, AnalyticsTracker analyticsTracker) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        if (gifCreator == null) {
            throw new IllegalArgumentException("gifCreator cannot be null.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null.");
        }
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }
        if (galleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (toastManager == null) {
            throw new IllegalArgumentException("toastManager cannot be null.");
        }
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }


        this.logger = logger;
        this.gifCreator = gifCreator;
        this.deviceInfoProvider = deviceInfoProvider;
        this.toastManager = toastManager;
        this.dataProvider = dataProvider;
        this.galleryManager = galleryManager;
        this.fileManager = fileManager;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Evaluated on each call, so startExport, computeDimensions and startEncoder all index the
     * same array for as long as the memory class answer does not change.
     */
    public final QualityPreset[] getQualityPresets() {
        return deviceInfoProvider.isLargeMemoryClass() ?
                HIGH_DEVICE_PRESETS : LOW_DEVICE_PRESETS;
    }

    public int getFrameCount() {
        synchronized (lock) {
            return frameCount;
        }
    }

    public boolean isCompleted() {
        synchronized (lock) {
            return state == STATE_FINISHED;
        }
    }

    public boolean isExporting() {
        synchronized (lock) {
            return state != STATE_READY;
        }
    }

    /**
     * Runs only after startExport has left the ready state. The gallery insert of gifFile runs in
     * the background through GifSaveTask.
     */
    public void saveGif() {
        synchronized (lock) {
            if (isExporting()) {
                ((GifAnalyticsTracker) analyticsTracker).onGifSaved(dialog.getContext(), qualityIndex);
                ((ToastNotifierImpl) toastManager).showToastFromResource(R.string.gif_export_save_started_label, true);
                new GifSaveTask(galleryManager, toastManager, analyticsTracker).executeParallel(new File[]{gifFile});
            }
        }
    }

    /**
     * Closes the encoder and clears progress. processFrame then starts a new encoder sized from
     * the next captured frame once the encoder reports it is not in progress.
     */
    public void resetExport() {
        synchronized (lock) {
            if (state == STATE_PREVIEWING) {
                gifCreator.finish();
                pendingFrame = null;
                waitCounter = 0;
                frameIndex = 0;
            }
        }
    }

    /**
     * Restarts the five-poll wait without dropping frames already encoded.
     */
    public void resetFrameWait() {
        synchronized (lock) {
            if (state == STATE_PREVIEWING) {
                waitCounter = 0;
            }
        }
    }

    /**
     * Clearing paused lets wantsFrame count again. The preview animation restarts only if the view
     * is still shown and loaded.
     */
    public void resumeExport() {
        synchronized (lock) {
            if (dialogView != null) {
                GifPreviewView view = dialogView;
                view.animationPaused = false;
                if (view.dismissed == false && view.isLoaded()) {
                    view.gifImageView.startAnimation();
                }
            }
            paused = false;
        }
    }

    /**
     * While paused, wantsFrame returns false and the counter does not move, so no frame is
     * captured.
     */
    public void pauseExport() {
        synchronized (lock) {
            if (dialogView != null) {
                GifPreviewView view = dialogView;
                view.animationPaused = true;
                if (view.dismissed == false && view.isLoaded()) {
                    view.gifImageView.stopAnimation();
                }
            }
            paused = true;
        }
    }

    /**
     * Trace from 0: calls 1 to 4 return false, call 5 sets the counter to 5 and returns true, and
     * call 6 sets it to 6 and returns false. From then on it stays 6 and returns false.
     */
    @Override
    public boolean wantsFrame() {
        synchronized (lock) {
            boolean wantsFrame = false;
            if (state == STATE_PREVIEWING && paused == false) {
                if (waitCounter < MAX_WAIT_FRAMES) {
                    ++waitCounter;
                }
                wantsFrame = waitCounter == MIN_WAIT_FRAMES;
            }
            return wantsFrame;
        }
    }

    /**
     * Returns true only when another frame is still needed. It returns false when there is nothing
     * to do, on any failure and on completion.
     */
    public boolean processFrame() {
        synchronized (lock) {
            if (state != STATE_PREVIEWING || pendingFrame == null) {
                return false;
            }
            // The first frame after startExport or resetExport starts the encoder, sized from that
            // frame.
            if (gifCreator.isInProgress() == false) {
                if (initGifCreator(pendingFrame) == false) {
                    logger.logDebug(TAG, "Unable to initialize the GIF creator.");
                    setState(STATE_FAILED);
                    handler.post(finishRunnable);
                    return false;
                }
            }
            // On a failed add, the encoder is closed here because onDismiss is the only other
            // place that finishes it.
            if (gifCreator.addFrame(pendingFrame) == false) {
                logger.logDebug(TAG, "Unable to add frame to the GIF.");
                setState(STATE_FAILED);
                gifCreator.finish();
                handler.post(finishRunnable);
                return false;
            }
            // With frameCount 3, the third frame makes frameIndex 3, which is not below 3, so
            // control falls through to finishing the file.
            ++frameIndex;
            if (frameIndex < frameCount) {
                handler.post(nextFrameRunnable);
                // Clearing the frame and counter starts a new wait, so the next capture comes five
                // polls later.
                pendingFrame = null;
                waitCounter = 0;
                return true;
            }
            if (gifCreator.finish() == false) {
                logger.logDebug(TAG, "Unable to finish the GIF export.");
                setState(STATE_FAILED);
            } else {
                File directory = gifFile.getParentFile();
                String fileName = gifFile.getName();
                // The finished GIF is read back into memory only on large-memory devices when the
                // file is non-empty. Otherwise the export is marked finished with gifBytes left
                // null, and that null is what updateButtons passes to setGif.
                if (fileManager.getSize(gifFile) > 0 && deviceInfoProvider.isLargeMemoryClass()) {
                    // Read back so updateButtons can hand the bytes to the preview view.
                    gifBytes = fileManager.readBytes(directory, fileName);
                    if (gifBytes == null || gifBytes.length <= 0) {
                        logger.logDebug(TAG, "Unable to finish the GIF export - result GIF was not loaded.");
                        setState(STATE_FAILED);
                    } else {
                        setState(STATE_FINISHED);
                    }
                } else {
                    setState(STATE_FINISHED);
                }
            }
            // Posted on both success and failure, and updateButtons decides between showing the
            // GIF and showing the error.
            handler.post(finishRunnable);
            return false;
        }
    }

    /**
     * Shows the 1-based number of the frame being captured. For example, frameIndex 0 with
     * frameCount 12 shows "1 / 12". dialogView must be non-null.
     */
    public final void updateFrameCounter() {
        synchronized (lock) {
            dialogView.progressTextView.setText(String.format(Locale.getDefault(), "%d / %d",
                    Integer.valueOf(frameIndex + 1), Integer.valueOf(frameCount)));
        }
    }

    /**
     * Clears every per-export field so startExport can run again, and it is the only place that
     * sets STATE_READY after an export.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        synchronized (lock) {
            setState(STATE_READY);
            this.dialog = null;
            if (dialogView != null) {
                dialogView.dismiss();
                dialogView = null;
            }
            shareButton = null;
            saveButton = null;
            gifFile = null;
            gifBytes = null;
            pendingFrame = null;
            waitCounter = 0;
            frameIndex = 0;
            frameCount = 0;
            qualityIndex = 0;
            gifCreator.finish();
            // Drops queued updates so they do not run after dialogView and the buttons have been
            // cleared.
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacks(nextFrameRunnable);
            System.gc();
        }
        // The presenter is updated after the lock is released.
        if (presenter != null) {
            ExportPresenter screenPresenter = (ExportPresenter) presenter;
            if (screenPresenter.destroyed == false) {
                screenPresenter.updateState(ExportPresenter.STATE_LOADED);
                screenPresenter.activity.setKeepScreenOn(false);
            }
        }
    }

    /**
     * AlertDialog buttons exist only once the dialog is shown, so they are looked up here. Their
     * listeners are set directly on the buttons because the builder got null listeners, so clicks
     * do not dismiss the dialog on their own.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        synchronized (lock) {
            if (isExporting()) {
                shareButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                shareButton.setOnClickListener(shareListener);
                saveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                saveButton.setOnClickListener(saveListener);
                closeButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                closeButton.setOnClickListener(closeListener);
                // Share and save stay hidden until the preview view reports it is loaded.
                // updateButtons reveals them after a successful finish.
                if (dialogView.isLoaded() == false) {
                    shareButton.setVisibility(View.INVISIBLE);
                    saveButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public final void setState(int value) {
        synchronized (lock) {
            state = value;
        }
    }

    /**
     * In the finished state it gives gifBytes, which may be null, to the view, and shows share and
     * save only if setGif succeeds. In any other exporting state it shows the error view.
     */
    public final void updateButtons() {
        synchronized (lock) {
            if (isExporting()) {
                if (isCompleted()) {
                    if (dialogView.setGif(gifBytes)) {
                        if (shareButton != null) {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                        if (saveButton != null) {
                            saveButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((AnalyticsLogger) analyticsTracker).logEvent("exported gif setting error");
                        setState(STATE_FAILED);
                    }
                    // Dropped in both branches so the encoded bytes are not held after the view
                    // has them.
                    gifBytes = null;
                } else {
                    dialogView.showError();
                }
            }
        }
        // Runs outside the lock, as in onDismiss.
        if (presenter != null) {
            ExportPresenter screenPresenter = (ExportPresenter) presenter;
            if (screenPresenter.destroyed == false) {
                screenPresenter.activity.setKeepScreenOn(false);
            }
        }
    }

    /**
     * The null check runs before the lock. A frame is kept only while the counter sits at exactly
     * 5, the poll on which wantsFrame returned true. Frames that arrive after the next poll are
     * ignored, and a later frame at count 5 replaces an earlier one.
     */
    @Override
    public void onFrameRendered(PixelBuffer frame) {
        if (frame == null) {
            throw new IllegalArgumentException("frameData cannot be null.");
        }
        synchronized (lock) {
            if (state != STATE_PREVIEWING || waitCounter != MIN_WAIT_FRAMES) {
                return;
            }
            pendingFrame = frame;
        }
    }

    /**
     * The arguments are checked before locking, and quality is checked against the current preset
     * array. A second start before dismissal throws IllegalStateException.
     */
    public void startExport(Context activityContext, int targetDuration, int quality) {
        if (activityContext == null) {
            throw new IllegalArgumentException("activityContext cannot be null.");
        }
        if (targetDuration <= 0) {
            throw new IllegalArgumentException("targetDuration cannot be <= 0.");
        }
        QualityPreset[] qualityPresets = getQualityPresets();
        if (quality < 0 || quality >= qualityPresets.length) {
            throw new IllegalArgumentException("quality not supported.");
        }
        synchronized (lock) {
            if (isExporting()) {
                throw new IllegalStateException("Unable to start the GIF export - controlling " +
                        "already in progress.");
            }
            qualityIndex = quality;
            float fps = qualityPresets[qualityIndex].framesPerSecond;
            // With targetDuration 3000 and preset fps 14, the count is round(3 × 14) = 42, which
            // lies within 7 to 60. With targetDuration 500 at fps 10, the count is 5, which is
            // raised to 7.
            frameCount = Math.round((targetDuration / 1000f) * fps);
            frameCount = Math.max(frameCount, qualityPresets[qualityIndex].minFrames);
            frameCount = Math.min(frameCount, qualityPresets[qualityIndex].maxFrames);
            // With targetDuration 3000 and 42 frames, the delay is ceil(71.43) = 72. With
            // targetDuration 500 and 7 frames, it is also 72.
            frameDelay = (int) Math.ceil(targetDuration / (double) frameCount);
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setCancelable(true);
            builder.setTitle(R.string.gif_export_dialog_title);
            builder.setPositiveButton(R.string.export_share_button, null);
            builder.setNegativeButton(R.string.export_save_button, null);
            builder.setNeutralButton(R.string.export_close_button, null);
            dialog = builder.create();
            dialogView = new GifPreviewView(activityContext, deviceInfoProvider);
            // dialogView was just created, so the counter text "1 / n" is set before the dialog
            // shows.
            updateFrameCounter();
            int horizontalPadding = (int) activityContext.getResources().getDimension(R.dimen.dialog_horizontal_padding);
            int verticalPadding = (int) activityContext.getResources().getDimension(R.dimen.dialog_vertical_padding);
            dialog.setView(dialogView, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
            dialog.show();
            // The file is created after the dialog is shown. If no file is returned, the export is
            // marked failed and updateButtons shows the error at once.
            gifFile = galleryManager.createGifFile();
            if (gifFile == null) {
                setState(STATE_FAILED);
                updateButtons();
            } else {
                setState(STATE_PREVIEWING);
            }
        }
    }

    /**
     * Returns false when the frame has no positive size or when the encoder fails to start.
     * processFrame treats either case as a failed export.
     */
    public final boolean initGifCreator(PixelBuffer frame) {
        synchronized (lock) {
            Dimensions dimensions = computeDimensions(getQualityPresets()[qualityIndex], frame.width, frame.height);
            if (dimensions == null) {
                return false;
            }
            return startEncoder(dimensions.width, dimensions.height, frame.orientation);
        }
    }

    // Shrinks the size in steps of 10 pixels, keeping the aspect ratio, until it fits the preset's
    // pixel limit or the shorter side would drop below 50 pixels.
    public static Dimensions computeDimensions(QualityPreset preset, int width, int height) {
        // Trace: a 640×480 frame with a pixel limit of 50000 has ratio 1.333. Height drops by 10
        // until 190, where the width is 253 and 253 × 190 = 48070 fits, while 267 × 200 = 53400
        // did not. Very narrow frames can stop at the 50-pixel floor still above the limit.
        if (width <= 0) {
            return null;
        }
        if (height <= 0) {
            return null;
        }
        if (width * height > preset.maxPixels) {
            float ratio = (float) width / height;
            if (width > height) {
                while (width * height > preset.maxPixels && height - 10 >= 50) {
                    height -= 10;
                    width = Math.round(height * ratio);
                }
            } else {
                while (width * height > preset.maxPixels && width - 10 >= 50) {
                    width -= 10;
                    height = Math.round(width / ratio);
                }
            }
        }
        return new Dimensions(width, height);
    }

    /**
     * Encodes into gifFile with the preset's quality and the frameDelay from startExport. The two
     * boolean arguments are passed through unchanged.
     */
    public final boolean startEncoder(int width, int height, int orientation) {
        synchronized (lock) {
            QualityPreset[] qualityPresets = getQualityPresets();
            int outputWidth;
            int outputHeight;
            // Orientations 5 to 8 are turned by 90 degrees, so width and height swap.
            if (orientation != ExifInterface.ORIENTATION_TRANSPOSE && orientation != ExifInterface.ORIENTATION_ROTATE_90
                    && orientation != ExifInterface.ORIENTATION_TRANSVERSE && orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                outputWidth = width;
                outputHeight = height;
            } else {
                outputWidth = height;
                outputHeight = width;
            }
            return gifCreator.start(gifFile, outputWidth, outputHeight, qualityPresets[qualityIndex].quality,
                    frameDelay, true, false);
        }
    }

    /**
     * Has no effect when no dialog is open. Otherwise the dismissal runs onDismiss.
     */
    public void closeDialog() {
        synchronized (lock) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Adds the exported file to the gallery off the calling thread.
     */
    public static class GifSaveTask extends ParallelAsyncTask {
        public final ImageSource galleryManager;
        public final ToastNotifier toastManager;
        public final AnalyticsTracker analyticsTracker;

        public GifSaveTask(ImageSource galleryManager, ToastNotifier toastManager, AnalyticsTracker analyticsTracker) {
            this.galleryManager = galleryManager;
            this.toastManager = toastManager;
            this.analyticsTracker = analyticsTracker;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The single parameter passed by saveGif is a File array, and only its first element
            // is used.
            File[] files = (File[]) params;
            return galleryManager.addToGallery(files[0]);
        }

        @Override
        public void onPostExecute(Object result) {
            // The result is unboxed as a Boolean. A toast and an analytics event are produced only
            // on false.
            if (!(Boolean) result) {
                ((ToastNotifierImpl) toastManager).showToastFromResource(R.string.file_save_to_gallery_error, true);
                ((AnalyticsLogger) analyticsTracker).logEvent("Gif saving task error");
            }
        }
    }

    /**
     * Holds the immutable limits startExport and computeDimensions use: frame rate and frame count
     * bounds set the count, and maxPixels caps the frame area.
     */
    public static class QualityPreset {
        public final float framesPerSecond;
        public final int minFrames;
        public final int maxFrames;
        public final int maxPixels;
        public final int quality;

        public QualityPreset(float framesPerSecond, int minFrames, int maxFrames, int maxPixels, int quality) {
            this.framesPerSecond = framesPerSecond;
            this.minFrames = minFrames;
            this.maxFrames = maxFrames;
            this.maxPixels = maxPixels;
            this.quality = quality;
        }
    }
}
