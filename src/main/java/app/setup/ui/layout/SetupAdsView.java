package app.setup.ui.layout;

import ui.scene.Node;

/**
 * Scene node of setup mode user interface.
 */
public interface SetupAdsView extends Node {
}
