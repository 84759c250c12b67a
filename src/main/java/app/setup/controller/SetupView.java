/*
 * Adds next-button visibility and an image selection dialog that returns its handle to the GL
 * activity contract.
 */
package app.setup.controller;

import app.dialog.DialogHandle;
import app.host.GlActivity;

/**
 * View for setup mode.
 */
public interface SetupView extends GlActivity {
    
    void setNextButtonVisible(boolean visible);

    DialogHandle showImageSelectionDialog(int pictureType, boolean hasLeadingItem);

}
