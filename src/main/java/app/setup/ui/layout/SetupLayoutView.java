package app.setup.ui.layout;

import app.render.ui.GestureHandler;

/**
 * User interface of setup mode.
 */
public interface SetupLayoutView extends GestureHandler {
}
