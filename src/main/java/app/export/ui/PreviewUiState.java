/*
 * Empty interface that gives Node a separate type name with no members.
 */
package app.export.ui;

import ui.scene.Node;

public interface PreviewUiState extends Node {
}
