/*
 * Empty interface extending GestureHandler, implemented by LoadingUi; adds no members.
 */
package app.export.ui;

import app.render.ui.GestureHandler;

public interface LoadingUiState extends GestureHandler {
}
