/*
 * Contract for building a GIF file: start it, add frames while isInProgress() reports true, then
 * finish it.
 */
package app.gif;

import java.io.File;

import render.surface.PixelBuffer;

/**
 * Creator of GIF files.
 */
public interface GifEncoder {
    boolean start(File gifFile, int width, int height, int quality, int frameDelay, boolean useWatermark,
                  boolean isRetina);

    boolean isInProgress();

    boolean finish();

    boolean addFrame(PixelBuffer frameData);
}
