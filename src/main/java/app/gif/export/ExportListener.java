/*
 * RenderLifecycle subtype returned by ExportScreen; it adds no methods.
 */
package app.gif.export;

import app.host.RenderLifecycle;

public interface ExportListener extends RenderLifecycle {
}
