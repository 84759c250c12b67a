/*
 * Holds one frame read back by SceneRenderer: its width, its height and a buffer sized for
 * glReadPixels. The orientation is fixed to a vertical flip, which BitmapUtilsNative.resize
 * undoes.
 */
package render.surface;

import android.media.ExifInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pixels read back from the GL surface: RGBA bytes, rows from bottom to top.
 */
public class PixelBuffer {
    /**
     * The pixel bytes, 4 per pixel, width * height pixels.
     */
    public final ByteBuffer buffer;

    /**
     * Width in pixels.
     */
    public final int width;

    /**
     * Height in pixels.
     */
    public final int height;

    /**
     * Exif orientation of the pixels; GL reads rows bottom-up, so the image is flipped vertically.
     */
    public final int orientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;

    /**
     * Allocates a direct buffer for width * height pixels.
     *
     * @param width Width in pixels.
     * @param height Height in pixels.
     */
    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        // At 4 bytes per pixel, a 1080 by 1920 frame allocates 8294400 bytes, and SceneRenderer
        // makes a new one for each frame it reads back.
        this.buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }
}
