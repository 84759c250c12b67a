package app.scene2;

import app.render.ui.GestureHandler;

/**
 * Gesture handler of the loading layer UI.
 */
public interface LoadingLayer extends GestureHandler {
}
