/*
 * Empty interface that gives InputHandler a separate type name, adding no members.
 */
package app.export.ui;

import app.render.ui.InputHandler;

public interface ExportScreenState extends InputHandler {
}
