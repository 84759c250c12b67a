/*
 * FrameReceiver subtype for still-image capture; ImageExportController implements it.
 */
package app.gif.export;

import render.surface.FrameReceiver;

public interface ExportFrameListener extends FrameReceiver {
}
