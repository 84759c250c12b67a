/*
 * Empty type passed to ExportDelegate.setPresenter; it declares no methods.
 */
package app.gif.export;

public interface ExportFeature {
}
