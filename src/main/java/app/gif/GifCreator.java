package app.gif;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.io.BitmapChooser;
import app.image.io.ResourceBitmapChooser;
import app.log.Logger;
import render.surface.PixelBuffer;

import com.evdenor.corelibrary.data.BitmapArgb;
import com.evdenor.corelibrary.utils.BitmapUtilsNative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GIF encoder that creates the file from the pixel data one frame at a time.
 */
public class GifCreator implements GifEncoder
{

    // --- STRING CONSTANTS ---
    private static final String TAG = "GifCreator";

    // --- MEMBER FIELDS ---
    /**
     * Logger used for debug outputs.
     */
    @NonNull
    public final Logger logger;

    /**
     * Provides watermark bitmap.
     */
    @NonNull
    public final BitmapChooser watermarkProvider;

    /**
     * Private data synchronization variable.
     */
    public final Object lock = new Object();

    /**
     * Encoder of developed GIF images.
     */
    @Nullable
    public GifWriter encoder;

    /**
     * Stream to which the GIF file is created. It is initialized when recording starts and closed when it stops.
     */
    @Nullable
    public FileOutputStream outputStream;

    /**
     * Width of the frames.
     */
    public int width;

    /**
     * Height of the frames.
     */
    public int height;

    /**
     * Array of pixels for the current frame.
     */
    @Nullable
    public int[] pixels;

    /**
     * Watermark bitmap. If it is null, the watermark is not used.
     */
    @Nullable
    public BitmapArgb watermarkBitmap;

    // --- CONSTRUCTORS ---
    /**
     * Initializes the creator with {@link Logger} instance to use for debug logs and with the watermark provider.
     *
     * @param logger Instance of logger to use for debug logs.
     */
    public GifCreator(@NonNull final Logger logger, @NonNull final BitmapChooser waterMarkProvider)
    {
        if (logger == null) throw new IllegalArgumentException("logger cannot be null.");
        if (waterMarkProvider == null) throw new IllegalArgumentException("waterMarkProvider cannot be null.");

        this.logger = logger;
        this.watermarkProvider = waterMarkProvider;
    }

    // --- PUBLIC METHODS ---
    /**
     * Starts a new GIF written to the given file.
     *
     * @return False if the GIF creation was not started successfully.
     */
    public boolean start(@NonNull final File gifFile, final int width, final int height, final int quality,
                          final int frameDelay, final boolean useWatermark, final boolean isRetina)
    {
        if (gifFile == null) throw new IllegalArgumentException("gifFile cannot be null.");
        if (width <= 0) throw new IllegalArgumentException("width cannot be <= 0.");
        if (height <= 0) throw new IllegalArgumentException("height cannot be <= 0.");
        // Quality must lie in 1..20; values outside the range throw before any state changes.
        if (quality <= 0 || quality > 20) throw new IllegalArgumentException("quality has to be from the interval <1, 20>.");
        if (frameDelay <= 0) throw new IllegalArgumentException("frameDelay cannot be <= 0.");

        synchronized (lock)
        {
            // isInProgress() locks the same monitor again, which is allowed because Java monitors
            // are reentrant.
            if (isInProgress())
            {
                // Trying to initialize before existing generation was finished.
                throw new IllegalStateException("Unable to initialize - GIF creation is already in progress.");
            }

            // Preparation - creating streams for output to files.
            try
            {
                // Opening the file before the pixel array exists means a failure here leaves the
                // creator not in progress, so no cleanup is needed.
                this.outputStream = new FileOutputStream(gifFile);
            }
            catch (final FileNotFoundException e)
            {
                // The output file cannot be created.
                logger.logDebugError(TAG, "Unable to initialize - unable to open the file '" + gifFile.getAbsolutePath() + "' for writing.",
                        e);
                return false;
            }

            // Preparation - initializing necessary objects.
            this.encoder = new GifWriter();
            this.encoder.setDelay(frameDelay);
            this.encoder.setRepeat(0);
            this.encoder.quality = (quality >= 1 ? quality : 1);
            // width * height must fit in an int. For example, 480 x 360 allocates 172800 pixels.
            // Setting this array marks the creation as in progress.
            this.pixels = new int[width * height];
            this.width = width;
            this.height = height;

            // A null watermarkBitmap means frames are resized without a watermark.
            watermarkBitmap = useWatermark ? ((ResourceBitmapChooser) this.watermarkProvider).pickBitmap(width, height, !isRetina) : null;

            if (!encoder.start(outputStream))
            {
                logger.logDebug(TAG, "Unable to initialize - unable to start the GIF writing.");
                // pixels is already set, so finish() sees the creation in progress and closes the
                // stream. It reports failure because the encoder never started.
                finish();
                return false;
            }

            // Everything successfully initialized.
            return true;
        }
    }

