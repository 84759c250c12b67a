/*
 * FrameReceiver subtype for the GIF path, built as GifExportController.
 */
package app.gif.export;

import render.surface.FrameReceiver;

public interface FrameConsumer extends FrameReceiver {
}
