package render.surface;

/**
 * Receives the pixels of rendered frames.
 */
public interface FrameReceiver {
    /**
     * Asked once per frame, after drawing; the pixels are read back only when this returns true.
     *
     * @return True if the receiver wants the pixels of the frame just drawn.
     */
    boolean wantsFrame();

    /**
     * Called on the GL thread with the pixels of the frame.
     *
     * @param frame The frame pixels.
     */
    void onFrameRendered(PixelBuffer frame);
}