    /**
     * Determines whether the GIF is currently created.
     */
    public boolean isInProgress()
    {
        synchronized (lock)
        {
            // If the pixel array has been initialized, we are in progress.
            return (pixels != null);
        }
    }

    /**
     * Finishes the GIF creation, if it is in progress.
     *
     * @return False if the finishing was unsuccessful, true otherwise.
     */
    public boolean finish()
    {
        // Stays true when nothing is in progress. It turns false if either the encoder trailer or
        // the stream close fails.
        boolean success = true;
        synchronized (lock)
        {
            if (isInProgress())
            {
                // Resetting the state; clearing the pixel array ends the progress.
                width = 0;
                height = 0;
                watermarkBitmap = null;
                pixels = null;

                if (encoder != null)
                {
                    boolean successEncoder = false;

                    // An encoder that never started counts as a failed finish, but the file stream
                    // is still closed below.
                    if (encoder.started)
                    {
                        encoder.started = false;
                        try
                        {
                            // Writing the GIF trailer.
                            encoder.outputStream.write(59);
                            encoder.outputStream.flush();
                            successEncoder = true;
                        }
                        catch (final IOException e)
                        {
                            // The failure is reported below.
                        }
                        // Resets the encoder state so the writer holds no frame data or stream
                        // reference.
                        encoder.transparentIndex = 0;
                        encoder.outputStream = null;
                        encoder.frameImage = null;
                        encoder.framePixels = null;
                        encoder.colorTable = null;
                        encoder.firstFrame = true;
                    }

                    if (!successEncoder)
                    {
                        logger.logDebug(TAG, "Unable to finish - error while finishing in the encoder.");
                        success = false;
                    }

                    encoder = null;
                }

                // The file stream is closed even when the encoder step failed, so no file handle
                // is left open.
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (final IOException e)
                    {
                        // Cannot close the streams.
                        logger.logDebug(TAG, "Unable to finish - error while closing the file stream.");
                        success = false;
                    }

                    outputStream = null;
                }
            }

            return success;
        }
    }

    /**
     * Adds the provided frame to the GIF, resized to the GIF dimensions.
     *
     * @return True if the frame was added, false otherwise.
     */
    public boolean addFrame(@NonNull final PixelBuffer frameData)
    {
        if (frameData == null) throw new IllegalArgumentException("frameData cannot be null.");

        synchronized (lock)
        {
            // The encoder and the pixel array are both non-null whenever the creation is in
            // progress.
            if (!isInProgress())
            {
                // Trying to encode while GIF creation is not initialized.
                throw new IllegalStateException("Unable to add frame - GIF creation is not in progress.");
            }

            // Resizing of the frameData to the GIF dimensions.
            final boolean successFrame = BitmapUtilsNative.resize(
                    frameData.buffer, frameData.width, frameData.height, frameData.orientation, pixels, width, height,
                    watermarkBitmap, true);

            if (!successFrame)
            {
                logger.logDebug(TAG, "Unable to add frame - resizing was not successful.");
                return false;
            }

            // Setting the pixel data of the image to the encoder.
            final boolean successEncoder = encoder.addFrame(pixels, width, height);

            if (!successEncoder)
            {
                logger.logDebug(TAG, "Unable to add frame - adding failed in the processor.");
                return false;
            }

            // Adding image was successful.
            return true;
        }
    }
}
