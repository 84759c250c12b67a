/*
 * Empty host type; ImageExportController casts it to ExportPresenter before use.
 */
package app.gif.export;

public interface ExportHost {
}
