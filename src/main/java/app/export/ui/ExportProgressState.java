/*
 * Empty interface adding nothing to GestureHandler beyond a separate type name.
 */
package app.export.ui;

import app.render.ui.GestureHandler;

public interface ExportProgressState extends GestureHandler{
}
