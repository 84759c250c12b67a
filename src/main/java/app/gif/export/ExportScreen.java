/*
 * Creates the listener for one export view, photo task, saved state and sample flag.
 */
package app.gif.export;

import android.os.Bundle;

import app.gallery.photo.task.PhotoTaskMarker;

public interface ExportScreen {
    ExportListener createExportListener(ExportView activity, PhotoTaskMarker photoTask,
                                        Bundle savedInstanceState, boolean isSample);
}
